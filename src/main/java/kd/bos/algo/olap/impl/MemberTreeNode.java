package kd.bos.algo.olap.impl;

import java.util.HashMap;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.def.LevelDef;

/**
 * Node of the tree built while reading a dimension table: the member, its children by key and
 * the child/parent values of a parent-child level.
 */
class MemberTreeNode {
	Member member;
	HashMap<Object, MemberTreeNode> childrenByKey;
	HashMap childrenByName;
	Object childValue;
	Object parentValue;
	LevelDef levelDef;
}
