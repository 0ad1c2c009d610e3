/*
 * Typed calc returning a tuple's members; compileScalar and compileList adapt computed tuples
 * through it.
 */
package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;

/**
 * A calc yielding a tuple.
 */
public interface TupleCalc extends Calc {

  Member[] evaluateTuple(Evaluator evaluator) throws OlapException;
}
