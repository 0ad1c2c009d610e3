package kd.bos.algo.olap.util;

import kd.bos.algo.olap.OlapException;

/**
 * Stable in-place merge sort of an array with an ObjectComparator.
 */
public class Sort {

	public static void sort(Object[] array, ObjectComparator comparator) throws OlapException {
		if (array.length < 2) {
			return;
		}
		mergeSort(array.clone(), array, 0, array.length, comparator);
	}

	/**
	 * Sorts dest[from..to) using src, which holds the same elements, as scratch.
	 */
	private static void mergeSort(Object[] src, Object[] dest, int from, int to, ObjectComparator c) {
		int length = to - from;
		if (length < 7) {
			for (int i = from + 1; i < to; i++) {
				for (int j = i; j > from && c.compare(dest[j - 1], dest[j]) > 0; j--) {
					Object t = dest[j];
					dest[j] = dest[j - 1];
					dest[j - 1] = t;
				}
			}
			return;
		}
		int mid = (from + to) >>> 1;
		mergeSort(dest, src, from, mid, c);
		mergeSort(dest, src, mid, to, c);
		if (c.compare(src[mid - 1], src[mid]) <= 0) {
			System.arraycopy(src, from, dest, from, length);
			return;
		}
		for (int i = from, p = from, q = mid; i < to; i++) {
			if (q >= to || p < mid && c.compare(src[p], src[q]) <= 0) {
				dest[i] = src[p++];
			} else {
				dest[i] = src[q++];
			}
		}
	}
}
