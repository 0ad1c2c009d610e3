/*
 * Pairs a name with an expression, written in MDX as name = exp. The expression is the only child,
 * which resolve and replaceChild swap in place. The static lookups scan an array of these for a
 * name, ignoring case, and return null when none matches.
 */
package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.Util;

public class MemberProperty extends QueryObject {

	private static final long serialVersionUID = -2934220777005273384L;
	private String name;
	private Exp exp;

	public MemberProperty(String name, Exp exp) {
		this.name = name;
		this.exp = exp;
	}

	public Exp getExp() {
		return exp;
	}

	public String getName() {
		return name;
	}

	public String toMdx() {
		String result = name;
		result += " = ";
		result += exp.toMdx();
		return result;
	}

	public Object clone() {
		return new MemberProperty(name, (Exp) exp.clone());
	}

	void resolve(ExpResolver resolver) throws OlapException {
		exp = resolver.resolve(exp);
	}

	public Object[] getChildren() {
		return new Exp[] { exp };
	}

	public void replaceChild(int ordinal, QueryObject with) {
		Util.assertTrue(ordinal == 0);
		exp = (Exp) with;
	}

	static Exp get(MemberProperty[] props, String name) {
		for (int i = 0; i < props.length; i++) {
			if (props[i].name.equalsIgnoreCase(name)) {
				return props[i].exp;
			}
		}
		return null;
	}

	/**
	 * The outer loop runs over props, so the first property in array order that matches any of the
	 * names wins, whatever the order of names.
	 */
	static Exp get(MemberProperty[] props, String[] names) {
		for (int i = 0; i < props.length; i++) {
			for (int j = 0; j < names.length; j++) {
				if (props[i].name.equalsIgnoreCase(names[j])) {
					return props[i].exp;
				}
			}
		}
		return null;
	}
}
