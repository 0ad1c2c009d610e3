package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpBase;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.bos.algo.olap.mdx.type.LevelType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An expression standing for a level; it prints as its unique name and
 * compiles to a constant.
 */
public class LevelExpr extends ExpBase {
    private static final long serialVersionUID = 1L;

    private final Level level;

    public LevelExpr(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public Object clone() {
        return new LevelExpr(level);
    }

    public int getCategory() {
        return Category.Level;
    }

    public Type getType() {
        return new LevelType(level.getHierarchy(), level);
    }

    public Exp resolve(ExpResolver resolver) {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        return new ConstantCalc(this, level);
    }

    public void unparse(StringBuilder sb) {
        sb.append(level.getUniqueName());
    }
}
