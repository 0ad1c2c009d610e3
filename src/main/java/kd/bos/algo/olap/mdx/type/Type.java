package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * The static type of an expression.
 */
public interface Type {

    /**
     * The hierarchy of this type, or null when unknown.
     */
    Hierarchy getHierarchy();

    /**
     * The level of this type, or null when unknown.
     */
    Level getLevel();
}
