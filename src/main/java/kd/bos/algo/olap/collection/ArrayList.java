/*
 * Stores objects in a growable array whose block holds at most 10000 entries. Once the block is
 * full, the add methods return a UnionList that joins this block with a new one, so callers must
 * keep the IInnerList they get back rather than the list they called. Reads go through get and the
 * resettable Itr. toArray and subList hand out copies, and sort builds a sorted copy. trimEmpty is
 * the one call that compacts the backing array in place, dropping MemberImpl entries that have
 * neither data nor a pending calculation.
 */
package kd.bos.algo.olap.collection;

import java.lang.reflect.Array;
import java.util.Iterator;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.MemberImpl;
import kd.bos.algo.olap.util.ObjectComparator;
import kd.bos.algo.olap.util.Sort;

public class ArrayList implements IInnerList {

	/**
	 * Starting capacity used by the no-argument constructor and by newOne.
	 */
	private static int DEFAULT_CAPACITY = 10;

	private Object[] elementData;

	/**
	 * Number of used slots; slots from size upward are spare capacity and are never read.
	 */
	private int size = 0;
	
	/**
	 * Set only on lists built by sort; nothing else clears or sets it.
	 */
	private boolean sorted = false;

	/**
	 * Most elements one block may hold before adds spill into a UnionList; the constructor always
	 * sets it to 10000.
	 */
	private int ARRAY_BLOCK_SIZE ;

	ArrayList() {
		this(DEFAULT_CAPACITY);
	}

	ArrayList(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		elementData = new Object[initialCapacity];
		this.ARRAY_BLOCK_SIZE = 10000;
	}

	/**
	 * Grows by half plus one, or straight to minCapacity if that is more; for example, capacity 10
	 * needing 11 becomes 16. Only the first size slots are copied over.
	 */
	public void ensureCapacity(int minCapacity) {
		int oldCapacity = elementData.length;
		if (minCapacity > oldCapacity) {
			Object[] oldData = elementData;
			int newCapacity = (oldCapacity * 3) / 2 + 1 ;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			elementData = new Object[newCapacity];
			System.arraycopy(oldData, 0, elementData, 0, size);
		}
	}

	public IInnerList innerAddFirst(Object obj) {
		return this.innerAdd(0, obj);
	}

	public Object[] toArray() {
		Object[] objects = new Object[size];
		System.arraycopy(elementData, 0, objects, 0, size);
		return objects;
	}
	/**
	 * Reuses a when it is big enough and puts a null just after the last copied element; otherwise
	 * it allocates an array of a's component type and exact size.
	 */
	public Object[] toArray(Object[] a) {
		if (a.length < size) {
			a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
		}
		System.arraycopy(elementData, 0, a, 0, size);
		if (a.length > size) {
			a[size] = null;
		}
		return a;
	}
	@Override
	public boolean contains(Object elem) {
		if(this.indexOf(elem) > -1)
		{
			return true;
		}
		return false;
	}

	public int indexOf(Object elem) {
		if (elem == null) {
			for (int i = 0; i < size; i++)
				if (elementData[i] == null)
					return i;
		} else {
			for (int i = 0; i < size; i++)
				if (elem.equals(elementData[i]))
					return i;
		}
		return -1;
	}

	
	/**
	 * Only indexes at or past size are rejected here; a negative index reaches the array access.
	 */
	public Object get(int index) {
		rangeCheck(index);
		return elementData[index];
	}

	@Override
	public Iterator<?> iterator() {
		return new Itr();
	}
	
	public int size() {
		return size;
	}

	private void rangeCheck(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException(
					"Index: " + index + ", Size: " + size);
	}
	
	//访问单个对象
	class Itr implements Iterator, Resetable {
		private int cursor = 0;
		
		public boolean hasNext() {
			if (this.cursor != size()) {
				return true;
			}
			return false;
		}

		@Override
		public Object next() {
			return get(this.cursor ++);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void reset() {
			this.cursor = 0;
		}
		
	}

	@Override
	public IInnerList subList(int startIndex, int endIndex) {
		if (startIndex < 0) {
			throw new IndexOutOfBoundsException("fromIndex = " + startIndex);
		}
		if (endIndex > this.size()) {
			throw new IndexOutOfBoundsException("toIndex = " + endIndex);
		}
		if (startIndex > endIndex) {
			throw new IllegalArgumentException("fromIndex(" + startIndex
					+ ") > toIndex(" + endIndex + ")");
		}
		// Copies the range, so later changes to either list don't show in the other; the result is
		// a UnionList if the range is over 10000.
		Object      [] range       = new Object[endIndex-startIndex];
        System.arraycopy(this.elementData, startIndex, range, 0,  endIndex-startIndex);
		IInnerList  result         = new ArrayList();
        return result.innerAddArray(range);
	}

