package kd.bos.algo.olap.dbsource;

import java.io.Serializable;
import java.util.Properties;

/**
 * JDBC connection settings read by ConnectionHelper.makeConnection: keys driver,
 * connection_string, user and password.
 */
public class JdbcConnectionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String DRIVER = "driver";
	public static final String CONNECTION_STRING = "connection_string";
	public static final String USER = "user";
	public static final String PASSWORD = "password";

	private final Properties props = new Properties();

	public JdbcConnectionInfo() {
	}

	public JdbcConnectionInfo(String driver, String connectionString, String user, String password) {
		setProperty(DRIVER, driver);
		setProperty(CONNECTION_STRING, connectionString);
		setProperty(USER, user);
		setProperty(PASSWORD, password);
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	/** A null value removes the key. */
	public void setProperty(String key, String value) {
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, value);
		}
	}
}
