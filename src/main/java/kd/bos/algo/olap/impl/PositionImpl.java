package kd.bos.algo.olap.impl;

import java.io.Serializable;

import kd.bos.algo.olap.Member;

/**
 * A position of an axis: one member per hierarchy of the axis.
 */
public class PositionImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Member[] members;

	public PositionImpl(Member[] members) {
		this.members = members;
	}

	public Member[] getMembers() {
		return members;
	}
}
