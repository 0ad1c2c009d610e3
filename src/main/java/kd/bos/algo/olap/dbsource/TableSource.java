package kd.bos.algo.olap.dbsource;

import java.sql.SQLException;

import kd.bos.algo.olap.OlapException;

/**
 * Provider of a Table handed in as a schema parameter. A table with several uses (or a
 * MemoryTable) is read through a MemoryTable, so TableProvider.get() gives each use its own cursor.
 */
public class TableSource extends TableProvider {
	private final Table source;

	public TableSource(TableManager manager, Table table) {
		super(manager);
		this.source = table;
	}

	public Table createTable() throws SQLException, OlapException {
		this.table = this.ref > 1 || this.source instanceof MemoryTable ? new MemoryTable(this.source) : this.source;
		return this.table;
	}
}
