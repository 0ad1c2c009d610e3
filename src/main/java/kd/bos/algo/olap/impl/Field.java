package kd.bos.algo.olap.impl;

import java.util.Calendar;
import java.util.Date;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.Table;

/**
 * Reads one column of the current row. For a time level (type set to the level type) a date value
 * becomes the key of that level: the year, the quarter (1-4), the month (1-12) or the day (a
 * java.sql.Date). Null stays null.
 */
public class Field {
	private final String column;
	byte type;
	private Table table;
	private int index;

	public Field(String column) {
		this.column = column;
	}

	public Object getValue(Table table) throws OlapException {
		if (column == null) {
			return null;
		}
		if (this.table != table) {
			this.index = table.getColumnIndex(column);
			this.table = table;
		}
		Object value = table.getValue(index);
		if (!(value instanceof Date) || type < SchemaBuilder.LEVEL_YEAR || type > SchemaBuilder.LEVEL_DAY) {
			return value;
		}
		Calendar c = Calendar.getInstance();
		c.setTime((Date) value);
		switch (type) {
		case SchemaBuilder.LEVEL_YEAR:
			return Integer.valueOf(c.get(Calendar.YEAR));
		case SchemaBuilder.LEVEL_QUARTER:
			return Integer.valueOf(c.get(Calendar.MONTH) / 3 + 1);
		case SchemaBuilder.LEVEL_MONTH:
			return Integer.valueOf(c.get(Calendar.MONTH) + 1);
		default:
			return java.sql.Date.valueOf(String.format("%04d-%02d-%02d", c.get(Calendar.YEAR),
					c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		}
	}
}
