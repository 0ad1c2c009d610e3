package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.MemberCalc;

/**
 * Base of the calcs implementing MemberCalc; evaluate delegates to the typed method.
 */
public abstract class AbstractMemberCalc extends AbstractCalc implements MemberCalc {

  protected AbstractMemberCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public Object evaluate(Evaluator evaluator) throws OlapException {
    return evaluateMember(evaluator);
  }
}
