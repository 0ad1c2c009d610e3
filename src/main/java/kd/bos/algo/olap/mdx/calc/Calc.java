package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * A compiled expression: evaluates to a value in the context of an evaluator.
 */
public interface Calc {

  Object evaluate(Evaluator evaluator) throws OlapException;

  /**
   * Returns the calc to use for the given scope; may be this calc or a replacement.
   */
  Calc optimize(Scope scope, Evaluator evaluator) throws OlapException;

  Type getType();

  /**
   * The child calcs this calc evaluates.
   */
  Calc[] getCalcs();
}
