/*
 * Defines a cube with its table, dimensions, measures, properties, calculated members, member
 * scopes and member expressions, and exports the whole tree as a JDOM "Cube" element. Export
 * recurses: each child def's export builds its own element, which is appended here, so the cube
 * element is the root of the nested definition. Attributes come only from non-null string fields.
 * toString shows only the name.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class CubeDef implements Serializable {
	public String name;
	public String caption;
	public String description;
	public String table;
	/**
	 * 度量的显示为维度
	 */
	public String measureDimensionCaption;
	/**
	 * Declared with the abstract type so one array can hold any subclass, such as
	 * DimensionUsageDef, next to full dimensions.
	 */
	public AbstractCubeDimensionDef[] dimensions;
	public MeasureDef[] measures;
	public PropertyDef[] properties;
	public CalculatedMemberDef[] calculatedMembers;
	public MemberScopeDef[] memberScopes;
	public MemberExpressionDef[] memberExpressions;

    @Override
    public String toString() {
        return new StringBuilder("[Cube '").append(name).append("']").toString();
    }

    /**
     * Children are appended grouped by kind: all dimensions, then measures, properties, calculated
     * members, member scopes and member expressions. Within each group the array order is kept.
     * Null arrays are skipped, but null entries inside an array are not.
     */
    Element export() {
        Element x = new Element("Cube");
        if (name != null) {
            x.setAttribute("name", name);
        }
        if (caption != null) {
            x.setAttribute("caption", caption);
        }
        if (description != null) {
            x.setAttribute("description", description);
        }
        if (table != null) {
            x.setAttribute("table", table);
        }
        if (measureDimensionCaption != null) {
        	x.setAttribute("measureDimensionCaption", measureDimensionCaption);
        }
        
        if (dimensions != null) {
            for (int i = 0; i < dimensions.length; i++) {
                // The call dispatches on the runtime type, so a DimensionUsageDef entry yields a
                // "DimensionUsage" element with no nested hierarchies, while other entries yield
                // "Dimension" elements.
                x.addContent(dimensions[i].export());
            }
        }
        if (measures != null) {
            for (int i = 0; i < measures.length; i++) {
                x.addContent(measures[i].export());
            }
        }
        if (properties != null) {
			for (int i = 0; i < properties.length; i++) {
				x.addContent(properties[i].export());
			}
		}        
        if (calculatedMembers != null) {
            for (int i = 0; i < calculatedMembers.length; i++) {
                // Calculated members are added after measures and properties, so in the output
                // they follow those elements regardless of how the arrays were filled.
                x.addContent(calculatedMembers[i].export());
            }
        }
        if (memberScopes != null) {
            for (int i = 0; i < memberScopes.length; i++) {
                x.addContent(memberScopes[i].export());
            }
        }
        if (memberExpressions != null) {
        	for (int i = 0; i < memberExpressions.length; i++) {
                // Member expressions come last of all, after member scopes.
                x.addContent(memberExpressions[i].export());
            }
        }
        return x;
    }
}
