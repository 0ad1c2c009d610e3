/*
 * Stores the four settings in a private map under fixed keys, readable only through getProperty. A
 * key never set and any other name both yield null.
 */
package kd.bos.algo.olap.dbsource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * JDBC connection settings read by ConnectionHelper.makeConnection: keys driver,
 * connection_string, user and password.
 */
public class JdbcConnectionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> props = new HashMap<String, String>();

	public JdbcConnectionInfo(String driver, String connectionString, String user, String password) {
		props.put("driver", driver);
		props.put("connection_string", connectionString);
		props.put("user", user);
		// HashMap accepts null values, so a null user or password is stored and read back as null.
		props.put("password", password);
	}

	public String getProperty(String key) {
		return props.get(key);
	}
}
