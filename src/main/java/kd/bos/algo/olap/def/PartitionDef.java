/*
 * Holds a partition name and a dimensions string and exports them as a JDOM "Partition" element,
 * leaving out null fields; toString shows only the name.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class PartitionDef implements Serializable {
    public String name;
    public String dimensions;

    @Override
    public String toString() {
        return new StringBuilder("[Partition '").append(name).append("']").toString();
    }

    Element export() {
        Element x = new Element("Partition");
        if (name != null) {
            x.setAttribute("name", name);
        }
        if (dimensions != null) {
        	x.setAttribute("dimensions", dimensions);
        }
        return x;
    }
}
