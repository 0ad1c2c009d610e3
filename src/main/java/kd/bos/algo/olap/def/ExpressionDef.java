package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

/**
 * The MDX text of a member expression, written as the text of an Expression element.
 */
public class ExpressionDef implements Serializable {
	private String text;

	public ExpressionDef(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	Element export() {
		Element x = new Element("Expression");
		if (text != null) {
			x.setText(text);
		}
		return x;
	}
}
