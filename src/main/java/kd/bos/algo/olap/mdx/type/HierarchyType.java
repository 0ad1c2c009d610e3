/*
 * Describes an expression type bound to one hierarchy, with no level; forType converts any other
 * type by keeping only its hierarchy.
 */
package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * 层次结构类型.
 */
public class HierarchyType implements Type {
    /** 层次结构. */
    private final Hierarchy hierarchy;
    public HierarchyType(Hierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }
    public boolean usesDimension(Dimension dimension) {
        // Compares by reference, so only the identical Dimension object counts as used.
        if (this.hierarchy.getDimension() == dimension) {
            return true;
        }
        return false;
    }
    public Hierarchy getHierarchy() {
        return hierarchy;
    }
    public Level getLevel() {
        return null;
    }
    public static HierarchyType forHierarchy(Hierarchy hierarchy) {
        return new HierarchyType(hierarchy);
    }
    public static HierarchyType forType(Type type) {
        // Any level the source type carries is dropped here.
        return new HierarchyType(type.getHierarchy());
    }
}
