package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpBase;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.ConstantCalc;

/**
 * An expression standing for a schema element; it prints as the element's unique name and
 * compiles to a constant.
 */
public abstract class ElementExpr extends ExpBase {
    private static final long serialVersionUID = 1L;

    protected final OlapElement element;

    protected ElementExpr(OlapElement element) {
        this.element = element;
    }

    public Object clone() {
        return this;
    }

    public Exp resolve(ExpResolver resolver) {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        return new ConstantCalc(this, element);
    }

    public void unparse(StringBuilder sb) {
        sb.append(element.getUniqueName());
    }
}
