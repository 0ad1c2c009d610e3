/*
 * A cube expression's type names no hierarchy and no level: both getters return null.
 */
package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * Type of a cube expression.
 */
public class CubeType implements Type {

    public CubeType(Cube cube) {
    }

    public Hierarchy getHierarchy() {
        return null;
    }

    public Level getLevel() {
        return null;
    }
}
