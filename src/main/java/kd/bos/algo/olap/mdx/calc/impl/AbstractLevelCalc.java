package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.LevelCalc;

/**
 * Base of the calcs implementing LevelCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractLevelCalc extends AbstractCalc implements LevelCalc {

  protected AbstractLevelCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateLevel(evaluator);
  }
}
