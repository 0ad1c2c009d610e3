package kd.bos.algo.olap.impl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.olap.Cell;

/**
 * The evaluated cells of a result, keyed by their position ordinals, in insertion order.
 */
public class CellValues implements Serializable {
	private static final long serialVersionUID = 1L;

	final Map<CellKey, Cell> values = new LinkedHashMap<CellKey, Cell>();

	public void clear() {
		values.clear();
	}

	public void put(CellKey key, Cell cell) {
		values.put(key, cell);
	}

	public Object get(CellKey key) {
		return values.get(key);
	}

	public Iterator<Cell> cellIterator() {
		return values.values().iterator();
	}
}
