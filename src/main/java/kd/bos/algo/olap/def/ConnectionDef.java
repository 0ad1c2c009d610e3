/*
 * Carries connection settings and exports them as a JDOM "Connection" element whose attributes are
 * the non-null fields; toString prints only the name.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

public class ConnectionDef implements Serializable {
	public String name;
	public String driver;
	public String connectionString;
	public String user;
	public String password;

    @Override
    public String toString() {
        return new StringBuilder("[Connection '").append(name).append(
                "']").toString();
    }

    /**
     * A null field produces no attribute, but an empty string still produces an empty attribute.
     */
    Element export() {
        Element x = new Element("Connection");
        if (name != null) {
            x.setAttribute("name", name);
        }
        if (driver != null) {
            x.setAttribute("driver", driver);
        }
        if (connectionString != null) {
            x.setAttribute("connectionString", connectionString);
        }
        if (user != null) {
            x.setAttribute("user", user);
        }
        if (password != null) {
            x.setAttribute("password", password);
        }
        return x;
    }
}
