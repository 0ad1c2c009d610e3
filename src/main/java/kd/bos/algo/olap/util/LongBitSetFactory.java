/*
 * Each call to create hands out a new, empty Roaring-backed LongBitSet.
 */
package kd.bos.algo.olap.util;

public abstract class LongBitSetFactory
{
  public static LongBitSet create()
  {
    return new RoaringLongBitSet();
  }
}
