package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.IntegerCalc;

/**
 * Base of the calcs implementing IntegerCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractIntegerCalc extends AbstractCalc implements IntegerCalc {

  protected AbstractIntegerCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return Integer.valueOf(evaluateInteger(evaluator));
  }
}
