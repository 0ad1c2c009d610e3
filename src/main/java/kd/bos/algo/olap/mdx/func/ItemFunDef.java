package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.func.ItemTupleCalc;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.TupleType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code «set».Item(«index»)}: the tuple at the index of a set of tuples (a tuple of null members
 * when the index is out of range).
 */
class ItemFunDef extends FunDefBase {

	ItemFunDef() {
		super("Item", Syntax.Method, Category.Tuple, new int[] {Category.Set, Category.Numeric});
	}

	protected Type getResultType(Exp[] args) throws OlapException {
		Type elementType = ((SetType) args[0].getType()).getElementType();
		if (!(elementType instanceof TupleType)) {
			throw new OlapException("Item needs a set of tuples, not " + args[0].toMdx() + ".");
		}
		return elementType;
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		return new ItemTupleCalc(call, compiler.compileList(call.getArg(0)), compiler.compileInteger(call.getArg(1)));
	}
}
