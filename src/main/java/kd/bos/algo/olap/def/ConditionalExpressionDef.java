package kd.bos.algo.olap.def;

import java.io.Serializable;

import kd.bos.algo.olap.LeafFeature;

import org.jdom.Element;

/**
 * A member expression guarded by an MDX condition. It is kept and written back, but the build does
 * not use it yet.
 */
public class ConditionalExpressionDef implements Serializable {
	private String condition;
	private ExpressionDef expression;
	private LeafFeature leafFeature;

	public ConditionalExpressionDef(String condition, ExpressionDef expression, LeafFeature leafFeature) {
		this.condition = condition;
		this.expression = expression;
		this.leafFeature = leafFeature;
	}

	Element export() {
		Element x = new Element("ConditionalExpression");
		if (condition != null) {
			x.setAttribute("condition", condition);
		}
		x.setAttribute("leafFeature", leafFeature.name());
		if (expression != null) {
			x.addContent(expression.export());
		}
		return x;
	}
}
