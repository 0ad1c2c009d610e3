package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.Table;
import kd.bos.algo.olap.def.MeasureDef;
import kd.bos.algo.olap.util.Util;

/**
 * Reads the raw value of a measure from the current fact row: column def.column, or the column
 * named like the measure. Numbers are handed on as BigDecimal, the type WeightCalculation reads.
 */
public class MeasureFetch {
	private final String column;
	private Table table;
	private int index;

	public MeasureFetch(MemberImpl measure, MeasureDef def) {
		this.column = def.column != null ? def.column : measure.getName();
	}

	public Object fetch(Table table) throws OlapException {
		if (this.table != table) {
			this.index = table.getColumnIndex(column);
			this.table = table;
		}
		Object value = table.getValue(index);
		return value instanceof Number ? Util.toBigDecimal((Number) value) : value;
	}
}
