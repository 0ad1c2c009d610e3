/*
 * Wraps a Dimension as an expression of category Dimension; printing and compiling to a constant
 * come from ElementExpr.
 */
package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An expression standing for a dimension.
 */
public class DimensionExpr extends ElementExpr {
    private static final long serialVersionUID = 1L;

    public DimensionExpr(Dimension dimension) {
        super(dimension);
    }

    public int getCategory() {
        return Category.Dimension;
    }

    public Type getType() {
        // The cast holds because the constructor accepts only a Dimension. The type is whatever
        // the dimension reports.
        return ((Dimension) element).getExpType();
    }
}
