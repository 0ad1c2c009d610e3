/*
 * Represents one hierarchy of a dimension and serves its lookups for levels, members and the
 * built-in inner members. The name and unique name are copied from the owning DimensionImpl, and
 * the caption may be extended with a sub-caption. setMembers stores the root members and fills a
 * name index, and lookupChild resolves names through that index. Inner members and the inner level
 * are created on first request. Each new inner member takes the next value of memberCount as its
 * global order and is registered in the dimension's order map. The levels array must be set before
 * getNullMember, lookupLevel or createMember(name, …) is called, because they read levels[0].
 */
package kd.bos.algo.olap.impl;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Engine;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.InnerMemberFactory;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.CacheType;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Formula;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.type.HierarchyType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * 一个HierarchyImpl对象对应Schema中的一个hierarchy元素，
 * 其名称和唯一名称取自所属的DimensionImpl。
 *
 */
public class HierarchyImpl extends CubeElementBase implements Hierarchy{
    public static final long serialVersionUID=3214563898477547547L;

    DimensionImpl dim;
    LevelImpl[] levels;
    private MemberImpl[] members;
    /**
     * Counts members, and also supplies the global order of each new inner member, so it grows
     * every time an inner member is created.
     */
    int memberCount;
    int depth;
    /**
     * Starts at -1 and is never changed by this class.
     */
    int ordinal=-1;
    String subName;
    String subCaption;
    String uniqueName;
    /**
     * Built in the constructor with the dimension's measure flag and filled only by setMembers.
     */
    private MemberIndex memberIndex;
    private Member defaultMember;
    private MemberImpl nullMember;

