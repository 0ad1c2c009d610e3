package kd.bos.algo.olap.cubedata;

import kd.bos.algo.olap.Aggregator;
import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Member;

/**
 * Base of the in-memory cube data: the cube, its measures and one aggregator per measure (set by
 * the subclasses' constructors; a measure without aggregator has null).
 */
public abstract class CubeData implements ICubeData {
	protected Cube cube;
	protected Member[] measures;
	protected Aggregator[] aggs;

	public CubeData(Cube cube) {
		this.cube = cube;
	}

	public Cube getCube() {
		return cube;
	}

	public Member[] getMeasures() {
		return measures;
	}
}
