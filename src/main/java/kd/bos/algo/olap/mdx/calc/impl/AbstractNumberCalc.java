package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.NumberCalc;

/**
 * Base of the calcs implementing NumberCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractNumberCalc extends AbstractCalc implements NumberCalc {

  protected AbstractNumberCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateNumber(evaluator);
  }
}
