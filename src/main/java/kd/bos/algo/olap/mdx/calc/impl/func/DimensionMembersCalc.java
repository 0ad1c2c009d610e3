package kd.bos.algo.olap.mdx.calc.impl.func;

import java.util.Iterator;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.DimensionCalc;
import kd.bos.algo.olap.mdx.calc.DummyExp;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractMemberListCalc;
import kd.bos.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.bos.algo.olap.mdx.elementexp.HierarchyExpr;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.SetType;

/**
 * Dimension.Members: the members of every hierarchy of the dimension, hierarchy after hierarchy.
 * The calc listing one hierarchy comes from the hook getCalc; by default it lists all members of
 * the hierarchy in pre-order.
 */
public class DimensionMembersCalc extends AbstractMemberListCalc {

  private final DimensionCalc dimensionCalc;

  public DimensionMembersCalc(Exp exp, DimensionCalc dimensionCalc) {
    super(exp, new Calc[] {dimensionCalc});
    this.dimensionCalc = dimensionCalc;
  }

  /**
   * Returns the calc listing the members of one hierarchy of the dimension.
   */
  protected Calc getCalc(Dimension dim, final HierarchyCalc calc) {
    Exp setExp = new DummyExp(new SetType(MemberType.forType(calc.getType())));
    return new AbstractMemberListCalc(setExp, new Calc[] {calc}) {
      public IMemberList evaluateMemberList(Evaluator evaluator) throws OlapException {
        return preOrder(calc.evaluateHierarchy(evaluator));
      }
    };
  }

  /**
   * All members of the hierarchy, each followed by its descendants.
   */
  static IMemberList preOrder(Hierarchy hierarchy) {
    IMemberList result = DefaultListFactory.instance.createMemberList();
    addPreOrder(result, hierarchy.getMembers());
    return result;
  }

  private static void addPreOrder(IMemberList result, IList members) {
    for (Iterator iter = members.iterator(); iter.hasNext();) {
      Member m = (Member) iter.next();
      result.add(m);
      addPreOrder(result, m.getChildMembers());
    }
  }

  public IMemberList evaluateMemberList(Evaluator evaluator) throws OlapException {
    Dimension dim = dimensionCalc.evaluateDimension(evaluator);
    IMemberList result = DefaultListFactory.instance.createMemberList();
    Hierarchy[] hierarchies = dim.getHierarchies();
    for (int i = 0; i < hierarchies.length; i++) {
      Calc calc = getCalc(dim, new ConstantCalc(new HierarchyExpr(hierarchies[i]), hierarchies[i]));
      result.addList((IList) calc.evaluate(evaluator));
    }
    return result;
  }
}
