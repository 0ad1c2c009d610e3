package kd.bos.algo.olap.mdx;

import java.io.Serializable;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * A resolved DIMENSION PROPERTIES entry of a query axis: a member property of a level.
 */
public class DimensionProperty implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Dimension dimension;
	private final Level level;
	private final String propertyName;

	public DimensionProperty(Dimension dimension, Level level, String propertyName) {
		this.dimension = dimension;
		this.level = level;
		this.propertyName = propertyName;
	}

	public Dimension getDimension() {
		return dimension;
	}

	public Level getLevel() {
		return level;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String toMdx() {
		String parent = level != null ? level.getUniqueName() : dimension.getUniqueName();
		return UniqueNameUtil.makeUniqueName(parent, propertyName);
	}
}
