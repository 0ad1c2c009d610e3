/*
 * Types the call like its first argument and compiles both sets into list calcs. ExceptCalc does
 * the filtering.
 */
package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.func.ExceptCalc;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code Except(«set1», «set2»)}: the elements of set1 that are not in set2, in set1's order.
 */
class ExceptFunDef extends FunDefBase {

	ExceptFunDef() {
		super("Except", Syntax.Function, Category.Set, new int[] {Category.Set, Category.Set});
	}

	protected Type getResultType(Exp[] args) {
		// The result keeps the first set's element type, because only its elements can appear.
		return args[0].getType();
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		// Argument order matters: the first list is filtered against the second, not the other way
		// round.
		return new ExceptCalc(call, compiler.compileList(call.getArg(0)), compiler.compileList(call.getArg(1)));
	}
}
