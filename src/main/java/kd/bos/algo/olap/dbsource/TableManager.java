/*
 * Keeps the named table providers for one schema evaluation, owns the JDBC connection their
 * queries run on, and counts how many schema parts use each table. The constructor works in a
 * fixed order: table parameters, then the connection, then schema-defined tables. It then handles
 * each dimension and cube table, marking it with a use and a use case, and optionally rewrites
 * each fact query as a join. Callers then fetch tables by name through getTable and hand them back
 * with releaseTable; clear closes and drops them all.
 */
package kd.bos.algo.olap.dbsource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import kd.bos.algo.olap.OlapConfig;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.def.ConnectionDef;
import kd.bos.algo.olap.def.ParameterDef;
import kd.bos.algo.olap.def.SchemaDef;
import kd.bos.algo.olap.def.TableDef;
import kd.bos.algo.olap.impl.Stats;
import kd.bos.algo.olap.util.IgnoreCaseString;
import kd.bos.algo.olap.util.SqlParamSet;

import org.apache.log4j.Logger;

public class TableManager {
    private static Logger log = Logger.getLogger(TableManager.class);
    Connection conn;
    /**
     * Keys are lowercased table names, and values are TableProviders.
     */
    Map tables = new ConcurrentHashMap();

    public TableManager(SchemaDef def, Map params, OlapConfig config, Stats stats) throws OlapException, SQLException {
        if (def.parameters != null) {
            for(int i = 0; i < def.parameters.length; ++i) {
                ParameterDef param = def.parameters[i];
                // Looks up the exact name first, then a key wrapped in IgnoreCaseString.
                Object x = params.get(param.name);
                if (x == null) {
                    x = params.get(new IgnoreCaseString(param.name));
                }

                if (x == null) {
                    throw new OlapException("Parameter '" + param.name + "' has no data.");
                }

                // Parameters of any other type are only checked for presence, not registered.
                if (param.type.equalsIgnoreCase("Table")) {
                    if (x instanceof Table) {
                        this.addTable(param.name, (Table)x);
                    } else if (x instanceof ResultSet) {
                        this.addTable(param.name, new ResultSetTable((ResultSet)x));
                    } else if (x instanceof String) {
                        this.addTable(param.name, (String)x);
                    } else if (x instanceof TableDef) {
                        this.addTable(param.name, new DefTableProvider(this, (TableDef)x));
                    } else if (x instanceof SqlWithParamTableDef) {
                        this.addTable(param.name, new SqlWithParamTableSource(this, (SqlWithParamTableDef)x));
                    } else {
                        TableProvider p = TableProviderFactory.createTableProvider(this, x);
                        if (p == null) {
                            throw new OlapException("Parameter '" + param.name + "' " + " not a legal Table. ");
                        }

                        this.addTable(param.name, p);
                    }
                }
            }
        }

        // The schema's own connection takes priority. Otherwise JdbcConnection is used before
        // JdbcDataSource. With neither, the manager has no connection until setConnection is
        // called, and queries fail.
        if (def.connection != null) {
            this.setConnection(def.connection);
        } else {
            Object conn = params.get("JdbcConnection");
            Object ds = params.get("JdbcDataSource");
            if (conn != null) {
                if (!(conn instanceof Connection)) {
                    throw new OlapException("Jdbc Connection must be java.sql.Connection");
                }

                this.setConnection((Connection)conn);
            } else if (ds != null) {
                if (!(ds instanceof DataSource)) {
                    throw new OlapException("Jdbc DataSource must be javax.sql.DataSource");
                }

                this.setConnection(((DataSource)ds).getConnection());
            }
        }

        if (def.tables != null) {
            for(int i = 0; i < def.tables.length; ++i) {
                // A schema table with the same name as a table parameter replaces the parameter,
                // because put overwrites the entry.
                this.addTable(def.tables[i]);
            }
        }

        if (def.dimensions != null) {
            for(int i = 0; i < def.dimensions.length; ++i) {
                if (def.dimensions[i].table == null) {
                    throw new OlapException("Dimension " + def.dimensions[i].name + " no table defined.");
                }

                // An unregistered dimension table is created with the dimension's sql. A table
                // that is already registered keeps its own definition and only gains a use.
                this.useTable(def.dimensions[i].table, def.dimensions[i].sql);
                this.getTableProvider(def.dimensions[i].table).setUseCase("dimension");
            }
        }

        for(int i = 0; i < def.cubes.length; ++i) {
            // Each use raises the provider's count. A table shared by two dimensions, or by a
            // dimension and a cube, reaches 2 and is later served from memory.
            this.useTable(def.cubes[i].table);
            this.getTableProvider(def.cubes[i].table).setUseCase("fact");
            // When enabled, the fact table's provider must be a DefTableProvider, or the cast
            // fails.
            if (config.BUILD_AUTOJOINFACTSQL) {
                ((DefTableProvider)this.getTableProvider(def.cubes[i].table)).joinSql(def, def.cubes[i]);
            }
        }

    }

