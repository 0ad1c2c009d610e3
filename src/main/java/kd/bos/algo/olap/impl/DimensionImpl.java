/*
 * Represents one cube dimension: its hierarchies, its members keyed by order, and its member
 * count, which is filled in by DimensionBuilderRunnable. Name lookups and the default hierarchy
 * all resolve to the first hierarchy. Calculated members are registered in three sets, and
 * buildScopeIndexes turns their scopes and formulas into BBFilterIndexes. Each index is keyed by a
 * combination of dimensions and holds the member combinations together with every combination
 * reached by moving members up to their parents.
 */
package kd.bos.algo.olap.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Engine;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.MemberScope;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.type.DimensionType;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.UniqueNameUtil;

public class DimensionImpl extends CubeElementBase implements Dimension {
	public static final long serialVersionUID = 456721298477547547L;

	HierarchyImpl[] hies;
	/**
	 * -1 marks a measure dimension and 1 a time dimension; the default 0 is neither.
	 */
	byte dimensionType = 0;
	int memberCount;
	Map<Integer, Member> mapOrderToMember = new HashMap();
	boolean isParentChildren = false;
	
	private boolean hasWeight;
	
	private boolean hasDisableAgg;
	
	public Hierarchy[] getHierarchies() {
		return this.hies;
	}

	/**
	 * The name is ignored; the first hierarchy is always returned.
	 */
	public Hierarchy getHierarchy(String name) {
		return this.hies[0];
	}

	public OlapElement lookupChild(SchemaReader schemaReader, String name)
			throws OlapException {
		return getDefaultHierarchy().lookupChild(schemaReader, name);
	}

	public Hierarchy getDefaultHierarchy() {
		return this.hies[0];
	}

	public byte getDimensionType() {
		return this.dimensionType;
	}
	
	private int ordinal = -1;

	/**
	 * Only a value above zero is kept, so an ordinal of 0 or below is looked up from the cube
	 * again on every call.
	 */
	public int getOrdinal(Cube cube) throws OlapException {
		if(ordinal > 0) return ordinal;
		return ordinal = cube.getDimensionOrdinal(name);
	}

	public int getMemberCount() {
		return this.memberCount;
	}

	/**
	 * Values come in HashMap iteration order, which is not tied to the integer order keys.
	 */
	public Iterator<Member> memberIterator() {
		return mapOrderToMember.values().iterator();
	}
	
	public Type getExpType() {
		return new DimensionType(this);
	}

	public int getCategory() {
		return Category.Dimension;
	}
	
	/**
	 * Transient, so after deserialization it is null and is rebuilt on the next call.
	 */
	private transient String uniqueName;
	public String getUniqueName() {
		if(uniqueName ==null){
			uniqueName = UniqueNameUtil.makeUniqueName(getName());
		}
		return uniqueName;
	}
	
	public boolean isMeasureDimension() {
		if(this.dimensionType == -1) return true;
		return false;
	}

	public boolean isTimeDimension() {
		if(this.dimensionType == 1) return true;
		return false;
	}

	@Override
	public Hierarchy getHierarchy() {
		return getDefaultHierarchy();
	}

	@Override
	public Dimension getDimension() {
		return this;
	}
	
	@Override
	public String getCaption() {
		// An explicit caption wins; otherwise a measure dimension takes a localized caption for
		// the JVM default locale, and any other dimension uses the base class caption.
		if (this.caption != null)
			return this.caption;
		if (isMeasureDimension())
			return Engine.getResource(Locale.getDefault(), "measureDimensionCaption");
		return super.getCaption();
	}

	@Override
	public boolean isParentChildrenDimension() {
		return this.isParentChildren;
	}

	@Override
	public Dimension getDependOnDimension() {
		return (Dimension)getProperty("dependOnDimension");
	}
	
	public boolean hasWeight() {
		return hasWeight;
	}
	
	public void setHasWeight(boolean b) {
		hasWeight = b;
	}
	
	@Override
	public boolean hasDisableAgg() {
		return hasDisableAgg;
	}
	
	@Override
	public void setHasDisableAgg(boolean hasDisableAgg) {
		this.hasDisableAgg = hasDisableAgg;
	}

	private HashMap<String, Member> memberCache = null;
	
	/**
	 * The cache is filled once from mapOrderToMember on first use, so members added afterwards are
	 * not found; if two members share a name, the one iterated last wins.
	 */
	public Member getMemberByName(String memberName) {
		if (memberCache == null) {
			initMemberCache();
		}
		return memberCache.get(memberName);
	}

    private void initMemberCache() {
	    HashMap<String, Member> map = new HashMap();
	    for (Member member : mapOrderToMember.values()) {
            map.put(member.getName(), member);
        }
	    memberCache = map;
    }

    /**
     * HashSets, so registering the same calculated member twice keeps a single entry.
     */
    private HashSet<MemberImpl> calcMembersOfAll = new HashSet(1);
    private HashSet<MemberImpl> calcMembersOfLeaf = new HashSet(1);
    private HashSet<MemberImpl> calcMembersOfNotLeaf = new HashSet(1);
    
    public void putCalcMemberOfAll(MemberImpl member){
        calcMembersOfAll.add(member);
    }
    
