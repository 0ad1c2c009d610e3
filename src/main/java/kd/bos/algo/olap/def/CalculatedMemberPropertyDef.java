/*
 * Holds one name/value pair of a calculated member and writes it back as a
 * CalculatedMemberProperty XML element, leaving out whichever attribute is null.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A named value attached to a calculated member.
 */
public class CalculatedMemberPropertyDef implements Serializable {
	public String name;
	public String value;

	Element export() {
		Element x = new Element("CalculatedMemberProperty");
		if (name != null) {
			x.setAttribute("name", name);
		}
		if (value != null) {
			x.setAttribute("value", value);
		}
		return x;
	}
}
