package kd.bos.algo.olap.dbsource;

import java.sql.SQLException;

import kd.bos.algo.olap.OlapException;

/**
 * Provider of a Table handed in as a schema parameter. Every get() returns its own cursor: a
 * table with one use is handed over as it is, a table with several uses is buffered once in a
 * MemoryTable and each use reads a copy of it.
 */
public class TableSource extends TableProvider {
	private Table source;

	public TableSource(TableManager manager, Table table) {
		super(manager);
		this.source = table;
	}

	public Table createTable() throws SQLException, OlapException {
		if (this.ref <= 1 && !(this.source instanceof MemoryTable)) {
			return this.source;
		}
		if (!(this.source instanceof MemoryTable)) {
			this.source = new MemoryTable(this.source);
		}
		return ((MemoryTable) this.source).copy();
	}

	public Table get() throws SQLException, OlapException {
		this.table = createTable();
		return this.table;
	}
}
