/*
 * The member argument is compiled once. Each evaluation returns that member's child members from
 * getChildMembers. The result is typed as a set of members of the argument's hierarchy.
 */
package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.MemberCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractMemberListCalc;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code «member».Children}: the child members. Needs no schema, so it also resolves under a bare
 * DelegatingExpResolver (member aggregation expressions).
 */
class ChildrenFunDef extends FunDefBase {

	ChildrenFunDef() {
		super("Children", Syntax.Property, Category.Set, new int[] {Category.Member});
	}

	protected Type getResultType(Exp[] args) {
		// Children belong to the same hierarchy as the parent, so the element type takes the
		// argument's hierarchy.
		return new SetType(MemberType.forHierarchy(args[0].getType().getHierarchy()));
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		final MemberCalc memberCalc = compiler.compileMember(call.getArg(0));
		return new AbstractMemberListCalc(call, new Calc[] {memberCalc}) {
			public IMemberList evaluateMemberList(Evaluator evaluator) throws OlapException {
				Member member = memberCalc.evaluateMember(evaluator);
				// An empty member gives an empty new list instead of failing. Otherwise the
				// member's own child list is returned.
				return member == null ? DefaultListFactory.instance.createMemberList() : member.getChildMembers();
			}
		};
	}
}
