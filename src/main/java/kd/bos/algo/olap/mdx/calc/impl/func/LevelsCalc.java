/*
 * Returns a hierarchy's level for an ordinal. Parent-child dimensions are handled by walking from
 * the top level through getChildLevel, returning the first level whose depth is not below the
 * ordinal. Other dimensions index the levels array directly. Running off either structure raises a
 * FunctionException.
 */
package kd.bos.algo.olap.mdx.calc.impl.func;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunctionException;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;
import kd.bos.algo.olap.mdx.calc.IntegerCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractLevelCalc;

public class LevelsCalc extends AbstractLevelCalc {

  public LevelsCalc(Exp exp, HierarchyCalc hierarchyCalc, IntegerCalc ordinalCalc) {
    super(exp, new Calc[] {hierarchyCalc, ordinalCalc});
    this.hierarchyCalc = hierarchyCalc;
    this.ordinalCalc = ordinalCalc;
  }

  HierarchyCalc hierarchyCalc;
  IntegerCalc ordinalCalc;

  @Override
  public Level evaluateLevel(Evaluator evaluator) throws OlapException {
    Hierarchy hierarchy = hierarchyCalc.evaluateHierarchy(evaluator);
    int n = ordinalCalc.evaluateInteger(evaluator);

    if (hierarchy.getDimension().isParentChildrenDimension()) {
      final Level topLevel = hierarchy.getLevels()[0];
      // Example with levels at depths 0, 1 and 2: n=1 returns the depth-1 level, and n=5 exhausts
      // the chain. A negative n returns the top level whenever the top level's depth is at least
      // n.
      for (Level level = topLevel; level != null; level = level.getChildLevel()) {
        if (n > level.getDepth()) {
          continue;
        }
        return level;
      }
      throw new FunctionException("Levels Index " + ("'" + n + "' out of bounds"));
    } else {
      final Level levels[] = hierarchy.getLevels();
      // Example: with 3 levels only 0, 1 and 2 are valid, and 3 or -1 throw.
      if (n >= levels.length || n < 0) {
        throw new FunctionException("Levels Index " + ("'" + n + "' out of bounds"));
      }
      return levels[n];
    }
  }

}
