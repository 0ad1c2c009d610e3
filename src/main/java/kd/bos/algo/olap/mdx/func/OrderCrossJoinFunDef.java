package kd.bos.algo.olap.mdx.func;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Literal;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.extend.OrderCrossJoinCalc;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.TupleType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code OrderCrossJoin(«set1», «set2», «sortKey» [, ASC|DESC])}: each element of set1 crossed with
 * the elements of set2, these sorted by the key under that set1 element. Not both sets may be sets
 * of tuples.
 */
class OrderCrossJoinFunDef extends FunDefBase {

	/**
	 * @param parameterCategories Set, Set, Value, then optionally Symbol (ASC or DESC)
	 */
	OrderCrossJoinFunDef(int[] parameterCategories) {
		super("OrderCrossJoin", Syntax.Function, Category.Set, parameterCategories);
	}

	protected Type getResultType(Exp[] args) throws OlapException {
		Type left = ((SetType) args[0].getType()).getElementType();
		Type right = ((SetType) args[1].getType()).getElementType();
		if (left instanceof TupleType && right instanceof TupleType) {
			throw new OlapException("OrderCrossJoin can't join two sets of tuples: " + args[0].toMdx() + ", "
					+ args[1].toMdx() + ".");
		}
		List<Type> types = new ArrayList<Type>();
		for (Type type : new Type[] {left, right}) {
			types.addAll(type instanceof TupleType ? Arrays.asList(((TupleType) type).elementTypes)
					: Arrays.asList(type));
		}
		return new SetType(new TupleType(types.toArray(new Type[types.size()])));
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		Exp[] args = call.getArgs();
		boolean desc = args.length > 3 && "DESC".equalsIgnoreCase(((Literal) args[3]).stringValue());
		return new OrderCrossJoinCalc(call, compiler.compileList(args[0]), compiler.compileList(args[1]),
				compiler.compileScalar(args[2], false), desc);
	}
}
