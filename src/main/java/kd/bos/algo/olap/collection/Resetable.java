package kd.bos.algo.olap.collection;

/**
 * An iterator that can be rewound to its first element.
 */
public interface Resetable {

	void reset();
}
