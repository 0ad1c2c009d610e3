package kd.bos.algo.olap;

import java.io.InputStream;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.olap.impl.ConnectionImpl;
import kd.bos.algo.olap.impl.Stats;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Test fixture: the Sales cube of sales.xml (Product: Category/Item, Region: City; measures Amount and
 * Qty) on a fresh H2 in-memory database per build.
 */
public class TestCube {
	private static final AtomicInteger SEQ = new AtomicInteger();

	static final String[] DATA = {
		"create table product(id int primary key, category varchar(20), name varchar(20))",
		"insert into product values (1,'Fruit','Apple'),(2,'Fruit','Pear'),(3,'Veg','Leek')",
		"create table region(id int primary key, name varchar(20))",
		"insert into region values (1,'North'),(2,'South')",
		"create table sales(product_id int, region_id int, amount decimal(10,2), qty int)",
		"insert into sales values (1,1,10.00,1),(2,1,5.00,2),(3,2,7.50,3),(1,2,2.50,4)" };

	/** A new unique in-memory URL; the database lives while a connection to it is open. */
	public static String newUrl() {
		return "jdbc:h2:mem:sales" + SEQ.incrementAndGet();
	}

	/** Opens the database at url and runs the statements; the caller closes the connection. */
	public static java.sql.Connection createDatabase(String url, String... sql) throws Exception {
		java.sql.Connection con = DriverManager.getConnection(url, "sa", "");
		Statement st = con.createStatement();
		for (String s : sql.length == 0 ? DATA : sql) {
			st.execute(s);
		}
		st.close();
		return con;
	}

	/** sales.xml with its connection pointed at url. */
	public static Document schema(String url) throws Exception {
		InputStream in = TestCube.class.getResourceAsStream("sales.xml");
		try {
			Document doc = new SAXBuilder().build(in);
			doc.getRootElement().getChild("Connection").setAttribute("connectionString", url);
			return doc;
		} finally {
			in.close();
		}
	}

	/** Builds the Sales cube on a fresh database, filled by sql (none: the DATA rows). */
	public static Database build(String... sql) {
		try {
			String url = newUrl();
			java.sql.Connection con = createDatabase(url, sql);
			try {
				return Engine.build(schema(url), new OlapConfig(), new Stats());
			} finally {
				// the engine keeps its own connection open until the cube data is loaded
				con.close();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Connection connect() {
		return new ConnectionImpl(build(), new Stats());
	}
}
