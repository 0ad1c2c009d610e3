/*
 * Compiles LinkValue into a calc that reads one cell of a linked cube. Every argument is compiled
 * as a string. At evaluation the first gives the link name and the rest the override texts, while
 * the evaluator's non-null current members plus the current measure form the coordinates that go
 * with them to the context's link cell reader.
 */
package kd.bos.algo.olap.mdx.func;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.StringCalc;
import kd.bos.algo.olap.mdx.calc.impl.GenericCalc;

/**
 * {@code LinkValue(«linkName» [, «memberExpression», ...])}: the value of the linked cube at the
 * current members, with each member expression (MDX text, parsed in the linked cube) overriding
 * its dimension.
 */
class LinkValueFunDef extends FunDefBase {

	LinkValueFunDef() {
		// the override strings repeat (the resolver repeats the last parameter)
		super("LinkValue", Syntax.Function, Category.Value, new int[] {Category.String, Category.String});
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		Exp[] args = call.getArgs();
		// There is one calc per argument, however many overrides the call has, and index 0 is the
		// link name.
		final StringCalc[] calcs = new StringCalc[args.length];
		for (int i = 0; i < args.length; i++) {
			calcs[i] = compiler.compileString(args[i]);
		}
		return new GenericCalc(call) {
			public Object evaluate(Evaluator evaluator) throws OlapException {
				String linkName = calcs[0].evaluateString(evaluator);
				// With only the link name, calcs.length - 1 is 0 and an empty overrides array is
				// passed.
				String[] overrides = new String[calcs.length - 1];
				for (int i = 0; i < overrides.length; i++) {
					overrides[i] = calcs[i + 1].evaluateString(evaluator);
				}
				List<Member> carry = new ArrayList<Member>();
				for (Member member : evaluator.getCurrentMembers()) {
					// Null entries among the current members are dropped, so the carried array can
					// be shorter than the current-member array.
					if (member != null) {
						carry.add(member);
					}
				}
				// The measure is appended after the dimension members, and only when one is
				// current.
				if (evaluator.getCurrentMeasure() != null) {
					carry.add(evaluator.getCurrentMeasure());
				}
				return evaluator.getContext().getLinkCellReader(linkName)
						.get(carry.toArray(new Member[carry.size()]), overrides);
			}

			// Exposes every argument calc, the link name included, as this calc's children.
			public Calc[] getCalcs() {
				return calcs;
			}
		};
	}
}
