/*
 * Serves a caller-supplied two-dimensional array as a Table, with one row per outer element,
 * walked by a cursor that starts before the first row. next advances the cursor, and getValue and
 * getValues read the row it points at. reset rewinds the cursor so the same data can be read
 * again. Column names are matched without regard to case through a lowercase-keyed map built once
 * in the constructor.
 */
package kd.bos.algo.olap.dbsource;

import java.util.HashMap;

import kd.bos.algo.olap.OlapException;

public class ArrayTable implements Table {
    private Object[][] values;
    private String[] columnNames;
    private int[] columnTypes;
    private int colCount;
    private int rowCount;
    /**
     * Row position. It is -1 before the first next, so a row can only be read after next has
     * returned true.
     */
    private int cursor;
    private HashMap<String, Integer> columns;

    public ArrayTable(Object[][] values, String[] columnNames, int[] columnTypes) {
        cursor = -1;
        columns = new HashMap();
        this.values = values;
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
        colCount = columnNames.length;
        rowCount = values.length;

        // Names that differ only in case overwrite one another here, so the later column wins a
        // lookup.
        for(int i = 0; i < colCount; ++i) {
            columns.put(columnNames[i].toLowerCase(), Integer.valueOf(i));
        }

    }

    public int getColumnCount() throws OlapException {
        return colCount;
    }

    public int getColumnType(int index) throws OlapException {
        if (index >= 0 && index < colCount) {
            return columnTypes[index];
        } else {
            throw new OlapException("Index " + index + " is illegal.");
        }
    }

    public int getColumnIndex(String name) throws OlapException {
        Integer index = columns.get(name.toLowerCase());
        if (index == null) {
            throw new OlapException("Column '" + name + "' not found.");
        } else {
            return index.intValue();
        }
    }

    public String[] getColumnNames() throws OlapException {
        return columnNames;
    }

    /**
     * The cursor keeps growing after the last row, so later calls keep returning false until
     * reset.
     */
    public boolean next() throws OlapException {
        ++cursor;
        if (cursor >= rowCount) {
            return false;
        } else {
            return true;
        }
    }

    public Object getValue(int index) throws OlapException {
        // The index is checked against the number of column names, not against the length of the
        // row array.
        if (index >= 0 && index < colCount) {
            return values[cursor][index];
        } else {
            throw new OlapException("Index " + index + " is illegal.");
        }
    }

    public Object[] getValues() throws OlapException {
        // Returns the stored row array itself, not a copy.
        return values[cursor];
    }

    public void close() {
    }

    public int getRowCount() {
        return rowCount;
    }

    public void reset() {
        cursor = -1;
    }
}
