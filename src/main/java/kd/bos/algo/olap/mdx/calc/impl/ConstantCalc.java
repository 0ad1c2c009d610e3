package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.BooleanCalc;
import kd.bos.algo.olap.mdx.calc.DimensionCalc;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;
import kd.bos.algo.olap.mdx.calc.LevelCalc;
import kd.bos.algo.olap.mdx.calc.MemberCalc;

/**
 * A calc that always yields the same value: a literal (number, string, symbol, null) or a schema
 * element (member, level, hierarchy, dimension).
 */
public class ConstantCalc extends GenericCalc
    implements MemberCalc, BooleanCalc, LevelCalc, HierarchyCalc, DimensionCalc {

  private final Object value;

  public ConstantCalc(Exp exp, Object value) {
    super(exp);
    this.value = value;
  }

  public Object evaluate(Evaluator evaluator) {
    return value;
  }

  /**
   * A Boolean gives itself, a number is true when non-zero; anything else is false.
   */
  public boolean evaluateBoolean(Evaluator evaluator) throws OlapException {
    if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue();
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue() != 0;
    }
    return false;
  }
}
