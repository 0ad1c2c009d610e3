package kd.bos.algo.olap.impl;

import java.io.Serializable;
import java.util.HashMap;

import kd.bos.algo.olap.Member;

/**
 * Name to member map. Measure names are matched ignoring case; other names exactly. A repeated
 * name keeps the last member.
 */
public class MemberIndex implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean ignoreCase;
	private final HashMap<String, Member> map = new HashMap<String, Member>();

	public MemberIndex(boolean isMeasureDimension) {
		this.ignoreCase = isMeasureDimension;
	}

	public void put(String name, Member member) {
		map.put(key(name), member);
	}

	public Member get(String name) {
		return map.get(key(name));
	}

	private String key(String name) {
		return ignoreCase ? name.toUpperCase() : name;
	}
}
