package kd.bos.algo.olap.util;

import org.roaringbitmap.IntIterator;

/**
 * Set of int indexes; cardinality returns how many are set.
 */
public interface IntBitSet
{
  public void set(int index);

  public boolean get(int index);

  public void remove(int index);

  public void and(IntBitSet another);

  public void or(IntBitSet another);

  public int cardinality();

  public int memorySize();

  public IntIterator iterator();

  public IntIterator reverseIterator();
}
