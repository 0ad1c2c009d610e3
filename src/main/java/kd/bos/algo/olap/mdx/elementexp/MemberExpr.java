package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpBase;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An expression standing for a member of the schema; it prints as its unique name and
 * compiles to a constant.
 */
public class MemberExpr extends ExpBase {
    private static final long serialVersionUID = 1L;

    private final Member member;

    public MemberExpr(Member member) {
        this.member = member;
    }

    public Member getMember() {
        return member;
    }

    public Object clone() {
        return new MemberExpr(member);
    }

    public int getCategory() {
        return Category.Member;
    }

    public Type getType() {
        return new MemberType(member.getHierarchy(), member.getLevel(), member);
    }

    public Exp resolve(ExpResolver resolver) {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        return new ConstantCalc(this, member);
    }

    public void unparse(StringBuilder sb) {
        sb.append(member.getUniqueName());
    }
}
