package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.BigDecimalCalc;
import kd.bos.algo.olap.mdx.calc.Calc;

/**
 * Base of the calcs implementing BigDecimalCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractBigDecimalCalc extends AbstractCalc implements BigDecimalCalc {

  protected AbstractBigDecimalCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateBigDecimal(evaluator);
  }
}
