package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Exp;

/**
 * Compiles resolved expressions into calcs. The typed methods adapt the compiled calc to the
 * requested kind (for example a member to a one-element list) or throw OlapException.
 */
public interface ExpCompiler {

  Calc compile(Exp exp) throws OlapException;

  /**
   * Compiles an expression whose value is needed; a member or tuple becomes the value of the
   * current cell at it.
   */
  Calc compileScalar(Exp exp, boolean specific) throws OlapException;

  BigDecimalCalc compileBigDecimal(Exp exp) throws OlapException;

  IntegerCalc compileInteger(Exp exp) throws OlapException;

  BooleanCalc compileBoolean(Exp exp) throws OlapException;

  StringCalc compileString(Exp exp) throws OlapException;

  ListCalc compileList(Exp exp) throws OlapException;

  MemberCalc compileMember(Exp exp) throws OlapException;

  LevelCalc compileLevel(Exp exp) throws OlapException;

  HierarchyCalc compileHierarchy(Exp exp) throws OlapException;

  DimensionCalc compileDimension(Exp exp) throws OlapException;
}
