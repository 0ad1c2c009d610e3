package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.Aggregator;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.Util;

/**
 * The built-in aggregators. Null raw values are skipped and a null accumulator means "nothing
 * yet". Except for avg (an AvgValue divided by the cell reader) the accumulator is the final
 * value: sum, max, min, count (of non-null values), first and last (first/last non-null value in
 * fact order, and over partial results in child order).
 */
public class Aggregators {

	public static void register() {
		Aggregator.registerAggregator(new Sum());
		Aggregator.registerAggregator(new Extreme(Aggregator.MAX, 1));
		Aggregator.registerAggregator(new Extreme(Aggregator.MIN, -1));
		Aggregator.registerAggregator(new Aggregator_Avg());
		Aggregator.registerAggregator(new Count());
		Aggregator.registerAggregator(new Pick(Aggregator.FIRST, true));
		Aggregator.registerAggregator(new Pick(Aggregator.LAST, false));
	}

	/** Skips null values; merging partial results folds them like values. */
	private abstract static class Simple extends Aggregator {
		Simple(String name) {
			super(name);
		}

		abstract Object fold(Object aggvalue, Object value);

		public Object appendValue(Object aggvalue, Object value) {
			return value == null || value == Util.nullValue ? aggvalue : fold(aggvalue, value);
		}

		public Object appendAggregator(Object value, Object other) throws OlapException {
			return appendValue(value, other);
		}

		public Object getValue(Object aggvalue) {
			return aggvalue;
		}

		public boolean valueIsCompounded() {
			return false;
		}
	}

	static class Sum extends Simple {
		Sum() {
			super(Aggregator.SUM);
		}

		Object fold(Object aggvalue, Object value) {
			return Util.add(aggvalue, value);
		}
	}

	/** max (sign 1) or min (sign -1). */
	static class Extreme extends Simple {
		private final int sign;

		Extreme(String name, int sign) {
			super(name);
			this.sign = sign;
		}

		Object fold(Object aggvalue, Object value) {
			return aggvalue == null || compare(value, aggvalue) * sign > 0 ? value : aggvalue;
		}

		private static int compare(Object a, Object b) {
			if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
				return Util.toBigDecimal((Number) a).compareTo(Util.toBigDecimal((Number) b));
			}
			return ((Comparable) a).compareTo(b);
		}
	}

	static class Count extends Simple {
		Count() {
			super(Aggregator.COUNT);
		}

		Object fold(Object aggvalue, Object value) {
			return Util.add(aggvalue, Integer.valueOf(1));
		}

		public Object appendAggregator(Object value, Object other) {
			return Util.add(value, other);
		}
	}

	/** first (keepFirst) or last non-null value. */
	static class Pick extends Simple {
		private final boolean keepFirst;

		Pick(String name, boolean keepFirst) {
			super(name);
			this.keepFirst = keepFirst;
		}

		Object fold(Object aggvalue, Object value) {
			return keepFirst && aggvalue != null ? aggvalue : value;
		}
	}
}
