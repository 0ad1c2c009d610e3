package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;

/**
 * A calc evaluated only for its effects.
 */
public interface VoidCalc extends Calc {

  void evaluateVoid(Evaluator evaluator) throws OlapException;
}
