package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * Type of a set: a MemberType element for a set of members, a TupleType element for a set of
 * tuples.
 */
public class SetType implements Type {

    private final Type elementType;

    public SetType(Type elementType) {
        this.elementType = elementType;
    }

    public Type getElementType() {
        return elementType;
    }

    public Hierarchy getHierarchy() {
        return elementType == null ? null : elementType.getHierarchy();
    }

    public Level getLevel() {
        return elementType == null ? null : elementType.getLevel();
    }
}
