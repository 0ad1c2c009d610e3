/*
 * Defines the numeric IIf function with one logical and two numeric parameters, and compiles a
 * call into an IIfNumberCalc over the compiled condition and both compiled branches.
 */
package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.func.IIfNumberCalc;

/**
 * {@code IIf(«condition», «number1», «number2»)}: number1 when the condition holds, else number2.
 */
class IIfFunDef extends FunDefBase {

	IIfFunDef() {
		super("IIf", Syntax.Function, Category.Numeric, new int[] {Category.Logical, Category.Numeric, Category.Numeric});
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		// The condition is compiled as a boolean and each branch as a scalar before any
		// evaluation. Which branch is read is left to IIfNumberCalc.
		return new IIfNumberCalc(call, compiler.compileBoolean(call.getArg(0)),
				compiler.compileScalar(call.getArg(1), false), compiler.compileScalar(call.getArg(2), false));
	}
}
