package kd.bos.algo.olap.collection;

/**
 * Marker type of a paged list storage.
 */
public interface IStorageManager {
}
