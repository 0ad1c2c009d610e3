package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A named table of the schema: sql is a table name or a select statement; when null the table of
 * the same name is read.
 */
public class TableDef implements Serializable {
	public String name;
	public String sql;

	public TableDef(String name, String sql) {
		this.name = name;
		this.sql = sql;
	}

	Element export() {
		Element x = new Element("Table");
		if (name != null) {
			x.setAttribute("name", name);
		}
		if (sql != null) {
			x.setAttribute("sql", sql);
		}
		return x;
	}
}
