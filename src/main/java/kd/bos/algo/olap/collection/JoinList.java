/*
 * Presents the cross product of two lists without building it: position i pairs element i /
 * list2.size() of list1 with element i % list2.size() of list2. createJoinObject flattens each
 * pair into one array. Iteration walks all of list2 for each list1 element and resets the inner
 * iterator, so both parts' iterators must implement Resetable. Adding elements never changes this
 * list; it wraps it in a UnionList. subList cuts a range into partial rows built eagerly plus a
 * JoinList over whole rows.
 */
package kd.bos.algo.olap.collection;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.ObjectComparator;

public class JoinList implements IInnerList {

	private IInnerList list1 = null;
	private IInnerList list2 = null;

	JoinList(IInnerList list1, IInnerList list2) {
		super();
		this.list1 = list1;
		this.list2 = list2;
	}

	/**
	 * Getters expose the parts as they are now; trimEmpty replaces them.
	 */
	public IInnerList getList1() {
		return list1;
	}

	public IInnerList getList2() {
		return list2;
	}
	
	/**
	 * The list is never copied; it is only wrapped together with a one-element list.
	 */
	@Override
	//性能不佳，尽量避免调用
	public IInnerList innerAdd(Object obj) {
		return new UnionList(this, ArrayList.newOne(obj));
	}

	@Override
	public IInnerList innerAddList(IInnerList list) {
		if (list == this) {
			throw new IllegalArgumentException("List can't addList itself.");
		}
		return new UnionList(this, list);
	}

	@Override
	//性能不佳，尽量避免调用
	public IInnerList innerAddFirst(Object obj) {
		ArrayList solist = ArrayList.newOne(obj);
		return solist.innerAddList(this);
	}

	@Override
	//性能不佳，尽量避免调用
	public IInnerList innerAddArray(Object[] objs) {
		IInnerList alist = new ArrayList();
		alist            = alist.innerAddArray(objs);
		return new UnionList(this, alist);
	}

	@Override
	public Object get(int index) {
		rangeCheck(index);
		// Row-major order: with list2 of size 3, index 7 gives row 2, column 1.
		int m = index / this.list2.size();
		int n = index % this.list2.size();
		return get(m, n);
	}

	public Object get(int x, int y) {
		Object o1 = this.list1.get(x);
		Object o2 = this.list2.get(y);

		return createJoinObject(o1, o2);
	}
	/**
	 * c1 and c2 hold the widths of each side and isMember the result array type. All three are
	 * worked out from the first pair ever joined and reused for every later pair, so every element
	 * on a side must have the same shape.
	 */
	private int c1 = -1;
	private int c2 = -1;
	boolean isMember = false;
	protected Object createJoinObject(Object o1, Object o2) {
		if (c1 == -1) {
			if (o1 instanceof Object[]) {
				Object[] os1 = (Object[]) o1;
				c1 = os1.length;
				isMember = os1[0] instanceof Member;
			} else {
				c1 = 1;
				isMember = o1 instanceof Member;
			}
			if (o2 instanceof Object[]) {
				Object[] os2 = (Object[]) o2;
				c2 = os2.length;
			} else {
				c2 = 1;
			}
		}
		Object[] result = null;
		if (isMember) {
			result = new Member[c1 + c2];
		} else {
			result = new Object[c1 + c2];
		}
		// For example, a Member joined with a two-element array gives a Member[3] holding the
		// Member and then both array entries.
		if (c1 == 1 && c2 == 1) {
			result[0] = o1;
			result[1] = o2;
		} else if (c1 == 1 && c2 > 1) {
			result[0] = o1;
			System.arraycopy(o2, 0, result, 1, c2);
		} else if (c1 > 1 && c2 == 1) {
			System.arraycopy(o1, 0, result, 0, c1);
			result [c1] = o2;
		} else {
			System.arraycopy(o1, 0, result, 0, c1);
			System.arraycopy(o2, 0, result, c1, c2);
		}
		return result;

	}
	

	@Override
	public Iterator iterator() {
		return new Itr();
	}

	@Override
	public int size() {
		return this.list1.size() * this.list2.size();
	}

	private void rangeCheck(int index) {
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException(
					"Index: " + index + ", Size: " + size());
	}
	
	//访问单个对象
	class Itr implements Iterator, Resetable {
		private Iterator itr1;
		private Iterator itr2;
		boolean itr2Reseted = false;
		boolean isEmpty = false;
		public Itr() {
			if (list1.isEmpty() || list2.isEmpty()) {
				isEmpty = true;
				return;
			}
			itr1    = list1.iterator();
			itr2    = list2.iterator();
		}
		
