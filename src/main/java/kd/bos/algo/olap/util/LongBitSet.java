package kd.bos.algo.olap.util;

/**
 * Set of long indexes; cardinality returns how many are set.
 */
public interface LongBitSet
{
  public void set(long index);

  public boolean get(long index);

  public void remove(long index);

  public void and(LongBitSet another);

  public void or(LongBitSet another);

  public long cardinality();

  public long memorySize();
}
