package kd.bos.algo.olap.collection;

import kd.bos.algo.olap.Member;

/**
 * The list factory everybody uses.
 */
public class DefaultListFactory {

	public static final DefaultListFactory instance = new DefaultListFactory();

	public IList createArrayList() {
		return new MemberList();
	}

	public IMemberList createMemberList() {
		return new MemberList();
	}

	/**
	 * Returns a new list holding a copy of the members; null gives an empty list.
	 */
	public IMemberList createMemberList(Member[] members) {
		return members == null ? new MemberList() : new MemberList(members);
	}
}
