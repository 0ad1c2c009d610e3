/*
 * Builds a hierarchy's member tree from table rows. Each fetch passes one row through one
 * LevelFetch per level, descending from a root node, and returns the member found at the last
 * level. Rows are fetched one at a time, and finish then runs once. It numbers every member in
 * global order, turns the tree nodes into member arrays, and regroups members that have a parent
 * column into parent-child levels. It also sorts siblings, assigns ordinals and installs the
 * result on the hierarchy. If the definition has an all level, the constructor puts an all level
 * and an all member in front as the root.
 */
package kd.bos.algo.olap.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.ParentMemberRule;
import kd.bos.algo.olap.dbsource.Table;
import kd.bos.algo.olap.def.HierarchyDef;
import kd.bos.algo.olap.def.LevelDef;

class HierarchyFetch {
	LevelImpl[] levels;
	LevelDef[] levelDefs;
	LevelFetch[] levelFetchs;
	int levelCount;
	/**
	 * The root node holds the all member when one is defined; otherwise its member stays null.
	 */
	MemberTreeNode root = new MemberTreeNode(); // 空节点
	HierarchyImpl hie;
	int memberCount = 0;
	/**
	 * Next global order number; renderMember also uses it as the key for the member in its
	 * dimension's mapOrderToMember.
	 */
	int globalOrder = 0;

	public HierarchyFetch(HierarchyDef def, HierarchyImpl _hie) {
		this.hie = _hie;
		levels = hie.levels;
		this.levelDefs = def.levels;
		levelCount = levels.length;
		levelFetchs = new LevelFetch[levelCount];
		for (int i = 0; i < levelCount; i++) {
			levelFetchs[i] = new LevelFetch(levels[i], levelDefs[i]);
		}
		root.childrenByKey = new HashMap<Object, MemberTreeNode>();

		if (def.hasAll) {
			LevelImpl allLevel = new LevelImpl();
			allLevel.hie = hie;
			allLevel.depth = 0;
			allLevel.parent = null;
			allLevel.child = levels[0];
			levels[0].parent = allLevel;
			allLevel.levelType = -1;
			// hie.levels gains the all level at index 0, while levelFetchs and levelCount still
			// cover only the defined levels.
			LevelImpl[] ls = new LevelImpl[levels.length + 1];
			System.arraycopy(levels, 0, ls, 1, levels.length);
			ls[0] = allLevel;
			hie.levels = ls;

			MemberImpl allMember = new MemberImpl();
			if (def.allMemberName != null) {
				allMember.setName(def.allMemberName);
			}
			allMember.memberType = 8;
			allMember.level = allLevel;
			allMember.ordinal = 0;
			root.member = allMember;
		}
	}

	MemberImpl fetch(Table table) throws OlapException {
		MemberTreeNode current = root;
		// If any level's fetch returns null, the row yields no member.
		for (int i = 0; i < levelCount; i++) {
			current = levelFetchs[i].fetch(current, table);
			if (current == null)
				return null;

		}
		return (MemberImpl) current.member;
	}

	private void renderMember(MemberImpl member) {
		member.globalOrder = globalOrder++;
		++memberCount;
		((DimensionImpl) member.getDimension()).mapOrderToMember.put(member.globalOrder, member);
	}

	void finish() throws OlapException {
		// The all member is numbered before the rest, so it takes global order 0.
		if (root.member != null) {
			renderMember((MemberImpl) root.member);
		}

		MemberImpl[] ms = buildMembers(root, true);
		// Without an all member the top-level members become the hierarchy's members; otherwise
		// they become children of the all member, which is then the hierarchy's only top member.
		if (root.member == null) {
			hie.setMembers(ms);
		} else {
			((MemberImpl) root.member).setChildren(ms);
			MemberImpl[] ms2 = new MemberImpl[1];
			ms2[0] = (MemberImpl) root.member;
			hie.setMembers(ms2);
		}

		hie.memberCount = memberCount;
		for (int i = 0; i < levelFetchs.length; i++) {
			levelFetchs[i].finish();
		}
	}

