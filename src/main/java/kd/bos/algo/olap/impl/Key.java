package kd.bos.algo.olap.impl;

import java.math.BigDecimal;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.Table;
import kd.bos.algo.olap.util.Util;

/**
 * Reads the primary key of the current dimension row. Keys are normalised (see normalize) so a
 * key read from the dimension table equals the foreign key read from the fact table whatever
 * numeric type each column has.
 */
public class Key {
	private final Table table;
	private final int index;

	public Key(Table table, String column) throws OlapException {
		this.table = table;
		this.index = table.getColumnIndex(column);
	}

	public Object getCurrentValue() throws OlapException {
		return normalize(table.getValue(index));
	}

	/**
	 * Integral numbers that fit a long become Long, other numbers a BigDecimal without trailing
	 * zeros; other values are returned unchanged.
	 */
	public static Object normalize(Object v) {
		if (!(v instanceof Number)) {
			return v;
		}
		BigDecimal d = Util.toBigDecimal((Number) v).stripTrailingZeros();
		if (d.scale() <= 0 && d.precision() - d.scale() < 19) {
			return Long.valueOf(d.longValueExact());
		}
		return d;
	}
}
