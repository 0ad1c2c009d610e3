package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.TupleCalc;

/**
 * Base of the calcs implementing TupleCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractTupleCalc extends AbstractCalc implements TupleCalc {

  protected AbstractTupleCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateTuple(evaluator);
  }
}