		/**
		 * Set by hasNext so that next does not call it a second time. A reset of itr2 done inside
		 * hasNext must be consumed by exactly one next.
		 */
		boolean passHasNext = false;

		public boolean hasNext() {
			if (isEmpty) {
				return false;
			}
			passHasNext = true;
			if (this.itr2.hasNext()) {
				return true;
			}
			if (this.itr1.hasNext()) {
				((Resetable)this.itr2).reset();
				itr2Reseted = true;
				return true;
			}
			return false;
		}

		/**
		 * Current outer element, reused until itr2 wraps around. A null here means no outer
		 * element has been taken yet.
		 */
		private Object o1;
		@Override
		public Object next() {
			if (passHasNext == false) {
				if (this.hasNext() == false) {
					throw new NoSuchElementException();
				}
			}
			passHasNext = false;
			if (o1 == null) {
				o1 = itr1.next();
			} else if (itr2Reseted) {
				o1 = itr1.next();
				itr2Reseted = false;
			}

			Object o2 = this.itr2.next();

			return createJoinObject(o1, o2);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void reset() {
			((Resetable)itr1).reset();
			((Resetable)itr2).reset();
			// Clearing o1 makes the next call take the first outer element again.
			o1 = null;
			this.passHasNext = false;
		}
		
	}

