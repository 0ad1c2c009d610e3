/*
 * Collects a name and one expression per dimension, then produces the scope.
 */
package kd.bos.algo.olap;

/**
 * Builds a MemberScope.
 */
public interface MemberScopeBuilder {

	void setName(String name);

	void addExpression(String dimension, String expression);

	MemberScope build();
}
