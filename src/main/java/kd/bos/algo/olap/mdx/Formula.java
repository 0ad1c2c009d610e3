/*
 * Holds one MDX definition from a WITH clause: a calculated member, a named set or a cell
 * calculation, made of a name path, an expression and optional properties, and writes it back as
 * MDX text. resolve takes an ExpResolver: it swaps in the resolved expressions and checks that
 * they suit the kind. If a member is already attached, resolve also copies the resolved property
 * values onto it. createElement takes a SchemaReader: it walks the name path from the cube and
 * creates the calculated member, or wraps the set. The type code chosen by the constructor decides
 * which branch these methods, toMdx and the is* tests take.
 */
package kd.bos.algo.olap.mdx;

import java.io.Serializable;

import kd.bos.algo.olap.CalculatedMember;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.SetImpl;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * A calculated member, named set or cell calculation defined by an expression.
 */
public class Formula implements Serializable {

    int type;                          //0: member, 1: set, 2: cell calculation
    /**
     * Path segments of the name; getUniqeName joins them with UniqueNameUtil, and getFirstName and
     * getLastName read its ends, so the array must hold at least one entry.
     */
    String[] names;
    Exp scope;                         //范围计算的范围表达式
    Exp exp;                           //针对Set和Member来说是计算表达式，针对CellCalculation来说是取单元表达式
    MemberProperty[] memberProperties;  //Property Expression

    Member member;//for formula member only
    Set set;//for formula set only
    CacheType cacheType;//for member

    /**
     * Builds a named set (type 1) with no properties and no cache type.
     */
    public Formula(String[] names, Exp exp) {
        this(1,names,exp,new MemberProperty[0],null);
    }
    /**
     * Builds a calculated member (type 0); toMdx writes the cache type only for members.
     */
    public Formula(String[] names, Exp exp,MemberProperty[] p,CacheType cacheType) {
        this(0, names, exp, p,cacheType);
    }

    /**
     * Builds a cell calculation (type 2): valueExp becomes exp, and scopeExp is kept apart for
     * resolve and toMdx.
     */
    public Formula(String[] names, Exp scopeExp, Exp valueExp,MemberProperty[] p) {
        this(2, names, valueExp, p,null);
        this.scope = scopeExp;
    }

    private Formula(int type, String[] names, Exp exp,MemberProperty[] p,CacheType cacheType) {
        this.type = type;
        this.names = names;
        this.exp = exp;
        this.cacheType = cacheType;
        // Null properties become an empty array, so toMdx, clone and resolve can loop without a
        // null check; setMemberProperties does not do this replacement.
        if (p == null){
            this.memberProperties=new MemberProperty[0];
        }else {
            this.memberProperties=p;
        }
    }

    public void setExp(Exp exp){
        this.exp=exp;
    }

    public void setMember(Member member){
        this.member=member;
    }

    public void setMemberProperties(MemberProperty[] p){
        this.memberProperties=p;
    }

    //Getter
    public boolean isMember() {
        if (type == 0)
            return true;
        else
            return false;
    }

    public boolean isSet() {
        if (type == 1)
            return true;
        else
            return false;
    }

    public boolean isCellCalculation() {
        if (type == 2)
            return true;
        else
            return false;
    }

    public Member getMember() {
        return member;
    }

    public Set getSet() {
        return set;
    }

    /**
     * Anything that is not a member, a cell calculation included, returns the set field.
     */
    public OlapElement getElement() {
        return isMember() ? member : set;
    }

    public String getUniqeName() {
        return UniqueNameUtil.createUniqueName(names);
    }

    public String getFirstName(){
        return names[0];
    }

    public String getLastName() {
        return names[names.length-1];
    }

    /**
     * Gives CELL CALCULATION name FOR scope AS 'value', or an optional cache type then MEMBER name
     * AS 'exp', or SET name AS 'exp', each followed by a comma and the MDX of every property in
     * order.
     */
    public String toMdx() {
        StringBuilder sb = new StringBuilder();
        if (isCellCalculation()){
            sb.append("CELL CALCULATION ");
        }else if (isMember()){
            if (cacheType!=null) {
                sb.append(cacheType.toMdx()).append(" ");
            }
            sb.append("MEMBER ");
        }else{
            sb.append("SET ");
        }
        sb.append(UniqueNameUtil.createUniqueName(names));
        if (isCellCalculation()) {
            sb.append(" FOR ").append(scope.toMdx());
        }
        sb.append(" AS '");
        sb.append(exp.toMdx());
        sb.append('\'');
        for (int i = 0; i < memberProperties.length; i++) {
            sb.append(',');
            sb.append(memberProperties[i].toMdx());
        }
        return sb.toString();
    }

    public Object clone() {
        MemberProperty[] clone = new MemberProperty[memberProperties.length];
        for (int i = 0; i < clone.length; i++){
            clone[i]=(MemberProperty) memberProperties[i].clone();
        }
        // The properties, the expression and the scope are deep-copied, while the names array, member
        // and set are shared with the copy.
        Formula c = new Formula(type, names, (Exp)exp.clone(),clone,cacheType);
        c.scope = scope == null ? null : (Exp)scope.clone();
        c.member = member;
        c.set = set;
        return c;
    }

    public Exp getExp(){
        return exp;
    }

    /**
     * Returns 0 when there is no SOLVE_ORDER property; a present one must be a Literal or the cast
     * fails.
     */
    public int getSolveOrder() {
        Exp solveOrder = getMemberProperty("SOLVE_ORDER");
        return solveOrder!=null?((Literal) solveOrder).intValue():0;
    }

    /**
     * Supplies the caption of a created member; null when there is no caption property.
     */
    private String getCaption() {
        Exp caption = getMemberProperty("caption");
        return caption!=null?((Literal) caption).stringValue():null;
    }

