package kd.bos.algo.olap.collection;

import java.util.Iterator;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.ObjectComparator;

/**
 * Block list layer under IList. Every innerAdd* may return a different list, which the caller must
 * keep. Iterators implement Resetable.
 */
public interface IInnerList {

	/**
	 * An empty list; adding to it returns a new list and leaves it empty.
	 */
	IInnerList EMPTY = new UnionList(new IInnerList[0]);

	int size();

	/**
	 * The number of stored elements (for a join: the sum of its parts).
	 */
	int realSize();

	boolean isEmpty();

	Object get(int index);

	Object getFirst();

	Object getLast();

	boolean contains(Object o);

	Iterator iterator();

	IInnerList subList(int startIndex, int endIndex);

	IInnerList innerAdd(Object obj);

	IInnerList innerAddFirst(Object obj);

	IInnerList innerAddArray(Object[] objs);

	IInnerList innerAddList(IInnerList list);

	boolean isSorted();

	IInnerList sort(ObjectComparator comparator) throws OlapException;

	/**
	 * Drops the members and tuples that have no data and no pending calculation.
	 */
	IInnerList trimEmpty();

	Object[] toArray();

	Object[] toArray(Object[] a);
}
