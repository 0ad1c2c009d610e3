/*
 * Describes one level of a hierarchy, covering its source column, data type, ordering, parent and
 * child columns and extra properties. It exports as a JDOM "Level" element whose children are the
 * exported properties in array order. String fields become attributes only when non-null.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class LevelDef implements Serializable {
	public String name;
	public String caption;
	public String description;
	public String type;
	public String column;
	/**
	 * A string, not a boolean, copied as-is into the attribute when non-null.
	 */
	public String isDateTimeColumn;
	public String orderBy;
	public String orderMethod;
	public String childColumn;
	public String parentColumn;
	public String rule;
	/**
	 * Zero or negative means unset: export writes maxDepth only when it is positive, so 3 becomes
	 * maxDepth="3" and 0 writes nothing.
	 */
	public int maxDepth = 0;
	public PropertyDef[] properties;
	public String dataType;
	public String closureDataType;

	@Override
	public String toString() {
		return new StringBuilder("[Level '").append(name).append("']")
				.toString();
	}

	Element export() {
		Element x = new Element("Level");

		if (name != null) {
			x.setAttribute("name", name);
		}

		if (caption != null) {
			x.setAttribute("caption", caption);
		}

		if (description != null) {
			x.setAttribute("description", description);
		}

		if (type != null) {
			x.setAttribute("type", type);
		}
		if (isDateTimeColumn != null) {
			x.setAttribute("isDateTimeColumn", isDateTimeColumn);
		}


		if (column != null) {
			x.setAttribute("column", column);
		}

		if (dataType != null) {
			x.setAttribute("dataType", dataType);
		}

		if (orderBy != null) {
			x.setAttribute("orderBy", orderBy);
		}

		if (orderMethod != null) {
			x.setAttribute("orderMethod", orderMethod);
		}

		// childColumn and parentColumn are written independently; nothing here checks that both or
		// neither are set.
		if (childColumn != null) {
			x.setAttribute("childColumn", childColumn);
		}
		
		if (parentColumn != null) {
			x.setAttribute("parentColumn", parentColumn);
		}
		
		if (closureDataType != null) {
			x.setAttribute("closureDataType", closureDataType);
		}

		if (rule != null) {
			x.setAttribute("rule", rule);
		}

		if (maxDepth > 0) {
			x.setAttribute("maxDepth", String.valueOf(maxDepth));
		}

		if (properties != null) {
			for (int i = 0; i < properties.length; i++) {
				x.addContent(properties[i].export());
			}
		}

		return x;
	}
}
