package kd.bos.algo.olap.util;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.algo.olap.OlapException;

/**
 * Stable in-place sort of an array with an ObjectComparator.
 */
public class Sort {

	public static void sort(Object[] array, final ObjectComparator comparator) throws OlapException {
		Arrays.sort(array, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return comparator.compare(o1, o2);
			}
		});
	}
}
