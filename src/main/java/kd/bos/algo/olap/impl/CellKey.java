/*
 * Hashable key of one ordinal per dimension for looking up cells. The hash is computed once in the
 * constructor, so ordinals must not change after the key is built; copy clones the array for a
 * separate key.
 */
package kd.bos.algo.olap.impl;

import java.io.Serializable;

public class CellKey implements Serializable{
	private static final long serialVersionUID = 2459364436643363834L;
	public int[]			ordinals;					// 各维度上的位置

	private int hashCode;
	
	public CellKey(int[] ordinals) {
		this.ordinals = ordinals;
		hashCode = makeCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		CellKey other = (CellKey) o;
		for (int i = 0; i < ordinals.length; i++) {
			if (other.ordinals[i] != ordinals[i])
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	/**
	 * Shift-and-xor fold: ordinals {1,2} give 1, then (1<<2)^1 = 5, then (5<<2)^2 = 22.
	 */
	public int makeCode() {
		int h = 1;
		for (int i = 0; i < ordinals.length; i++) {
			h = ((h << 2) ^ ordinals[i]);
		}

		return h;
	}


	public CellKey copy() {
		return new CellKey(ordinals.clone());
	}

}
