package kd.bos.algo.olap.util;

/**
 * Creates the bit sets used for member filters.
 */
public class BitSetFactory {

	public static IntBitSet createIntBitSet() {
		return new RoaringIntBitSet();
	}

	public static LongBitSet createLongBitSet() {
		return LongBitSetFactory.create();
	}
}
