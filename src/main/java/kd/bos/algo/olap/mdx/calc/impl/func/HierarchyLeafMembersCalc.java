/*
 * Filters a hierarchy's members by whether each is a leaf, at evaluation time. The single child
 * calc yields the hierarchy, and DimensionMembersCalc.preOrder lays its members out. Each member
 * whose isLeaf() matches the flag is copied into a new list, in the same order.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import java.util.Iterator;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractMemberListCalc;

/**
 * The leaf members (isLeaf true) or the non-leaf members (isLeaf false) of a hierarchy, in
 * pre-order.
 */
public class HierarchyLeafMembersCalc extends AbstractMemberListCalc {

  private final HierarchyCalc hierarchyCalc;
  private final boolean isLeaf;

  public HierarchyLeafMembersCalc(Exp exp, HierarchyCalc hierarchyCalc, boolean isLeaf) {
    super(exp, new Calc[] {hierarchyCalc});
    this.hierarchyCalc = hierarchyCalc;
    this.isLeaf = isLeaf;
  }

  public IMemberList evaluateMemberList(Evaluator evaluator) throws OlapException {
    IMemberList result = DefaultListFactory.instance.createMemberList();
    // A new result list is built on each evaluation. A hierarchy with no members gives an empty
    // list.
    IMemberList members = DimensionMembersCalc.preOrder(hierarchyCalc.evaluateHierarchy(evaluator));
    for (Iterator iter = members.iterator(); iter.hasNext();) {
      Member m = (Member) iter.next();
      // When isLeaf is false, childless members are skipped and every member with children is
      // kept, parents ahead of their descendants.
      if (m.isLeaf() == isLeaf) {
        result.add(m);
      }
    }
    return result;
  }
}
