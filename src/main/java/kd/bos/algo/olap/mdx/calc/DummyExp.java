package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpBase;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * A placeholder expression that only carries a type, for calcs built without a parsed expression.
 * It cannot be compiled, and its category is never asked for.
 */
public class DummyExp extends ExpBase {
  private static final long serialVersionUID = 1L;

  private final Type type;

  public DummyExp(Type type) {
    this.type = type;
  }

  public Object clone() {
    return this;
  }

  public int getCategory() {
    return Category.Unknown;
  }

  public Type getType() {
    return type;
  }

  public Exp resolve(ExpResolver resolver) {
    return this;
  }

  public Calc compile(ExpCompiler compiler) throws OlapException {
    throw new OlapException("Can't compile a dummy expression.");
  }

  public void unparse(StringBuilder sb) {
    sb.append("<dummy>");
  }
}
