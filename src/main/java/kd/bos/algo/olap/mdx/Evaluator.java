package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.EvaluateContext;

/**
 * Holds the current member of each dimension and evaluates the current cell.
 */
public interface Evaluator {

	Cube getCube();

	SchemaReader getSchemaReader();

	EvaluateContext getContext();

	CellReader getCellReader();

	Member[] getCurrentMembers();

	Member getCurrentMeasure();

	Member getContext(Dimension dimension) throws OlapException;

	Evaluator push();

	Evaluator push(Member member) throws OlapException;

	Evaluator push(Member[] members) throws OlapException;

	/**
	 * Sets the member of its dimension and returns the member it replaces.
	 */
	Member setContext(Member member) throws OlapException;

	void setContext(Member[] members) throws OlapException;

	/**
	 * Sets a Member or a Member[] tuple.
	 */
	void setContext(Object o) throws OlapException;

	Object evaluateCurrent() throws OlapException;

	void setNonEmpty(boolean b);

	boolean isNonFactEmpty();

	void setNonFactEmpty(boolean nonFactEmpty);
}
