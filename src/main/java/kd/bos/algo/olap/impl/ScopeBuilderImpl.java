package kd.bos.algo.olap.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.olap.MemberScope;
import kd.bos.algo.olap.MemberScopeBuilder;
import kd.bos.algo.olap.util.Pair;

/**
 * Collects a scope name and (dimension, member-set expression) pairs; build() gives a
 * MemberScopeImpl, which takes one expression per dimension and throws on a second one.
 */
public class ScopeBuilderImpl implements MemberScopeBuilder {
	private String name;
	private final List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

	public void setName(String name) {
		this.name = name;
	}

	public void addExpression(String dimension, String expression) {
		pairs.add(new Pair<String, String>(dimension, expression));
	}

	public MemberScope build() {
		MemberScopeImpl scope = new MemberScopeImpl(name);
		for (Pair<String, String> p : pairs) {
			scope.addPair(p.getValue0(), p.getValue1());
		}
		return scope;
	}
}
