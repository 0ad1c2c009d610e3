package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.Property;

/**
 * A member property declared on a level; property "dataType" holds the type name.
 */
public class PropertyImpl extends CubeElementBase implements Property {
	private static final long serialVersionUID = 1L;

	public PropertyImpl(String name) {
		this.name = name;
	}
}
