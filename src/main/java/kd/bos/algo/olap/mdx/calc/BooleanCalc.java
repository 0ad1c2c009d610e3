package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;

/**
 * A calc yielding a boolean.
 */
public interface BooleanCalc extends Calc {

  boolean evaluateBoolean(Evaluator evaluator) throws OlapException;
}
