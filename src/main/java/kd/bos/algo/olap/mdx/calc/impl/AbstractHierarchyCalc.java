package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;

/**
 * Base of the calcs implementing HierarchyCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractHierarchyCalc extends AbstractCalc implements HierarchyCalc {

  protected AbstractHierarchyCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateHierarchy(evaluator);
  }
}
