/*
 * Types the call as a member of the argument's hierarchy. At compile time it hands the compiled
 * hierarchy to AllMemberCalc.
 */
package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.func.AllMemberCalc;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code «hierarchy».AllMember} (a dimension stands for its hierarchy): the All member.
 */
class AllMemberFunDef extends FunDefBase {

	AllMemberFunDef() {
		super("AllMember", Syntax.Property, Category.Member, new int[] {Category.Hierarchy});
	}

	protected Type getResultType(Exp[] args) {
		// The member type carries the hierarchy from the argument's type, so later resolution
		// knows which hierarchy the All member belongs to.
		return MemberType.forHierarchy(args[0].getType().getHierarchy());
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		return new AllMemberCalc(call, compiler.compileHierarchy(call.getArg(0)));
	}
}
