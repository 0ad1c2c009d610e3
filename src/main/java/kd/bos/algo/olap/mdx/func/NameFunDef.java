/*
 * Compiles the Name property of a member into a string calc that evaluates the member expression
 * and returns that member's name.
 */
package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.MemberCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractStringCalc;

/**
 * {@code «member».Name}: the name of the member.
 */
class NameFunDef extends FunDefBase {

	NameFunDef() {
		super("Name", Syntax.Property, Category.String, new int[] {Category.Member});
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		// The member calc is also passed to AbstractStringCalc as its only child calc.
		final MemberCalc memberCalc = compiler.compileMember(call.getArg(0));
		return new AbstractStringCalc(call, new Calc[] {memberCalc}) {
			public String evaluateString(Evaluator evaluator) throws OlapException {
				Member member = memberCalc.evaluateMember(evaluator);
				// A member expression that evaluates to null yields a null name instead of a call
				// on null.
				return member == null ? null : member.getName();
			}
		};
	}
}
