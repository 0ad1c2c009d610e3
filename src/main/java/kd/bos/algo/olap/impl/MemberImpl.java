/*
 * Models one member of an OLAP hierarchy: its level, parent, child array with a name index, and
 * lazily cached dimension, hierarchy, unique name and caption. Several setters push flags up the
 * parent chain (data presence, self-data in children, descendant expressions), so an ancestor
 * knows when something below it needs work. A member can carry a direct expression with a leaf
 * filter, compiled once into a Calc, and a list of scoped calcs. Each scoped calc is tried against
 * the current members of other dimensions. getCalc takes the direct expression first and then the
 * first scoped calc that matches.
 */
package kd.bos.algo.olap.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.LeafFeature;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.MemberScope;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.DelegatingExpResolver;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.elementexp.MemberExpr;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.IntBitSet;
import kd.bos.algo.olap.util.RoaringIntBitSet;
import kd.bos.algo.olap.util.UniqueNameUtil;
import kd.bos.algo.olap.util.Util;

public class MemberImpl extends CubeElementBase implements Member {
    public static final long serialVersionUID = 41234543357636L;

    /**
     * Bit flags read by isNull (0x10), isAll (8) and isMeasure (2); the default value 1 sets none
     * of those three bits.
     */
    byte memberType = 1;
    int ordinal;
    /**
     * Used as the bit index in MemberScopeImpl bit sets and as the per-dimension key in Point2.
     */
    int globalOrder;
    int dataType;
    
    LevelImpl level;
    MemberImpl parent;
    private MemberImpl[] children;
    
    protected transient String uniqueName;
    private transient Dimension dimension;
    private transient Hierarchy hierarchy;

    protected HasData hasData = new HasData();
    // 当前维度是否关联了其自身
    private boolean hasSelfData;
    // 子成员中，当前维度是否关联了其自身
    private boolean childrenHasSelfData;
    
    // 权重
    private Number weight = null;
    
    /**
     * Maps each child's name to the child; setChildren fills it and lookupChild reads it.
     */
    private MemberIndex childrenIndex = new MemberIndex(false);
    
    private Exp exp;
    private boolean desendantHasExpression;
    private Exp aggExp;
    private LeafFeature leafFeature;
    
    
    private boolean hasDisableAgg;
    
    @Override
    public Level getLevel() {
        return level;
    }
    
    /**
     * Recurses to every ancestor, so each ancestor ends up with the value most recently set by any
     * descendant; passing false from a child also clears its ancestors.
     */
    public void setHasData (boolean hasData) {
        this.hasData.hasData = hasData;
        if (parent != null) {
            parent.setHasData(hasData);
        }
    }

    @Override
    public Dimension getDimension() {
        // Cached on first call; needs level to be set, since the hierarchy comes from it.
        if (dimension == null) {
            this.dimension = getHierarchy().getDimension();
        }
        return dimension;
    }

    @Override
    public Hierarchy getHierarchy() {
        if (hierarchy == null) {
            this.hierarchy = level.getHierarchy();
        }
        return this.hierarchy;
    }

    @Override
    public Member getParentMember() {
        return this.parent;
    }

    @Override
    public String getParentUniqueName() {
        return this.parent.getUniqueName();
    }
    
    /**
     * 默认不赋值
     */
    @Override
    public Number getWeight() {
        return weight;
    }
    
    /**
     * The dimension is marked as weighted even when the given weight is null.
     */
    public void setWeight(Number weight) {
        this.weight = weight;
        getDimension().setHasWeight(true);
    }
    
    public boolean hasDisableAgg() {
        return hasDisableAgg;
    }
    
    public void setHasDisableAgg(boolean hasDisableAgg) {
        this.hasDisableAgg = hasDisableAgg;
        if (hasDisableAgg) {
            getDimension().setHasDisableAgg(true);
        }
    }
    
