/*
 * Answers schema navigation for the MDX layer over one SchemaImpl: cubes, hierarchies, levels,
 * members and calculated members, mostly by delegating to the model objects. Traversal helpers
 * walk child lists recursively to build tree-order, leaf-only or non-leaf lists, while
 * getMemberDescendants walks one depth at a time. Lookup by unique name splits the name and
 * resolves it through SchemaLookup, which receives this reader for its own lookups. Parsing and
 * compiling share one StackExpResolver and one BetterScalarExpCompiler, both built in the
 * constructor around this reader.
 */
package kd.bos.algo.olap.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ParserHelp;
import kd.bos.algo.olap.mdx.SchemaLookup;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.StackExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.impl.BetterScalarExpCompiler;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * 定义多维数据库模式浏览器。 该接口对当前查询和立方体上下文有效。 该界面用于通过操作Elements在SchemaImpl中导航对象。
 * 枚举对应于可以通过TOPCOUNT等功能在MDX中导航的模式结构，枚举等。
 * <p/>
 * 这主要用于定义各种元素的MDX解析器，函数，计算和枚举
 * 。它的方法，幷转换为MDX函数括号选项。也用于这些元素
 * 以评估和获取有关模式的信息.
 * <p/>
 * <p/>
 * 除了模式浏览功能（类似getMemberCount,
 * getMemberChildren等），还有一些功能，如SchemaReader方法已配置为使用 默认立方体SchemaReader.getCube（）。
 */
public class SchemaReaderImpl implements SchemaReader, Serializable {
    private static final long serialVersionUID = 3477544633511420007L;
    SchemaImpl schema;
    private BetterScalarExpCompiler compiler;
    private StackExpResolver resolver;

    /**
     * SchemaReaderImpl
     *
     * @param schema
     */
    public SchemaReaderImpl(SchemaImpl schema) {
        this.schema = schema;
        // The resolver must exist before the compiler, which is built around it; both keep this
        // reader for name lookups.
        this.resolver = new StackExpResolver(this);
        this.compiler = new BetterScalarExpCompiler(resolver);
    }

    /**
     * 取得CUBE数组
     *
     * @return
     */
    public Cube[] getCubes() {
        return this.schema.getCubes();
    }

    /**
     * 取得Cube对象
     *
     * @param cubeName
     * @return
     */
    public Cube getCube(String cubeName) {
        return this.schema.getCube(cubeName);
    }

    /**
     * 取得元素
     *
     * @param parent
     * @return
     * @throws OlapException
     */
    public OlapElement getElementChild(OlapElement parent, String name)
            throws OlapException {
        // The parent decides how its named child is found and is handed this reader to use during
        // the lookup.
        return parent.lookupChild(this, name);
    }

    /**
     * 取得默认成员
     *
     * @param hierarchy
     * @return
     */
    public Member getHierarchyDefaultMember(Hierarchy hierarchy) {
        return hierarchy.getDefaultMember();
    }

    /**
     * 取得级别
     *
     * @param hierarchy
     * @return
     */
    public Level[] getHierarchyLevels(Hierarchy hierarchy) {
        return hierarchy.getLevels();
    }

    /**
     * 取得维成员
     *
     * @param hierarchy
     * @return
     */
    public IMemberList getHierarchyRootMembers(final Hierarchy hierarchy) {
        return hierarchy.getMembers();
    }

    /**
     * 取得指定成员根据编号
     *
     * @param member  成员
     * @param ordinal 编号
     * @return
     * @throws OlapException
     */
    public Member getLeadMember(final Member member, int ordinal)
            throws OlapException {
        // Steps ordinal positions forward or back from member and crosses into the parent's
        // neighbouring siblings when the index runs off the parent's child list. Any miss yields
        // the hierarchy's null member rather than null, and getOrdinal is taken as the position
        // within the parent's child list.
        final Member nullMember = member.getHierarchy().getNullMember();
        if (member.isNull())
            return nullMember;
        Member parent = member.getParentMember();
        int index = member.getOrdinal() + ordinal;
        // Members without a parent are looked up in the whole level list. A hit is kept only for a
        // dimension named period (case ignored) whose target name starts with the first four
        // characters of this member's name; every other root case gives the null member.
        if (parent == null) {
            if (index < 0)
                return nullMember;
            IMemberList ms = getLevelMembers(member.getLevel());
            if (index >= ms.size()) return nullMember;
            final Member periodMember = (Member) ms.get(index);
            if (member.getDimension().getName().equalsIgnoreCase("period")
                    && periodMember.getName().startsWith(member.getName().substring(0, 4))) {
                return periodMember;
            }
            return nullMember;
        }
        // Forward example: ordinal 2 plus 3 gives index 5, and with 4 children the parent's next
        // sibling is fetched recursively, so index becomes 1, its second child. Backward example:
        // index -1 under a previous sibling with 3 children becomes 2, that sibling's last child.
        while (true) {
            if (index >= 0) {
                final IMemberList ms = parent.getChildMembers();
                if (index < ms.size()) {
                    return (Member) ms.get(index);
                } else {
                    final Member nextUncle = getLeadMember(parent, 1);
                    if (nextUncle.isNull()) return nullMember;
                    index -= ms.size();
                    parent = nextUncle;
                }
            } else {
                final Member brotherUncle = getLeadMember(parent, -1);
                if (brotherUncle.isNull()) return nullMember;
                index = brotherUncle.getChildMembers().size() + index;
                parent = brotherUncle;
            }
        }
    }

