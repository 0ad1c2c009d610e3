package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ListCalc;

/**
 * Base of the calcs implementing ListCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractListCalc extends AbstractCalc implements ListCalc {

  protected AbstractListCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateList(evaluator);
  }
}
