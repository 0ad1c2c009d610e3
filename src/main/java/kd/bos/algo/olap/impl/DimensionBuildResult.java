package kd.bos.algo.olap.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of building a shared dimension: the leaf member of every primary key (normalised by Key).
 */
public class DimensionBuildResult {
	private final Map<Object, MemberImpl> members = new HashMap<Object, MemberImpl>();

	public DimensionBuildResult(DimensionImpl dim) {
	}

	public Map<Object, MemberImpl> getHierarchyBuildResult() {
		return members;
	}
}
