/*
 * Holds a relation name and a dimensions string and exports them as a JDOM "Relation" element,
 * leaving out null fields; toString shows only the name.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class RelationDef implements Serializable {
    public String name;
    public String dimensions;

    @Override
    public String toString() {
        return new StringBuilder("[Relation '").append(name).append("']").toString();
    }

    Element export() {
        Element x = new Element("Relation");
        if (name != null) {
            x.setAttribute("name", name);
        }
        if (dimensions != null) {
        	x.setAttribute("dimensions", dimensions);
        }
        return x;
    }
}
