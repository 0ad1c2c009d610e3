package kd.bos.algo.olap.mdx.calc;

/**
 * A calc that can be evaluated only for its effects (GenericCalc.evaluateVoid).
 */
public interface VoidCalc extends Calc {
}
