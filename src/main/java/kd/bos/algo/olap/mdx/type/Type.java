package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * The static type of an expression.
 */
public interface Type {

    /**
     * Whether a value of this type may contain a member of the dimension.
     */
    boolean usesDimension(Dimension dimension);

    /**
     * The hierarchy of this type, or null when unknown.
     */
    Hierarchy getHierarchy();

    /**
     * The level of this type, or null when unknown.
     */
    Level getLevel();
}
