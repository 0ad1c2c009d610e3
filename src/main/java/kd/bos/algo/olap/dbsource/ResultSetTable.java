/*
 * Exposes a JDBC result set as a Table and reads each cell lazily. Column names come from the
 * result set metadata and map, lowercased, to zero-based indexes that are shifted by one for JDBC
 * calls. Each next replaces the row buffer with a new array filled with a private marker. getValue
 * fetches a cell only while it still holds the marker and caches the result, and getValues fetches
 * whatever is left so the returned array holds the full row. close releases both the result set
 * and the statement that produced it.
 */
package kd.bos.algo.olap.dbsource;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.InOutSqlUtil;

public class ResultSetTable implements Table {
    private final ResultSet rs;
    private ResultSetMetaData md;
    private HashMap<String, Integer> columns = new HashMap();
    private String[] columnNames;
    private Object[] data;

    public ResultSetTable(ResultSet _rs) throws SQLException {
        this.rs = _rs;
        this.md = this.rs.getMetaData();
        ArrayList<String> v = new ArrayList();

        for(int i = 1; i <= this.md.getColumnCount(); ++i) {
            String column = this.md.getColumnName(i);
            // A later column with the same lowercase name replaces the earlier one in this map,
            // while columnNames keeps every name.
            this.columns.put(column.toLowerCase(), Integer.valueOf(i - 1));
            v.add(column);
        }

        this.columnNames = v.toArray(new String[v.size()]);
    }

    public ResultSetMetaData getMetaData() {
        return this.md;
    }

    /**
     * Allocates a new array each time rather than clearing the old one, so arrays already handed
     * out by getValues keep their values.
     */
    public void nullData() {
        int size = this.columnNames.length;
        this.data = new Object[size];

        for(int i = 0; i < size; ++i) {
            this.data[i] = nullObject;
        }

    }

    public String[] getColumnNames() throws OlapException {
        return this.columnNames;
    }

    public int getColumnCount() throws OlapException {
        try {
            return this.md.getColumnCount();
        } catch (SQLException e) {
            throw new OlapException(e);
        }
    }

    public int getColumnType(int index) throws OlapException {
        try {
            return this.md.getColumnType(index + 1);
        } catch (SQLException e) {
            throw new OlapException(e);
        }
    }

    public int getColumnIndex(String name) throws OlapException {
        Integer index = this.columns.get(name.toLowerCase());
        if (index == null) {
            throw new OlapException("Column '" + name + "' not found.");
        } else {
            return index.intValue();
        }
    }

    public boolean next() throws OlapException {
        try {
            // The buffer is reset even when rs.next returns false.
            this.nullData();
            return this.rs.next();
        } catch (SQLException e) {
            throw new OlapException(e);
        }
    }

    public Object getValue(int index) throws OlapException {
        // The buffer exists only after next, so next must run before the first read. A cell that
        // was read as null is not fetched again, because null is not the marker.
        if (this.data[index] != nullObject) {
            return this.data[index];
        } else {
            try {
                this.data[index] = InOutSqlUtil.getValue(this.rs, this.getColumnType(index), index + 1);
                // The primitive getters give 0/false for SQL NULL; keep NULL as null.
                if (this.rs.wasNull()) this.data[index] = null;
                return this.data[index];
            } catch (SQLException e) {
                throw new OlapException(e);
            }
        }
    }

    public Object[] getValues() throws OlapException {
        // Fetches the cells still holding the marker, in column order; cells already read through
        // getValue are kept.
        for(int i = 0; i < this.data.length; ++i) {
            if (nullObject == this.data[i]) {
                this.data[i] = this.getValue(i);
            }
        }

        return this.data;
    }

    /**
     * Each step swallows its own exception, including the one raised when a failed getStatement
     * leaves stm null, so close never throws.
     */
    public void close() {
        if (this.rs != null) {
            // Taken before the result set is closed, which may refuse getStatement.
            Statement stm = null;
            try {
                stm = this.rs.getStatement();
            } catch (Exception e) {
            }

            try {
                this.rs.close();
            } catch (Exception e) {
            }

            try {
                stm.close();
            } catch (Exception e) {
            }
        }

    }

    // Marks cells of the current row that have not been read yet
    private static final ResultSetTable.Null nullObject = new ResultSetTable.Null();

    private static class Null {
        private Null() {
        }
    }
}
