package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.DimensionCalc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.func.DimensionLeafMembersCalc;
import kd.bos.algo.olap.mdx.calc.impl.func.DimensionMembersCalc;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code «dimension».Members}, {@code «dimension».LeafMembers} and
 * {@code «dimension».NotLeafMembers}: the members of every hierarchy of the dimension in pre-order,
 * all of them or only the leaf or non-leaf ones.
 */
class DimensionMembersFunDef extends FunDefBase {
	/** null for all members, else whether only leaves (true) or only non-leaves (false) are kept. */
	private final Boolean leaf;

	DimensionMembersFunDef(String name, Boolean leaf) {
		super(name, Syntax.Property, Category.Set, new int[] {Category.Dimension});
		this.leaf = leaf;
	}

	protected Type getResultType(Exp[] args) {
		return new SetType(MemberType.forHierarchy(args[0].getType().getHierarchy()));
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		DimensionCalc dimensionCalc = compiler.compileDimension(call.getArg(0));
		return leaf == null ? new DimensionMembersCalc(call, dimensionCalc)
				: new DimensionLeafMembersCalc(call, dimensionCalc, leaf.booleanValue());
	}
}