	MemberImpl[] buildMembers(MemberTreeNode tree, boolean buildParentChild) throws OlapException {

		// A node with no children map gives null, and an empty map gives an empty array. All
		// siblings are assumed to share the first item's level definition.
		if (tree.childrenByKey == null) {
			return null;
		}
		MemberTreeNode[] items = new MemberTreeNode[tree.childrenByKey.size()];
		tree.childrenByKey.values().toArray(items);
		if (items.length == 0) {
			return new MemberImpl[0];
		}
		LevelDef levelDef = items[0].levelDef;

		// Only the top call passes true, so parent-child regrouping and level building happen only
		// among top-level members.
		if (buildParentChild) {
			// 是父孩子层次
			if (levelDef.parentColumn != null) {
				ParentMemberRule rule = null;
				// 找到父孩子之间的关系。然后构建等于hie的父孩子关系
				items = buildParentChildMembers(items, tree.childrenByKey, rule);
			}
		}

		MemberImpl[] members = new MemberImpl[items.length];
		// Siblings are numbered together before their subtrees. For example, top members A and B
		// with a child A1 get A, then B, then A1.
		for (int i = 0; i < items.length; i++) {
			renderMember((MemberImpl) items[i].member);
		}
		for (int i = 0; i < items.length; i++) {
			members[i] = (MemberImpl) items[i].member;
			members[i].setChildren(buildMembers(items[i], false));

		}
		// Sorting happens after numbering, so global order follows map iteration while ordinal
		// follows the sorted order.
		if (levelDef.orderBy != null) {
			Arrays.sort(members, new MemberComparator(levelDef.orderBy, levelDef.orderMethod));
		}

		for (int i = 0; i < members.length; i++) {
			members[i].ordinal = i;
		}

		if (buildParentChild) {
			if (levelDef.parentColumn != null) {
				this.buildParentChildLevels(members, levelDef.maxDepth);
			}
		}
		return members;
	}

	/**
	 * 为父孩子层次的成员建立层级，maxDepth小于等于0表示不限深度
	 */
	void buildParentChildLevels(MemberImpl[] members, int maxDepth) {
		if (maxDepth <= 0) {
			maxDepth = Integer.MAX_VALUE;
		}
		for (int i = 0; i < members.length; i++) {
			// Top members are handed maxDepth-1, so maxDepth counts levels including the top. With
			// 2, the top members keep their children but the grandchildren are cut off.
			buildParentChildLevels(members[i], maxDepth - 1);
		}
	}

	void buildParentChildLevels(MemberImpl member, int maxDepth) {
		MemberImpl[] children = member.getChildren();
		if (maxDepth == 0) {
			member.setChildren(null);
		} // 先不考虑如果children为0的逻辑问题
		if (children == null || children.length == 0) {
			return;
		}
		LevelImpl level = member.level;
		// createChildLevel is called once for each member that has children, and all of that
		// member's children get the same level.
		LevelImpl childLevel = level.createChildLevel();
		for (int i = 0; i < children.length; i++) {
			MemberImpl child = children[i];
			child.level = childLevel;
			buildParentChildLevels(child, maxDepth - 1);
		}

	}

	MemberTreeNode[] buildParentChildMembers(MemberTreeNode[] items, HashMap all, ParentMemberRule rule)
			throws OlapException {
		ArrayList<MemberTreeNode> v = new ArrayList<MemberTreeNode>();
		// A node whose parent value, after any rule is applied, finds another node in the same map
		// is moved under that node by its child value and gets that member as its parent. Nodes
		// with no parent value, a missing parent or themselves as parent stay at the top. For
		// example, X with no parent and Y pointing at X give [X], with Y under X.
		for (int i = 0; i < items.length; i++) {
			MemberTreeNode item = items[i];
			MemberTreeNode parentItem = null;
			if (item.parentValue != null) {
				Object parentKey = item.parentValue;
				if (rule != null) {
					parentKey = rule.getParentValue(parentKey);
				}
				parentItem = (MemberTreeNode) all.get(parentKey);
			}
			if (parentItem == null) {
				v.add(item);
			} else {
				if (parentItem.equals(item)) {
					v.add(item); // 形成了死循环了。
				} else {
					if (parentItem.childrenByKey == null) {
						parentItem.childrenByKey = new HashMap<Object, MemberTreeNode>();
					}
					parentItem.childrenByKey.put(item.childValue, item);
					((MemberImpl) item.member).parent = (MemberImpl) parentItem.member;
				}
			}
		}
		items = new MemberTreeNode[v.size()];
		items = v.toArray(items);
		return items;
	}

}
