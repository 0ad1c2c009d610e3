/*
 * Describes a calculated member and serializes it to a JDOM "CalculatedMember" element: each
 * non-null string field becomes an attribute of the same name, and each entry of properties is
 * exported as a nested child in array order.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class CalculatedMemberDef implements Serializable {
	private static final long serialVersionUID = 5990844352253852450L;
	
	public String name;
	public String formula;
	public String caption;
	public String dimension;
	public String formatString;
	/**
	 * Kept as a string and copied verbatim into the solveOrder attribute; no numeric check happens
	 * here.
	 */
	public String solveOrder;
	public String color;
	public String bgColor;
	public String status;
	public String trend;
	/**
	 * Defaults to true; export writes visible="false" only when cleared, so a missing attribute
	 * means visible.
	 */
	public boolean visible = true;
	public CalculatedMemberPropertyDef[] properties;

	Element export() {
		Element x = new Element("CalculatedMember");

		if (caption != null) {
			x.setAttribute("caption", caption);
		}

		if (name != null) {
			x.setAttribute("name", name);
		}

		if (solveOrder != null) {
			x.setAttribute("solveOrder", solveOrder);
		}

		if (formula != null) {
			x.setAttribute("formula", formula);
		}

		if (dimension != null) {
			x.setAttribute("dimension", dimension);
		}

		if (formatString != null) {
			x.setAttribute("formatString", formatString);
		}


		if (color != null) {
			x.setAttribute("color", color	);
		}

		if (bgColor != null) {
			x.setAttribute("bgColor", bgColor	);
		}
		
		if (!visible) {
			x.setAttribute("visible", "false");
		}

		if (status != null) {
			x.setAttribute("status", status	);
		}

		if (trend != null) {
			x.setAttribute("trend", trend	);
		}

		if (properties != null) {
			for (int i=0; i<properties.length; i++) {
				x.addContent(properties[i].export());
			}
		}

		return x;
	}
}
