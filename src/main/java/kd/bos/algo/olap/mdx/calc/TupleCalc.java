package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;

/**
 * A calc yielding a tuple. A tuple built from member calcs exposes them through getCalcs().
 */
public interface TupleCalc extends Calc {

  Member[] evaluateTuple(Evaluator evaluator) throws OlapException;
}
