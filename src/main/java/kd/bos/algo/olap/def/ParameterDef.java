/*
 * Holds a parameter's name and type and exports them as a JDOM "Parameter" element, leaving out
 * whichever field is null; toString shows only the name.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

/**
 * 描述参数类型、名称。
 */
public class ParameterDef implements Serializable {
    public String name;
    public String type;

    @Override
    public String toString() {
        return new StringBuilder("[Parameter '").append(name).append("']").toString();
    }

    Element export() {
        Element x = new Element("Parameter");
        if (name != null) {
            x.setAttribute("name", name);
        }
        if (type != null) {
            x.setAttribute("type", type);
        }
        return x;
    }
}
