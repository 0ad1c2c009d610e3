package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.Dimension;

/**
 * Base class of expressions; prints through unparse.
 */
public abstract class ExpBase extends QueryObject implements Exp {
	private static final long serialVersionUID = 1L;

	public abstract Object clone();

	public String toMdx() {
		StringBuilder sb = new StringBuilder();
		unparse(sb);
		return sb.toString();
	}

	public boolean isSet() {
		int c = getCategory();
		return c == Category.Set || c == Category.Tuple;
	}

	public boolean isMember() {
		return getCategory() == Category.Member;
	}

	/**
	 * Conservative: an expression is assumed to depend on every dimension unless overridden.
	 */
	public boolean dependsOn(Dimension dimension) {
		return true;
	}
}
