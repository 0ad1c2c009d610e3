package kd.bos.algo.olap.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	/**
	 * Returns the members of the addressed position of each axis, concatenated in axis order.
	 */
	public Member[] getMembers(int[] pos) {
		List<Member> members = new ArrayList<Member>();
		for (int i = 0; i < axes.length; i++) {
			members.addAll(Arrays.asList(axes[i].getPositions()[pos[i]].getMembers()));
		}
		return members.toArray(new Member[members.size()]);
	}
}
