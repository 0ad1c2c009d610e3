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
	private final Field field;

	public MeasureFetch(MemberImpl measure, MeasureDef def) {
		this.field = new Field(def.column != null ? def.column : measure.getName());
	}

	public Object fetch(Table table) throws OlapException {
		Object value = field.getValue(table);
		return value instanceof Number ? Util.toBigDecimal((Number) value) : value;
	}
}
