/*
 * Pairs a calculation with the member scope it applies to and a leaf feature; validate returns the
 * calculation only when the scope accepts the given members, otherwise null.
 */
package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.LeafFeature;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.mdx.calc.Calc;

public class ScopedCalc {
    public MemberScopeImpl scope;
    public Calc calc;
    public LeafFeature leafFeature;

    public ScopedCalc(MemberScopeImpl scope, Calc calc, LeafFeature leafFeature) {
        this.scope = scope;
        this.calc = calc;
        this.leafFeature = leafFeature;
    }

    public Calc validate(Member[] members, EvaluatorImpl evaluator) {
        if (this.scope.validate(members, evaluator))
            return this.calc;
        else
            return null;
    }


}
