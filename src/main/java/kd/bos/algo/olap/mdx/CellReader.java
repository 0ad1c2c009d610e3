package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapException;

/**
 * Reads the value of the current cell of an evaluator.
 */
public interface CellReader {

	Object get(Evaluator evaluator) throws OlapException;
}
