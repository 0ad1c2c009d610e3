package kd.bos.algo.olap.dbsource;

import java.sql.SQLException;

import kd.bos.algo.olap.OlapException;

/**
 * Provider of a Table handed in as a schema parameter. A table with several uses is buffered in a
 * MemoryTable, of which TableProvider.get() gives each use its own copy.
 */
public class TableSource extends TableProvider {
	private final Table source;

	public TableSource(TableManager manager, Table table) {
		super(manager);
		this.source = table;
	}

	public Table createTable() throws SQLException, OlapException {
		return this.ref > 1 ? new MemoryTable(this.source) : this.source;
	}
}
