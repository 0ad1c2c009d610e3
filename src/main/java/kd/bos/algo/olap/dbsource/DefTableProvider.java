/*
 * Builds a table from a table definition whose sql may be absent, a bare table name or a select
 * statement. getTableAndSql splits that into a name usable in a from clause and, when needed, a
 * query to inline as a subquery. joinSql applies this to the fact table and each dimension table,
 * then rewrites the fact definition's sql as a join. createTable runs the resulting query through
 * the manager.
 */
package kd.bos.algo.olap.dbsource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.def.CubeDef;
import kd.bos.algo.olap.def.DimensionUsageDef;
import kd.bos.algo.olap.def.SchemaDef;
import kd.bos.algo.olap.def.TableDef;

import org.apache.log4j.Logger;

public class DefTableProvider extends TableProvider {
    TableDef def;

    DefTableProvider(TableManager manager, TableDef def) {
        super(manager);
        this.def = def;
    }

    /**
     * Returns {name, null} when the sql is absent, is a table name, or is a plain four-token
     * select. For example, "select * from sales" gives the tokens select, *, from and sales; the
     * loop skips "*", and sales becomes the name. Anything else, such as "select a, b from t"
     * (five tokens, since commas also separate tokens), returns {def.name + "_", sql} so the query
     * can be used as a subquery with that alias.
     */
    public String[] getTableAndSql() {
        String tablename = null;
        String sql = null;
        if (this.def.sql == null) {
            tablename = this.def.name;
        } else if (this.def.sql.toLowerCase().indexOf("select") < 0) {
            tablename = this.def.sql;
        } else {
            StringTokenizer st = new StringTokenizer(this.def.sql, " \t\n\r\f,");
            int count = st.countTokens();
            if (count == 4 && "select".equalsIgnoreCase(st.nextToken())) {
                for(int i = 1; i < count - 2; ++i) {
                    st.nextToken();
                }

                if ("from".equalsIgnoreCase(st.nextToken())) {
                    tablename = st.nextToken();
                }
            }
        }

        if (tablename == null) {
            tablename = this.def.name + "_";
            sql = this.def.sql;
        }

        return new String[]{tablename, sql};
    }

    /**
     * Each dimension table's provider must be a DefTableProvider, or the cast fails. The output
     * has the form "select f.* from f, d1, (q) d2_ where f.fk1=d1.pk1 and f.fk2=d2_.pk2". Here f
     * is the fact name, and each condition pairs the usage's foreign key with the dimension's
     * primary key.
     */
    public void joinSql(SchemaDef schemaDef, CubeDef cubeDef) throws SQLException, OlapException {
        String[] tableSql = this.getTableAndSql();
        String factTable = tableSql[0];
        String factSql = tableSql[1];
        ArrayList<String[]> dimList = new ArrayList();

        String tableName;
        for(int i = 0; i < cubeDef.dimensions.length; ++i) {
            DimensionUsageDef usage = (DimensionUsageDef)cubeDef.dimensions[i];
            String foreignKey = usage.foreignKey;
            String primaryKey = schemaDef.getDimensionDef(usage.name).primaryKey;
            tableName = schemaDef.getDimensionDef(usage.name).table;
            DefTableProvider dimProvider = (DefTableProvider)this.manager.getTableProvider(tableName);
            tableSql = dimProvider.getTableAndSql();
            dimList.add(new String[]{tableSql[0], tableSql[1], primaryKey, foreignKey});
        }

        StringBuilder sb = (new StringBuilder("select ")).append(factTable);
        StringBuilder join = new StringBuilder();
        if (factSql == null) {
            sb.append(".* from ").append(factTable);
        } else {
            sb.append(".* from (").append(factSql).append(") as ").append(factTable);
        }

        for(int i = 0; i < dimList.size(); ++i) {
            tableSql = dimList.get(i);
            if (tableSql[1] == null) {
                sb.append(",").append(tableSql[0]);
            } else {
                sb.append(", (").append(tableSql[1]).append(") ").append(tableSql[0]);
            }

            if (i > 0) {
                join.append(" and ");
            }

            join.append(factTable).append(".").append(tableSql[3]).append("=").append(tableSql[0]).append(".").append(tableSql[2]);
        }

        sb.append(" where ").append(join);
        // Overwrites the definition, so a later createTable runs the joined query instead of the
        // original one.
        this.def.sql = sb.toString();
    }

    public Table createTable() throws SQLException, OlapException {
        String sql = this.def.sql == null ? this.def.name : this.def.sql;
        // A bare table name is turned into a select of all its columns.
        if (sql.toLowerCase().indexOf("select") < 0) {
            sql = "select * from " + sql;
        }

        long time = System.currentTimeMillis();
        ResultSet rs = this.manager.executeQuery(sql);
        logger.debug("execute sql cost " + (System.currentTimeMillis() - time) + " ms. sql is \n" + sql);
        this.table = new ResultSetTable(rs);
        // With more than one user, the rows are copied into memory so each user can read them
        // without sharing the single result set.
        if (this.ref > 1) {
            this.table = new MemoryTable(this.table);
        }

        return this.table;
    }

    private static Logger logger = Logger.getLogger(DefTableProvider.class);
}