    /**
     * Closes each provider's table, then empties the map.
     */
    public void clear() {
        Object[] names = this.tables.keySet().toArray();

        for(int i = 0; i < names.length; ++i) {
            TableProvider ts = this.getTableProvider((String)names[i]);
            if (ts != null) {
                ts.close();
            }
        }

        this.tables.clear();
    }

    public void setConnection(Connection cn) {
        this.conn = cn;
    }

    private void setConnection(ConnectionDef def) throws OlapException {
        // Only fills an empty connection, so a connection set earlier is kept.
        if (this.conn == null) {
            this.conn = ConnectionHelper.makeConnection(def);
        }
    }

    ResultSet executeQuery(String sql) throws SQLException {
        if (this.conn == null) {
            throw new SQLException("No database connection.");
        } else {
            PreparedStatement stm = this.conn.prepareStatement(sql);
            // On success the statement is left open; ResultSetTable.close closes it through the result set.
            try {
                // The fetch size is a hint for how many rows to fetch per round trip. On failure
                // the statement is closed here, because no result set will own it.
                stm.setFetchSize(5000);
                return stm.executeQuery();
            } catch (SQLException e) {
                stm.close();
                throw e;
            }
        }
    }

    ResultSet executeQuery(String sql, SqlParamSet sps) throws SQLException {
        if (this.conn == null) {
            throw new SQLException("No database connection.");
        } else {
            PreparedStatement ps = this.conn.prepareStatement(sql);
            try {
                ps.setFetchSize(5000);
                // Binds the parameter set's values to the statement's placeholders before the
                // query runs.
                sps.putToStatement(ps);
                return ps.executeQuery();
            } catch (SQLException e) {
                ps.close();
                throw e;
            }
        }
    }

    private void addTable(String name, String sql) {
        this.addTable(name, new DefTableProvider(this, new TableDef(name, sql)));
    }

    private void addTable(String name, Table table) {
        this.addTable(name, new TableSource(this, table));
    }

    private void addTable(TableDef def) {
        this.addTable(def.name, new DefTableProvider(this, def));
    }

    private void addTable(String name, TableProvider source) {
        this.tables.put(name.toLowerCase(), source);
    }

    private boolean containsTable(String name) {
        return this.tables.containsKey(name);
    }

    void useTable(String name) {
        this.getTableProvider(name).addUse();
    }

    void useTable(String name, String sql) {
        this.getTableProvider(name, sql).addUse();
    }

    /**
     * Decrements the use count. At zero the provider closes its table and is removed, so the next
     * lookup of that name builds a new provider.
     */
    public void releaseTable(String name) {
        TableProvider source = this.getTableProvider(name);
        if (source == null) {
            return;
        }

        if (source.release()) {
            this.tables.remove(name.toLowerCase());
        }

    }

    /**
     * Never returns null. An unknown name is registered as a table definition with that name as
     * its sql, which createTable turns into "select * from name".
     */
    public TableProvider getTableProvider(String name) {
        TableProvider ts = (TableProvider)this.tables.get(name.toLowerCase());
        if (ts == null) {
            this.addTable(name, name);
            return (TableProvider)this.tables.get(name.toLowerCase());
        } else {
            return ts;
        }
    }

    /**
     * An unknown name is registered with the given sql. The sql is ignored if the name already
     * exists.
     */
    public TableProvider getTableProvider(String name, String sql) {
        TableProvider ts = (TableProvider)this.tables.get(name.toLowerCase());
        if (ts == null) {
            this.addTable(name, sql);
            return (TableProvider)this.tables.get(name.toLowerCase());
        } else {
            return ts;
        }
    }

    /**
     * The table is created on first request, and a shared table comes back as a separate in-memory
     * copy.
     */
    public Table getTable(String name) throws SQLException, OlapException {
        return this.getTableProvider(name).get();
    }
}
