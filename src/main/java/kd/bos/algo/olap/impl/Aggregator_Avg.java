/*
 * Average aggregator that keeps a running sum and count in an AvgValue rather than a finished
 * average. appendValue folds raw values into the pair, appendAggregator merges two partial pairs,
 * and the static serializer writes and reads a count-plus-value pair. valueIsCompounded returning
 * true marks the stored value as such a composite.
 */
package kd.bos.algo.olap.impl;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import kd.bos.algo.olap.Aggregator;
import kd.bos.algo.olap.AvgValue;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.InOutSqlUtil;
import kd.bos.algo.olap.util.Util;

class Aggregator_Avg extends Aggregator implements Serializable {
	Aggregator_Avg() {
		super("avg");
	}

	/**
	 * A null source gets a fresh copy of source2, so source2 is never shared or changed; otherwise
	 * source2's sum and count are added into source in place, and a null source2 leaves source as
	 * is.
	 */
	public Object appendAggregator(Object source, Object source2) throws OlapException {

		if (source == null) {
			if (source2 == null) {
				return null;
			}
			AvgValue value = new AvgValue();
			AvgValue value2 = (AvgValue) source2;
			value.value = value2.value;
			value.count = value2.count;
			return value;
		}
		AvgValue s1 = (AvgValue) source;
		AvgValue s2 = (AvgValue) source2;
		if (s2 != null) {
			s1.value = Util.add(s1.value, s2.value);
			s1.count += s2.count;
		}

		return source;
	}

	public Object getValue(Object source) {
		return source;
	}

	/**
	 * Null values are skipped and do not raise the count. A source that is not yet an AvgValue is
	 * wrapped as a sum with count 0, so source 5 plus value 3 gives sum 8 with count 1.
	 */
	public Object appendValue(Object source, Object value) throws OlapException {
		if (value == null) {
			return source;
		}

		AvgValue s = null;
		if (source == null) {
			s = new AvgValue();
		} else if (source instanceof AvgValue) {
			s = (AvgValue) source;
		} else {
			s = new AvgValue();
			s.value = source;
		}
		s.value = Util.add(s.value, value);
		s.count++;
		return s;
	}

	@Override
	public boolean valueIsCompounded() {
		return true;
	}

	@Override
	public ValueSerializable getSerialize() {
		return serialze;
	}

	private static ValueSerializable serialze = new ValueSerializable() {
		// The count is read before the value, matching the order serialize writes them, and the
		// pair comes back as {value, count}.
		public Object deserialize(int dataType, DataInput in) throws IOException, ClassNotFoundException {
			Object[] ret = new Object[2];
			ret[1] = in.readInt();
			ret[0] = InOutSqlUtil.readObject(dataType, false, null, in);
			return ret;
		}

		public void serialize(Object s, int dataType, DataOutput out) throws IOException {
			Object[] o = (Object[]) s;
			out.writeInt((Integer) o[1]);
			InOutSqlUtil.writeObject(o[0], dataType, false, null, out);
		}
	};

}
