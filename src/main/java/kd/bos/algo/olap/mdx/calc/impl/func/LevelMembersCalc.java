/*
 * Resolves a level from its operand and returns that level's members through the evaluator's
 * schema reader. While optimizing, the scope's non-empty flag is recorded before delegating to the
 * superclass.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.LevelCalc;
import kd.bos.algo.olap.mdx.calc.Scope;
import kd.bos.algo.olap.mdx.calc.impl.AbstractMemberListCalc;

public class LevelMembersCalc extends AbstractMemberListCalc {

  LevelCalc levelCalc;
  /**
   * Captured from the scope in optimize, so it holds its default false until optimize runs.
   */
  boolean needNonEmpty;

  public LevelMembersCalc(Exp exp, LevelCalc levelCalc) {
    super(exp, new Calc[] {levelCalc});
    this.levelCalc = levelCalc;
  }

  @Override
  public Calc optimize(Scope scope, Evaluator evaluator) throws OlapException {
    this.needNonEmpty = scope.isNeedNonEmpty();
    return super.optimize(scope, evaluator);
  }

  @Override
  public IMemberList evaluateMemberList(Evaluator evaluator) throws OlapException {
    final Level level = levelCalc.evaluateLevel(evaluator);
    // The schema reader belonging to the evaluator supplies the members, so the result follows
    // that reader's view of the schema.
    return evaluator.getSchemaReader().getLevelMembers(level);
  }

}
