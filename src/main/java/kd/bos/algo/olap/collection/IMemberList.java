package kd.bos.algo.olap.collection;

/**
 * List of members.
 */
public interface IMemberList extends IList {
}
