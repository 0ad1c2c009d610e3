/*
 * Base for lazily created tables that carry a use count. get creates the table once through
 * createTable. When more than one user is registered, get switches the table to a MemoryTable and
 * gives each caller its own copy with a separate cursor, while a single user receives the table
 * itself. release closes the table when the count reaches zero.
 */
package kd.bos.algo.olap.dbsource;

import java.sql.SQLException;

import kd.bos.algo.olap.OlapException;

public abstract class TableProvider {
    Table table;
    TableManager manager;
    String usecase = "";

    public TableProvider(TableManager manager) {
        this.manager = manager;
    }

    int ref = 0;

    void addUse() {
        ++this.ref;
    }

    /**
     * Returns true only when this release brings the count to zero.
     */
    boolean release() {
        --this.ref;
        if (this.ref == 0) {
            this.close();
        }

        return this.ref == 0;
    }

    void close() {
        if (this.table != null) {
            this.table.close();
        }

    }

    public void setUseCase(String usecase) {
        this.usecase = usecase;
    }

    public String getUseCase() {
        return this.usecase;
    }

    public abstract Table createTable() throws SQLException, OlapException;

    public synchronized Table get() throws SQLException, OlapException {
        if (this.table == null) {
            this.table = this.createTable();
        } else if (this.ref > 1 && !(this.table instanceof MemoryTable)) {
            this.table = new MemoryTable(this.table);
        }

        return this.table instanceof MemoryTable ? ((MemoryTable) this.table).copy() : this.table;
    }
}
