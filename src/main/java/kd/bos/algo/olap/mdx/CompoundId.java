/*
 * Holds a dotted MDX identifier as parallel arrays of name segments and quote flags. It has no
 * category or type and cannot be compiled, so a resolver must replace it with an element
 * expression; compiling it unresolved raises an error that names it.
 */
package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * An unresolved identifier such as {@code `Product`.`Fruit`}; the resolvers look it up.
 */
public class CompoundId extends ExpBase {
	private static final long serialVersionUID = 1L;
	private final String[] names;
	private final boolean[] quoted;

	public CompoundId(String[] names, boolean[] quoted) {
		this.names = names;
		this.quoted = quoted;
	}

	/**
	 * The raw, unquoted name segments.
	 */
	public String[] toStringArray() {
		return names;
	}

	public boolean isQuoted(int i) {
		return quoted[i];
	}

	/**
	 * Copies both arrays, so the clone's segments and flags are separate from the original's.
	 */
	public Object clone() {
		return new CompoundId(names.clone(), quoted.clone());
	}

	public int getCategory() {
		return Category.Unknown;
	}

	public Type getType() {
		return null;
	}

	public Exp resolve(ExpResolver resolver) throws OlapException {
		return resolver.resolve(this);
	}

	public Calc compile(ExpCompiler compiler) throws OlapException {
		throw new OlapException("Unresolved identifier " + toMdx());
	}

	/**
	 * Quotes every segment through the utility and joins the results with dots.
	 */
	public void unparse(StringBuilder sb) {
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			UniqueNameUtil.quoteMdxIdentifier(names[i], sb);
		}
	}
}
