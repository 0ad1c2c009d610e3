/*
 * Declares the build step that must follow all record additions.
 */
package kd.bos.algo.olap.cubedata;

public interface CubeDataBuilder {
	/**
	 * 在addRecord等操作完毕后必须调用此方法！
	 */
	public void build();

}
