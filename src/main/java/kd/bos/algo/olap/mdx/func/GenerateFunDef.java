package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.func.GenerateCalc;
import kd.bos.algo.olap.mdx.calc.impl.func.GenerateStringCalc;
import kd.bos.algo.olap.mdx.type.ScalarType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code Generate(«set1», «set2» [, ALL])}: set2 evaluated for each element of set1, joined (only
 * the first occurrence of a row unless ALL); {@code Generate(«set», «string» [, «delimiter»])}: the
 * string evaluated for each element, joined with the delimiter.
 */
class GenerateFunDef extends FunDefBase {

	/**
	 * @param parameterCategories Set, then Set or String, then optionally Symbol (ALL) or String
	 */
	GenerateFunDef(int[] parameterCategories) {
		super("Generate", Syntax.Function, parameterCategories[1], parameterCategories);
	}

	protected Type getResultType(Exp[] args) {
		return getReturnCategory() == Category.Set ? args[1].getType() : new ScalarType();
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		Exp[] args = call.getArgs();
		if (getReturnCategory() == Category.Set) {
			// the resolver lets only ALL through as the third argument
			return new GenerateCalc(call, compiler.compileList(args[0]), compiler.compileList(args[1]), args.length > 2);
		}
		return new GenerateStringCalc(call, compiler.compileList(args[0]), compiler.compileString(args[1]),
				args.length > 2 ? compiler.compileString(args[2]) : null);
	}
}
