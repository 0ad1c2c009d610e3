package kd.bos.algo.olap.mdx.type;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;

/**
 * Type of a scalar expression (number, string, logical, symbol, null).
 */
public class ScalarType implements Type {

    public Hierarchy getHierarchy() {
        return null;
    }

    public Level getLevel() {
        return null;
    }
}
