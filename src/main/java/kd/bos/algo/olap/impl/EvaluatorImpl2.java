/*
 * Works like EvaluatorImpl, but reads cells directly from the cell reader unless a calculated
 * member or one named V$ALL sits at a lower ordinal than an ordinary member. In that case it falls
 * back to the full evaluation in EvaluatorImpl. push is overridden so that child frames are also
 * of this type and keep this behaviour.
 */
package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.CellReader;
import kd.bos.algo.olap.mdx.Evaluator;

public class EvaluatorImpl2 extends EvaluatorImpl {

	public EvaluatorImpl2(EvaluateContext context, Cube cube, CellReader cellReader) throws OlapException {
		super(context, cube, cellReader);
	}

	public EvaluatorImpl2(EvaluateContext context, Cube cube, Member[] cloneCurrentMembers,
			EvaluatorImpl2 parent) {
		super(context, cube, cloneCurrentMembers, parent);
	}

	@Override
	public Evaluator push() {
		Member[] cloneCurrentMembers = this.currentMembers.clone();
		return new EvaluatorImpl2(this.context, this.cube, cloneCurrentMembers, this);
	}

	@Override
	public Object evaluateCurrent() throws OlapException {
		// 下面考虑一种特殊的情况:
		// 当Calc0 以及* 的情况如何处理?只能按照先不智能的思路来。尝试一种可能性。
		// 所以， 无论是什么表达式，只要当出现Calc的时候就只能*了
		boolean ordinaryFound = false;
		// The scan runs from the highest ordinal down. With [Calc, Ordinary] the ordinary member
		// is seen first and the calculated one triggers full evaluation; with [Ordinary, Calc] no
		// ordinary member has been seen when Calc is reached, so the cell reader is used.
		for (int i = this.currentMembers.length - 1; i >= 0; i--) {
			if (!currentMembers[i].isMeasure()) {
				if (!currentMembers[i].isCalculated() && !"V$ALL".equals(currentMembers[i].getName())) {
					ordinaryFound = true;
				} else {
					if (ordinaryFound) {
						if (currentMembers[i].isCalculated()
								|| "V$ALL".equals(currentMembers[i].getName()))
							return super.evaluateCurrent();
					}
				}
			}
		}
		return this.cellReader.get(this);
	}

}
