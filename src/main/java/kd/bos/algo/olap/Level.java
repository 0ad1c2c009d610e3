package kd.bos.algo.olap;

/**
 * A level of a hierarchy.
 */
public interface Level extends OlapElement {

	byte getDepth();

	byte getLevelType();

	Level getChildLevel();

	Property[] getMemberProperties();
}
