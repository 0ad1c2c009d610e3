package kd.bos.algo.olap;

/**
 * A member property declared on a level.
 */
public interface Property {

	String getName();
}
