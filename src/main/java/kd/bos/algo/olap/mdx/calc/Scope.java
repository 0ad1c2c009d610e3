package kd.bos.algo.olap.mdx.calc;

/**
 * What an axis calc is optimized for. Only whether empty rows are dropped is kept: nothing reads
 * the rest.
 */
public class Scope {

  public enum NeedHierarchize {
    No, Unknow
  }

  private final boolean needNonEmpty;

  public Scope(Calc calc, boolean needNonEmpty, NeedHierarchize needHierarchize) {
    this.needNonEmpty = needNonEmpty;
  }

  public boolean isNeedNonEmpty() {
    return needNonEmpty;
  }
}
