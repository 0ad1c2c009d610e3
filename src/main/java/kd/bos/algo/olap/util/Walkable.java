package kd.bos.algo.olap.util;

/**
 * A node of an expression tree whose children can be walked.
 */
public interface Walkable {

	Object[] getChildren();
}
