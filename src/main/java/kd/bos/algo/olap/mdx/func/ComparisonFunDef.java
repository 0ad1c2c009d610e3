/*
 * Each operator is defined twice: once for numbers and once for strings. The parameter category
 * chooses the branch at compile time. Each evaluation compares the two operand values and maps the
 * sign of the comparison to the operator through test.
 */
package kd.bos.algo.olap.mdx.func;

import java.math.BigDecimal;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.BigDecimalCalc;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.StringCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractBooleanCalc;

/**
 * A comparison {@code = <> < > <= >=} of two numbers (an empty value counts as 0) or of two strings
 * (an empty value counts as "").
 */
class ComparisonFunDef extends FunDefBase {

	ComparisonFunDef(String operator, int operandCategory) {
		// Both operands share one category, so mixed number-and-string comparisons need a
		// conversion by the resolver or fail to match.
		super(operator, Syntax.Infix, Category.Logical, new int[] {operandCategory, operandCategory});
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		Exp[] args = call.getArgs();
		final String operator = getName();
		// The first parameter category identifies which of the two definitions this instance is.
		if (getParameterCategories()[0] == Category.Numeric) {
			final BigDecimalCalc left = compiler.compileBigDecimal(args[0]);
			final BigDecimalCalc right = compiler.compileBigDecimal(args[1]);
			return new AbstractBooleanCalc(call, new Calc[] {left, right}) {
				public boolean evaluateBoolean(Evaluator evaluator) throws OlapException {
					BigDecimal x = left.evaluateBigDecimal(evaluator);
					BigDecimal y = right.evaluateBigDecimal(evaluator);
					// BigDecimal.compareTo ignores scale, so 1.0 = 1.00 is true. Because empty
					// becomes 0, empty = 0 is also true.
					return test(operator, (x == null ? BigDecimal.ZERO : x).compareTo(y == null ? BigDecimal.ZERO : y));
				}
			};
		}
		final StringCalc left = compiler.compileString(args[0]);
		final StringCalc right = compiler.compileString(args[1]);
		return new AbstractBooleanCalc(call, new Calc[] {left, right}) {
			public boolean evaluateBoolean(Evaluator evaluator) throws OlapException {
				String x = left.evaluateString(evaluator);
				String y = right.evaluateString(evaluator);
				// String.compareTo is lexicographic on UTF-16 code units, so "10" < "9" is true
				// and comparison is case-sensitive.
				return test(operator, (x == null ? "" : x).compareTo(y == null ? "" : y));
			}
		};
	}

	private static boolean test(String operator, int c) {
		if ("=".equals(operator)) {
			return c == 0;
		} else if ("<>".equals(operator)) {
			return c != 0;
		} else if ("<".equals(operator)) {
			return c < 0;
		} else if (">".equals(operator)) {
			return c > 0;
		} else if ("<=".equals(operator)) {
			return c <= 0;
		}
		// Any operator not matched above is treated as >=.
		return c >= 0;
	}
}
