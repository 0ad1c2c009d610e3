package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.calc.Calc;

/**
 * Navigates the schema of the current cube: members, levels, lookups, and parses/compiles expressions.
 */
public interface SchemaReader {

	Cube[] getCubes();

	Cube getCube();

	Cube getCube(String cubeName);

	OlapElement getElementChild(OlapElement parent, String name) throws OlapException;

	OlapElement lookupCompound(OlapElement parent, String[] names, int namesType) throws OlapException;

	OlapElement lookupByName(String name);

	Member getHierarchyDefaultMember(Hierarchy hierarchy);

	Level[] getHierarchyLevels(Hierarchy hierarchy);

	IMemberList getHierarchyRootMembers(Hierarchy hierarchy);

	IMemberList getHierarchyMembers(Hierarchy hierarchy, boolean hierarchize) throws OlapException;

	int getMemberCount(Hierarchy hierarchy) throws OlapException;

	IMemberList getLevelMembers(Level level);

	int getLevelMemberCount(Level level);

	Member getMemberByUniqueName(String uniqueName) throws OlapException;

	Member getMemberByUniqueName(Cube cube, String uniqueName) throws OlapException;

	Member getMemberByName(String dimName, String memberName);

	IMemberList getMemberChildren(Member member);

	IMemberList getMemberChildren(IMemberList members);

	Member getMemberParent(Member member);

	int getMemberDepth(Member member);

	Member getLeadMember(Member member, int ordinal) throws OlapException;

	void getMemberRange(Level level, Member startMember, Member endMember, IMemberList list) throws OlapException;

	Member getCalculatedMember(Cube cube, String uniqueName);

	Member[] getCalculatedMembers(Cube cube, Hierarchy hierarchy);

	Member[] getCalculatedMembers(Cube cube) throws OlapException;

	boolean isDrillable(Member member);

	void getDescendants(Member member, IMemberList result) throws OlapException;

	void getLeafDescendants(Member member, IMemberList result) throws OlapException;

	void getNotLeafDescendants(Member member, IMemberList result) throws OlapException;

	void getMemberDescendants(Member member, IMemberList result, Level level, boolean before, boolean self,
			boolean after);

	Exp parseExpression(String expression, boolean resolve);

	Calc compileExpression(Exp exp, boolean scalar) throws OlapException;
}
