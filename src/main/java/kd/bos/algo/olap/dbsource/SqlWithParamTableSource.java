package kd.bos.algo.olap.dbsource;

import java.sql.SQLException;

import kd.bos.algo.olap.OlapException;

/**
 * Provider that runs a SqlWithParamTableDef as a prepared statement, binding its values as
 * parameters. Buffered in a MemoryTable when the table has several uses.
 */
public class SqlWithParamTableSource extends TableProvider {
	SqlWithParamTableDef def;

	public SqlWithParamTableSource(TableManager manager, SqlWithParamTableDef def) {
		super(manager);
		this.def = def;
	}

	public Table createTable() throws SQLException, OlapException {
		this.table = new ResultSetTable(this.manager.executeQuery(this.def.sql, this.def.params));
		if (this.ref > 1) {
			this.table = new MemoryTable(this.table);
		}
		return this.table;
	}
}
