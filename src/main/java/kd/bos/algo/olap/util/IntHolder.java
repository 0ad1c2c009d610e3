package kd.bos.algo.olap.util;

/**
 * A mutable int, used as an out parameter.
 */
public class IntHolder {

	public int value;

	public IntHolder(int value) {
		this.value = value;
	}
}
