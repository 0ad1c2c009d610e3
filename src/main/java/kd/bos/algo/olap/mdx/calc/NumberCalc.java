package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;

/**
 * A calc yielding a Number (null for an empty value).
 */
public interface NumberCalc extends Calc {

  Number evaluateNumber(Evaluator evaluator) throws OlapException;
}
