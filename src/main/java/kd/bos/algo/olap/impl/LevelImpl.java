/*
 * Represents one level of a hierarchy. Levels form a chain through their parent and child fields,
 * and each level records its depth. createChildLevel extends the chain and raises the hierarchy's
 * depth when needed. The level's members are gathered lazily by walking down from the hierarchy's
 * root members to this depth. A name index is built the first time lookupChild is called.
 */
package kd.bos.algo.olap.impl;

import java.util.Iterator;
import java.util.LinkedList;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.Property;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.def.LevelDef;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.type.LevelType;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * A <code>LevelImpl</code>表示一个层次中的一个层次等级。
 */
public class LevelImpl extends CubeElementBase implements Level {
	public static final long serialVersionUID = 348765589877547547L;

    private transient String uniqueName;
    HierarchyImpl hie;
    /**
     * -1 marks an all level and -2 a measures level, as isAll and isMeasures show. The value is
     * copied to child levels.
     */
    byte levelType=0;
    byte depth=0;
    PropertyImpl[] props;
    LevelImpl child;
    LevelImpl parent;
    LevelImpl(){}

    public Property[] getMemberProperties() {
        return props;
    }
    public Level getChildLevel() {
        return child;
    }
    /**
     * Calling this again returns the existing child. The child shares the parent's props array
     * (the same reference) and its level type. For example, a parent at depth 0 yields a child at
     * depth 1 named "Level #1", and the hierarchy depth rises to at least 1.
     */
    LevelImpl createChildLevel() {
        if(child==null) {
            child = new LevelImpl();
            child.hie = hie;
            child.levelType = levelType;
            child.depth = (byte)(depth + 1);
            child.props = props;
            child.parent=this;
            child.name = "Level #"+(depth+1);
            if(child.hie.depth<depth+1){
                child.hie.depth=depth+1;
            }
        }
        return child;
    }
    public Level getParentLevel() {
        return parent;
    }

    public Hierarchy getHierarchy(){
        return hie;
    }
    public byte getDepth() {
        return depth;
    }
    public byte getLevelType() {
        return levelType;
    }

    public Type getExpType() {
        return new LevelType(hie, this);
    }

    public int getCategory() {
        return Category.Level;
    }

    private transient MemberImpl[] members = null;

    private transient MemberIndex memberIndex;

    public void createMembers() {
        // Built once and never refreshed, so members added to the hierarchy later do not appear
        // here.
        if(members!=null) return;
        IMemberList result = DefaultListFactory.instance.createMemberList();
        java.util.LinkedList tempList=new LinkedList();
        if(hie.getMembers()!=null) {
            Iterator<MemberImpl> iter = hie.getMembers().iterator();
            while(iter.hasNext()) {
                tempList.add(iter.next());
            }
        }
        // Works breadth-first over a queue that starts with the roots. Members at this depth are
        // kept, and members shallower than that are expanded. Children of a member one level above
        // are added directly, without checking their depth; members deeper than this level are
        // dropped. For example, at depth 2 a root at depth 0 queues its children, and their
        // children are added.
        while(tempList.size()>0){
            MemberImpl m=(MemberImpl)tempList.removeFirst();
            int itemDepth =m.getLevel().getDepth();
            if(itemDepth==this.depth){
                result.add(m);
            }else if(itemDepth < this.depth){
                MemberImpl[] children=m.getChildren();
                if(children!=null) {
                    if (itemDepth==this.depth - 1) {
                        for (int i = 0; i < children.length; i++) {
                            result.add(children[i]);
                        }
                    } else {
                        for (int i = 0; i < children.length; i++) {
                            tempList.add(children[i]);
                        }
                    }
                }
           }

        }
        this.members=new MemberImpl[result.size()];
        result.toArray(this.members);
    }

    public IMemberList getMemberList(){
		// Builds the member array on first use.
		if(members==null)
        	createMembers();
        return DefaultListFactory.instance.createMemberList(members);
    }

    public OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException {
        // The first call builds the whole index and matches by a linear scan with case-sensitive
        // equals; if several members share the name, the last one wins. Later calls rely only on
        // the index.
        if(memberIndex==null){
            memberIndex=new MemberIndex(false);
            if(members==null){
                createMembers();
            }
            OlapElement found=null;
            for (int i = 0; i < members.length; i++) {
                MemberImpl m=members[i];
                memberIndex.put(m.getName(),m);
                if(m.getName().equals(name)){
                    found=m;
                }
            }
            return found;
        }
        return memberIndex.get(name);
    }

    public String getUniqueName() {
        if(uniqueName==null){
            // Computed from the hierarchy and the level name, then cached in a transient field.
            uniqueName=UniqueNameUtil.makeUniqueName(hie,this.getName());
        }
        return uniqueName;
    }

    public boolean isAll()
    {
        if(levelType==-1)
            return true;
        else
            return false;
    }
    public boolean isMeasures()
    {
        if(levelType==-2)
            return true;
        else
            return false;
    }

    public Dimension getDimension() {
        return getHierarchy().getDimension();
    }

    public String getName() {
        String name=super.getName();
        // An unnamed level is called "All" when it is an all level, and "Level #" plus depth+1
        // otherwise.
        if(name==null) {
            if (isAll()) {
                return "All";
            }
            return "Level #" + (depth + 1);
        }else {
            return name;
        }
    }
    public boolean isInner() {
        return false;
    }
    public LevelDef getLevelDef() {
        return null;
    }
}
