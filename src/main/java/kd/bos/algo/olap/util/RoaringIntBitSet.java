/*
 * Implements IntBitSet on a RoaringBitmap owned by each instance. and and or change this set in
 * place and cast the argument to RoaringIntBitSet, so both sides must be this class.
 */
package kd.bos.algo.olap.util;

import org.roaringbitmap.IntIterator;
import org.roaringbitmap.RoaringBitmap;

public class RoaringIntBitSet implements IntBitSet
{
  private RoaringBitmap roar = new RoaringBitmap();

  public void clear()
  {
    roar.clear();
  }

  public void set(int index)
  {
    roar.add(index);
  }

  public boolean get(int index)
  {
    return roar.contains(index);
  }

  public void remove(int index)
  {
    roar.remove(index);
  }

  public void and(IntBitSet another)
  {
    // Keeps only the indexes present in both sets; another is left unchanged.
    roar.and(((RoaringIntBitSet) another).roar);
  }

  public void or(IntBitSet another)
  {
    roar.or(((RoaringIntBitSet) another).roar);
  }

  public int cardinality()
  {
    return roar.getCardinality();
  }

  public int memorySize()
  {
    return roar.getSizeInBytes();
  }

  @Override
  public IntIterator iterator()
  {
    return roar.getIntIterator();
  }

  @Override
  public IntIterator reverseIterator()
  {
    return roar.getReverseIntIterator();
  }

}