    /**
     * 取得级别成员
     *
     * @param level 级别
     * @return
     */
    public IMemberList getLevelMembers(Level level) {
        // Only LevelImpl levels are accepted; any other Level fails the cast.
        return ((LevelImpl) level).getMemberList();
    }

    /**
     * 取得级别成员数量
     *
     * @param level 级别
     * @return
     */
    public int getLevelMemberCount(Level level) {
        return getLevelMembers(level).size();
    }

    /**
     * 取得成员根据唯一名
     *
     * @param uniqueName 唯一名
     * @return
     * @throws OlapException
     */
    public Member getMemberByUniqueName(String uniqueName) throws OlapException {
        // Resolves against the schema's default cube.
        return getMemberByUniqueName(this.schema.getCube(), uniqueName);
    }

    /**
     * 取得指定CUBE的成员根据唯一名
     *
     * @param uniqueName
     * @return
     * @throws OlapException
     */
    public Member getMemberByUniqueName(Cube cube, String uniqueName) throws OlapException {
        // The unique name is split into parts and resolved from the cube down as a member; a miss
        // is reported as OlapException instead of returning null.
        String[] nameParts = UniqueNameUtil.explode(uniqueName);
        Member member = (Member) lookupCompound(cube, nameParts, Category.Member);
        if (member == null) {
            throw new OlapException("Member " + uniqueName + " not found.");
        }
        return member;
    }

    /**
     * 取得成员的子成员
     *
     * @param member 成员
     * @return
     */
    public IMemberList getMemberChildren(Member member) {
        return member.getChildMembers();
    }

    /**
     * 取得成员的子成员
     *
     * @param members 成员
     * @return
     */
    public IMemberList getMemberChildren(IMemberList members) {

        // Builds a fresh list holding each member's children in turn, so the order of the parents
        // is kept and the input list is left as it was.
        final IMemberList list = DefaultListFactory.instance.createMemberList();
        final Iterator iter = members.iterator();
        while (iter.hasNext()) {
            Member m = (Member) iter.next();
            list.addList(getMemberChildren(m));
        }
        return list;
    }

    /**
     * 取得成员深度
     *
     * @param member
     * @return
     */
    public int getMemberDepth(Member member) {
        return member.getLevel().getDepth();
    }

    /**
     * 取得成员父成员
     *
     * @param member
     * @return
     */
    public Member getMemberParent(Member member) {
        return member.getParentMember();
    }

    /**
     * 取得两个成员之间的成员
     *
     * @param startMember 开始成员
     * @param endMember   结束成员
     * @param list        成员集合列表
     * @throws OlapException
     */
    public void getMemberRange(final Level level, final Member startMember, final Member endMember,
                               IMemberList list) throws OlapException {
        // startMember is always added first, even when endMember is never reached. The scan uses
        // startMember's level list: members up to startMember are skipped, then each following one
        // is added up to and including endMember. If endMember is absent or comes earlier, every
        // member after startMember in the level is added.
        list.add(startMember);
        if (startMember.equals(endMember))
            return;
        IMemberList ms = getLevelMembers(startMember.getLevel());

        boolean notstart = true;
        final Iterator iter = ms.iterator();
        while (iter.hasNext()) {
            Member m = (Member) iter.next();
            if (notstart) {
                if (m.equals(startMember))
                    notstart = false;
                continue;
            }
            list.add(m);
            if (m.equals(endMember))
                return;

        }
    }

    /**
     * 查找复杂成员的层级
     *
     * @param parent    父级
     * @param names     成员名称路径
     * @param namesType 成员路径类型
     * @return
     * @throws OlapException
     * @see SchemaLookup.lookupCompound()
     */
    public OlapElement lookupCompound(OlapElement parent, final String[] names, int namesType)
            throws OlapException {
        return SchemaLookup.lookupCompound(this, parent, names, namesType);
    }

