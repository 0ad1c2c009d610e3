package kd.bos.algo.olap.mdx;

import java.io.Serializable;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * A resolved DIMENSION PROPERTIES entry of a query axis: a member property of a level. Only its
 * MDX is read.
 */
public class DimensionProperty implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String mdx;

	public DimensionProperty(Dimension dimension, Level level, String propertyName) {
		this.mdx = UniqueNameUtil.makeUniqueName(level.getUniqueName(), propertyName);
	}

	public String toMdx() {
		return mdx;
	}
}
