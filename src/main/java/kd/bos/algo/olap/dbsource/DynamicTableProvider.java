/*
 * Supplies a table by selecting every column of the named table each time createTable runs,
 * replacing the provider's previous table reference.
 */
package kd.bos.algo.olap.dbsource;

import java.sql.SQLException;

import kd.bos.algo.olap.OlapException;

public class DynamicTableProvider extends TableProvider {
    String tableName;

    DynamicTableProvider(TableManager manager, String tableName) {
        super(manager);
        this.tableName = tableName;
    }

    public Table createTable() throws SQLException, OlapException {
        this.table = new ResultSetTable(this.manager.executeQuery(this.genSql()));
        return this.table;
    }

    String genSql() {
        return "select * from " + this.tableName;
    }
}
