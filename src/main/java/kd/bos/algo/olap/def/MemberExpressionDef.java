/*
 * Gathers the expressions tied to one member, identified by its unique name: an optional base
 * expression, a leaf feature, and lists of scoped and conditional expressions filled through the
 * add methods. export writes a JDOM "MemberExpression" element with the base expression first,
 * then scoped, then conditional entries, each in insertion order.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.olap.LeafFeature;

import org.jdom.Element;

public class MemberExpressionDef implements Serializable {
	
	private static final long serialVersionUID = 1492068174680575608L;
	private String uniqueName;
	private ExpressionDef expressionDef;
	private LeafFeature leafFeature;
	/**
	 * Both lists stay null until the first add call, so their getters return null, not an empty
	 * list, when nothing was added.
	 */
	private List<ScopedExpressionDef> scopedList;
	private List<ConditionalExpressionDef> conditionalList;

	public MemberExpressionDef(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setLeafFeature(String leafFeature) {
		// Stores the value parsed by LeafFeature.of, and export writes back its name() rather than
		// the string passed here.
		this.leafFeature = LeafFeature.of(leafFeature);
	}
	
	public LeafFeature getLeafFeature() {
		return leafFeature;
	}

	public void setExpressionDef(ExpressionDef expressionDef) {
		this.expressionDef = expressionDef;
	}
	
	public ExpressionDef getExpressionDef() {
		return expressionDef;
	}

	public void addScopedExpression(ScopedExpressionDef se) {
		if (scopedList == null) {
			scopedList = new ArrayList<>();
		}
		scopedList.add(se);
	}
	
	public List<ScopedExpressionDef> getScopedExpressionList() {
		return scopedList;
	}

	public void addConditionalExpression(ConditionalExpressionDef ce) {
		if (conditionalList == null) {
			conditionalList = new ArrayList<>();
		}
		conditionalList.add(ce);
	}
	
	public List<ConditionalExpressionDef> getConditionalExpressionList() {
		return conditionalList;
	}

	public Element export() {
		Element element = new Element("MemberExpression");
		// Set without a null check, unlike the other attributes; the constructor argument is the
		// only source of this value.
		element.setAttribute("uniqueName", uniqueName);
		if (leafFeature != null) {
			element.setAttribute("leafFeature", leafFeature.name());
		}
		if (expressionDef != null) {
			element.addContent(expressionDef.export());
		}
		if (scopedList != null) {
			for (ScopedExpressionDef ce: scopedList) {
				element.addContent(ce.export());
			}
		}
		if (conditionalList != null) {
			for (ConditionalExpressionDef ce: conditionalList) {
				element.addContent(ce.export());
			}
		}
		return element;
	}

}