    /**
     * 取得计算成员
     *
     * @param cube
     * @param uniqueName
     * @return
     */
    public Member getCalculatedMember(Cube cube, String uniqueName) {

        final CubeImpl cubeImpl = (CubeImpl) cube;
        // Matching ignores case on the unique name and returns the first hit; the result is null
        // when nothing matches or the cube has no calculated members.
        final CalculatedMemberImpl[] members = cubeImpl.calculatedMembers;

        if (members != null && members.length > 0) {
            for (int i = 0; i < members.length; i++) {
                if (uniqueName.equalsIgnoreCase(members[i].getUniqueName()))
                    return members[i];
            }
        } else
            return null;
        return null;
    }

    /**
     * 取得指定的CUBE和维的所有计算成员
     *
     * @param cube
     * @param hierarchy
     * @return
     */
    public Member[] getCalculatedMembers(Cube cube, Hierarchy hierarchy) {
        final CubeImpl cubeImpl = (CubeImpl) cube;
        final CalculatedMemberImpl[] members = cubeImpl.calculatedMembers;
        // Keeps cube order; when nothing belongs to the hierarchy an empty array comes back, not
        // null.
        final ArrayList jlist = new ArrayList();
        if (members != null && members.length > 0) {
            for (int i = 0; i < members.length; i++) {
                if (members[i].getHierarchy().equals(hierarchy))
                    jlist.add(members[i]);
            }
        }
        return (Member[]) jlist.toArray(new Member[0]);

    }

    /**
     * 是否可以穿透叶
     *
     * @param member
     * @return
     */
    public boolean isDrillable(Member member) {
        return !member.isLeaf();
    }

    /**
     * 取得后代成员集合
     *
     * @param member 成员
     * @param result 成员集合列表
     * @throws OlapException
     */
    public void getDescendants(final Member member, IMemberList result)
            throws OlapException {
        // Lists all descendants in tree order, excluding member itself, and appends them to the
        // caller's list.
        getHierarchizeMembers(result, member.getChildMembers());
    }

    /**
     * 只取叶节点
     *
     * @param member
     * @param result
     * @throws OlapException
     */
    public void getLeafDescendants(final Member member, IMemberList result)
            throws OlapException {
        // Only leaves below member go into result, in tree order.
        getLeafHierarchizeMembers(result, member.getChildMembers());
    }

    /**
     * 过滤掉叶节点
     *
     * @param member
     * @param result
     * @throws OlapException
     */
    public void getNotLeafDescendants(final Member member, IMemberList result)
            throws OlapException {
        // Only non-leaf descendants go into result; member itself is excluded.
        getNotLeafHierarchizeMembers(result, member.getChildMembers());
    }

    /**
     * 取得成员后代
     *
     * @param member
     * @param result
     * @param level
     * @param before
     * @param self
     * @param after
     */
    public void getMemberDescendants(Member member, IMemberList result,
                                     final Level level, boolean before, boolean self, boolean after) {
        // Walks breadth-first one depth at a time. Members above the target depth are added when
        // before is set and are always expanded; members at the depth are added when self is set
        // and expanded only when after is set; deeper members are added and expanded only when
        // after is set. Results are grouped by depth, not in tree order. Example: target depth 2
        // from a depth-0 member with only self set returns just the depth-2 descendants.
        final int levelDepth = level.getDepth();
        IMemberList members = DefaultListFactory.instance.createMemberList();
        members.add(member);
        IMemberList fertileMembers = DefaultListFactory.instance.createMemberList();
        do {
            fertileMembers = DefaultListFactory.instance.createMemberList();
            Iterator iter = members.iterator();
            while (iter.hasNext()) {
                member = (Member) iter.next();
                int currentDepth = member.getLevel().getDepth();
                if (currentDepth == levelDepth) {
                    if (self)
                        result.add(member);
                    if (after)
                        fertileMembers.add(member);
                } else if (currentDepth < levelDepth) {
                    if (before)
                        result.add(member);
                    fertileMembers.add(member);
                } else {
                    if (after) {
                        result.add(member);
                        fertileMembers.add(member);
                    }
                }
            }
            // The next round holds the children of this round's expandable members; the loop stops
            // once that list is empty.
            members = DefaultListFactory.instance.createMemberList();
            Iterator fertileIter = fertileMembers.iterator();
            while (fertileIter.hasNext()) {
                member = (Member) fertileIter.next();
                IMemberList ms = getMemberChildren(member);
                members.addList(ms);
            }
        } while (members.size() > 0);
    }

    /**
     * 取得成员数量
     *
     * @param hierarchy
     * @return
     * @throws OlapException
     */
    public int getMemberCount(final Hierarchy hierarchy) throws OlapException {
        // Counts every member of the hierarchy: the roots and all their descendants.
        return getHierarchyMembers(hierarchy, false).size();
    }

