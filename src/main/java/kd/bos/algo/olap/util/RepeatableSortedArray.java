/*
 * Keeps objects ordered by a Comparator in a growable array, allowing elements that compare equal.
 * add binary-searches with find and shifts the tail right to insert, while removeAt shifts the
 * tail left, so removeFirst and removeLast take the smallest and largest elements. The iterator
 * reads the shared fields directly, so it sees changes made while it walks.
 */
package kd.bos.algo.olap.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class RepeatableSortedArray
{
  private final static int DEFAULT_INITIAL_CAPACITY = 32;
  private final static float DEFAULT_RESIZE_FACTOR = 1.2f;

  Comparator compare;
  /**
   * Number of live elements; only array[0..size) is ordered and meaningful.
   */
  int size;
  Object array[];
  /**
   * Capacity that clear restores.
   */
  private int initialCapacity;

  public RepeatableSortedArray(Comparator compare, int initialCapacity)
  {
    this.compare = compare;
    this.initialCapacity = initialCapacity;
    array = new Object[initialCapacity];
  }

  public RepeatableSortedArray(Comparator compare)
  {
    this(compare, DEFAULT_INITIAL_CAPACITY);
  }

  /**
   * Binary search that returns the index of some element equal to obj, or -(insertion point + 1)
   * when none exists. Example: searching [1,3,5] for 4 ends with lo = 2 and returns -3.
   */
  private final int find(Object obj)
  {
    int lo = 0;
    int hi = size - 1;

    while (lo <= hi)
    {
      int mid = (lo + hi) / 2;
      Object m = array[mid];

      int cmp = compare.compare(m, obj);
      if (cmp < 0)
      {
        lo = mid + 1;
      }
      else if (cmp > 0)
      {
        hi = mid - 1;
      }
      else
      {
        return mid;
      }
    }
    return 0 - (lo + 1);
  }

  /**
   * Both branches insert at pos. On an equal match, pos is the matched element, which may sit
   * anywhere among its duplicates, so equal elements keep no insertion order.
   */
  public void add(Object obj)
  {
    int pos = find(obj);
    if (pos < 0)
    {
      // -3 decodes back to insertion point 2.
      pos = 0 - (pos + 1);
      
      checkSizeForAdd();
      if (pos < size)
        System.arraycopy(array, pos, array, pos + 1, size - pos);
      array[pos] = obj;
      size++;
    }
    else
    {
      checkSizeForAdd();
      if (pos < size)
        System.arraycopy(array, pos, array, pos + 1, size - pos);
      array[pos] = obj;
      size++;
    }
  }

  public Object removeFirst()
  {
    return removeAt(0);
  }

  public Object removeLast()
  {
    return removeAt(size - 1);
  }

  /**
   * Out-of-range positions, including removeFirst or removeLast on an empty array, return null
   * instead of throwing.
   */
  public Object removeAt(int pos)
  {
    if (pos < 0 || pos >= size)
      return null;
    Object ret = array[pos];
    int next = pos + 1;
    if (next < size)
    {
      System.arraycopy(array, next, array, pos, size - next);
    }
    size--;
    return ret;
  }

  public int size()
  {
    return size;
  }

  public void clear()
  {
    array = new Object[initialCapacity];
    size = 0;
  }

  /**
   * Trims capacity down to size; a later add grows it again through checkSizeForAdd, which also
   * copes with a zero-length array.
   */
  public void purge()
  {
    if (array.length > size)
    {
      Object old[] = array;
      array = new Object[size];
      System.arraycopy(old, 0, array, 0, size);
    }
  }

  final void checkSizeForAdd()
  {
    if (size >= array.length)
    {
      Object old[] = array;
      // 容量较小时按比例扩容可能不增长，至少增加一个位置
      array = new Object[Math.max(old.length + 1, (int) (old.length * DEFAULT_RESIZE_FACTOR))];
      System.arraycopy(old, 0, array, 0, old.length);
    }
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < size; i++)
    {
      sb.append("\n");
      sb.append(String.valueOf(i));
      sb.append(": ");
      sb.append(array[i]);
    }
    sb.append("\n");
    return sb.toString();
  }

  public Iterator iterator()
  {
    return new SortedArrayIterator();
  }

  class SortedArrayIterator implements Iterator
  {
    int pos = 0;

    @Override
    public boolean hasNext()
    {
      if (pos < size)
        return true;
      return false;
    }

    @Override
    public Object next() throws NoSuchElementException
    {
      if (hasNext())
        return array[pos++];
      else
        throw new NoSuchElementException();
    }

    @Override
    public void remove() throws NoSuchElementException
    {
      // Removal through the iterator is not supported and always throws.
      throw new NoSuchElementException();      
    }
  }
}
