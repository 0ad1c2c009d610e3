package kd.bos.algo.olap;

import kd.bos.algo.olap.mdx.type.Type;

/**
 * A level of a hierarchy.
 */
public interface Level extends OlapElement {

	byte getDepth();

	byte getLevelType();

	Level getChildLevel();

	Property[] getMemberProperties();

	Type getExpType();
}
