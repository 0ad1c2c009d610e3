package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;

/**
 * A calc yielding a double.
 */
public interface DoubleCalc extends Calc {

  double evaluateDouble(Evaluator evaluator) throws OlapException;
}
