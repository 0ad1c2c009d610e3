package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.StringCalc;

/**
 * Base of the calcs implementing StringCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractStringCalc extends AbstractCalc implements StringCalc {

  protected AbstractStringCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateString(evaluator);
  }
}
