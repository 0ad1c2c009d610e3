package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.Dimension;

public class Coordy {
	private int[]	cards;
	private long	cart;

	public Coordy(Dimension[] dims) {
		cards = new int[dims.length];
		cart = 1;
		for (int i = 0; i < cards.length; i++) {
			cards[i] = ((DimensionImpl) dims[i]).getMemberCount();
			cart = cart * cards[i];
		}
	}

	public long getCart() {
		return cart;
	}

	public int[] getCards() {
		return cards;
	}

	public Coordy(int[] cards) {
		this.cards = cards;
	}

	/**
	 * Mixed-radix position, for example cards {3,4} with coords {2,1} gives 2*4+1 = 9. It returns
	 * -1 once the running value overflows to a negative one.
	 */
	public long getCoord(int[] coords) {
		long coord = coords[0];
		for (int i = 1; i < coords.length; i++) {
			coord = coord * cards[i] + coords[i];
			if (coord < 0) {
				return -1;
			}
		}
		return coord;
	}

}
