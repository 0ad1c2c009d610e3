package kd.bos.algo.olap;

import java.util.Iterator;

import kd.bos.algo.olap.impl.AxisImpl;

/**
 * The result of an MDX query: its axes, slicer axis and cells.
 */
public interface MdxResult {

	AxisImpl[] getAxes();

	AxisImpl getSlicerAxis();

	/**
	 * Returns the cell at the given position (one index per axis).
	 */
	Cell getCell(int[] pos);

	Iterator<Cell> getCellIterator();
}
