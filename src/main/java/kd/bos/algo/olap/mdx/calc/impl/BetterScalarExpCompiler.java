/*
 * Builds typed numeric and boolean calcs from an expression. Each compile method first gets a
 * scalar calc from compileScalar(exp, false), returns it unchanged when it already has the wanted
 * type, and otherwise wraps it in an anonymous calc that converts the inner result on every
 * evaluation. The instanceof checks run in a fixed order, which matters because a calc may
 * implement several of these interfaces, as GenericCalc does, and then the first match wins. When
 * no conversion path fits, compileDouble and compileInteger throw OlapException while compiling,
 * whereas compileBigDecimal defers the type check to evaluation.
 */
package kd.bos.algo.olap.mdx.calc.impl;

import java.math.BigDecimal;

import kd.bos.algo.olap.AvgValue;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.calc.BigDecimalCalc;
import kd.bos.algo.olap.mdx.calc.BooleanCalc;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.DoubleCalc;
import kd.bos.algo.olap.mdx.calc.IntegerCalc;
import kd.bos.algo.olap.mdx.calc.NumberCalc;
import kd.bos.algo.olap.util.Util;

public class BetterScalarExpCompiler
  extends AbstractExpCompiler
{
  public BetterScalarExpCompiler(ExpResolver resolver)
  {
    super(resolver);
  }
  
  public BigDecimalCalc compileBigDecimal(Exp exp) throws OlapException {
    Calc calc = compileScalar(exp, false);
    // Checked first, so a calc that is both a BigDecimalCalc and a DoubleCalc is returned as is
    // rather than wrapped.
    if ((calc instanceof BigDecimalCalc)) {
      return (BigDecimalCalc)calc;
    }
    
    if ((calc instanceof DoubleCalc)) {
      final DoubleCalc doubleCalc = (DoubleCalc)calc;
      return new AbstractBigDecimalCalc(exp, new Calc[] { doubleCalc } ) {
        public BigDecimal evaluateBigDecimal(Evaluator evaluator) throws OlapException {
          double result = doubleCalc.evaluateDouble(evaluator);
          // valueOf goes through the double's shortest decimal string, so 0.1 gives 0.1 rather
          // than its exact binary expansion.
          return BigDecimal.valueOf(result);
        }
      };
    }
    if ((calc instanceof IntegerCalc)) {
      final IntegerCalc integerCalc = (IntegerCalc)calc;
      return new AbstractBigDecimalCalc(exp, new Calc[] { integerCalc } ) {
        public BigDecimal evaluateBigDecimal(Evaluator evaluator) throws OlapException {
          int result = integerCalc.evaluateInteger(evaluator);
          // The int passes through double first, so 5 becomes 5.0 with scale 1, not 5 with scale
          // 0.
          return BigDecimal.valueOf((double)result);
        }
      };
    }

    
    // Fallback for any other calc: the type test moves to evaluation time, where null passes
    // through, a BigDecimal is returned as is, another Number goes through its toString (a Long 12
    // gives 12), an AvgValue yields its average, and anything else throws.
    return new AbstractBigDecimalCalc(exp, new Calc[] { calc } ) {
      public BigDecimal evaluateBigDecimal(Evaluator evaluator) throws OlapException {
        Object o = calc.evaluate(evaluator);
        if (o == null) {
          return null;
        }
        if (o instanceof BigDecimal) {
          return (BigDecimal)o;
        }
        if (o instanceof Number) {
          return new BigDecimal(o.toString());
        }
        if (o instanceof AvgValue) {
          AvgValue avgValue = (AvgValue)o;
          return Util.toBigDecimal(avgValue.getAvgValue());
        }
        throw new OlapException("cannot cast " + this.exp.toMdx() + " to Number.");
      }
    };
  }

  
  public DoubleCalc compileDouble(Exp exp) throws OlapException {
    Calc calc = compileScalar(exp, false);
    if ((calc instanceof DoubleCalc)) {
      return (DoubleCalc)calc;
    }
    if ((calc instanceof IntegerCalc)) {
      final IntegerCalc integerCalc = (IntegerCalc)calc;
      
      return new AbstractDoubleCalc(exp, new Calc[] { integerCalc } ) {
        public double evaluateDouble(Evaluator evaluator) throws OlapException {
          // The int widens to double with no loss.
          return integerCalc.evaluateInteger(evaluator);
        }
      };
    }
    if ((calc instanceof NumberCalc)) {
      final NumberCalc numberCalc = (NumberCalc)calc;
      
      return new AbstractDoubleCalc(exp, new Calc[] { numberCalc } ) {
        public double evaluateDouble(Evaluator evaluator) throws OlapException {
          Number number = numberCalc.evaluateNumber(evaluator);
          // A null number reads as 0.0, so an empty value cannot be told apart from a zero.
          if (number == null) {
            return 0.0D;
          }
          return number.doubleValue();
        }
      };
    }
    
    throw new OlapException("cannot cast " + exp + " to Double.");
  }

  
  public IntegerCalc compileInteger(Exp exp) throws OlapException {
    Calc calc = compileScalar(exp, false);
    if ((calc instanceof IntegerCalc)) {
      return (IntegerCalc)calc;
    }
    if ((calc instanceof DoubleCalc)) {
      final DoubleCalc doubleCalc = (DoubleCalc)calc;
      
      return new AbstractIntegerCalc(exp, new Calc[] { doubleCalc } ) {
        public int evaluateInteger(Evaluator evaluator) throws OlapException {
          // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
          return (int)doubleCalc.evaluateDouble(evaluator);
        }
      };
    }
    if ((calc instanceof BigDecimalCalc)) {
      final BigDecimalCalc bigDecimalCalc = (BigDecimalCalc)calc;
      
      return new AbstractIntegerCalc(exp, new Calc[] { bigDecimalCalc } ) {
        public int evaluateInteger(Evaluator evaluator) throws OlapException {
          // intValue drops the fraction, so 7.8 gives 7.
          return bigDecimalCalc.evaluateBigDecimal(evaluator).intValue();
        }
      };
    }
    if ((calc instanceof NumberCalc)) {
      final NumberCalc numberCalc = (NumberCalc)calc;
      
      return new AbstractIntegerCalc(exp, new Calc[] { numberCalc } ) {
        public int evaluateInteger(Evaluator evaluator) throws OlapException {
          Number number = numberCalc.evaluateNumber(evaluator);
          // A null number reads as 0, as in compileDouble.
          if (number == null) {
            return 0;
          }
          return number.intValue();
        }
      };
    } 
    throw new OlapException("cannot cast " + exp + " to Integer.");
  }

  
  public BooleanCalc compileBoolean(Exp exp) throws OlapException {
    // No conversion here: the compiled calc must already be a BooleanCalc, or the cast throws
    // ClassCastException.
    return (BooleanCalc)compileScalar(exp, false);
  }
}
