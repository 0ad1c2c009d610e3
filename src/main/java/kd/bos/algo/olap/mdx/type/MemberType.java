package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;

/**
 * Type of a member expression: the hierarchy, level and member when they are known, else null.
 */
public class MemberType implements Type {

    private final Hierarchy hierarchy;
    private final Level level;
    private final Member member;

    public MemberType(Hierarchy hierarchy, Level level, Member member) {
        this.member = member;
        if (level == null && member != null) {
            level = member.getLevel();
        }
        if (hierarchy == null && level != null) {
            hierarchy = level.getHierarchy();
        }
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

    public boolean usesDimension(Dimension dimension) {
        return hierarchy != null && hierarchy.getDimension() == dimension;
    }

    public Hierarchy getHierarchy() {
        return hierarchy;
    }

    public Level getLevel() {
        return level;
    }

    public Member getMember() {
        return member;
    }
}
