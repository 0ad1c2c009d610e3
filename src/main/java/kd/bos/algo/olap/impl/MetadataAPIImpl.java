/*
 * Lets callers register member weights, member expressions and named member scopes against one
 * schema reader. Scopes are stored by name and must exist before a scoped expression names them.
 * The first expression fixes the single dimension that may carry member expressions, and any later
 * expression on another dimension throws. Each member that gets an expression is also registered
 * with its dimension under its leaf filter.
 */
package kd.bos.algo.olap.impl;

import java.math.BigDecimal;
import java.util.HashMap;

import kd.bos.algo.olap.LeafFeature;
import kd.bos.algo.olap.MemberScope;
import kd.bos.algo.olap.MemberScopeBuilder;
import kd.bos.algo.olap.MetadataAPI;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.calc.Calc;

public class MetadataAPIImpl implements MetadataAPI {
    private SchemaReader schemaReader;
    // key: scope name, value: scope
    private HashMap<String, MemberScope> scopeMap = new HashMap<String, MemberScope>();
    /**
     * Null until the first member expression; later dimensions are compared to it by identity.
     */
    private DimensionImpl calcDimension = null;
    
    public MetadataAPIImpl (SchemaReader schemaReader) {
        this.schemaReader = schemaReader;
    }

    @Override
    public MemberScopeBuilder getMemberScopeBuilder () {
        return new ScopeBuilderImpl();
    }

    @Override
    public void addMemberWeight (String uniqueName, int weight) {
        // The int weight is boxed to an Integer before it is stored.
        MemberImpl member = (MemberImpl) this.schemaReader.getMemberByUniqueName(uniqueName);
        member.setWeight(weight);
    }

    @Override
    public void addMemberWeight (String uniqueName, BigDecimal weight) {
        MemberImpl member = (MemberImpl) this.schemaReader.getMemberByUniqueName(uniqueName);
        member.setWeight(weight);
    }

    @Override
    public void addDefaultMemberExpression (String uniqueName, String expression, LeafFeature leafFeature) {
        MemberImpl member = (MemberImpl) this.schemaReader.getMemberByUniqueName(uniqueName);
        Exp exp = this.schemaReader.parseExpression(expression, true);
        DimensionImpl dim = (DimensionImpl) member.getDimension();

        // The first dimension that receives an expression is fixed for this instance. The check
        // runs before the member is updated.
        if (calcDimension == null) {
            calcDimension = dim;
        } else if (calcDimension != dim) {
            throw new OlapException("Olap support one dimension has member expression.");
        }
        
        // The compiled Calc is stored right after the expression, so MemberImpl.getCalc reuses it
        // rather than compiling again.
        member.setExpression(exp, leafFeature);
        Calc calc = this.schemaReader.compileExpression(exp, true);
        member.setCalc(calc);
        
        // A null leafFeature is registered as ALL, as MemberImpl treats null as matching any member.
        switch (leafFeature == null ? LeafFeature.ALL : leafFeature) {
        case LEAF:
            dim.putCalcMemberOfLeaf(member);
            break;
        case NOTLEAF:
            dim.putCalcMemberOfNotLeaf(member);
            break;
        case ALL:
            dim.putCalcMemberOfAll(member);
            break;
        default:
            break;
        }
    
    }

    @Override
    public void addScopedMemberExpression (String uniqueName, String scopeName, String expression, LeafFeature leafFeature) {
        // The scope must already be registered, either by addMemberSope or by addMemberScope.
        MemberScope scope = this.scopeMap.get(scopeName);
        if (scope == null) {
            throw new OlapException("Scope not found: " + scopeName);
        }
        MemberImpl member = (MemberImpl) this.schemaReader.getMemberByUniqueName(uniqueName);
        Exp exp = this.schemaReader.parseExpression(expression, true);
        Calc calc = this.schemaReader.compileExpression(exp, true);
        DimensionImpl dim = (DimensionImpl) member.getDimension();

        if (calcDimension == null) {
            calcDimension = dim;
        } else if (calcDimension != dim) {
            throw new OlapException("Olap support one dimension has member expression.");
        }
        
        // Only the scoped calc list changes; the member's direct expression is left as it was.
        member.addScopedCalc(scope, calc, leafFeature);
        
        switch (leafFeature == null ? LeafFeature.ALL : leafFeature) {
        case LEAF:
            dim.putCalcMemberOfLeaf(member);
            break;
        case NOTLEAF:
            dim.putCalcMemberOfNotLeaf(member);
            break;
        case ALL:
            dim.putCalcMemberOfAll(member);
            break;
        default:
            break;
        }
        
    }

    @Override
    public void addMemberSope (MemberScope scope) {
        // A duplicate name throws and keeps the earlier scope.
        if (this.scopeMap.putIfAbsent(scope.getName(), scope) != null) {
            throw new OlapException("scope " + scope.getName() + " already exists.");
        }
    }
    
    @Override
    public void addMemberScope (String name, String dimension, String expression) {
        MemberScope scope = this.scopeMap.get(name);
        if (scope == null) {
            scope = new MemberScopeImpl(name);
            this.scopeMap.put(scope.getName(), scope);
        }
        MemberScopeImpl sm = (MemberScopeImpl) scope;
        sm.addPair(dimension, expression);
    }
    

}
