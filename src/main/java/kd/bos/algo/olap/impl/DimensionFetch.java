package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.Table;

/**
 * Resolves the member of one cube dimension for the current fact row.
 */
public abstract class DimensionFetch {

	/** The member of the current row, or null to drop the row. */
	public abstract MemberImpl fetch(Table table) throws OlapException;

	/** Called once after the last row. */
	public abstract void finish();
}
