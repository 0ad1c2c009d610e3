/*
 * Describes an expression type bound to a single dimension; it has no level, and its hierarchy is
 * the dimension's first one.
 */
package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * 维度类型.
 */
public class DimensionType implements Type {
    /** 维度. */
    private final Dimension dimension;
    public static DimensionType forDimension(Dimension dimension) {
        return new DimensionType(dimension);
    }
    public DimensionType(Dimension dimension) {
        this.dimension = dimension;
    }
    public boolean usesDimension(Dimension dimension) {
        if (this.dimension == dimension) {
            return true;
        }
        return false;
    }
    public Hierarchy getHierarchy() {
        // A null dimension yields null; otherwise the element at index 0 of getHierarchies() is
        // used.
        return (this.dimension == null) ? null : this.dimension.getHierarchies()[0];
    }
    public Level getLevel() {
        return null;
    }
}
