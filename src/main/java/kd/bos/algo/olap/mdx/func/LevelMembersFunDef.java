/*
 * Registers Members as a property of a level. The result is typed as a set whose member type
 * carries the level argument's hierarchy and level, and evaluation is handed to a LevelMembersCalc
 * over the compiled level.
 */
package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.func.LevelMembersCalc;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code «level».Members}: the members of the level.
 */
class LevelMembersFunDef extends FunDefBase {

	LevelMembersFunDef() {
		super("Members", Syntax.Property, Category.Set, new int[] {Category.Level});
	}

	protected Type getResultType(Exp[] args) {
		// MemberType.forType copies the hierarchy and level of the argument's type. The set's
		// getHierarchy and getLevel then report those same values.
		return new SetType(MemberType.forType(args[0].getType()));
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		return new LevelMembersCalc(call, compiler.compileLevel(call.getArg(0)));
	}
}
