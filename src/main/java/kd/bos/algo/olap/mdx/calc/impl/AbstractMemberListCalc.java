/*
 * Narrows list calcs to member lists: evaluateList returns the subclass's evaluateMemberList, so
 * ListCalc callers still receive an IMemberList.
 */
package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;

/**
 * Base of the list calcs whose elements are members.
 */
public abstract class AbstractMemberListCalc extends AbstractListCalc {

  protected AbstractMemberListCalc(Exp exp, Calc[] calcs) {
    super(exp, calcs);
  }

  public IList evaluateList(Evaluator evaluator) throws OlapException {
    return evaluateMemberList(evaluator);
  }

  /**
   * Subclasses implement only this method, as DimensionMembersCalc.getCalc does with an anonymous
   * class.
   */
  public abstract IMemberList evaluateMemberList(Evaluator evaluator) throws OlapException;
}
