package kd.bos.algo.olap.impl;

import java.math.BigDecimal;
import java.math.BigInteger;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.Table;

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
	 * Integral numbers (also BigDecimal/Double without fraction) become Long, other numbers a
	 * BigDecimal without trailing zeros; other values are returned unchanged.
	 */
	public static Object normalize(Object v) {
		if (!(v instanceof Number)) {
			return v;
		}
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
			return Long.valueOf(((Number) v).longValue());
		}
		BigDecimal d;
		if (v instanceof BigDecimal) {
			d = (BigDecimal) v;
		} else if (v instanceof BigInteger) {
			d = new BigDecimal((BigInteger) v);
		} else {
			double x = ((Number) v).doubleValue();
			if (Double.isNaN(x) || Double.isInfinite(x)) {
				return v;
			}
			d = BigDecimal.valueOf(x);
		}
		if (d.signum() == 0) {
			return Long.valueOf(0);
		}
		d = d.stripTrailingZeros();
		if (d.scale() <= 0 && d.precision() - d.scale() < 19) {
			return Long.valueOf(d.longValueExact());
		}
		return d;
	}
}
