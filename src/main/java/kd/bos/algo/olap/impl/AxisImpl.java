/*
 * Holds one result axis: the name, hierarchies and positions given to the constructor, kept in
 * final fields. The arrays are stored and returned as they are, so a caller that changes one
 * changes what this axis reports.
 */
package kd.bos.algo.olap.impl;

import java.io.Serializable;

import kd.bos.algo.olap.Hierarchy;

/**
 * An axis of an MDX result: its name, hierarchies and positions.
 */
public class AxisImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;

	private final Hierarchy[] hierarchies;

	private final PositionImpl[] positions;

	public AxisImpl(String name, Hierarchy[] hierarchies, PositionImpl[] positions) {
		this.name = name;
		this.hierarchies = hierarchies;
		this.positions = positions;
	}

	public String getName() {
		return name;
	}

	public Hierarchy[] getHierarchies() {
		return hierarchies;
	}

	public PositionImpl[] getPositions() {
		return positions;
	}
}
