package kd.bos.algo.olap;

/**
 * A group of related dimensions of a schema.
 */
public interface Relation {

	Dimension[] getDimensions();
}
