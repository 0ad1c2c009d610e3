package kd.bos.algo.olap.collection;

import java.util.Iterator;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.ObjectComparator;

/**
 * List of members or tuples (Member[]) passed between calcs.
 */
public interface IList {

	int size();

	boolean isEmpty();

	Object get(int index);

	/**
	 * Returns the first element, or null when the list is empty.
	 */
	Object getFirst();

	Iterator iterator();

	/**
	 * Appends one element; a tuple (Object[] or Member[]) is one element.
	 */
	void add(Object o);

	void addList(IList list);

	/**
	 * Drops the members and tuples that have no data and no pending calculation; returns this list.
	 */
	IList trimEmpty();

	/**
	 * Sorts this list in place.
	 */
	void sort(ObjectComparator comparator) throws OlapException;

	Object[] toArray();

	Object[] toArray(Object[] a);
}
