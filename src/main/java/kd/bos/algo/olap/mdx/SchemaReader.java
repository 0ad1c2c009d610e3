/*
 * Declares the schema operations that resolvers and evaluators call: cube, child and member
 * lookups, level and child member lists, and parsing and compiling of expressions.
 */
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

	Cube getCube();

	/**
	 * Looks a cube up by name, unlike getCube(), which takes no name.
	 */
	Cube getCube(String cubeName);

	OlapElement getElementChild(OlapElement parent, String name) throws OlapException;

	Member getHierarchyDefaultMember(Hierarchy hierarchy);

	IMemberList getLevelMembers(Level level);

	Member getMemberByUniqueName(String uniqueName) throws OlapException;

	IMemberList getMemberChildren(Member member);

	Member getCalculatedMember(Cube cube, String uniqueName);

	Exp parseExpression(String expression, boolean resolve);

	Calc compileExpression(Exp exp, boolean scalar) throws OlapException;
}
