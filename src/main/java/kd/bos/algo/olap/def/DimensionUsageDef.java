/*
 * A dimension entry that exports only its name and foreignKey, as a JDOM "DimensionUsage" element.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class DimensionUsageDef extends AbstractCubeDimensionDef implements
        Serializable {
    public String foreignKey;

    @Override
    public String toString() {
        return new StringBuilder("[DimensionUsage '").append(name).append(
                "']").toString();
    }

    @Override
    Element export() {
        Element x = new Element("DimensionUsage");
        if (name != null) {
            x.setAttribute("name", name);
        }
        if (foreignKey != null) {
            x.setAttribute("foreignKey", foreignKey);
        }
        return x;
    }
}
