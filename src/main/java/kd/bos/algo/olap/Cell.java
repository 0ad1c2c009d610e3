package kd.bos.algo.olap;

/**
 * A cell of an MDX result.
 */
public interface Cell {

	boolean isNull();

	Object getValue();

	String getFormattedValue();

	String getColor();

	String getBgColor();
}
