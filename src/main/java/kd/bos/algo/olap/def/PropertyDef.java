/*
 * Holds a property's name, caption, description, column and data type and exports them as a JDOM
 * "Property" element, where each non-null field becomes an attribute.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class PropertyDef implements Serializable {
    public String name;
    public String caption;
    public String description;
    public String column;
    public String dataType;

    /**
     * Only the name appears, so two properties with the same name print identically.
     */
    @Override
    public String toString() {
        return new StringBuilder("[Property '").append(name).append("']").toString();
    }

    Element export() {
        Element x = new Element("Property");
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

        if (dataType != null) {
            x.setAttribute("dataType", dataType);
        }

        return x;
    }

}
