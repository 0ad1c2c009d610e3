/*
 * Evaluates an inner set once per element of an outer set and concatenates the results. Each outer
 * element is set as context on a single pushed evaluator, and the inner calc is evaluated there.
 * With all set, every row is kept. Otherwise a row is appended only the first time it appears
 * across the whole run. The tuple and member branches differ only in how outer elements are cast,
 * chosen from the outer calc's declared element type.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.collection.ListFactoryFactory;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ListCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractListCalc;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.TupleType;

public class GenerateCalc extends AbstractListCalc {

  ListCalc outerCalc;
  ListCalc innerCalc;
  /**
   * When true, repeated rows are kept; when false, later equal rows are dropped.
   */
  boolean all = false;

  public GenerateCalc(Exp exp, ListCalc outerCalc, ListCalc innerCalc, boolean all) {
    super(exp, new Calc[] {outerCalc, innerCalc});
    this.outerCalc = outerCalc;
    this.innerCalc = innerCalc;
    this.all = all;
  }

  @Override
  public IList evaluateList(Evaluator evaluator) throws OlapException {
    IList outerList = outerCalc.evaluateList(evaluator);
    // One pushed evaluator is reused for every outer element. Each setContext replaces the
    // previous element's context, and the caller's evaluator stays untouched.
    Evaluator evaluator2 = evaluator.push();
    // The declared set type, not the runtime value, decides whether outer elements are cast to
    // Member[] or Member.
    boolean tuple = ((SetType)outerCalc.getType()).getElementType() instanceof TupleType;
    IList result = ListFactoryFactory.getListFactory().createArrayList();
    if(tuple){
      if(all){// keep duplicate rows
        for(Iterator iter = outerList.iterator(); iter.hasNext(); ) {
          Member[] members = (Member[])iter.next();
          evaluator2.setContext(members);
          IList result2 = innerCalc.evaluateList(evaluator2);
          // Rows are appended wholesale, so repeats within and across iterations survive.
          result.addList(result2);
        }
      }else{
        // The set spans all outer iterations. Example: inner results {a,b} then {b,c} give
        // {a,b,c}; with all set they give {a,b,b,c}.
        Set emitted = new HashSet();
        for(Iterator iter = outerList.iterator(); iter.hasNext(); ) {
          Member[] members = (Member[])iter.next();
          evaluator2.setContext(members);
          IList result2 = innerCalc.evaluateList(evaluator2);
          for(Iterator iter2 = result2.iterator(); iter2.hasNext(); ) {
            Object row = iter2.next();
            // Suppress row if it is not distinct; a tuple row is compared by its members.
            if (emitted.add(row instanceof Member[] ? Arrays.asList((Member[]) row) : row)) {
              result.add(row);
            }
          }
        }
      }
    }else{
      if(all){
        for(Iterator iter = outerList.iterator(); iter.hasNext(); ) {
          Member member = (Member)iter.next();
          evaluator2.setContext(member);
          IList result2 = innerCalc.evaluateList(evaluator2);
          result.addList(result2);
        }
      }else{
        // Same distinct logic as the tuple branch, with each outer element set as context as a
        // single member.
        Set emitted = new HashSet();
        for(Iterator iter = outerList.iterator(); iter.hasNext(); ) {
          Member member = (Member)iter.next();
          evaluator2.setContext(member);
          IList result2 = innerCalc.evaluateList(evaluator2);
          for(Iterator iter2 = result2.iterator(); iter2.hasNext(); ) {
            Object row = iter2.next();
            // Suppress row if it is not distinct; a tuple row is compared by its members.
            if (emitted.add(row instanceof Member[] ? Arrays.asList((Member[]) row) : row)) {
              result.add(row);
            }
          }
        }
      }
    }
    return result;
  }

}
