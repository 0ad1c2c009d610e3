package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;

/**
 * Type of a member expression: the hierarchy and level when they are known, else null.
 */
public class MemberType implements Type {

    private final Hierarchy hierarchy;
    private final Level level;

    /**
     * Every caller passes the member's hierarchy and level, so the member itself is not kept.
     */
    public MemberType(Hierarchy hierarchy, Level level, Member member) {
        this.hierarchy = hierarchy;
        this.level = level;
    }

    public static MemberType forHierarchy(Hierarchy hierarchy) {
        return new MemberType(hierarchy, null, null);
    }

    /**
     * A member type with the hierarchy and level of another type (e.g. a hierarchy or level type).
     */
    public static MemberType forType(Type type) {
        return new MemberType(type.getHierarchy(), type.getLevel(), null);
    }

    public Hierarchy getHierarchy() {
        return hierarchy;
    }

    public Level getLevel() {
        return level;
    }
}
