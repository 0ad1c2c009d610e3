/*
 * Wraps a Level as an expression of category Level; printing and compiling to a constant come from
 * ElementExpr.
 */
package kd.bos.algo.olap.mdx.elementexp;

import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An expression standing for a level.
 */
public class LevelExpr extends ElementExpr {
    private static final long serialVersionUID = 1L;

    public LevelExpr(Level level) {
        super(level);
    }

    public int getCategory() {
        return Category.Level;
    }

    public Type getType() {
        // The cast holds because the constructor accepts only a Level, whose own expression type
        // is returned.
        return ((Level) element).getExpType();
    }
}
