package kd.bos.algo.olap.cubedata;

import java.util.Arrays;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.impl.MemberImpl;

/**
 * Finds tuples whose value must not be aggregated: those holding a non-leaf member flagged by the
 * level property disableAgg = 1.
 */
public class DisableAggTester {
	private final int[] ordinals;

	private DisableAggTester(int[] ordinals) {
		this.ordinals = ordinals;
	}

	/**
	 * Null when no dimension of the cube has a flagged member.
	 */
	public static DisableAggTester get(Cube cube) {
		Dimension[] dims = cube.getDimensions();
		int count = 0;
		int[] ordinals = new int[dims.length];
		for (int i = 0; i < dims.length; i++) {
			if (dims[i].hasDisableAgg()) {
				ordinals[count++] = i;
			}
		}
		return count == 0 ? null : new DisableAggTester(Arrays.copyOf(ordinals, count));
	}

	/**
	 * members is indexed by the cube's dimension ordinal.
	 */
	public boolean test(Member[] members) {
		for (int i = 0; i < ordinals.length; i++) {
			Member m = members[ordinals[i]];
			if (m instanceof MemberImpl && ((MemberImpl) m).hasDisableAgg() && !m.isLeaf()) {
				return true;
			}
		}
		return false;
	}
}