    @Override
    public void setProperty (String name, Object value) {
        if ("weight".equals(name)) {
            setWeight((Number) value);
        }
        
        if ("disableAgg".equals(name)) {
            this.hasDisableAgg = (value == null ? false : ((Integer)value).intValue() == 1);
            if (hasDisableAgg) {
                getDimension().setHasDisableAgg(true);
            }
        }
        
        super.setProperty(name, value);
    }

    @Override
    public IMemberList getChildMembers () {
        return DefaultListFactory.instance.createMemberList(this.children);
    }

    /**
     * The list starts with the direct parent and walks up to the root, so it is empty for a root
     * member.
     */
    @Override
    public IMemberList getAncestorMembers () {
        IMemberList list = DefaultListFactory.instance.createMemberList();
        Member m = this.getParentMember();
        while (m != null) {
            list.add(m);
            m = m.getParentMember();
        }
        return list;
    }

    @Override
    public Object getKey () {
        return getProperty("key");
    }
    void setKey(Object key) {
        setProperty("key", key);
    }

    @Override
    public byte getMemberType() {
        return memberType;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }
    
    @Override
    public final int getGlobalOrder() {
        return globalOrder;
    }

    @Override
    public int getDataType() {
        return dataType;
    }
    
    public Type getExpType () {
        return new MemberType(getHierarchy(), getLevel(), null);
    }
    
    public int getCategory () {
        return Category.Member;
    }
    
