package kd.bos.algo.olap.mdx.calc;

/**
 * What an axis calc is optimized for: the calc of the axis, whether empty rows are dropped and
 * whether the result is hierarchized.
 */
public class Scope {

  public enum NeedHierarchize {
    No, Unknow, Yes
  }

  private final Calc calc;
  private final boolean needNonEmpty;
  private final NeedHierarchize needHierarchize;

  public Scope(Calc calc, boolean needNonEmpty, NeedHierarchize needHierarchize) {
    this.calc = calc;
    this.needNonEmpty = needNonEmpty;
    this.needHierarchize = needHierarchize;
  }

  public Calc getCalc() {
    return calc;
  }

  public boolean isNeedNonEmpty() {
    return needNonEmpty;
  }

  public NeedHierarchize getNeedHierarchize() {
    return needHierarchize;
  }
}
