/*
 * Implements LongBitSet on a Roaring64NavigableMap covering the full long range. and and or modify
 * this set in place and cast the argument, so it must be a RoaringLongBitSet.
 */
package kd.bos.algo.olap.util;

import org.roaringbitmap.longlong.Roaring64NavigableMap;

public class RoaringLongBitSet implements LongBitSet
{
  private Roaring64NavigableMap roar = new Roaring64NavigableMap();

  public void set(long index)
  {
    roar.add(index);
  }

  public boolean get(long index)
  {
    return roar.contains(index);
  }

  public void remove(long index)
  {
    roar.removeLong(index);
  }

  public void and(LongBitSet another)
  {
    roar.and(((RoaringLongBitSet) another).roar);
  }

  public void or(LongBitSet another)
  {
    roar.or(((RoaringLongBitSet) another).roar);
  }

  public long cardinality()
  {
    return roar.getLongCardinality();
  }

  public long memorySize()
  {
    return roar.getLongSizeInBytes();
  }
}
