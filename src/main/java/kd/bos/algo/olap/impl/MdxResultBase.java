package kd.bos.algo.olap.impl;

import java.io.Serializable;

import kd.bos.algo.olap.Cell;
import kd.bos.algo.olap.MdxResult;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.mdx.MdxQuery;

/**
 * Base of MDX results: the query, its axes and the slicer axis.
 */
public abstract class MdxResultBase implements MdxResult, Serializable {
	private static final long serialVersionUID = 1L;

	protected MdxQuery query;

	protected AxisImpl[] axes;

	protected AxisImpl slicerAxis;

	public MdxResultBase(MdxQuery query, AxisImpl[] axes) {
		this.query = query;
		this.axes = axes;
	}

	@Override
	public AxisImpl[] getAxes() {
		return axes;
	}

	@Override
	public AxisImpl getSlicerAxis() {
		return slicerAxis;
	}

	@Override
	public abstract Cell getCell(int[] pos);

	/**
	 * Returns the members of the addressed position of each axis, concatenated in axis order.
	 */
	public Member[] getMembers(int[] pos) {
		int count = 0;
		Member[][] parts = new Member[axes.length][];
		for (int i = 0; i < axes.length; i++) {
			parts[i] = axes[i].getPositions()[pos[i]].getMembers();
			count += parts[i].length;
		}
		Member[] members = new Member[count];
		int k = 0;
		for (int i = 0; i < parts.length; i++) {
			System.arraycopy(parts[i], 0, members, k, parts[i].length);
			k += parts[i].length;
		}
		return members;
	}
}
