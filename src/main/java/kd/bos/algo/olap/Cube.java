/*
 * Read-only view of a cube for the engine: its schema and definition, dimensions by position or
 * name, the measure and time dimensions, and its measures, calculated members and member
 * expressions.
 */
package kd.bos.algo.olap;

import kd.bos.algo.olap.def.CubeDef;

/**
 * A cube: its dimensions (including the measure dimension) and measures.
 */
public interface Cube extends OlapElement {

	Schema getSchema();

	CubeDef getDef();

	Dimension[] getDimensions();

	Dimension[] getDimensions(boolean includeMeasures);

	Dimension getDimension(String name);

	int getDimensionOrdinal(String name) throws OlapException;

	Dimension getMeasureDimension();

	Dimension getTimeDimension();

	Member[] getMeasures();

	CalculatedMember[] getCalculatedMembers() throws OlapException;

	MemberExpression[] getMemberExpressions();
}
