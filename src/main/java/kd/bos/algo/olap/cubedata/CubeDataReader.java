package kd.bos.algo.olap.cubedata;

import kd.bos.algo.olap.mdx.Evaluator;

/**
 * Reads the raw value of the evaluator's current tuple and measure (an AvgValue for averages).
 */
public interface CubeDataReader {
	Object getByEvaluator(Evaluator evaluator);
}