	@Override
	public boolean isEmpty() {
		if (this.size() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public IInnerList subList(int startIndex, int endIndex) {
		if (startIndex == endIndex) {
			return  IInnerList.EMPTY;
		}
		if (startIndex > endIndex) {
			throw new IllegalArgumentException("Illegal Argument subList(" + startIndex + "," + endIndex + ")");
		}

		if (startIndex < 0 || endIndex > this.size())
		{
			throw new IndexOutOfBoundsException("subList("+startIndex+","+endIndex+"),size="+this.size());
		}
		int len = endIndex - startIndex;
		if (len <0) {
			ArrayList alist = new ArrayList();
			Object[] objs = new Object[len];
			for (int i = 0; i < len; i ++) {
				objs[ i ] = this.get(i + startIndex);
			}
			return alist.innerAddArray(objs);
		}
		// Splits each end into a list1 row and a list2 column. With list2 of size 4, subList(5,
		// 14) gives row 1 column 1 to row 3 column 2. That range is built as three items from row
		// 1, a JoinList over row 2, and two items from row 3, which is 9 in all.
		int beginA = startIndex / this.list2.size();
		int beginB = startIndex % this.list2.size();
		
		int endA = endIndex / this.list2.size();
		int endB = endIndex % this.list2.size();
		
		int lenA = endA - beginA;
		// The range lies within one row, or ends exactly where the next row starts. A column end
		// of 0 then means the end of that row.
		if (lenA == 0 || (lenA == 1 && endB == 0)) {
			IInnerList listOne = null;
			listOne = new ArrayList();
			Object objectA = this.list1.get(beginA);
			if (endB == 0) {
				endB = this.list2.size();
			}
			for (int i = beginB; i < endB; i ++) {
				Object objectB = this.list2.get(i);
				listOne = listOne.innerAdd(this.createJoinObject(objectA,objectB));
			}
			return listOne;
		}
		// Both ends fall on row boundaries, so the result is a JoinList over just the rows taken
		// from list1.
		if (beginB == 0  && endB == 0) {
			IInnerList listA = this.list1.subList(beginA, beginA + lenA);
			return new JoinList(listA, this.list2);
		} else if (beginB == 0) {
			IInnerList listA = this.list1.subList(beginA, endA);
			JoinList   listOne = new JoinList(listA, this.list2);
			Object     objectA = this.list1.get(endA);

			IInnerList listTwo = new ArrayList();
			for (int i = 0 ; i < endB; i ++) {
				Object objectB = this.list2.get(i);
				listTwo = listTwo.innerAdd(this.createJoinObject(objectA,objectB));
			}
			return new UnionList(listOne, listTwo);
		}
		// The range starts mid-row and ends on a row boundary, so the partial first row comes
		// before the whole rows.
		if (endB == 0) {
			Object objectA = this.list1.get(beginA);

			IInnerList listOne = new ArrayList();
			for (int i = beginB ; i < this.list2.size(); i ++) {
				Object objectB = this.list2.get(i);
				listOne = listOne.innerAdd(this.createJoinObject(objectA,objectB));
			}

			IInnerList listA = this.list1.subList(beginA + 1, endA);
			JoinList   listTwo = new JoinList(listA, this.list2);

			return new UnionList(new IInnerList[] { listOne, listTwo});
		}

		//前后都不对齐，结果分为三段：首段、中间的 JoinList、尾段
		Object objectA = this.list1.get(beginA);
		IInnerList listOne = new ArrayList();
		for (int i = beginB ; i < this.list2.size(); i ++) {
			Object objectB = this.list2.get(i);
			listOne = listOne.innerAdd(this.createJoinObject(objectA,objectB));
		}
		IInnerList listA = this.list1.subList(beginA + 1, endA);
		JoinList   listTwo = new JoinList(listA, this.list2);
		objectA = this.list1.get(endA);

		IInnerList listThree = new ArrayList();
		for (int i = 0 ; i < endB; i ++) {
			Object objectB = this.list2.get(i);
			listThree = listThree.innerAdd(this.createJoinObject(objectA,objectB));
		}
		if (listTwo.isEmpty()) {
			return new UnionList(new IInnerList[] { listOne, listThree});
		}
		return new UnionList(new IInnerList[] { listOne, listTwo, listThree});
	}
	@Override
	public boolean contains(Object obj) {
		if (this.isEmpty()) {
			return false;
		}
		if ((obj instanceof Object[]) == false) {
			return false;
		}
		// Splits obj by the widths of the first elements and tests each half in its own list; a half
		// over a list of single elements is tested as that element. Only array arguments can match.
		Object o1 = this.list1.getFirst();
		Object o2 = this.list2.getFirst();
		
		int len1 = 1;
		int len2 = 1;
		if (o1 instanceof Object[]) {
			len1 = ((Object[])o1).length;
		}
		if (o2 instanceof Object[]) {
			len2 = ((Object[])o2).length;
		}
		
		// decomposite cuts the first len1 entries and the next len2 entries into arrays of type
		// Member when the first entry is a Member.
		Object[] two = decomposite((Object[])obj, len1, len2);
		Object half1 = o1 instanceof Object[] ? two[0] : ((Object[])obj)[0];
		Object half2 = o2 instanceof Object[] ? two[1] : ((Object[])obj)[len1];
		if (this.list1.contains(half1) && this.list2.contains(half2)) {
			return true;
		}
		return false;
	}
	
	private Object[] decomposite(Object[] objs, int len1, int len2) {

		Object[] one = null;
		boolean isMember = objs[0] instanceof Member;

		if (isMember) {
			one = new Member[len1];
		} else {
			one = new Object[len1];
		}
		System.arraycopy(objs, 0, one, 0, len1);
		
		Object[] two = null;
		if (isMember) {
			two = new Member[len2];
		} else {
			two = new Object[len2];
		}
		System.arraycopy(objs, len1, two, 0, len2);
		
		return new Object[] {one, two};
	}
	@Override
	public Object[] toArray(Object[] a) {
		// Always allocates a new array of the exact size with a's component type; a itself is
		// never filled.
		a = (Object[])Array.newInstance(a.getClass().getComponentType(), size());
		int index = 0;
		for (Iterator iter = this.iterator(); iter.hasNext();) {
			a[index ++] = iter.next();
		}
	    return a;
	}

	@Override
	public Object[] toArray() {
		Object[] a = new Object[size()];
		int index = 0;
		for (Iterator iter = this.iterator(); iter.hasNext();) {
			a[index ++] = iter.next();
		}
	    return a;
	}

	@Override
	public Object getFirst() {
		return this.createJoinObject(this.list1.getFirst(), this.list2.getFirst());
	}

	@Override
	public Object getLast() {
		return this.createJoinObject(this.list1.getLast(), this.list2.getLast());
	}

	@Override
	public boolean isSorted() {
		// Reports sorted only when both parts do.
		if (this.list1.isSorted() && this.list2.isSorted()) {
			return true;
		}
		return false;
	}

	@Override
	public IInnerList sort(ObjectComparator comparator)
			throws OlapException {
		// Sorting is handed to ListSortUtil.
		return new ListSortUtil(this).sort(comparator);
	}

	@Override
	public int realSize() {
		// Adds the parts' real sizes rather than multiplying them as size does.
		return this.list1.realSize() + this.list2.realSize();
	}

	@Override
	public IInnerList trimEmpty() {
		// Trims each part separately and changes this list in place, so size shrinks to the
		// product of the trimmed sizes.
		this.list1 = this.list1.trimEmpty();
		this.list2 = this.list2.trimEmpty();
		return this;
	}

}
