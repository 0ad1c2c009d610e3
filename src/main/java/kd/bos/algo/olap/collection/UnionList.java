/*
 * Presents a sequence of IInnerList blocks as one list: size, get, contains and iteration run over
 * the blocks in order without copying elements. The lists array is kept flat, because the
 * constructor, replace and trimEmpty all pass through flatten, so no block is itself a UnionList.
 * Sorting and subList copy the elements into a new ArrayList instead of rearranging the blocks.
 */
package kd.bos.algo.olap.collection;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.ObjectComparator;

/**
 * Concatenation of several blocks. Adds go to the first or last block, whose replacement (or the
 * blocks of a returned UnionList) takes its place. A union without blocks never changes: adding to
 * it returns a new list.
 */
public class UnionList implements IInnerList {

	/**
	 * Never written in place: replace and trimEmpty each assign a newly built array.
	 */
	IInnerList[] lists;

	UnionList(IInnerList list1, IInnerList list2) {
		this(new IInnerList[] { list1, list2 });
	}

	UnionList(IInnerList[] lists) {
		this.lists = flatten(lists, lists.length);
	}

	public IInnerList getList(int index) {
		return lists[index];
	}

	/**
	 * Copies the first count lists, replacing each UnionList by its blocks.
	 */
	private static IInnerList[] flatten(IInnerList[] lists, int count) {
		// The first pass counts the output slots so the result is sized exactly; blocks [A,
		// Union(B, C), D] give 4.
		int size = 0;
		for (int i = 0; i < count; i++) {
			size += lists[i] instanceof UnionList ? ((UnionList) lists[i]).lists.length : 1;
		}
		IInnerList[] result = new IInnerList[size];
		int k = 0;
		for (int i = 0; i < count; i++) {
			if (lists[i] instanceof UnionList) {
				IInnerList[] ls = ((UnionList) lists[i]).lists;
				System.arraycopy(ls, 0, result, k, ls.length);
				k += ls.length;
			} else {
				result[k++] = lists[i];
			}
		}
		return result;
	}

	/**
	 * Replaces block index by list (or by the blocks of list when it is a UnionList).
	 */
	private void replace(int index, IInnerList list) {
		// When the block returns itself because it grew in place, nothing has to be rebuilt.
		if (list == lists[index]) {
			return;
		}
		// The method works on a copy and re-flattens, so a block that became a union is spliced in
		// as its parts; replacing block 1 of [A, B] by Union(B, X) gives [A, B, X].
		IInnerList[] ls = lists.clone();
		ls[index] = list;
		lists = flatten(ls, ls.length);
	}

	@Override
	public int size() {
		int size = 0;
		for (IInnerList list : lists) {
			size += list.size();
		}
		return size;
	}

	@Override
	public int realSize() {
		int size = 0;
		for (IInnerList list : lists) {
			size += list.realSize();
		}
		return size;
	}