    @Override
    public boolean isNull() {
        if ( (this.memberType & 0x10) == 16) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isAll() {
        if ( (this.memberType & 8) == 8) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isMeasure() {
        if ( (this.memberType & 2) == 2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isCalculated() {
        return false;
    }

    @Override
    public final boolean isLeaf() {
        if (this.children == null || this.children.length == 0) {
            return true;
        }
        return false;
    }

    @Override
    public OlapElement lookupChild (SchemaReader schemaReader, String s) throws OlapException {
        return this.childrenIndex.get(s);
    }

    /**
     * Each child is added to childrenIndex under its getName(); a null array leaves the index as
     * it was.
     */
    public void setChildren (MemberImpl[] ms) {
        this.children = ms;
        if (ms == null) {
            return;
        }
        for (int i = 0; i < ms.length; i++) {
            this.childrenIndex.put(ms[i].getName(), ms[i]);
        }
    }
    
    public MemberImpl[] getChildren() {
        return this.children;
    }

    @Override
    public String getName() {
        if (this.name != null) {
            return name;
        }
        Object key = getProperty("key");
        if (key != null) {
            return key.toString();
        }

        if (this.name == null && isAll()) {
            return getHierarchy().getAllMemberName();
        }

        return name;
    }

    @Override
    public String getCaption() {
        if (this.caption == null) {
            if (isAll()) {
                this.caption = getHierarchy().getAllMemberCaption();
            } else if (this.isCalculated() || this.isCalculatedInSchema() 
                    || this.level.isInner() || !this.level.getDimension().isTimeDimension()) {
                this.caption = this.getName();
            } else {
                // 如果是时间维度
                caption = Util.fixTimeMemberCaption(this);
                // Month and quarter captions get the caption of the nearest ancestor on a
                // LEVEL_YEAR level as a prefix. For example, a quarter "Q1" under year "Y1"
                // becomes "Y1Q1". With no such ancestor the caption is left unchanged.
                if (level.levelType == SchemaBuilder.LEVEL_MONTH || level.levelType == SchemaBuilder.LEVEL_QUARTER) {
                    // 在其Caption前增加类型为2的祖先层级成员的Caption作为前缀
                    String pname = null;
                    Member p = this;
                    while ((p = p.getParentMember()) != null) {
                        if (p.getLevel().getLevelType() == SchemaBuilder.LEVEL_YEAR) {
                            pname = p.getCaption();
                            break;
                        }
                    }
                    if (pname != null) {
                        this.caption = pname + this.caption;
                    }
                }
            }
        }
        return this.caption;
    }

    @Override
    public String getUniqueName() {
        // Built from the parent's unique name when there is a parent, else from the hierarchy;
        // cached in a transient field, so it is rebuilt after deserialization.
        if (this.uniqueName == null) {
            this.uniqueName = (this.parent == null)
                    ? UniqueNameUtil.makeUniqueName(this.getHierarchy(), this.getName())
                    : UniqueNameUtil.makeUniqueName(this.parent, this.getName());
        }
        return uniqueName;
    }

    @Override
    public int getDepth() {
        return level.getDepth();
    }

    @Override
    public boolean isCalculatedInSchema() {
        return false;
    }
    
    // 成员表达式相关

    @Override
    public Exp getExpression(boolean includeDesandant) throws OlapException {
        if (this.exp != null) {
            return this.exp;
        }
        if (includeDesandant) {
            if (this.desendantHasExpression) {
                return getAggregationExp();
            }
        }
        return null;
    }
    
    // 返回汇总表达式，首次调用时生成
    public Exp getAggregationExp() throws OlapException {
        if (this.aggExp == null) {
            this.aggExp = makeExp();
        }
        return this.aggExp;
    }
    
    /**
     * Builds Aggregate(<this>.Children): the Children property call is resolved first, and then
     * the Aggregate function call around it.
     */
    private Exp makeExp() throws OlapException {
        ExpResolver expResolver = new DelegatingExpResolver();
        Exp children = new FunCall("Children", new Exp[] {new MemberExpr(this)}, Syntax.Property);
        children = children.resolve(expResolver);
        Exp aggregate = new FunCall("Aggregate", new Exp[] {children}, Syntax.Function);
        aggregate = aggregate.resolve(expResolver);
        return aggregate;
    }

    // 默认LeafFeature.ALL
    @Override
    public void setExpression(Exp exp) {
        setExpression(exp, LeafFeature.ALL);
    }
        
    @Override
    public void setExpression(Exp exp, LeafFeature leafFeature) {
        this.exp = exp;
        this.leafFeature = leafFeature;
        if (parent != null) {
            parent.setDesendantHasExpression(true);
        }
    }
    
    // 通知父成员，后代有成员表达式或作用域成员表达式
    public void setDesendantHasExpression(boolean recurse) {
        this.desendantHasExpression = true;
        if (recurse && this.parent != null) {
            this.parent.setDesendantHasExpression(true);
        }
    }
    
    @Override
    public boolean isDesendantHasExpression () {
        return this.desendantHasExpression;
    }
    
    @Override
    public boolean hasData() {
        // Measures, calculated, inner and inner-count members always report data; other members
        // rely on the flag set by setHasData.
        if (isMeasure() || isCalculated() || isInner() || isInnerCountMeasure()) {
            return true;
        }
        return this.hasData.hasData;
    }

    @Override
    public boolean isInner() {
        return false;
    }
    
    public void setVisible(boolean b) {
        this.setProperty("visible", b);
    }
    
    @Override
    public boolean isVisible() {
        Object o = getProperty("visible");
        if (o != null && "false".equalsIgnoreCase(o.toString())) {
            return false;
        }
        Member parent = getParentMember();
        if (parent == null) {
            return true;
        }
        return getParentMember().isVisible();
    }

    @Override
    public boolean isInnerCountMeasure () {
        return false;
    }

    @Override
    public String toString () {
        return this.getUniqueName();
    }

    /**
     * Sets the member's own flag and passes b to childrenHasSelfData on every ancestor, so false
     * from one child clears the flag up the chain.
     */
    public void setHasSelfData (boolean b) {
        hasSelfData = b;
        if (this.parent != null) {
            parent.setChildrenHasSelfData(b);
        }
    }
    @Override
    public boolean hasSelfData () {
        return hasSelfData;
    }

    public void setChildrenHasSelfData (boolean b) {
        childrenHasSelfData = b;
        if (this.parent != null) {
            parent.setChildrenHasSelfData(b);
        }
    }
    @Override
    public boolean childrenHasSelfData () {
        return childrenHasSelfData;
    }

    /**
     * Stays at -1 until setPriorCellCalculationIndex stores a value.
     */
    private int cellCalculationIndex = -1;
    
    @Override
    public int getPriorCellCalculationIndex() {
        return cellCalculationIndex;
    }
    
    @Override
    public void setPriorCellCalculationIndex(int index) {
        this.cellCalculationIndex = index;
    }

    /**
     * Each member starts with its own empty set; the getter returns this instance, so changes made
     * by callers land on the member.
     */
    private RoaringIntBitSet filterBitSet = new RoaringIntBitSet();
    private Calc calc;
    
    @Override
    public IntBitSet getFilterBitSet() {
        return this.filterBitSet;
    }

    @Override
    public Calc getCalc() {
        return this.calc;
    }

    @Override
    public void setCalc(Calc calc) {
        this.calc = calc;
    }
    
    // 作用域计算

    private List<ScopedCalc> scopedCalcList = null;
    /**
     * The scope must be a MemberScopeImpl. Calcs are kept in insertion order, which is the order
     * getCalc tries them in.
     */
    public void addScopedCalc(MemberScope scope, Calc calc, LeafFeature leafFeature) {
        if (scopedCalcList == null) {
            scopedCalcList = new ArrayList<ScopedCalc>();
        }
        scopedCalcList.add(new ScopedCalc((MemberScopeImpl)scope, calc, leafFeature));
        
        if (parent != null) {  // 父成员必须遍历到当前的成员
            parent.setDesendantHasExpression(true);
        }
    }

    /**
     * 返回某个成员对应的计算表达式
     * 
     * @param members 其他维度的当前成员
     * @param evaluator 计算环境
     * @param includeDesandant 是否包括子成员
     * @param leaf 是否叶子
     */
    public Calc getCalc(Member[] members, EvaluatorImpl evaluator, boolean includeDesandant, boolean leaf) {
        // The direct expression applies when no leaf filter is set or the filter accepts this leaf
        // state. A Calc set through setCalc is reused; otherwise it is compiled on first use and
        // cached.
        if (this.exp != null && (this.leafFeature == null || this.leafFeature.contains(leaf))) {
            if (this.calc == null) {
                this.calc = evaluator.getContext().compileExpression(this.exp, true);
            }
            return this.calc;
        }
        // Scoped calcs are tried in insertion order, skipping those whose leaf filter rejects this
        // leaf state; the first non-null result from validate is returned.
        if (scopedCalcList != null) {
            for (ScopedCalc sc : scopedCalcList) {
                if (sc.leafFeature == null || sc.leafFeature.contains(leaf)) {
                    Calc result = sc.validate(members, evaluator);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }
    
    @Override
    public boolean maybeNeedCalc() {
        // False only when the member has no direct expression, no calc, no scoped calcs and no
        // flagged descendant.
        if (!desendantHasExpression && calc == null && exp == null && scopedCalcList == null) {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean hasCalc(boolean includeDesandant) {
        // With includeDesandant, getExpression may build and cache the aggregate expression as a
        // side effect.
        Exp exp = getExpression(includeDesandant);
        return exp != null || calc != null || scopedCalcList != null;
    }
    
    /**
     * Returns null when no scoped calc was added; otherwise one scope per calc in insertion order,
     * and the same scope can appear more than once.
     */
    public List<MemberScopeImpl> getMemberScopes() {
        if (scopedCalcList != null) {
            ArrayList<MemberScopeImpl> result = new ArrayList<MemberScopeImpl>(2);
            for (ScopedCalc sc : scopedCalcList) {
                result.add(sc.scope);
            }
            return result;
        }
        return null;
    }
}
