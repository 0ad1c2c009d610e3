/*
 * Represents an MDX constant as a fixed pair of category and value, made only through the factory
 * methods or the shared NULL instance. Resolving and cloning return the same object, and compiling
 * yields a constant calc over the value.
 */
package kd.bos.algo.olap.mdx;

import java.math.BigDecimal;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.bos.algo.olap.mdx.type.ScalarType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * A constant: a number (BigDecimal), a string, a reserved symbol such as ALL or DESC, or NULL.
 */
public class Literal extends ExpBase {
	private static final long serialVersionUID = 1L;

	public static final Literal nullValue = new Literal(Category.Empty, null);

	private final int category;
	private final Object value;

	private Literal(int category, Object value) {
		this.category = category;
		this.value = value;
	}

	public static Literal createNumber(BigDecimal value) {
		return new Literal(Category.Numeric, value);
	}

	public static Literal createString(String value) {
		return new Literal(Category.String, value);
	}

	public static Literal createSymbol(String name) {
		return new Literal(Category.Symbol, name);
	}

	public Object getValue() {
		return value;
	}

	public int intValue() {
		// Numbers are truncated by Number.intValue, so 2.7 gives 2. Strings must parse as an
		// integer, or Integer.parseInt throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(stringValue());
	}

	public String stringValue() {
		if (value instanceof BigDecimal) {
			// toPlainString avoids exponent notation, so a number lexed from 1.5e+3 prints as
			// 1500, not 1.5E+3.
			return ((BigDecimal) value).toPlainString();
		}
		return value == null ? null : value.toString();
	}

	public Object clone() {
		return this;
	}

	public int getCategory() {
		return category;
	}

	public Type getType() {
		return new ScalarType();
	}

	public Exp resolve(ExpResolver resolver) throws OlapException {
		return this;
	}

	public Calc compile(ExpCompiler compiler) throws OlapException {
		return new ConstantCalc(this, value);
	}

	/**
	 * Numbers plain, strings in double quotes with {@code "} doubled, symbols bare, NULL as NULL.
	 */
	public void unparse(StringBuilder sb) {
		if (category == Category.String) {
			// Example: the string say "hi" prints as "say ""hi""", the same doubled-delimiter
			// escape the lexer reads.
			sb.append('"').append(((String) value).replace("\"", "\"\"")).append('"');
		} else if (value == null) {
			sb.append("NULL");
		} else {
			sb.append(stringValue());
		}
	}
}
