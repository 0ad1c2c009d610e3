/*
 * Holds one SetImpl and delegates to it. The type and the compiled calc both come from the set's
 * expression, while printing uses only the set's name. Resolution returns the reference itself
 * unchanged.
 */
package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.SetImpl;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpBase;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * A reference to a named set of the query; it prints as the quoted set name and compiles the set's
 * resolved expression.
 */
public class NamedSetExpr extends ExpBase {
    private static final long serialVersionUID = 1L;

    private final SetImpl set;

    public NamedSetExpr(SetImpl set) {
        this.set = set;
    }

    public Object clone() {
        // The clone is a new wrapper around the same SetImpl, so both refer to one set.
        return new NamedSetExpr(set);
    }

    public int getCategory() {
        return Category.Set;
    }

    public Type getType() {
        // Read from the set's expression on every call rather than stored, so it follows that
        // expression.
        return set.getExp().getType();
    }

    public Exp resolve(ExpResolver resolver) {
        return this;
    }

    public Calc compile(ExpCompiler compiler) throws OlapException {
        // Each compile call compiles the set's expression through the given compiler. The
        // reference adds no calc layer of its own.
        return set.getExp().compile(compiler);
    }

    public void unparse(StringBuilder sb) {
        // Quotes the name as an MDX identifier rather than printing the set's expression.
        UniqueNameUtil.quoteMdxIdentifier(set.getName(), sb);
    }
}
