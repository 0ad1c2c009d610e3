package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;

/**
 * A calc yielding a string.
 */
public interface StringCalc extends Calc {

  String evaluateString(Evaluator evaluator) throws OlapException;
}
