/*
 * One class serves five operators. The prefix form takes one numeric parameter; the infix forms
 * take two. At compile time the number of arguments picks a negation calc or a binary calc. The
 * binary calc routes both operand values through apply on each evaluation.
 */
package kd.bos.algo.olap.mdx.func;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.BigDecimalCalc;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.AbstractBigDecimalCalc;

/**
 * The numeric operators {@code + - * /} (Infix) and the negation {@code -} (Prefix), in BigDecimal
 * arithmetic. An empty operand counts as 0 in {@code +} and {@code -} unless both are empty; it
 * makes the result of {@code *}, {@code /} and negation empty. Division by zero is empty.
 */
class ArithmeticFunDef extends FunDefBase {

	ArithmeticFunDef(String operator, Syntax syntax) {
		super(operator, syntax, Category.Numeric, syntax == Syntax.Prefix ? new int[] {Category.Numeric}
				: new int[] {Category.Numeric, Category.Numeric});
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		Exp[] args = call.getArgs();
		final BigDecimalCalc left = compiler.compileBigDecimal(args[0]);
		// A single argument can only come from the Prefix definition, so this branch is negation.
		if (args.length == 1) {
			return new AbstractBigDecimalCalc(call, new Calc[] {left}) {
				public BigDecimal evaluateBigDecimal(Evaluator evaluator) throws OlapException {
					BigDecimal x = left.evaluateBigDecimal(evaluator);
					return x == null ? null : x.negate();
				}
			};
		}
		final BigDecimalCalc right = compiler.compileBigDecimal(args[1]);
		// Each infix name is a single character, so its first character identifies the operator.
		final char operator = getName().charAt(0);
		return new AbstractBigDecimalCalc(call, new Calc[] {left, right}) {
			public BigDecimal evaluateBigDecimal(Evaluator evaluator) throws OlapException {
				return apply(operator, left.evaluateBigDecimal(evaluator), right.evaluateBigDecimal(evaluator));
			}
		};
	}

	private static BigDecimal apply(char operator, BigDecimal x, BigDecimal y) {
		if (operator == '+' || operator == '-') {
			if (x == null && y == null) {
				return null;
			}
			// Example: 5 - empty gives 5 and empty - 5 gives -5, while empty + empty stays empty.
			x = x == null ? BigDecimal.ZERO : x;
			y = y == null ? BigDecimal.ZERO : y;
			return operator == '+' ? x.add(y) : x.subtract(y);
		}
		if (x == null || y == null) {
			return null;
		}
		if (operator == '*') {
			return x.multiply(y);
		}
		// Any operator other than +, - and * reaches division. DECIMAL128 rounds to 34 significant
		// digits, so 1 / 3 gives 0.333… with 34 threes. A zero divisor gives null instead of an
		// ArithmeticException.
		return y.signum() == 0 ? null : x.divide(y, MathContext.DECIMAL128);
	}
}
