/*
 * Declares how member metadata is registered by member unique name. This includes integer or
 * BigDecimal weights, default and scoped expressions limited by a LeafFeature, and member scopes
 * given either as a MemberScope or as begin and end members, along with a scope builder.
 */
package kd.bos.algo.olap;

import java.math.BigDecimal;

public interface MetadataAPI {

	MemberScopeBuilder getMemberScopeBuilder();

	void addMemberWeight(String memberuniqueName, int weight);

	void addMemberWeight(String memberuniqueName, BigDecimal weight);

	void addDefaultMemberExpression(String memberuniqueName,
                                    String expression,LeafFeature leaf);

	void addScopedMemberExpression(String memberuniqueName,
                                   String scopememberUniqueName, String expression, LeafFeature leaf);

	void addMemberSope(MemberScope scope);

	void addMemberScope(String memberuniqueName, String beginMember,
                        String endMember);

}
