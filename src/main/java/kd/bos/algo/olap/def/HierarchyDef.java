/*
 * Describes one hierarchy of a dimension, with its all-member settings, ordering and levels. It
 * exports as a JDOM "Hierarchy" element with each level nested as a child in array order. Booleans
 * are written only when they differ from their defaults, so an absent attribute means hasAll false
 * or aggregate true.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class HierarchyDef implements Serializable {
	private static final long serialVersionUID = -8774172016868715559L;
	
	public String name;
	public String caption;
	public String description;
	public boolean hasAll = false;
	public String allMemberName;
	public String allMemberCaption;
	/**
	 * 当层级不存在 ALL 成员, 但是希望显示一个ALL级别时使用这个标题.
	 */
	public String v$AllMemberCaption;
	public boolean aggregate = true;
	public String orderBy;
	public String orderMethod;
	public LevelDef[] levels;

    @Override
    public String toString() {
    	// An unnamed hierarchy prints as a bare tag instead of showing 'null'.
    	if (name == null) {
    		return "[Hierarchy]";
    	}
        return new StringBuilder("[Hierarchy '").append(name).append(
                "']").toString();
    }

    Element export() {
    	Element x = new Element("Hierarchy");

    	if (name != null) {
    		x.setAttribute("name", name);
    	}
        if (caption != null) {
            x.setAttribute("caption", caption);
        }
        if (description != null) {
            x.setAttribute("description", description);
        }
        if (hasAll) {
            x.setAttribute("hasAll", "True");
        }
        if (!aggregate) {
            x.setAttribute("aggregate", "False");
        }
		if (allMemberName != null) {
			x.setAttribute("allMemberName", allMemberName);
		}
        if (allMemberCaption != null) {
            x.setAttribute("allMemberCaption", allMemberCaption);
        }
        // The Java field name differs from the attribute name; the attribute written is
        // virtualAllMemberCaption.
        if (v$AllMemberCaption != null) {
        	x.setAttribute("virtualAllMemberCaption", v$AllMemberCaption);
        }
        if (levels != null) {
            for (int i = 0; i < levels.length; i++) {
                x.addContent(levels[i].export());
            }
        }
        // These attributes are set after the levels are added; JDOM keeps attributes apart from
        // child content, so this order does not move the levels.
        if (orderBy != null) {
            x.setAttribute("orderBy", orderBy);
        }
        if (orderMethod != null) {
            x.setAttribute("orderMethod", orderMethod);
        }
        return x;
    }
}
