/*
 * Groups permission items under a type and exports them as a JDOM element named "Item", with each
 * entry of items nested as a child in array order.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class PermissionDef implements Serializable {
	public String type;
	public PermissionItemDef[] items;

	Element export() {
		Element x = new Element("Item");
		if (type != null) {
			x.setAttribute("type", type);
		}

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				x.addContent(items[i].export());
			}
		}
		return x;
	}
}
