package kd.bos.algo.olap.mdx.calc;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.Evaluator;

/**
 * A calc yielding a list of members or of tuples (Member[]).
 */
public interface ListCalc extends Calc {

  IList evaluateList(Evaluator evaluator) throws OlapException;
}
