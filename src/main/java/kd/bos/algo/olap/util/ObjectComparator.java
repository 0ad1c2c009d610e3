package kd.bos.algo.olap.util;

import kd.bos.algo.olap.OlapException;

/**
 * Compares list elements (members or tuples); may fail while evaluating a sort key.
 */
public interface ObjectComparator {

	int compare(Object o1, Object o2) throws OlapException;
}
