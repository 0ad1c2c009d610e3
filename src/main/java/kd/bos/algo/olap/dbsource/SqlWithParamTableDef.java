package kd.bos.algo.olap.dbsource;

import java.io.Serializable;

import kd.bos.algo.olap.util.SqlParamSet;

/**
 * A table given as SQL text with ? markers and the values bound to them.
 */
public class SqlWithParamTableDef implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String sql;
	public SqlParamSet params;

	public SqlWithParamTableDef() {
	}

	public SqlWithParamTableDef(String name, String sql, SqlParamSet params) {
		this.name = name;
		this.sql = sql;
		this.params = params;
	}

	public SqlWithParamTableDef(String name, String sql, Object[] params) {
		this(name, sql, new SqlParamSet(params));
	}
}
