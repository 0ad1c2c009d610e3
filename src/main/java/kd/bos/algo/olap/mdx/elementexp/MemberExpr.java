/*
 * Wraps a Member as an expression of category Member; printing and compiling to a constant come
 * from ElementExpr.
 */
package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An expression standing for a member.
 */
public class MemberExpr extends ElementExpr {
    private static final long serialVersionUID = 1L;

    public MemberExpr(Member member) {
        super(member);
    }

    public int getCategory() {
        return Category.Member;
    }

    public Type getType() {
        // The cast holds because the constructor accepts only a Member, whose own expression type
        // is returned.
        return ((Member) element).getExpType();
    }
}
