/*
 * Every mutator reassigns inner to whatever the IInnerList call returns, because an inner add,
 * trim or sort may hand back a different list object. Reads delegate directly to the current inner
 * list.
 */
package kd.bos.algo.olap.collection;

import java.util.Iterator;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.ObjectComparator;

/**
 * The IList/IMemberList implementation: a wrapper that keeps the IInnerList each add returns.
 */
public class MemberList implements IMemberList {

	private IInnerList inner;

	MemberList() {
		this.inner = new ArrayList();
	}

	MemberList(Object[] objs) {
		this.inner = new ArrayList(objs.length).innerAddArray(objs);
	}

	@Override
	public int size() {
		return inner.size();
	}

	@Override
	public boolean isEmpty() {
		return inner.isEmpty();
	}

	@Override
	public Object get(int index) {
		return inner.get(index);
	}

	@Override
	public Object getFirst() {
		// Emptiness is checked first, so an empty list yields null rather than the
		// IndexOutOfBoundsException that UnionList.getFirst throws.
		return inner.isEmpty() ? null : inner.getFirst();
	}

	@Override
	public Iterator iterator() {
		return inner.iterator();
	}

	@Override
	public void add(Object o) {
		inner = inner.innerAdd(o);
	}

	/**
	 * The elements are copied, so the two lists never share a block.
	 */
	@Override
	public void addList(IList list) {
		// The copy also means a list can be added to itself without the inner self-add guard
		// firing.
		inner = inner.innerAddArray(list.toArray());
	}

	@Override
	public IList trimEmpty() {
		inner = inner.trimEmpty();
		return this;
	}

	@Override
	public void sort(ObjectComparator comparator) throws OlapException {
		// A UnionList sorts into a fresh ArrayList and leaves its blocks unchanged, so dropping
		// the returned list would lose the sort.
		inner = inner.sort(comparator);
	}

	@Override
	public Object[] toArray() {
		return inner.toArray();
	}

	@Override
	public Object[] toArray(Object[] a) {
		return inner.toArray(a);
	}
}
