/*
 * Evaluates the current cell with several members placed into the evaluator context. Each member
 * calc is evaluated in order, its member is set into the context and the replaced member is saved;
 * then the cell is read and all saved members are put back.
 */
package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.MemberCalc;

public class MemberValueCalc
  extends GenericCalc
{
  private final MemberCalc[] memberCalcs;
  
  public MemberValueCalc(Exp exp, MemberCalc[] memberCalcs) {
    super(exp);
    this.memberCalcs = memberCalcs;
  }
  
  public Object evaluate(Evaluator evaluator) throws OlapException {
    int i;
    // The replaced member for each index of memberCalcs, per call, as a calc may run inside itself.
    final Member[] savedMembers = new Member[this.memberCalcs.length];

    
    for (i = 0; i < this.memberCalcs.length; i++) {
      MemberCalc memberCalc = this.memberCalcs[i];
      Member member = memberCalc.evaluateMember(evaluator);
      // A missing or null member ends the evaluation early with a null result, after undoing only
      // the replacements already made.
      if (member == null || member.isNull()) {
        // restore the context members replaced so far
        for (int k = 0; k < i; k++) {
          evaluator.setContext(savedMembers[k]);
        }

        
        return null;
      } 
      savedMembers[i] = evaluator.setContext(member);
    } 


    
    Object o = evaluator.evaluateCurrent();


    
    evaluator.setContext(savedMembers);
    return o;
  }

  
  public Calc[] getCalcs() {
    return this.memberCalcs;
  }
}
