/*
 * Base for calcs that produce one untyped result through evaluate and offer it under several typed
 * interfaces at once. Each typed accessor calls evaluate; the numeric and string ones first turn a
 * Member result into a value by pushing that member onto the evaluator and reading the current
 * cell, then convert. The object accessors only cast, so a result of the wrong type fails with
 * ClassCastException.
 */
package kd.bos.algo.olap.mdx.calc.impl;

import java.math.BigDecimal;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.BigDecimalCalc;
import kd.bos.algo.olap.mdx.calc.DoubleCalc;
import kd.bos.algo.olap.mdx.calc.IntegerCalc;
import kd.bos.algo.olap.mdx.calc.StringCalc;
import kd.bos.algo.olap.mdx.calc.VoidCalc;
import kd.bos.algo.olap.util.Util;

public abstract class GenericCalc
  extends AbstractCalc
  implements StringCalc, IntegerCalc, DoubleCalc, BigDecimalCalc, VoidCalc
{
  protected GenericCalc(Exp exp)
  {
    super(exp);
  }
  
  public IList evaluateList(Evaluator evaluator) throws OlapException {
    return (IList)evaluate(evaluator);
  }

  
  public String evaluateString(Evaluator evaluator)
    throws OlapException
  {
    Object o = evaluate(evaluator);
    if (o == null)
    {
      return null;
    }
    if (o instanceof Member)
    {
      // A member result stands for its cell: push the member and read the current value.
      o = evaluator.push((Member)o).evaluateCurrent();
    }
    if (o instanceof String)
    {
      return (String)o;
    }
    if (o instanceof Number)
    {
      return o.toString();
    }
    // If the cell value is itself a member, the whole conversion runs again, evaluating this calc
    // under an evaluator with that member pushed.
    if (o instanceof Member)
    {
      return evaluateString(evaluator.push((Member)o));
    }
    throw new OlapException("Can't convert " + exp.toMdx() + " to String.");
  }

  
  public int evaluateInteger(Evaluator evaluator)
    throws OlapException
  {
    Object o = evaluate(evaluator);
    if (o instanceof Member)
    {
      o = evaluator.push((Member)o).evaluateCurrent();
    }
    // There is no null check, so a null result, or a member whose cell is null, ends in the
    // exception below; a Double 3.7 gives 3.
    if (o instanceof Number)
    {
      return ((Number)o).intValue();
    }

    
    throw new OlapException("Can't convert " + exp.toMdx() + " to Integer.");
  }

  
  public double evaluateDouble(Evaluator evaluator)
    throws OlapException
  {
    Object o = evaluate(evaluator);
    if (o instanceof Member)
    {
      o = evaluator.push((Member)o).evaluateCurrent();
    }
    if (o instanceof Number)
    {
      return ((Number)o).doubleValue();
    }
    throw new OlapException("Can't convert " + exp.toMdx() + " to Double.");
  }

  
  public BigDecimal evaluateBigDecimal(Evaluator evaluator) throws OlapException {
    Object o = evaluate(evaluator);
    // Only a direct null result returns null; a member whose cell is null still reaches the
    // exception.
    if (o == null)
    {
      return null;
    }
    if (o instanceof Member) {
      o = evaluator.push((Member)o).evaluateCurrent();
    }
    if (o instanceof Number) {
      return Util.toBigDecimal((Number)o);
    }
    
    throw new OlapException("Can't convert " + exp.toMdx() + " to Number.");
  }
  
  public void evaluateVoid(Evaluator evaluator) throws OlapException {
    // Runs evaluate for its side effects and drops the result.
    evaluate(evaluator);
  }

  
  public Member evaluateMember(Evaluator evaluator) throws OlapException {
    return (Member)evaluate(evaluator);
  }
  
  public Level evaluateLevel(Evaluator evaluator) throws OlapException {
    return (Level)evaluate(evaluator);
  }
  
  public Hierarchy evaluateHierarchy(Evaluator evaluator) throws OlapException {
    return (Hierarchy)evaluate(evaluator);
  }
  
  public Dimension evaluateDimension(Evaluator evaluator) throws OlapException {
    return (Dimension)evaluate(evaluator);
  }
}
