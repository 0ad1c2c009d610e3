/*
 * Registers Levels as a method on a hierarchy. The result is a level type built from the hierarchy
 * argument, and evaluation goes to a LevelsCalc over the compiled hierarchy and the index compiled
 * as an integer.
 */
package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.func.LevelsCalc;
import kd.bos.algo.olap.mdx.type.LevelType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code «hierarchy».Levels(«n»)} (a dimension stands for its hierarchy): the level at index n.
 */
class LevelsFunDef extends FunDefBase {

	LevelsFunDef() {
		super("Levels", Syntax.Method, Category.Level, new int[] {Category.Hierarchy, Category.Numeric});
	}

	protected Type getResultType(Exp[] args) {
		// The result type comes from the hierarchy argument alone. The index is only known at
		// evaluation time, inside LevelsCalc.
		return LevelType.forType(args[0].getType());
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		return new LevelsCalc(call, compiler.compileHierarchy(call.getArg(0)), compiler.compileInteger(call.getArg(1)));
	}
}
