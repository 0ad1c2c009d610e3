package kd.bos.algo.olap.collection;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.ObjectComparator;
import kd.bos.algo.olap.util.Sort;

/**
 * Sorts any IInnerList into a new list, leaving the source unchanged.
 */
public class ListSortUtil {

	private final IInnerList list;

	public ListSortUtil(IInnerList list) {
		this.list = list;
	}

	public IInnerList sort(ObjectComparator comparator) throws OlapException {
		Object[] datas = list.toArray();
		Sort.sort(datas, comparator);
		return new ArrayList().innerAddArray(datas);
	}
}
