/*
 * Contract for a hierarchy member. It covers navigation to its level, parent, children and
 * ancestors, and identity through key, ordinal and global order. It has classification flags such
 * as all, calculated, inner, measure, null, leaf and visible, and data flags that tell whether the
 * member or its children hold values. It also carries calculation state that callers can set,
 * namely the expression, the compiled calc and the prior cell calculation index, next to a filter
 * bit set.
 */
package kd.bos.algo.olap;

import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.IntBitSet;

/**
 * A member of a hierarchy level; tuples are Member arrays.
 */
public interface Member extends OlapElement {

	Level getLevel();

	Member getParentMember();

	String getParentUniqueName();

	IMemberList getChildMembers();

	IMemberList getAncestorMembers();

	int getDepth();

	int getOrdinal();

	int getGlobalOrder();

	Object getKey();

	byte getMemberType();

	int getDataType();

	Object getProperty(String name);

	void setProperty(String name, Object value);

	Number getWeight();

	boolean hasCalc(boolean includeDesandant);

	boolean hasData();

	boolean hasSelfData();

	boolean childrenHasSelfData();

	boolean isAll();

	boolean isCalculated();

	boolean isCalculatedInSchema();

	boolean isDesendantHasExpression();

	boolean isInner();

	boolean isInnerCountMeasure();

	boolean isLeaf();

	boolean isMeasure();

	boolean isNull();

	boolean isVisible();

	boolean maybeNeedCalc();

	Exp getExpression(boolean includeDesandant) throws OlapException;

	void setExpression(Exp exp);

	void setExpression(Exp exp, LeafFeature leafFeature);

	int getPriorCellCalculationIndex();

	void setPriorCellCalculationIndex(int index);

	IntBitSet getFilterBitSet();

	Calc getCalc();

	void setCalc(Calc calc);

	Type getExpType();
}