	@Override
	public boolean isEmpty() {
		for (IInnerList list : lists) {
			if (!list.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Object get(int index) {
		if (index >= 0) {
			// The index is reduced by each skipped block's size; with sizes 3 and 2, index 4
			// passes the first block (i becomes 1) and returns element 1 of the second. Negative
			// and too-large indexes fall through to the exception.
			int i = index;
			for (IInnerList list : lists) {
				int size = list.size();
				if (i < size) {
					return list.get(i);
				}
				i -= size;
			}
		}
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
	}

	@Override
	public Object getFirst() {
		// On an empty union this throws IndexOutOfBoundsException for index 0.
		return get(0);
	}

	@Override
	public Object getLast() {
		// On an empty union the index is -1, so get throws.
		return get(size() - 1);
	}

	@Override
	public boolean contains(Object o) {
		for (IInnerList list : lists) {
			if (list.contains(o)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator iterator() {
		return new Itr();
	}

	/** Walks the blocks one after the other. */
	class Itr implements Iterator, Resetable {
		private int block = 0;
		/**
		 * This is the iterator of lists[block], created lazily and set back to null once it is
		 * exhausted.
		 */
		private Iterator current;

		@Override
		public boolean hasNext() {
			// hasNext skips exhausted and empty blocks and leaves current positioned there, which
			// next depends on.
			while (block < lists.length) {
				if (current == null) {
					current = lists[block].iterator();
				}
				if (current.hasNext()) {
					return true;
				}
				current = null;
				block++;
			}
			return false;
		}

		@Override
		public Object next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return current.next();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void reset() {
			// Only the position is cleared; the next hasNext makes a fresh iterator for block 0.
			block = 0;
			current = null;
		}
	}

	@Override
	public IInnerList subList(int startIndex, int endIndex) {
		// The bounds follow java.util.List.subList: the end is exclusive and start == end gives an
		// empty list.
		if (startIndex < 0 || endIndex > size()) {
			throw new IndexOutOfBoundsException("subList(" + startIndex + "," + endIndex + "),size=" + size());
		}
		if (startIndex > endIndex) {
			throw new IllegalArgumentException("fromIndex(" + startIndex + ") > toIndex(" + endIndex + ")");
		}
		Object[] objs = new Object[endIndex - startIndex];
		for (int i = 0; i < objs.length; i++) {
			// Each get walks the blocks from the start, so the cost grows with the number of
			// blocks times the range length.
			objs[i] = get(startIndex + i);
		}
		return new ArrayList().innerAddArray(objs);
	}

	@Override
	public IInnerList innerAdd(Object obj) {
		// A union without blocks, such as IInnerList.EMPTY, has no last block to grow, so a new
		// ArrayList is returned and this union stays empty.
		if (lists.length == 0) {
			return new ArrayList().innerAdd(obj);
		}
		int last = lists.length - 1;
		// The last block's result takes its place, and the union itself is returned so the
		// caller's reference stays valid.
		replace(last, lists[last].innerAdd(obj));
		return this;
	}

	@Override
	public IInnerList innerAddFirst(Object obj) {
		if (lists.length == 0) {
			return new ArrayList().innerAdd(obj);
		}
		replace(0, lists[0].innerAddFirst(obj));
		return this;
	}

	@Override
	public IInnerList innerAddArray(Object[] objs) {
		if (lists.length == 0) {
			return new ArrayList().innerAddArray(objs);
		}
		int last = lists.length - 1;
		replace(last, lists[last].innerAddArray(objs));
		return this;
	}

	@Override
	public IInnerList innerAddList(IInnerList list) {
		// This stops the union from being appended into its own last block.
		if (list == this) {
			throw new IllegalArgumentException("List can't addList itself.");
		}
		if (lists.length == 0) {
			return new ArrayList().innerAddList(list);
		}
		int last = lists.length - 1;
		replace(last, lists[last].innerAddList(list));
		return this;
	}

	@Override
	public boolean isSorted() {
		// It always answers false, even when there is one sorted block, so sort never skips work.
		return false;
	}

	@Override
	public IInnerList sort(ObjectComparator comparator) throws OlapException {
		// This returns a new ArrayList; the blocks keep their order, so callers must use the
		// result.
		return new ListSortUtil(this).sort(comparator);
	}

	@Override
	public IInnerList trimEmpty() {
		int count = 0;
		IInnerList[] ls = new IInnerList[lists.length];
		for (IInnerList list : lists) {
			IInnerList trimmed = list.trimEmpty();
			if (!trimmed.isEmpty()) {
				// Blocks that are empty after trimming are dropped. A trimmed block that is a
				// union is flattened below.
				ls[count++] = trimmed;
			}
		}
		// Only the first count slots are copied, which discards the trailing nulls.
		lists = flatten(ls, count);
		return this;
	}

	@Override
	public Object[] toArray() {
		return toArray(new Object[size()]);
	}

	@Override
	public Object[] toArray(Object[] a) {
		int size = size();
		if (a.length < size) {
			// A too-small array is replaced by a new one of the same component type, so a Member[]
			// argument yields a Member[].
			a = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);
		}
		int index = 0;
		for (Iterator iter = iterator(); iter.hasNext();) {
			a[index++] = iter.next();
		}
		if (a.length > size) {
			// As in java.util.Collection.toArray, the slot after the last element is set to null
			// when the array is larger.
			a[size] = null;
		}
		return a;
	}
}
