/*
 * Holds a table's rows in memory so they can be read more than once and by several readers. Built
 * from any other Table, it drains the source through next and getValues, records column names,
 * types and a lowercase index map, then closes the source. Built from another MemoryTable, it
 * shares that table's row list and metadata but keeps its own cursor, which is how copy hands out
 * independent readers.
 */
package kd.bos.algo.olap.dbsource;

import java.util.ArrayList;
import java.util.HashMap;

import kd.bos.algo.olap.OlapException;

public class MemoryTable implements Table {
    private String[] columnNames;
    private int columnCount;
    private int[] columnTypes;
    private HashMap<String, Integer> indexs;
    private ArrayList<Object[]> records;
    /**
     * Cursor position. It is -1 before the first next, and reset returns it there.
     */
    private int row;
    private Object[] rowData;

    public MemoryTable(Table source) throws OlapException {
        row = -1;
        rowData = null;
        if (!(source instanceof MemoryTable)) {
            this.columnCount = source.getColumnCount();
            this.columnNames = source.getColumnNames();
            this.columnTypes = new int[this.columnCount];

            for(int i = 0; i < this.columnCount; ++i) {
                this.columnTypes[i] = source.getColumnType(i);
            }

            this.indexs = new HashMap();

            for(int i = 0; i < this.columnNames.length; ++i) {
                // Indexes come from the source's own lookup, so each name maps to whatever index
                // the source resolves for it, including when names repeat.
                this.indexs.put(this.columnNames[i].toLowerCase(), source.getColumnIndex(this.columnNames[i]));
            }

            this.records = new ArrayList();

            while(source.next()) {
                // Row arrays are stored as returned. ResultSetTable allocates a fresh array on
                // each next, so its rows stay distinct.
                this.records.add(source.getValues());
            }
        } else {
            MemoryTable m = (MemoryTable)source;
            this.columnNames = m.columnNames;
            this.columnCount = m.columnCount;
            this.columnTypes = m.columnTypes;
            this.indexs = m.indexs;
            this.records = m.records;
        }

        source.close();
    }

    public MemoryTable copy() throws OlapException {
        return new MemoryTable(this);
    }

    public String[] getColumnNames() throws OlapException {
        return this.columnNames;
    }

    public int getColumnCount() throws OlapException {
        return this.columnCount;
    }

    public int getColumnType(int index) throws OlapException {
        return this.columnTypes[index];
    }

    public int getColumnIndex(String name) throws OlapException {
        Integer index = this.indexs.get(name.toLowerCase());
        if (index == null) {
            throw new OlapException("column '" + name + "' not found.");
        } else {
            return index.intValue();
        }
    }

    public boolean next() throws OlapException {
        ++this.row;
        if (this.row < this.records.size()) {
            this.rowData = this.records.get(this.row);
            return true;
        } else {
            this.rowData = null;
            return false;
        }
    }

    public Object getValue(int index) throws OlapException {
        // There is no bounds check. Before the first next or after the last row, rowData is null
        // and the call fails.
        return this.rowData[index];
    }

    public Object[] getValues() throws OlapException {
        return this.rowData;
    }

    /**
     * Random access by zero-based row number, independent of the cursor.
     */
    public Object[] getRowData(int row) {
        return this.records.get(row);
    }

    public void close() {
    }

    public void reset() {
        this.row = -1;
    }
}
