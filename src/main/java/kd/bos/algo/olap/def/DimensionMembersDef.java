package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

/**
 * The members of one dimension inside a member scope, given as the text of an MDX set or member
 * expression.
 */
public class DimensionMembersDef implements Serializable {
	private String dimension;
	private String expression;

	public DimensionMembersDef(String dimension, String expression) {
		this.dimension = dimension;
		this.expression = expression;
	}

	public String getDimension() {
		return dimension;
	}

	public String getExpression() {
		return expression;
	}

	Element export() {
		Element x = new Element("DimensionMembers");
		if (dimension != null) {
			x.setAttribute("dimension", dimension);
		}
		if (expression != null) {
			x.setAttribute("expression", expression);
		}
		return x;
	}
}
