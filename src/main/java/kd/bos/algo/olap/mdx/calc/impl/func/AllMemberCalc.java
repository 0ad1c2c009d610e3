/*
 * Resolves the hierarchy from its operand and returns that hierarchy's default member as its All
 * member. An OlapException is raised when the hierarchy reports that it has no All member.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractMemberCalc;

public class AllMemberCalc extends AbstractMemberCalc {

  HierarchyCalc hierarchyCalc;

  public AllMemberCalc(Exp exp, HierarchyCalc hierarchyCalc) {
    super(exp, new Calc[] {hierarchyCalc});
    this.hierarchyCalc = hierarchyCalc;
  }

  @Override
  public Member evaluateMember(Evaluator evaluator) throws OlapException {
    Hierarchy hier = hierarchyCalc.evaluateHierarchy(evaluator);
    if (!hier.hasAll())
      throw new OlapException("Dimension " + hier.getCaption() + " has no All Member");
    // The default member stands in for the All member here, and this is reached only after hasAll
    // passed.
    return hier.getDefaultMember();
  }

}
