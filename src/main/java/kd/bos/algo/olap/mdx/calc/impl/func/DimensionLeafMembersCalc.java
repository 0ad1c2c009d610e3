/*
 * Lists a dimension's members filtered by leaf status. For each dimension, the superclass
 * evaluation is made to use a HierarchyLeafMembersCalc on the default hierarchy. That result is
 * then filtered by Member.isLeaf: leaves are kept when isLeaf is true, and non-leaves when it is
 * false. The returned list is always newly created.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import java.util.Iterator;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.DimensionCalc;
import kd.bos.algo.olap.mdx.calc.DummyExp;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;
import kd.bos.algo.olap.mdx.calc.Scope;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.SetType;

public class DimensionLeafMembersCalc extends DimensionMembersCalc {

  /**
   * Selects which side of the leaf test survives the filter; it is also passed on to the
   * per-hierarchy calc.
   */
  private boolean isLeaf = false;

  public DimensionLeafMembersCalc(Exp exp, DimensionCalc dimensionCalc, boolean isLeaf) {
    super(exp, dimensionCalc);
    this.isLeaf = isLeaf;
  }

  @Override
  public Calc optimize(Scope scope, Evaluator evaluator) throws OlapException {
    return super.optimize(scope, evaluator);
  }

  @Override
  protected Calc getCalc(Dimension dim, HierarchyCalc calc) {
    return new HierarchyLeafMembersCalc(new DummyExp(
        new SetType(MemberType.forHierarchy(dim.getDefaultHierarchy()))), calc, isLeaf);
  }

  @Override
  public IMemberList evaluateMemberList(Evaluator evaluator) throws OlapException {
    // A null result from the superclass yields the empty new list, and the filter keeps the input
    // order.
    final IMemberList members = super.evaluateMemberList(evaluator);
    IMemberList _members = DefaultListFactory.instance.createMemberList();
    if (members != null) {
      Iterator iter;
      if (isLeaf) {
        for (iter = members.iterator(); iter.hasNext();) {
          Member m = (Member) iter.next();
          if (m.isLeaf()) {
            _members.add(m);
          }
        }
      } else {
        for (iter = members.iterator(); iter.hasNext();) {
          Member m = (Member) iter.next();
          if (!m.isLeaf()) {
            _members.add(m);
          }
        }
      }
      return _members;
    }
    return _members;
  }

}
