package kd.bos.algo.olap.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * A named member scope of a cube: per dimension, the members that scoped member expressions apply
 * to.
 */
public class MemberScopeDef implements Serializable {
	private String name;
	private List<DimensionMembersDef> items = new ArrayList<>();

	public MemberScopeDef(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addItem(DimensionMembersDef item) {
		items.add(item);
	}

	public List<DimensionMembersDef> getItems() {
		return items;
	}

	Element export() {
		Element x = new Element("MemberScope");
		if (name != null) {
			x.setAttribute("name", name);
		}
		for (DimensionMembersDef item : items) {
			x.addContent(item.export());
		}
		return x;
	}
}