    public void putCalcMemberOfLeaf(MemberImpl member){
        calcMembersOfLeaf.add(member);
    }
    
    public void putCalcMemberOfNotLeaf(MemberImpl member){
        calcMembersOfNotLeaf.add(member);
    }
    
    public boolean hasCalcMembers(){
        if(calcMembersOfAll.size()>0 || calcMembersOfLeaf.size()>0 || calcMembersOfNotLeaf.size()>0){
            return true;
        }
        return false;
    }
    
    public BBFilterIndexes buildScopeIndexes(Evaluator evaluator) {
        BBFilterIndexBuilder bbbuilder = new BBFilterIndexBuilder();
        // This set is shared across all three groups, so a scope already built for an earlier
        // member is skipped when a later member holds the same scope.
        HashSet<MemberScope> duplicated = new HashSet();
        for(MemberImpl member :calcMembersOfAll){
            buildMemberScope0(bbbuilder, evaluator,member, duplicated);
        }
        for(MemberImpl member :calcMembersOfLeaf){
            buildMemberScope0(bbbuilder, evaluator,member, duplicated);
        }
        for(MemberImpl member :calcMembersOfNotLeaf){
            buildMemberScope0(bbbuilder, evaluator,member, duplicated);
        }
        return bbbuilder.buildBBFilterIndexes();
    }
    
    private void buildMemberScope0(BBFilterIndexBuilder bbbuilder, Evaluator evaluator,MemberImpl member, HashSet<MemberScope> duplicated) {
        List<MemberScopeImpl> list = member.getMemberScopes();
        if(list!=null){
            for(MemberScopeImpl scope:list){
                if(duplicated.add(scope)){//重复的跳过
                    buildScope(scope,evaluator,bbbuilder,member);
                }
            }
        }
        // The formula check uses getExpression(false); when a formula is present, the member's own
        // dimension index also receives the member and its ancestors.
        if (member.getExpression(false)!= null) {// 公式不为空才需要处理
            buildDefault(evaluator, bbbuilder, member);
        }
    }
    
    private void buildDefault(Evaluator evaluator, BBFilterIndexBuilder bbbuilder, MemberImpl member) {
        Dimension dim = member.getDimension();
        BBFilterIndex index = bbbuilder.get(evaluator.getCube(), dim);
        buildBB(index, member);
    }

    /**
     * 为范围中每个维度的成员与计算成员的组合建立索引。
     */
    private void buildScope(MemberScopeImpl scope, Evaluator evaluator, BBFilterIndexBuilder bbbuilder, MemberImpl member) {
        // build must run first because it fills the dims and dimMembers arrays, which are read by
        // matching position.
        scope.build(evaluator);
        Dimension dim = member.getDimension();
        DimensionImpl[] dims = scope.getDims();
        HashSet[] dimMembers = scope.getDimMembers();
        for(int i=0;i<dims.length;i++){
            // Each index is keyed by the pair (calculated member's dimension, scope dimension),
            // and each entry pairs the calculated member with one scope member.
            BBFilterIndex index = bbbuilder.get(evaluator.getCube(), dim,dims[i]);
            for(Iterator iterator = dimMembers[i].iterator();iterator.hasNext();){
                Member m = (Member) iterator.next();
                buildBB(index, member, m);
            }
        }
    }

    /**
     * 将成员组合加入索引，并递归加入把其中一个成员替换为父节点后的组合。
     */
    private void buildBB(BBFilterIndex index, Member... members) {
        // Stopping at a combination that is already present keeps shared ancestor paths from being
        // walked again; for example, after (A,x) adds (P,x) and (P,y), the later (A,y) step finds
        // (P,y) present and returns.
        if(index.getRaw(members)){
            return;
        }
        index.addRaw(members);
            
        // add all parent to index(Note: not contain self)
        Member[] members2 = null;
        for (int i = 0; i < members.length; i++) {
            Member parent = members[i].getParentMember();
            if(parent!=null){
                // A fresh copy is made for each replacement so that the caller's array and its
                // sibling combinations stay unchanged.
                members2 = new Member[members.length];
                System.arraycopy(members, 0, members2, 0, members.length);
                members2[i]=parent;//替换为父节点

                buildBB(index,members2);
            }
        }
    }
    

    class BBFilterIndexBuilder {
        HashMap<String, BBFilterIndex> map = new HashMap();

        public BBFilterIndex get(Cube cube, Dimension... dims) {
            // The key joins the names, each followed by a comma, e.g. "Account,Time,", so order
            // matters and (D1,D2) differs from (D2,D1).
            StringBuilder sb = new StringBuilder();
            for (Dimension dim : dims) {
                sb.append(dim.getName() + ",");
            }
            String key = sb.toString();
            BBFilterIndex index = map.get(key);
            if (index == null) {
                index = new BBFilterIndex(cube, dims);
                map.put(key, index);
            }
            return index;
        }
        
        public BBFilterIndexes buildBBFilterIndexes(){
           // The indexes are placed in the map's iteration order.
           BBFilterIndex[] indexes = new BBFilterIndex[map.size()];
           int i=0;
           for(BBFilterIndex index:map.values()){
               indexes[i++]=index;
           }
           return new BBFilterIndexes(indexes);
        }
    }

}
