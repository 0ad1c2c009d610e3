/*
 * Evaluates a string expression once per element of a set and joins the results with a delimiter.
 * Each element is set as context on one pushed evaluator. The delimiter is evaluated once, in the
 * caller's context, and becomes the empty string when delCalc is null. An empty set yields the
 * empty string.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import java.util.Iterator;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ListCalc;
import kd.bos.algo.olap.mdx.calc.StringCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractStringCalc;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.TupleType;

public class GenerateStringCalc extends AbstractStringCalc {

  ListCalc listCalc;
  StringCalc stringCalc;
  StringCalc delCalc;

  public GenerateStringCalc(Exp exp, ListCalc listCalc, StringCalc stringCalc, StringCalc delCalc) {
    super(exp, new Calc[] {listCalc, stringCalc, delCalc});
    this.listCalc = listCalc;
    this.stringCalc = stringCalc;
    this.delCalc = delCalc;
  }

  @Override
  public String evaluateString(Evaluator evaluator) throws OlapException {
    // Tuple elements are detected from the declared set type, which selects the setContext
    // overload.
    boolean tuple = ((SetType)listCalc.getType()).getElementType() instanceof TupleType;
    IList list = listCalc.evaluateList(evaluator);
    Evaluator pushed = evaluator.push();
    // The delimiter uses the unpushed evaluator, so it never sees an element's context.
    String del = delCalc == null ? "" : delCalc.evaluateString(evaluator);
    StringBuilder buffer = new StringBuilder();
    // The delimiter goes only between items. Example: "a", "b", "c" with "," give "a,b,c", and a
    // single item gets no delimiter.
    boolean first = true;
    for(Iterator iter = list.iterator(); iter.hasNext(); ) {
      if (tuple) {
        pushed.setContext((Member[])iter.next());
      } else {
        pushed.setContext((Member)iter.next());
      }
      String s = stringCalc.evaluateString(pushed);
      if (!first) {
        buffer.append(del);
      }
      buffer.append(s);
      first = false;
    }
    return buffer.toString();
  }

}
