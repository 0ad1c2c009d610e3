package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.DoubleCalc;

/**
 * Base of the calcs implementing DoubleCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractDoubleCalc extends AbstractCalc implements DoubleCalc {

  protected AbstractDoubleCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return Double.valueOf(evaluateDouble(evaluator));
  }
}
