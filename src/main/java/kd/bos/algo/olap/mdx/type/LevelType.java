/*
 * Describes an expression type bound to a level together with its hierarchy; it can be built from
 * a Level directly or copied from another type's hierarchy and level.
 */
package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * 级别类型.
 */
public class LevelType implements Type {
    /** 层次结构. */
    private final Hierarchy hierarchy;
    /** 层次结构级别. */
    private final Level level;
    public LevelType(Hierarchy hierarchy, Level level) {
        this.hierarchy = hierarchy;
        this.level = level;
    }
    public boolean usesDimension(Dimension dimension) {
        // The null check lets a hierarchy-less type report false instead of failing; matching is
        // by reference.
        if (hierarchy != null && this.hierarchy.getDimension() == dimension) {
            return true;
        }
        return false;
    }
    public Hierarchy getHierarchy() {
        return hierarchy;
    }
    public Level getLevel() {
        return level;
    }
    public static LevelType forType(Type type) {
        return new LevelType(type.getHierarchy(), type.getLevel());
    }
    public static LevelType forLevel(Level level) {
        return new LevelType(level.getHierarchy(), level);
    }
}
