/*
 * Defines a named region of the cube as a list of (dimension name, MDX expression) pairs, and
 * tests whether a cell's members fall inside it. Pairs come from the constructor or addPair. On
 * the first validate, build evaluates each expression once and records the global orders of its
 * members in a bit set, kept in position with the dimension's ordinal in the cube. Later calls
 * reuse those sets, so all pairs have to be present before the first validate.
 */
package kd.bos.algo.olap.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.MemberScope;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.util.BitSetFactory;
import kd.bos.algo.olap.util.IntBitSet;
import kd.bos.algo.olap.util.Pair;

public class MemberScopeImpl implements MemberScope {

    private String name;
    private List<Pair<String,String>> list;
    private Map<String, String> map;
    private int[] bindexes;
    private IntBitSet[] bitSets;
    private DimensionImpl[] dims;
    private HashSet<Member> [] dimMembers;

    public MemberScopeImpl (String name) {
        this.name = name;
        this.list = new ArrayList<Pair<String, String>>();
    }

    public MemberScopeImpl (String name, List<Pair<String, String>> list) {
        this.name = name;
        this.list = list;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public List<Pair<String, String>> getMemberExpressions() {
        return this.list;
    }

    /**
     * Duplicate checks cover only pairs added here; a list passed to the constructor is not
     * entered in the map. On a duplicate, the map already holds the new expression when the
     * exception is thrown, but the list is left unchanged.
     */
    public void addPair (String dimension, String expression) {
        if (this.map == null) {
            this.map = new HashMap<String, String>();
            this.map.put(dimension, expression);
        } else if (this.map.put(dimension, expression) != null) {
            throw new OlapException("Dimension " + dimension + " already exist in member sope:" + this.name);
        }
        this.list.add(new Pair<String, String>(dimension, expression));
    }
    
    /**
     * members is indexed by dimension ordinal. Every listed dimension must match, so the test is
     * an AND. For example, with pairs for dimensions at ordinals 0 and 2, a cell passes only if
     * both members' global orders are set in their bit sets.
     */
    public boolean validate (Member[] members, Evaluator evaluator) {
        if (this.bitSets == null) {
            build(evaluator);
        }
        for (int i = 0; i < this.bindexes.length; i++) {
            int bindex = this.bindexes[i];
            Member m = members[bindex];
            int gloablOrder = m.getGlobalOrder();
            if (!this.bitSets[i].get(gloablOrder)) {
                return false;
            }
        }
        return true;
    }

    public DimensionImpl[] getDims () {
        return dims;
    }
    public HashSet<Member>[] getDimMembers () {
        return dimMembers;
    }
    /**
     * Evaluates each expression in the evaluator's current context. A result that is neither a
     * list nor a member leaves that position's bit set empty, so validate then fails for every
     * cell. Each member found is also marked as having data, which spreads to its ancestors.
     */
    public void build (Evaluator evaluator) {
        EvaluateContext ec = evaluator.getContext();
        Cube cube = ec.getSchemaReader().getCube();
        int size = this.list.size();
        this.bindexes = new int[size];
        this.bitSets = new IntBitSet[size];
        this.dims = new DimensionImpl[size];
        this.dimMembers = new HashSet[size];
        int pos = 0;
        for (Pair<String, String> pair : this.list) {
            String dimName = pair.getValue0();
            this.bindexes[pos] = cube.getDimensionOrdinal(dimName);
            this.bitSets[pos] = BitSetFactory.createIntBitSet();
            this.dims[pos] = (DimensionImpl) cube.getDimension(dimName);
            this.dimMembers[pos] = new HashSet<Member>();
            
            String expression = pair.getValue1();
            Exp exp = ec.parseExpression(expression, true);
            Calc c = ec.compileExpression(exp, false);
            Object value = c.evaluate(evaluator);
            if (value instanceof IList) {
                Iterator<Member> iter = ((IList) value).iterator();
                while (iter.hasNext()) {
                    MemberImpl member = (MemberImpl) iter.next();
                    if (member.isCalculated()) {
                        throw new OlapException("Calculated member not support in scope: " + member.getUniqueName());
                    }
                    this.bitSets[pos].set(member.getGlobalOrder());
                    member.setHasData(true);
                    this.dimMembers[pos].add(member);
                }
            } else if (value instanceof Member) {
                MemberImpl member = (MemberImpl) value;
                if (member.isCalculated()) {
                    throw new OlapException("Calculated member not support in scope: " + member.getUniqueName());
                }
                this.bitSets[pos].set(member.getGlobalOrder());
                member.setHasData(true);
                this.dimMembers[pos].add(member);
            }
            
            pos++;
        }
    }
}
