/*
 * Holds one permission item's name, type and column and writes the non-null ones as attributes of
 * a JDOM "Item" element; toString shows only the name.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class PermissionItemDef implements Serializable {
	public String type;
	public String name;
	public String column;

	@Override
	public String toString() {
		return new StringBuilder("[Item '").append(name).append("']")
				.toString();
	}

	Element export() {
		Element x = new Element("Item");
		if (name != null) {
			x.setAttribute("name", name);
		}
		if (type != null) {
			x.setAttribute("type", type);
		}
		if (column != null) {
			x.setAttribute("column", column);
		}
		return x;
	}
}
