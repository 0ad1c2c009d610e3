package kd.bos.algo.olap.util;

/**
 * Marks an expression node that has children (FunCall).
 */
public interface Walkable {
}
