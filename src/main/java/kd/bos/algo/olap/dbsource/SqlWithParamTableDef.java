package kd.bos.algo.olap.dbsource;

import java.io.Serializable;

import kd.bos.algo.olap.util.SqlParamSet;

/**
 * A table given as SQL text with ? markers and the values bound to them.
 */
public class SqlWithParamTableDef implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sql;
	public SqlParamSet params;

	public SqlWithParamTableDef(String sql, SqlParamSet params) {
		this.sql = sql;
		this.params = params;
	}
}
