package kd.bos.algo.olap;

/**
 * Marker type of cube member expressions.
 */
public interface MemberExpression {
}
