package kd.bos.algo.olap.impl;

import java.util.Comparator;

import kd.bos.algo.olap.Member;

/**
 * Orders sibling members by the value LevelFetch stores in their property "orderBy" (read from
 * the level's orderBy column). orderMethod "desc" reverses the order; nulls come first in
 * ascending order. Values of different classes are compared as numbers or as strings.
 */
public class MemberComparator implements Comparator<Member> {
	private final boolean desc;

	public MemberComparator(String orderBy, String orderMethod) {
		this.desc = "desc".equalsIgnoreCase(orderMethod);
	}

	public int compare(Member m1, Member m2) {
		int c = compareValues(m1.getProperty("orderBy"), m2.getProperty("orderBy"));
		return desc ? -c : c;
	}

	private static int compareValues(Object v1, Object v2) {
		if (v1 == null || v2 == null) {
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		if (v1 instanceof Number && v2 instanceof Number) {
			return new java.math.BigDecimal(v1.toString()).compareTo(new java.math.BigDecimal(v2.toString()));
		}
		if (v1.getClass() == v2.getClass() && v1 instanceof Comparable) {
			return ((Comparable) v1).compareTo(v2);
		}
		return v1.toString().compareTo(v2.toString());
	}
}
