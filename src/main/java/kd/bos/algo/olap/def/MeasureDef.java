/*
 * Describes a measure with its column, aggregator, display format and styling, and exports it as a
 * JDOM "Measure" element. The exported properties are nested first, then the permission element if
 * one is set.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class MeasureDef implements Serializable {
	private static final long serialVersionUID = 1492068174680506008L;
	
	public String name;
	public String caption;
	public String description;
	public String column;
	public String aggregator;
	public String formatString;
	/**
	 * Defaults to true; only false is written, as visible="false".
	 */
	public boolean visible = true;
	public String color;
	public String bgColor;
	public String status;
	public String trend;

	public PermissionDef permission;
	public MeasurePropertyDef[] properties;

	@Override
	public String toString() {
		return new StringBuilder("[Measure '").append(name).append("']")
				.toString();
	}

	Element export() {
		Element x = new Element("Measure");
		if (name != null) {
			x.setAttribute("name", name);
		}

		if (caption != null) {
			x.setAttribute("caption", caption);
		}

		if (description != null) {
			x.setAttribute("description", description);
		}

		if (column != null) {
			x.setAttribute("column", column);
		}

		if (aggregator != null) {
			x.setAttribute("aggregator", aggregator	);
		}

		if (formatString != null) {
			x.setAttribute("formatString", formatString	);
		}

		if (!visible) {
			x.setAttribute("visible", "false");
		}

		// Unlike the other attributes, the four style fields are also skipped when empty, so ""
		// yields no attribute rather than an empty one.
		if (color != null && !color.equals("")) {
			x.setAttribute("color", color	);
		}

		if (bgColor != null && !bgColor.equals("")) {
			x.setAttribute("bgColor", bgColor	);
		}

		if (status != null && !status.equals("")) {
			x.setAttribute("status", status	);
		}

		if (trend != null && !trend.equals("")) {
			x.setAttribute("trend", trend	);
		}

		if (properties != null) {
			for (int i = 0; i < properties.length; i++) {
				x.addContent(properties[i].export());
			}
		}
		
		// Appended after all properties, so when present the permission element is the last child.
		if (permission != null) {
			x.addContent(permission.export());
		}

		return x;
	}

}