    public Exp getCondition() {
        return getMemberProperty("CONDITION");
    }

    public Exp getMemberProperty(String name){
        return MemberProperty.get(memberProperties, name);
    }

    public Exp getMemberProperty(String[] names){
        return MemberProperty.get(memberProperties, names);
    }

    public MemberProperty[] getMemberProperties(){
        return memberProperties;
    }

    /**
     * Replaces exp, and for a cell calculation scope, with the resolver's result, then checks the
     * kind: a scope must be a set or a member, a member expression may be a set only as a
     * parenthesised tuple call, and a set expression must be a set.
     */
    public Exp resolve(ExpResolver resolver) throws OlapException {
        exp = (ExpBase) resolver.resolve(exp);
        if (type == 2){
            // The scope text is taken before resolving, so the error message shows the expression
            // as it was written.
            String scopeStr=scope.toMdx();
            scope=(ExpBase)resolver.resolve(scope);
            if (!scope.isSet()&&!scope.isMember()){
                throw new OlapException("Mdx Cell Calculation "+scopeStr+" is not a Set.");
            }
        } else if(isMember()) {
            final String id = UniqueNameUtil.createUniqueName(names);
            // A parenthesised tuple such as (a, b) may report itself as a set yet still defines a
            // member, so only set expressions that are not tuple calls are rejected.
            if (exp.isSet() && (!(exp instanceof FunCall) || !((FunCall)exp).isCallToTuple())){
                throw new OlapException("Mdx Member "+id+" is not a Member but Set.");
            }
        } else {
            final String id = UniqueNameUtil.createUniqueName(names);
            if (!exp.isSet())
                throw new OlapException("Mdx Set "+id+" is not a Set.");
        }
        // Properties are resolved in place; the resolver's return value is not kept.
        for (int i=0;i<memberProperties.length;i++) {
            resolver.resolve(memberProperties[i]);
        }
        //copy the resolved property values onto the already created member
        if (isMember()&&member!=null){
            for (int i = 0; i < memberProperties.length; i++) {
                Exp exp=memberProperties[i].getExp();
                if (exp!=null){
                    // Literal values are stored as their string, anything else as its MDX text.
                    String s=exp instanceof Literal?((Literal)exp).stringValue():exp.toMdx();
                    member.setProperty(memberProperties[i].getName(), s);
                }
            }
        }
        // Returns the resolved main expression held in the field; the loop's local exp is out of
        // scope here.
        return exp;
    }

    public void createElement(SchemaReader schemaReader) throws OlapException {
        // Once a member or set exists, a second call does nothing, and that includes one carried
        // over by clone.
        if (member!=null||set!=null){
            return;//已经创建过。
        }
        if (isMember()) {
            OlapElement e = schemaReader.getCube();
            // Walks the name path from the cube, looking up each segment as a child of the element
            // found so far; only missing segments are created, so for names A, B, C with only A
            // present, B is created under A and C under the new B.
            for (int i = 0; i < names.length; i++) {
                OlapElement parentElement = e;
                e = schemaReader.getElementChild(parentElement, names[i]);
                if (e == null) {
                    //需要create
                    Member parentMember=null;
                    Level level;
                    // Under a member, the new member goes one level deeper; under anything else,
                    // it goes on the first level of that element's hierarchy, which must exist.
                    if (parentElement instanceof Member){
                        parentMember=(Member)parentElement;
                        level=parentMember.getLevel().getChildLevel();
                    }else{
                        Hierarchy hierarchy = parentElement.getHierarchy();
                        if (hierarchy==null){
                            throw new OlapException("Mdx Calculated Hierarchy Error: "+
                                    UniqueNameUtil.createUniqueName(names));
                        }
                        level = hierarchy.getLevels()[0];
                    }
                    Member member = level.getHierarchy().createMember(parentMember, level, names[i], getCaption(), this,cacheType,false);
                    // memberBefore and memberAfter place the new member beside a top-level anchor
                    // by a fractional ordinal: an anchor with ordinal 5 gives 4.8 or 5.2. An
                    // anchor that is not at depth 0 or is not found leaves the ordinal unchanged,
                    // and memberBefore wins when both are set.
                    Exp memberBefore = getMemberProperty("memberBefore");
                    Member before=null;
                    if (memberBefore!=null){
                        String uniqueName=((Literal) memberBefore).stringValue();
                        uniqueName=UniqueNameUtil.convertToStandUniqueName(uniqueName);
                        try {
                            before=schemaReader.getMemberByUniqueName(uniqueName);
                            if (before.getDepth()!=0){
                                before=null;
                            }
                        }catch(OlapException e2){//member不存在
                            e2.printStackTrace();
                        }
                        if (before!=null){
                            ((CalculatedMember) member).setOrdinal2(before.getOrdinal()-0.2);
                        }
                    }else {
                        Exp memberAfter = getMemberProperty("memberAfter");
                        if (memberAfter != null) {
                            String uniqueName = ((Literal) memberAfter).stringValue();
                            uniqueName=UniqueNameUtil.convertToStandUniqueName(uniqueName);
                            try {
                                before=schemaReader.getMemberByUniqueName(uniqueName);
                                if (before.getDepth()!=0){
                                    before=null;
                                }
                            }catch(OlapException e2){//member不存在
                            }
                            if (before!=null){
                                ((CalculatedMember) member).setOrdinal2(before.getOrdinal()+0.2);
                            }
                        }
                    }
                    // The created member becomes the parent for the next segment.
                    e=member;
                }
                }
            this.member=(Member)e;
        } else {
            // A named set is wrapped under its first name only; a cell calculation creates no
            // element.
            if (type == 1) {
                set=new SetImpl(names[0],exp);
            }
        }
    }


}
