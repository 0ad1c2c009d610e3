/*
 * Opens JDBC connections from either a connection definition or a property bag, and wraps an
 * existing connection as a DataSource. Both makeConnection overloads follow the same path. They
 * load the named driver class if one is given and put the user and password into Properties only
 * when a user is set. They then ask DriverManager for the connection and turn a SQLException or a
 * null result into an OlapException.
 */
package kd.bos.algo.olap.dbsource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.def.ConnectionDef;

public class ConnectionHelper {
    public ConnectionHelper() {
    }

    public static Connection makeConnection(ConnectionDef def) throws OlapException {
        loadDriver(def.driver);
        Connection con = null;
        Properties prop = new Properties();
        if (def.user != null) {
            prop.put("user", def.user);
            // A user without a password is sent with an empty password rather than none.
            prop.put("password", def.password == null ? "" : def.password);
        }

        try {
            con = DriverManager.getConnection(def.connectionString, prop);
        } catch (SQLException e) {
            throw new OlapException(e);
        }

        // DriverManager.getConnection is specified to return a connection or throw; this check
        // turns any null result into an error.
        if (con == null) {
            throw new OlapException("Can't connection to " + def.connectionString);
        } else {
            return con;
        }
    }

    public static DataSource makeDataSource(Connection cn) {
        return new ConnectionHelper.SimpleDataSource(cn);
    }

    /**
     * Reads the keys driver, connection_string, user and password. A missing driver skips loading
     * and relies on drivers that are already registered.
     */
    public static Connection makeConnection(JdbcConnectionInfo cnInfo) throws OlapException {
        String driver = cnInfo.getProperty("driver");
        loadDriver(driver);
        String connectionString = cnInfo.getProperty("connection_string");
        String user = cnInfo.getProperty("user");
        String password = cnInfo.getProperty("password");
        Properties prop = new Properties();
        if (user != null) {
            prop.put("user", user);
            prop.put("password", password == null ? "" : password);
        }
        Connection con = null;

        try {
            con = DriverManager.getConnection(connectionString, prop);
        } catch (SQLException e) {
            throw new OlapException(e);
        }

        if (con == null) {
            throw new OlapException("Can't connection to " + connectionString);
        } else {
            return con;
        }
    }

    /**
     * Instantiating the class runs its static initializer, which is where JDBC drivers register
     * themselves with DriverManager. Any failure, including a class that is not found, becomes an
     * OlapException naming the driver.
     */
    private static void loadDriver(String driver) throws OlapException {
        if (driver != null) {
            try {
                Class.forName(driver).newInstance();
            } catch (Exception e) {
                throw new OlapException("Jdbc driver is not found:" + driver, e);
            }
        }
    }

    /**
     * Hands out the one connection it was built with on every getConnection call and ignores the
     * user name and password. Every caller therefore shares that connection, and closing it
     * affects all of them.
     */
    static class SimpleDataSource implements DataSource {
        private Connection con;

        public int getLoginTimeout() throws SQLException {
            return 0;
        }

        public void setLoginTimeout(int seconds) throws SQLException {
        }

        public PrintWriter getLogWriter() throws SQLException {
            return null;
        }

        public void setLogWriter(PrintWriter out) throws SQLException {
        }

        SimpleDataSource(Connection con) {
            this.con = con;
        }

        public Connection getConnection() throws SQLException {
            return this.con;
        }

        public Connection getConnection(String username, String password) throws SQLException {
            return this.con;
        }

        public boolean isWrapperFor(Class iface) throws SQLException {
            return false;
        }

        public Object unwrap(Class iface) throws SQLException {
            return null;
        }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            return null;
        }
    }
}
