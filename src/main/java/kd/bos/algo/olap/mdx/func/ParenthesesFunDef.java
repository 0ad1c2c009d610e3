/*
 * Builds a tuple from a parenthesized list of member expressions. The result type is a TupleType
 * holding each argument's own type in argument order. The compiled calc evaluates each member calc
 * in that same order into a fresh array, one position per argument.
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
import kd.bos.algo.olap.mdx.calc.MemberCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractTupleCalc;
import kd.bos.algo.olap.mdx.type.TupleType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code (m1, m2, ...)}: the tuple of the given members.
 */
class ParenthesesFunDef extends FunDefBase {

	ParenthesesFunDef() {
		// any number of members (the resolver repeats the last parameter)
		super("()", Syntax.Parentheses, Category.Tuple, new int[] {Category.Member});
	}

	protected Type getResultType(Exp[] args) {
		// Types are copied position by position, so (a, b) and (b, a) give tuple types whose
		// element types come in opposite orders.
		Type[] types = new Type[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getType();
		}
		return new TupleType(types);
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		Exp[] args = call.getArgs();
		final MemberCalc[] memberCalcs = new MemberCalc[args.length];
		for (int i = 0; i < args.length; i++) {
			// Each argument is compiled as a member, and memberCalcs keeps the argument order.
			memberCalcs[i] = compiler.compileMember(args[i]);
		}
		return new AbstractTupleCalc(call, memberCalcs) {
			public Member[] evaluateTuple(Evaluator evaluator) throws OlapException {
				// A new array is made on every evaluation. A member expression that yields null
				// leaves null at its position.
				Member[] tuple = new Member[memberCalcs.length];
				for (int i = 0; i < tuple.length; i++) {
					tuple[i] = memberCalcs[i].evaluateMember(evaluator);
				}
				return tuple;
			}
		};
	}
}
