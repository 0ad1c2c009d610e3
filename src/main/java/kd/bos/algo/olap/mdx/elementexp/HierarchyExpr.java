/*
 * Wraps a Hierarchy as an expression of category Hierarchy; printing and compiling to a constant
 * come from ElementExpr.
 */
package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An expression standing for a hierarchy.
 */
public class HierarchyExpr extends ElementExpr {
    private static final long serialVersionUID = 1L;

    public HierarchyExpr(Hierarchy hierarchy) {
        super(hierarchy);
    }

    public int getCategory() {
        return Category.Hierarchy;
    }

    public Type getType() {
        // The cast holds because the constructor accepts only a Hierarchy. The type is whatever
        // the hierarchy reports.
        return ((Hierarchy) element).getExpType();
    }
}
