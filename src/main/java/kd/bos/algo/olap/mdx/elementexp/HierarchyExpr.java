package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpBase;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.bos.algo.olap.mdx.type.HierarchyType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An expression standing for a hierarchy; it prints as its unique name and
 * compiles to a constant.
 */
public class HierarchyExpr extends ExpBase {
    private static final long serialVersionUID = 1L;

    private final Hierarchy hierarchy;

    public HierarchyExpr(Hierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    public Hierarchy getHierarchy() {
        return hierarchy;
    }

    public Object clone() {
        return new HierarchyExpr(hierarchy);
    }

    public int getCategory() {
        return Category.Hierarchy;
    }

    public Type getType() {
        return new HierarchyType(hierarchy);
    }

    public Exp resolve(ExpResolver resolver) {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        return new ConstantCalc(this, hierarchy);
    }

    public void unparse(StringBuilder sb) {
        sb.append(hierarchy.getUniqueName());
    }
}
