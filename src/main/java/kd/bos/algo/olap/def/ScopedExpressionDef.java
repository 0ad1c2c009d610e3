/*
 * Holds a scope name, an expression and a leaf feature, and writes them as a ScopedExpression
 * element that SchemaParser reads back through the scope and leafFeature attributes and the
 * Expression child.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import kd.bos.algo.olap.LeafFeature;

import org.jdom.Element;

/**
 * A member expression that applies only inside the named member scope of the same cube.
 */
public class ScopedExpressionDef implements Serializable {
	private String scopeName;
	private ExpressionDef expression;
	private LeafFeature leafFeature;

	public ScopedExpressionDef(String scopeName, ExpressionDef expression, LeafFeature leafFeature) {
		this.scopeName = scopeName;
		this.expression = expression;
		this.leafFeature = leafFeature;
	}

	public String getScopeName() {
		return scopeName;
	}

	public ExpressionDef getExpression() {
		return expression;
	}

	public LeafFeature getLeafFeature() {
		return leafFeature;
	}

	Element export() {
		Element x = new Element("ScopedExpression");
		if (scopeName != null) {
			x.setAttribute("scope", scopeName);
		}
		// Unlike scope and expression, leafFeature is written without a null test, so it must be
		// set before export; parsed values come from LeafFeature.of.
		x.setAttribute("leafFeature", leafFeature.name());
		if (expression != null) {
			x.addContent(expression.export());
		}
		return x;
	}
}
