/*
 * Holds an immutable pair of two values that compares by value and allows nulls.
 */
package kd.bos.algo.olap.util;

public class Pair<T0, T1>
{
  private final T0 value0;
  private final T1 value1;

  public Pair(T0 value0, T1 value1)
  {
    this.value0 = value0;
    this.value1 = value1;
  }

  public T0 getValue0()
  {
    return value0;
  }

  public T1 getValue1()
  {
    return value1;
  }

  public boolean equals(final Object o)
  {
    if (!(o instanceof Pair))
    {
      return false;
    }
    Pair<T0, T1> x = (Pair<T0, T1>) o;
    if (!equals(this.value0, x.value0))
    {
      return false;
    }
    else if (!equals(this.value1, x.value1))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public int hashCode()
  {
    // Each side contributes its hashCode, or 1 when null, weighted by 31 and 37; Pair(null, null)
    // hashes to 68. Equal pairs always hash alike.
    return (31 * (value0 == null ? 1 : value0.hashCode())) + (37 * (value1 == null ? 1 : value1.hashCode()));
  }

  /**
   * Two nulls are equal, while a null and a non-null are not.
   */
  public static boolean equals(Object a, Object b)
  {
    if (a == b || (a != null && a.equals(b)))
    {
      return true;
    }
    return false;
  }

}
