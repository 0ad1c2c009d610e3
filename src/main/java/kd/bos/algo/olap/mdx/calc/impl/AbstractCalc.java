package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.Scope;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * Base of the calcs: keeps the compiled expression and the child calcs.
 */
public abstract class AbstractCalc implements Calc {

  private static final Calc[] NO_CALCS = new Calc[0];

  protected final Exp exp;
  private final Calc[] calcs;

  protected AbstractCalc(Exp exp) {
    this(exp, NO_CALCS);
  }

  protected AbstractCalc(Exp exp, Calc[] calcs) {
    this.exp = exp;
    this.calcs = calcs;
  }

  /**
   * Lets each child calc optimize itself and returns this calc. Subclasses keep their own
   * references to their children, so the children's results are not swapped in.
   */
  public Calc optimize(Scope scope, Evaluator evaluator) throws OlapException {
    Calc[] children = getCalcs();
    for (int i = 0; i < children.length; i++) {
      if (children[i] != null) {
        children[i].optimize(scope, evaluator);
      }
    }
    return this;
  }

  public Type getType() {
    return exp.getType();
  }

  public Calc[] getCalcs() {
    return calcs;
  }
}
