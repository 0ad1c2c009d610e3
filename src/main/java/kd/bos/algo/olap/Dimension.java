/*
 * Contract for a cube dimension: its hierarchies, its ordinal within a given cube, measure, time
 * and parent-child flags, settable weight and disable-aggregation flags, an optional dependency,
 * and building scope filter indexes from an evaluator.
 */
package kd.bos.algo.olap;

import kd.bos.algo.olap.impl.BBFilterIndexes;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * A dimension of a cube, with its hierarchies.
 */
public interface Dimension extends OlapElement {

	Hierarchy[] getHierarchies();

	Hierarchy getDefaultHierarchy();

	int getOrdinal(Cube cube) throws OlapException;

	boolean isMeasureDimension();

	boolean isTimeDimension();

	boolean isParentChildrenDimension();

	boolean hasWeight();

	void setHasWeight(boolean b);

	boolean hasDisableAgg();

	void setHasDisableAgg(boolean hasDisableAgg);

	Dimension getDependOnDimension();

	BBFilterIndexes buildScopeIndexes(Evaluator evaluator);

	Type getExpType();
}
