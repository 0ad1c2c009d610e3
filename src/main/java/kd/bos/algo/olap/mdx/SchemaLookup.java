package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * Looks schema elements up by their name path.
 */
public class SchemaLookup {

	private SchemaLookup() {
	}

	/**
	 * Walks the names down from the parent: each name is a child of the element found so far (a
	 * dimension also answers its hierarchies by name); a name that is no child may be a calculated
	 * member of the cube with that unique name. Returns null when a name is not found, or when
	 * category is {@link Category#Member} (the only one asked for besides Unknown) and the element
	 * found is no member.
	 */
	public static OlapElement lookupCompound(SchemaReader schemaReader, OlapElement parent, String[] names,
			int category) throws OlapException {
		OlapElement element = parent;
		for (int i = 0; i < names.length; i++) {
			OlapElement child = schemaReader.getElementChild(element, names[i]);
			if (child == null && element instanceof Dimension) {
				child = lookupHierarchy((Dimension) element, names[i]);
			}
			if (child == null) {
				child = schemaReader.getCalculatedMember(schemaReader.getCube(),
						UniqueNameUtil.createUniqueName(names, i + 1));
			}
			if (child == null) {
				return null;
			}
			element = child;
		}
		if (category == Category.Member && !(element instanceof Member)) {
			return null;
		}
		return element;
	}

	/**
	 * The level of the hierarchy with that name (ignoring case), or null.
	 */
	public static Level lookupHierarchyLevel(Hierarchy hierarchy, String levelName) {
		Level[] levels = hierarchy.getLevels();
		for (int i = 0; i < levels.length; i++) {
			if (levels[i].getName().equalsIgnoreCase(levelName)) {
				return levels[i];
			}
		}
		return null;
	}

	private static Hierarchy lookupHierarchy(Dimension dimension, String name) {
		Hierarchy[] hierarchies = dimension.getHierarchies();
		for (int i = 0; i < hierarchies.length; i++) {
			if (name.equalsIgnoreCase(hierarchies[i].getName())) {
				return hierarchies[i];
			}
		}
		return null;
	}
}
