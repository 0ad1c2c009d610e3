/*
 * Builds an ordered cross join of two sets. Both operands are evaluated, and each left element is
 * set as context on a pushed evaluator. In that context the right set is sorted by expCalc
 * (descending when desc is true), and each right element is paired with the left element into a
 * tuple. Results follow left order first, then the right order produced for that left element.
 */
package kd.bos.algo.olap.mdx.calc.impl.extend;

import java.util.Iterator;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.collection.ListFactoryFactory;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ListCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractListCalc;
import kd.bos.algo.olap.mdx.func.FuncUtil2;
import kd.bos.algo.olap.util.Util;

public class OrderCrossJoinCalc extends AbstractListCalc {

  /**
   * Supplies the outer, unsorted side of the join; its elements become the evaluation context.
   */
  ListCalc leftCalc;
  ListCalc rightCalc;
  /**
   * The sort key for the right set, evaluated with each left element in context.
   */
  Calc expCalc;
  boolean desc;

  public OrderCrossJoinCalc(Exp exp, ListCalc leftCalc, ListCalc rightCalc, Calc expCalc, boolean desc) {
    super(exp, new Calc[] {leftCalc, rightCalc, expCalc});
    this.leftCalc = leftCalc;
    this.rightCalc = rightCalc;
    this.expCalc = expCalc;
    this.desc = desc;
  }

  @Override
  public IList evaluateList(Evaluator evaluator) throws OlapException {

    IList left = leftCalc.evaluateList(evaluator);
    IList right = rightCalc.evaluateList(evaluator);
    IList list = ListFactoryFactory.getListFactory().createArrayList();
    // An empty side yields an empty result before any sorting or key evaluation happens.
    if (left.isEmpty() || right.isEmpty()) return list;
    Object o1 = left.getFirst();
    Object o2 = right.getFirst();
    // Only the first element of each list is inspected, so every element of a list is taken to be
    // the same kind as its first.
    boolean b1 = o1 instanceof Member;
    boolean b2 = o2 instanceof Member;
    Iterator iterator;
    int shape; // 0 both are members, 1 left is tuple and right is member, 2 left is member and right is tuple
    if (b1 && b2) shape = 0;
    else if (b2) shape = 1;
    else shape = 2;
    {
      Object outerObj;

      // Context changes go to a pushed evaluator, not to the caller's.
      evaluator = evaluator.push();
      for (iterator = left.iterator(); iterator.hasNext(); ) {
        outerObj = iterator.next();
        evaluator.setContext(outerObj);
        // Sorting runs once per left element, so the right order can differ from one left element
        // to the next when the key depends on the outer context.
        FuncUtil2.sort(evaluator, right, expCalc, desc, false);
        Iterator iterator2 = right.iterator();
        Object innerObj;
        while (iterator2.hasNext()) {
          innerObj = iterator2.next();
          switch (shape) {
            case 0: {
              list.add(Util.makeTuple((Member)outerObj, (Member)innerObj));
              break;
            }
            case 1: {
              list.add(Util.makeTuple((Member[])outerObj, (Member)innerObj));
              break;
            }
            case 2: {
              list.add(Util.makeTuple((Member)outerObj, (Member[])innerObj));
              break;
            }
          }
        }
      }
      return list;
    }
  }

}
