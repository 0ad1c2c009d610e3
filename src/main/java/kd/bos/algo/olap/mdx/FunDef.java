package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;

/**
 * Definition of one MDX function or operator with a fixed signature: it types a resolved call and
 * compiles it.
 */
public interface FunDef {

	String getName();

	Syntax getSyntax();

	/**
	 * Categories ({@link Category}) of the parameters, in order.
	 */
	int[] getParameterCategories();

	int getReturnCategory();

	/**
	 * Called once the arguments are resolved; must set the call's type and mark it resolved.
	 */
	Exp resolveCall(ExpResolver resolver, FunCall call) throws OlapException;

	void unparse(Exp[] args, StringBuilder sb);

	Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException;
}
