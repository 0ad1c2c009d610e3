/*
 * The hierarchy argument is compiled once. Each evaluation asks the evaluator for its context
 * member on that hierarchy's dimension. The result is typed as a member of the argument's
 * hierarchy.
 */
package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractMemberCalc;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code «hierarchy».CurrentMember} (a dimension stands for its hierarchy): the member of that
 * dimension in the evaluation context.
 */
class CurrentMemberFunDef extends FunDefBase {

	CurrentMemberFunDef() {
		super("CurrentMember", Syntax.Property, Category.Member, new int[] {Category.Hierarchy});
	}

	protected Type getResultType(Exp[] args) {
		return MemberType.forHierarchy(args[0].getType().getHierarchy());
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		final HierarchyCalc hierarchyCalc = compiler.compileHierarchy(call.getArg(0));
		return new AbstractMemberCalc(call, new Calc[] {hierarchyCalc}) {
			public Member evaluateMember(Evaluator evaluator) throws OlapException {
				// The lookup is by dimension, so the answer changes with every pushed evaluator
				// that sets a new context, such as the inner loops of Aggregate or Generate.
				return evaluator.getContext(hierarchyCalc.evaluateHierarchy(evaluator).getDimension());
			}
		};
	}
}
