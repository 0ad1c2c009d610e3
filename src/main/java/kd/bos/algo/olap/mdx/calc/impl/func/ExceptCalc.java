/*
 * Computes a set difference: base elements that also appear in exclude are dropped. If base is
 * empty, it is returned as is and exclude is never evaluated. If exclude is empty, base itself is
 * returned. Otherwise exclude is loaded into a hash set, and base is filtered in order, so
 * duplicates that are not excluded are kept.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.collection.ListFactoryFactory;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ListCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractListCalc;

public class ExceptCalc extends AbstractListCalc {

  ListCalc baseCalc;
  ListCalc excludeCalc;

  public ExceptCalc(Exp exp, ListCalc baseCalc, ListCalc excludeCalc) {
    super(exp, new Calc[] {baseCalc, excludeCalc});
    this.baseCalc = baseCalc;
    this.excludeCalc = excludeCalc;
  }

  @Override
  public IList evaluateList(Evaluator evaluator) throws OlapException {
    final IList base = baseCalc.evaluateList(evaluator);
    if (base.isEmpty())
      return base;
    final IList exclude = excludeCalc.evaluateList(evaluator);
    if (exclude.isEmpty())
      return base;
    // Member or tuple mode is chosen from exclude's first element, and base is read the same way.
    boolean isTuple = exclude.getFirst() instanceof Member[];
    if (isTuple) {
      return exceptTuples(evaluator, base, exclude);
    } else{
      return except(evaluator, base, exclude);
    }
  }

  IList except(Evaluator evaluator, IList base, IList exclude) {
    if (base.size() == 0) {
      return base;
    }
    // Hashing the exclude list makes each base lookup constant time instead of a scan of exclude.
    Set set = new HashSet();
    Iterator iterator = exclude.iterator();
    while (iterator.hasNext()) {
      Object member = iterator.next();
      set.add(member);
    }
    IList list = ListFactoryFactory.getListFactory().createArrayList();
    iterator = base.iterator();
    while (iterator.hasNext()) {
      Object member = iterator.next();
      if (!set.contains(member)) {
        list.add(member);
      }
    }
    return list;
  }

  IList exceptTuples(Evaluator evaluator, IList base, IList exclude) {
    if (base.size() == 0) {
      return base;
    }
    Set set = new HashSet();
    Iterator iterator = exclude.iterator();
    while (iterator.hasNext()) {
      Member[] members = (Member[]) iterator.next();
      // Arrays are wrapped with Arrays.asList so equality and hashing go by the members. Bare
      // arrays would compare by identity and match nothing. Example: base {(a,x),(b,y)} minus
      // {(a,x)} gives {(b,y)}.
      set.add(Arrays.asList(members));
    }
    IList list = ListFactoryFactory.getListFactory().createArrayList();
    iterator = base.iterator();
    while (iterator.hasNext()) {
      Member[] members = (Member[]) iterator.next();
      if (!set.contains(Arrays.asList(members))) {
        list.add(members);
      }
    }
    return list;
  }
}
