package kd.bos.algo.olap.impl;

import java.util.Comparator;

import kd.bos.algo.olap.Member;

/**
 * Orders sibling members by the value LevelFetch stores in their property "orderBy" (read from
 * the level's orderBy column). orderMethod "desc" reverses the order; nulls come first in
 * ascending order.
 */
public class MemberComparator implements Comparator<Member> {
	private final boolean desc;

	public MemberComparator(String orderBy, String orderMethod) {
		this.desc = "desc".equalsIgnoreCase(orderMethod);
	}

	@SuppressWarnings("unchecked")
	public int compare(Member m1, Member m2) {
		Object v1 = m1.getProperty("orderBy"), v2 = m2.getProperty("orderBy");
		int c;
		if (v1 == null || v2 == null) {
			c = v1 == v2 ? 0 : v1 == null ? -1 : 1;
		} else {
			c = ((Comparable) v1).compareTo(v2);
		}
		return desc ? -c : c;
	}
}
