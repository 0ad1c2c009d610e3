package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.DimensionCalc;

/**
 * Base of the calcs implementing DimensionCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractDimensionCalc extends AbstractCalc implements DimensionCalc {

  protected AbstractDimensionCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateDimension(evaluator);
  }

  public abstract Dimension evaluateDimension(Evaluator evaluator) throws OlapException;
}