	public boolean isEmpty() {
		if (this.size() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public Object getFirst() {
		return this.get(0);
	}

	@Override
	public Object getLast() {
		return (this.get(this.size() - 1));
	}

	public static ArrayList newOne(Object obj) {
		 ArrayList result = new ArrayList(DEFAULT_CAPACITY);
		 result.innerAdd(obj);
		 return result;
	}
	/**
	 * A full block is left as it is and paired with a new one-element list.
	 */
	public IInnerList innerAdd(Object obj) {
		//限定单个list的行数为1W，超过10000则用 UnionList 组合 
		if (this.size == ARRAY_BLOCK_SIZE) {
			return new UnionList(this, newOne(obj));
		}
		ensureCapacity(size + 1);
		elementData[size ++] = obj;
		return this;
	}

	public IInnerList innerAdd(int index, Object obj) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException(
					"Index: " + index + ", Size: " + size);
		//限定单个list的行数为1W，超过10000则用 UnionList 组合 
		if (this.size == ARRAY_BLOCK_SIZE) {
			// Inserting at either end of a full block just puts a new one-element list before or
			// after it.
			if (index == this.size) {
				return new UnionList(this, newOne(obj));
			}
			if (index == 0) {
				return new UnionList(newOne(obj), this);
			}
			//移位前先保存被挤出的最后一个元素
			Object last = elementData[size - 1];
			System.arraycopy(elementData, index, elementData, index + 1,
                    size - index - 1);
			elementData[index] = obj;
			return new UnionList(this, newOne(last));
		}
		ensureCapacity(size + 1);
		System.arraycopy(elementData, index, elementData, index + 1,
                         size - index);
		elementData[index] = obj;
		size++;
		return this;
		
	}

	public IInnerList innerAddArray(Object[] objs) {
		//限定单个list的行数为1W，超过10000则用 UnionList 组合 
		if ((this.size + objs.length) > ARRAY_BLOCK_SIZE) {
			Object[] elementData1 = new Object[this.ARRAY_BLOCK_SIZE - this.size];
			Object[] elementData2 = new Object[(this.size + objs.length) - this.ARRAY_BLOCK_SIZE];
			System.arraycopy(objs, 0, elementData1, 0, elementData1.length);
			System.arraycopy(objs, elementData1.length, elementData2, 0, elementData2.length);
			IInnerList iInnerList1 = this.innerAddArray(elementData1);
			IInnerList iInnerList2 = new ArrayList();
			iInnerList2            =  iInnerList2.innerAddArray(elementData2);
			return new UnionList(iInnerList1,iInnerList2);
		}
		ensureCapacity(size + objs.length);
		for (int i = 0; i < objs.length; i ++) {
			this.elementData[this.size ++] = objs[i];
		}
		return this;
	}

	public IInnerList innerAddList(IInnerList list) {
		if (list == this) {
			throw new IllegalArgumentException("List can't addList itself.");
		}
		if (list.size() == 0) {
			return this;
		}
		// A single element goes through innerAdd, so the block limit and UnionList spill still
		// apply.
		if (list.size() == 1) {
			return this.innerAdd(list.get(0));
		}
		if (list instanceof ArrayList) {
			return this.innerAddArray( list.toArray() );
		}
		if (list instanceof UnionList) {//合并一下
			//只尝试合并第一个子列表
			IInnerList first = ((UnionList) list).getList(0);
			if (first instanceof ArrayList) {
				first = this.innerAddList(first);
				IInnerList[] lists  = ((UnionList) list).lists;
				IInnerList[] lists2 = new IInnerList[lists.length];
				System.arraycopy(lists, 0, lists2, 0, lists.length);
				lists2[0] = first;
				return new UnionList(lists2);
			}
		}
		return new  UnionList(this,list);
	}

	@Override
	public boolean isSorted() {
		return this.sorted;
	}

	@Override
	public IInnerList sort(ObjectComparator comparator) throws OlapException {
		// Sorts a copy, so this list keeps its order and its own sorted flag.
		Object[] datas = this.toArray();
		Sort.sort(datas, comparator);
		ArrayList alist = new ArrayList();
		alist.sorted = true;
		return alist.innerAddArray(datas);
	}

	@Override
	public int realSize() {
		return this.size;
	}

	public void doCache(IStorageManager storageManager) {
		
	}

	@Override
	public IInnerList trimEmpty() {
		// Keeps the order of the entries that remain, and capacity becomes the old size.
		Object[]  newElements = new Object[this.size];
		int       index       = 0;
		for (int i = 0; i < this.size; i ++) {
			if (isEmpty(elementData[i]) == false) {
				newElements[index ++ ] = elementData[i];
			}
		}
		this.elementData = newElements;
		this.size        = index;
		return this;
	}

	/**
	 * A lone MemberImpl counts as empty when it has no data and no pending calculation. An array
	 * counts as empty if any one member is. Any other object is never empty.
	 */
	private boolean isEmpty(Object object) {
		if (object instanceof MemberImpl) {
			MemberImpl member = (MemberImpl) object;
			//有数据，或有没算完的计算
			if (member.hasData() || member.maybeNeedCalc()) {
				return false;
			}
			return true;
		} else if (object instanceof MemberImpl[]) {
			//任一成员既无数据也无待算的计算，即视为空
			for (MemberImpl m : (MemberImpl[])object) {
				if (!m.hasData() && !m.maybeNeedCalc()) {
					return true;
				}
			}
			return false;
		} else if (object instanceof Object[]) {
			// Every entry of a plain Object[] must be a MemberImpl, or the cast throws
			// ClassCastException.
			for (Object o: (Object[])object) {
				MemberImpl member = (MemberImpl) o;

				if (!member.hasData() && !member.maybeNeedCalc()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

}
