package kd.bos.algo.olap;

import java.util.List;

import kd.bos.algo.olap.util.Pair;

/**
 * A named scope of members, given as one member expression per dimension.
 */
public interface MemberScope {

	String getName();

	/**
	 * Pairs of (dimension name, member expression).
	 */
	List<Pair<String, String>> getMemberExpressions();
}
