package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * Type of a tuple: one MemberType per position.
 */
public class TupleType implements Type {

    public final Type[] elementTypes;

    public TupleType(Type[] elementTypes) {
        this.elementTypes = elementTypes;
    }

    /**
     * A tuple spans several hierarchies, so it has no single one.
     */
    public Hierarchy getHierarchy() {
        return null;
    }

    public Level getLevel() {
        return null;
    }
}
