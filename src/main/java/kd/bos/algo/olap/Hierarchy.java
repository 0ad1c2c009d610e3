package kd.bos.algo.olap;

import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.CacheType;
import kd.bos.algo.olap.mdx.Formula;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * A hierarchy of a dimension: its levels and members.
 */
public interface Hierarchy extends OlapElement {

	Level[] getLevels();

	IMemberList getMembers();

	Member getDefaultMember();

	Member getNullMember();

	boolean hasAll();

	String getAllMemberName();

	String getAllMemberCaption();

	/**
	 * Creates a calculated member of this hierarchy.
	 */
	Member createMember(Member parent, Level level, String name, String caption, Formula formula,
			CacheType cacheType, boolean calculatedInSchema);

	Type getExpType();
}