    public HierarchyImpl(DimensionImpl dim, String subName, String subCaption) {
        this.dim = dim;
        this.subName=subName;
        this.subCaption=subCaption;
        this.name = dim.getName();
        this.uniqueName = dim.getUniqueName();
        this.caption = dim.getCaption();
        // Only the caption gets the suffix. For example, dimension caption "Time" with sub-caption
        // "Fiscal" gives "Time.Fiscal", while the name and unique name stay those of the
        // dimension.
        if(this.subCaption !=null){
            this.caption =this.caption +"."+subCaption;
        }
        this.memberIndex=new MemberIndex(dim.isMeasureDimension());
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public Dimension getDimension() {
        return dim;
    }

    public Level[] getLevels() {
        return levels;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getDepth() {
        return depth;
    }

    public boolean hasAll() {
        // When no "hasAll" property is set, the default is TRUE, so a hierarchy has an all member
        // unless it is configured otherwise.
        return  (Boolean)getProperty("hasAll", Boolean.TRUE);
    }

    public Member getDefaultMember() {
        // A found member is cached. When the root array is null or empty, null is returned and
        // nothing is cached, so later calls try again once members are set.
        if(defaultMember==null) {
            if(hasAll() || getDimension().isMeasureDimension()){
                Member[] ms=members;
                if(ms==null || ms.length<=0) {
                    return null;
                }
                defaultMember=ms[0];
            }else {
                // Without an all member among the roots, the inner all member is used; asking for
                // it the first time creates it and increments memberCount.
                defaultMember=getInnerAllMember();
            }
        }
        return defaultMember;
    }

    public void setMembers(MemberImpl[] members) {
        this.members=members;
        // Only these root members are indexed. Members appended later by addInnerMemberToMembers
        // are not added to the index.
        for (int i = 0; i < members.length; i++) {
            memberIndex.put(members[i].getName(), members[i]);
        }
    }

    public MemberImpl[] getRootMembers(){
        return members;
    }
    
    public IMemberList getMembers(){
        // Wraps the current root array in a new list on every call.
        return DefaultListFactory.instance.createMemberList(members);
    }

    public Type getExpType() {
        return new HierarchyType(this);
    }

    public int getCategory() {
        return Category.Hierarchy;
    }

    public Member getNullMember(){
        // Created once on first request and placed on the top level, so levels must hold at least
        // one entry.
        if(nullMember==null) {
            nullMember=new MemberImpl();
            nullMember.memberType= 16;
            nullMember.level = this.levels[0];
            nullMember.setName("#NULL");
        }
        return nullMember;
    }
    
    public LevelImpl lookupLevel(String name) {
        if(name==null) return null;
        // The inner level matches only if getInnerLevel has already created it; this lookup never
        // creates it. All name comparisons ignore case.
        if(innerLevel!=null && innerLevel.getName().equalsIgnoreCase(name))
            return innerLevel;
        for (int i = 0; i < levels.length; i++) {
            if(name.equalsIgnoreCase(levels[i].getName())){
                return levels[i];
            }
        }
        return null;
    }

    /**
     * Transient, so after deserialization the map and the inner level are rebuilt lazily.
     */
    private transient HashMap innerMembers=null;
    private transient LevelImpl innerLevel;

    private Map getInnerMembers(){
        if(this.innerMembers==null){
            this.innerMembers=new HashMap(2,1);
        }
        return this.innerMembers;
    }

    public LevelImpl getInnerLevel() {
        if(this.innerLevel==null){
            this.innerLevel=InnerMemberFactoryImpl.createInnerLevel(this);
        }
        return this.innerLevel;
    }

    public OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException {
        // A level wins over a member with the same name.
        OlapElement found = lookupLevel(name) ;
        if(found!=null) return found;

        found = lookupMember(schemaReader, name);
        if(found!=null) return found;
        return null;
    }

    public Member getInnerAllMember(){
        return lookupInnerMember("V$ALL");
    }
    public Member getInnerOtherMember(){
        return lookupInnerMember("V$OTHER");
    }

    public Member lookupInnerMember(String name) {
        Map map=getInnerMembers();
        // Keys are upper-cased, so inner member names match regardless of case. For example, with
        // memberCount at 10, the first lookup creates the member with global order 10 and leaves
        // the count at 11. Later lookups return the same cached object.
        Object member = map.get(name.toUpperCase());
        if(member==null) {
            member = InnerMemberFactoryImpl.createInnerMember(this,name);
            ((MemberImpl)member).globalOrder = memberCount++;
            dim.mapOrderToMember.put(((MemberImpl)member).globalOrder, (MemberImpl)member);
            map.put(name.toUpperCase(), member);
        }
        return (Member)member;
    }

    public OlapElement lookupMember(SchemaReader schemaReader, String name) throws OlapException {
        // Names that InnerMemberFactory recognises take the inner path, which may create a member;
        // all other names go only to the root-member index.
        if(InnerMemberFactory.exists(name)){
            return lookupInnerMember(name);
        }

        return memberIndex.get(name);
    }

    public Object[] getChildren() {
        return members;
    }

    private transient String allMemberName;

    public String getAllMemberName() {
        if(allMemberName==null) {
            // For example, hierarchy name "Time" gives "All Time". The value is cached for the
            // life of the object.
            allMemberName= "All " + getName();
        }
        return allMemberName;
    }

    private transient String allMemberCaption;

    public String getAllMemberCaption() {
        if(allMemberCaption==null) {
            // The prefix is read for the JVM default locale on the first call only, so a later
            // change of locale does not change the cached caption.
            allMemberCaption= Engine.getResource(Locale.getDefault(),"allMemberCaptionPrefix") + getCaption();
        }
        return allMemberCaption;
    }

    @Override
	public String getCaption() {
        // For a measure dimension the sub-caption suffix added in the constructor is ignored.
        if (dim.isMeasureDimension()) {
            // 测量维的层次caption就是测量维的caption
            return this.dim.getCaption();
        } else
            return super.getCaption();
    }

    public Hierarchy getHierarchy() {
        return this;
    }

    public Member createMember(String name, String caption, Formula formula, boolean calculatedInSchema) {
        // Creates a top-level calculated member with no parent and no cache type.
        return createMember(null, levels[0], name, caption, formula, null, calculatedInSchema);
    }

    public Member createMember(Member parent,Level level,String name, String caption, Formula formula, CacheType cacheType, boolean calculatedInSchema) {
        return new CalculatedMemberImpl(parent,level,name,caption,formula,cacheType,calculatedInSchema);
    }

    public boolean isAggregate() {
        return true;
    }

    public Member createSlicerCompoundMember(int ordinal, Member[] members) {
        return null;
    }

    public String getSubName() {
        return this.subName;
    }

    void addInnerMemberToMembers(MemberImpl member) {
        // Each call copies the whole array to append one member, and it does not update
        // memberIndex.
        MemberImpl[] newMembers = new MemberImpl[this.members.length+1];
        System.arraycopy(this.members, 0, newMembers, 0, this.members.length);
        newMembers[this.members.length] = member;
        this.members = newMembers;
    }

}
