package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpBase;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.bos.algo.olap.mdx.type.DimensionType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An expression standing for a dimension; it prints as its unique name and
 * compiles to a constant.
 */
public class DimensionExpr extends ExpBase {
    private static final long serialVersionUID = 1L;

    private final Dimension dimension;

    public DimensionExpr(Dimension dimension) {
        this.dimension = dimension;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public Object clone() {
        return new DimensionExpr(dimension);
    }

    public int getCategory() {
        return Category.Dimension;
    }

    public Type getType() {
        return new DimensionType(dimension);
    }

    public Exp resolve(ExpResolver resolver) {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        return new ConstantCalc(this, dimension);
    }

    public void unparse(StringBuilder sb) {
        sb.append(dimension.getUniqueName());
    }
}
