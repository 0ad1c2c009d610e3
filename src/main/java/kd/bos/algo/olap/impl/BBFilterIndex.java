/*
 * Records which member combinations have occurred across a chosen set of dimensions by turning
 * each combination into a tuple of global orders and marking it in a BBFilter sized by the
 * dimensions' member counts. add and get select members by cube ordinal from a full tuple, while
 * addRaw and getRaw take members already in filter order. Each call overwrites one shared coords
 * buffer.
 */
package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.util.BBFilter;

public class BBFilterIndex {
	/**
	 * Position of each filtered dimension within the full member tuple.
	 */
	private int[] indexes;
	BBFilter filter;
	private int[] coords;

	/**
	 * Cardinalities come from each dimension's member count, in the same order as the ordinals.
	 */
	public BBFilterIndex(Cube cube, Dimension... dims) {
		int[] cards = new int[dims.length];
		this.indexes = new int[dims.length];
		for (int i = 0; i < dims.length; i++) {
			indexes[i] = dims[i].getOrdinal(cube);
			cards[i] = ((DimensionImpl) dims[i]).getMemberCount();
		}
		filter = new BBFilter(cards);
		coords = new int[indexes.length];
	}

	public BBFilterIndex(int[] cards, int[] indexes) {
		this.indexes = indexes;
		filter = new BBFilter(cards);
		coords = new int[indexes.length];
	}

	public void add(Member... members) {
		for (int i = 0; i < indexes.length; i++) {
			coords[i] = members[indexes[i]].getGlobalOrder();
		}
		filter.set(coords);
	}

	public boolean get(Member[] members) {
		for (int i = 0; i < indexes.length; i++) {
			coords[i] = members[indexes[i]].getGlobalOrder();
		}
		return filter.get(coords);
	}

	/**
	 * members[i] must already line up with the i-th filtered dimension; indexes is used only for
	 * its length.
	 */
	public void addRaw(Member... members) {
		for (int i = 0; i < indexes.length; i++) {
			coords[i] = members[i].getGlobalOrder();
		}
		filter.set(coords);
	}

	public boolean getRaw(Member[] members) {
		for (int i = 0; i < indexes.length; i++) {
			coords[i] = members[i].getGlobalOrder();
		}
		return filter.get(coords);
	}

}
