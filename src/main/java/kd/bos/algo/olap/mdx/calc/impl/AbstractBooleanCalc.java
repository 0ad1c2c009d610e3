package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.BooleanCalc;
import kd.bos.algo.olap.mdx.calc.Calc;

/**
 * Base of the calcs implementing BooleanCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractBooleanCalc extends AbstractCalc implements BooleanCalc {

  protected AbstractBooleanCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return Boolean.valueOf(evaluateBoolean(evaluator));
  }
}
