/*
 * Returns the tuple at a zero-based position of a set. An index outside the set gives a tuple of
 * null members instead of an error. That null tuple is shaped from the set's declared tuple type,
 * one entry per element type.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.IntegerCalc;
import kd.bos.algo.olap.mdx.calc.ListCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractTupleCalc;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.TupleType;
import kd.bos.algo.olap.mdx.type.Type;

public class ItemTupleCalc extends AbstractTupleCalc {

  ListCalc listCalc;
  IntegerCalc intCalc;

  public ItemTupleCalc(Exp exp, ListCalc listCalc, IntegerCalc intCalc) {
    super(exp, new Calc[] {listCalc, intCalc});
    this.listCalc = listCalc;
    this.intCalc = intCalc;
  }

  @Override
  public Member[] evaluateTuple(Evaluator evaluator) throws OlapException {
    final IList list = listCalc.evaluateList(evaluator);
    final int index = intCalc.evaluateInteger(evaluator);
    int listSize = list.size();
    // Example: for a set of 3 tuples, indexes 0 to 2 return an element, while 3 or -1 return the
    // null tuple.
    if (index >= listSize || index < 0) {
      // Return a null tuple, i.e. an array of null members
      return makeNullTuple();
    }
    return (Member[]) list.get(index);
  }

  /**
   * Expects the set's element type to be a TupleType whose element types are MemberTypes. The
   * array length equals the tuple's arity.
   */
  public Member[] makeNullTuple() {
    Type elementType = ((SetType)listCalc.getType()).getElementType();
    TupleType tupleType = (TupleType)elementType;
    Member[] members = new Member[tupleType.elementTypes.length];
    for (int i = 0; i < tupleType.elementTypes.length; i++) {
      MemberType type = (MemberType)tupleType.elementTypes[i];
      members[i] = makeNullMember(type);
    }
    return members;
  }

  /**
   * A member type with no hierarchy yields a null entry; otherwise the hierarchy's own null member
   * is used.
   */
  Member makeNullMember(MemberType memberType) {
    Hierarchy hierarchy = memberType.getHierarchy();
    if (hierarchy == null) {
     return null;
    }
    return hierarchy.getNullMember();
  }
}
