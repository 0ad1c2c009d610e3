/*
 * Holds one cube dimension's definition in public fields and turns it into a JDOM "Dimension"
 * element. Only non-null string fields become attributes, and each hierarchy's own exported
 * element is nested as child content in array order. Subclasses can override export to write a
 * different element.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public abstract class AbstractCubeDimensionDef implements Serializable {
	public String name;
	public String caption;
	public String description;
	public String type;
	public HierarchyDef[] hierarchies;
	public String dependOnDimension;
    public String sql;

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	AbstractCubeDimensionDef() {}

	@Override
	public String toString() {
		return new StringBuilder("[Dimension '").append(name).append(
				"']").toString();
	}

    Element export() {
        Element x = new Element("Dimension");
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
        if (dependOnDimension != null) {
            x.setAttribute("dependOnDimension", dependOnDimension);
        }
        if (sql != null) {
            x.setAttribute("sql", sql);
        }
        if (hierarchies != null) {
            for (int i = 0; i < hierarchies.length; i++) {
                x.addContent(hierarchies[i].export());
            }
        }
        return x;
    }
}