    /**
     * 取得维成员
     *
     * @param hierarchy   维
     * @param hierarchize 是否层次化
     * @return
     */
    public IMemberList getHierarchyMembers(final Hierarchy hierarchy,
                                           final boolean hierarchize) throws OlapException {

        // Returns the roots and their descendants in tree order in a new list.
        IMemberList members = DefaultListFactory.instance.createMemberList();
        final IMemberList ms = this.getHierarchyRootMembers(hierarchy);
        members = getHierarchizeMembers(members, ms);
        return members;

    }

    /**
     * 取得层次化成员
     *
     * @param members 已加载过私有列表
     * @param ms      成员列表
     */
    private IMemberList getHierarchizeMembers(IMemberList members,
                                              IMemberList ms) throws OlapException {
        // Each member is added before its children's subtrees. Example: roots A and B, with A
        // having A1 and A2, give A, A1, A2, B. Recursion depth grows with tree depth.
        if (ms.isEmpty())
            return members;
        Iterator iter = ms.iterator();
        while (iter.hasNext()) {
            Member m = (Member) iter.next();
            members.add(m);
            members = getHierarchizeMembers(members, getMemberChildren(m));
        }
        return members;
    }

    /**
     * 取得层次化成员
     *
     * @param members 已加载过私有列表
     * @param ms      成员列表
     */
    private IMemberList getLeafHierarchizeMembers(IMemberList members,
                                                  IMemberList ms) throws OlapException {
        // Non-leaves are not added themselves; only their leaf descendants are, in tree order.
        if (ms.isEmpty())
            return members;
        Iterator iter = ms.iterator();
        while (iter.hasNext()) {
            Member m = (Member) iter.next();
            if (m.isLeaf()) {
                members.add(m);
            } else {
                members = getLeafHierarchizeMembers(members,
                        getMemberChildren(m));
            }
        }
        return members;
    }

    /**
     * 取得层次化成员
     *
     * @param members 已加载过私有列表
     * @param ms      成员列表
     */
    private IMemberList getNotLeafHierarchizeMembers(IMemberList members,
                                                     IMemberList ms) throws OlapException {
        // Adds each non-leaf and recurses into it; leaves are skipped and not descended.
        if (ms.isEmpty())
            return members;
        Iterator iter = ms.iterator();
        while (iter.hasNext()) {
            Member m = (Member) iter.next();
            if (!m.isLeaf()) {
                members.add(m);
                members = getNotLeafHierarchizeMembers(members,
                        getMemberChildren(m));
            }
        }
        return members;
    }

    /**
     * 返回所有计算成员
     *
     * @return
     * @throws OlapException
     */
    public Member[] getCalculatedMembers(Cube cube) throws OlapException {
        return ((CubeImpl) cube).getCalculatedMembers();
    }

    /**
     * 取得默认CUBE
     *
     * @return
     */
    public Cube getCube() {
        return this.schema.getCube();
    }

    /**
     * 解析表达式
     *
     * @param expression 表达式
     * @param resolve    是否解析
     * @return
     */
    public Exp parseExpression(String expression, boolean resolve) {
        // With resolve false the raw parse tree is returned; otherwise names are bound through the
        // shared resolver.
        Exp exp = ParserHelp.parseExpression(expression);
        return resolve ? resolver.resolve(exp) : exp;
    }

    /**
     * 编译表达式
     *
     * @param exp    表达式
     * @param scalar 是否标量
     * @return
     * @throws OlapException
     */
    public Calc compileExpression(Exp exp, boolean scalar) throws OlapException {
        // When scalar is set a scalar calc is forced; otherwise the expression compiles itself
        // with the shared compiler and chooses its own calc type.
        if (scalar)
            return compiler.compileScalar(exp, false);
        else
            return exp.compile(compiler);
    }

    /**
     * 取得元素根据名称
     *
     * @param name
     * @return
     */
    public OlapElement lookupByName(String name) {
        // Looks the name up across the whole schema, passing this reader for any further lookups.
        return this.schema.lookupGlobal(this, name);
    }

    /**
     * 取得成员根据其名称
     *
     * @param dimName    维名称
     * @param memberName 成员名称
     * @return
     */
    public Member getMemberByName(String dimName, String memberName) {
        // An unknown dimension name raises OlapException; finding the member is left to the
        // dimension.
        final DimensionImpl dim = (DimensionImpl) this.schema.getDimension(dimName);
        if (dim == null)
            throw new OlapException("Dimension " + dimName + " not found.");
        return dim.getMemberByName(memberName);
    }
}
