package kd.bos.algo.olap;

import kd.bos.algo.olap.mdx.SchemaReader;

/**
 * A named element of a cube schema: cube, dimension, hierarchy, level, member or named set.
 */
public interface OlapElement {

	String getName();

	String getCaption();

	String getUniqueName();

	Hierarchy getHierarchy();

	Dimension getDimension();

	/**
	 * Looks up a child element by name, or returns null.
	 */
	OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException;
}
