package kd.bos.algo.olap;

/**
 * How values roll up to parent members (the type of OlapConfig.rollupPolicy).
 */
public interface RollupPolicy {
}
