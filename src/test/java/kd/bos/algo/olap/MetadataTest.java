package kd.bos.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;

import kd.bos.algo.olap.cubedata.ICubeData;
import kd.bos.algo.olap.cubedata.MemCubeData;
import kd.bos.algo.olap.cubedata.MemCubeData2;
import kd.bos.algo.olap.impl.ConnectionImpl;
import kd.bos.algo.olap.impl.Stats;
import kd.bos.algo.olap.mdx.Evaluator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Weights, member expressions and scopes registered before the first query change the cells read later.
 */
public class MetadataTest {
	private static final String APPLE = "[Product].[All Products].[Fruit].[Apple]";
	private static final String PEAR = "[Product].[All Products].[Fruit].[Pear]";
	private static final String LEEK = "[Product].[All Products].[Veg].[Leek]";
	private static final String NORTH = "[Region].[All Regions].[North]";
	private static final String SOUTH = "[Region].[All Regions].[South]";

	/** The unique name of an MDX member name. */
	private static String un(String mdx) {
		return mdx.replace('[', '`').replace(']', '`');
	}

	/** Amount of the tuple of the given members; NaN when empty. */
	private static double cell(Database db, String... members) {
		Evaluator ev = db.getEvaluateContext().createEvaluator();
		for (String m : members) {
			ev.setContext(db.getSchemaReader().getMemberByUniqueName(un(m)));
		}
		Object v = ev.evaluateCurrent();
		return v == null ? Double.NaN : ((Number) v).doubleValue();
	}

	/** Weights multiply values where they roll up. */
	@Test
	public void weightsScaleTheRollup() {
		Connection c = TestCube.connect();
		c.getMetadataAPI().addMemberWeight(un(APPLE), 2);
		c.getMetadataAPI().addMemberWeight(un(PEAR), new BigDecimal("0.5"));
		MdxResult r = c.executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS,"
				+ " {[Product].[Category].[Fruit], " + APPLE + "} ON ROWS FROM [Sales]");
		assertEquals(27.5, ((Number) r.getCell(new int[] {0, 0}).getValue()).doubleValue(), 1e-9);
		assertEquals(12.5, ((Number) r.getCell(new int[] {0, 1}).getValue()).doubleValue(), 1e-9);
	}

	/** A weight set as a member property scales the rollup as addMemberWeight does. */
	@Test
	public void weightProperty() {
		Connection c = TestCube.connect();
		c.getSchemaReader().getMemberByUniqueName(un(APPLE)).setProperty("weight", 2);
		MdxResult r = c.executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS,"
				+ " {[Product].[Category].[Fruit]} ON ROWS FROM [Sales]");
		assertEquals(30, ((Number) r.getCell(new int[] {0, 0}).getValue()).doubleValue(), 1e-9);
	}

	/**
	 * Facts posted on parents (self data) roll up with the weight of the member they leave, in each
	 * cube data: Top = 2 x (A1 10 + A 1000) + B 5 + Top 100, and A = 1010.
	 */
	@Test
	public void selfDataRollsUpWithTheChildWeight() throws Exception {
		String url = TestCube.newUrl();
		java.sql.Connection jdbc = TestCube.createDatabase(url, "create table org(id int, parent_id int, name varchar(9))",
				"insert into org values (1,null,'Top'),(2,1,'A'),(3,1,'B'),(4,2,'A1')",
				"create table f(org_id int, v decimal(10,2))", "insert into f values (4,10),(3,5),(2,1000),(1,100)");
		String xml = "<Schema name='S'><Connection name='h2' driver='org.h2.Driver' connectionString='" + url
				+ "' user='sa' password=''/><Dimension name='Org' table='org' primaryKey='id'><Hierarchy hasAll='True'>"
				+ "<Level name='Org' column='name' childColumn='id' parentColumn='parent_id'/>"
				+ "</Hierarchy></Dimension><Cube name='F' table='f'><DimensionUsage name='Org' foreignKey='org_id'/>"
				+ "<Measure name='V' column='v' aggregator='sum'/></Cube></Schema>";
		String[] org = { "[Org].[All Org].[Top].[A].[A1]", "[Org].[All Org].[Top].[B]", "[Org].[All Org].[Top].[A]", "[Org].[All Org].[Top]" };
		Object[][] facts = { { new BigDecimal(10) }, { new BigDecimal(5) }, { new BigDecimal(1000) }, { new BigDecimal(100) } };
		try {
			for (int kind = 0; kind < 4; kind++) {
				OlapConfig config = new OlapConfig();
				config.supportSelfData = true;
				config.FOREAS = kind == 1;
				Database db = Engine.build(new SAXBuilder().build(new StringReader(xml)), config, new Stats());
				db.getMetadataAPI().addMemberWeight(un(org[2]), 2);
				if (kind < 2) {
					assertEquals(2125, cell(db, org[3]), 1e-9);
					assertEquals(1010, cell(db, org[2]), 1e-9);
					continue;
				}
				Member[] members = new Member[org.length];
				for (int i = 0; i < org.length; i++) {
					members[i] = db.getSchemaReader().getMemberByUniqueName(un(org[i]));
				}
				ICubeData data = kind == 2 ? new MemCubeData(db.schema.getCube(), config) : new MemCubeData2(db.schema.getCube(), config);
				for (int i = 0; i < org.length; i++) {
					data.addRecord(new Member[] { members[i] }, facts[i]);
				}
				data.finishAddRecord(new Stats());
				Evaluator ev = db.getEvaluateContext().createEvaluator();
				ev.setContext(members[3]);
				Object top = kind == 2 ? ((MemCubeData) data).getByMembers(new Member[] { members[3] })[0]
						: ((MemCubeData2) data).getByEvaluator(ev);
				assertEquals(2125, ((Number) top).doubleValue(), 1e-9);
			}
		} finally {
			jdbc.close();
		}
	}

	/** Leek = Apple + Pear at a leaf tuple, at Leek's total and at the cube's total. */
	@Test
	public void defaultExpression() {
		Database db = TestCube.build();
		db.getMetadataAPI().addDefaultMemberExpression(un(LEEK), APPLE + " + " + PEAR, LeafFeature.ALL);
		assertEquals(2.5, cell(db, LEEK, SOUTH), 1e-9);
		assertEquals(17.5, cell(db, LEEK), 1e-9);
		assertEquals(35, cell(db), 1e-9);
	}

	/** With the EAS cube data each measure of a cell under an expression gets its own value. */
	@Test
	public void expressionGivesEachMeasureItsValue() throws Exception {
		String url = TestCube.newUrl();
		java.sql.Connection jdbc = TestCube.createDatabase(url);
		try {
			OlapConfig config = new OlapConfig();
			config.FOREAS = true;
			Connection c = new ConnectionImpl(Engine.build(TestCube.schema(url), config, new Stats()), new Stats());
			c.getMetadataAPI().addDefaultMemberExpression(un(LEEK), APPLE + " + " + PEAR, LeafFeature.ALL);
			MdxResult r = c.executeMdxQuery("SELECT {[Measures].[Amount], [Measures].[Qty]} ON COLUMNS, {" + LEEK
					+ "} ON ROWS FROM [Sales]");
			assertEquals(17.5, ((Number) r.getCell(new int[] {0, 0}).getValue()).doubleValue(), 1e-9);
			assertEquals(7, ((Number) r.getCell(new int[] {1, 0}).getValue()).doubleValue(), 1e-9);
		} finally {
			jdbc.close();
		}
	}

	/**
	 * Leek's expression re-enters its own South tuple (via the Qty, North tuple); the outer one must give All Regions
	 * back to the Apple that follows it: 5 + 12.5.
	 */
	@Test
	public void expressionReenteringItsTupleRestoresTheContext() {
		Database db = TestCube.build();
		db.getMetadataAPI().addDefaultMemberExpression(un(LEEK), "IIf([Region].CurrentMember.Name = \"South\","
				+ " IIf([Measures].CurrentMember.Name = \"Amount\", ([Measures].[Qty], " + NORTH + "), " + APPLE + "),"
				+ " " + SOUTH + " + " + APPLE + ")", LeafFeature.ALL);
		assertEquals(17.5, cell(db, LEEK), 1e-9);
	}

	/** A scoped expression applies inside its scope only. */
	@Test
	public void scopedExpressionInsideAndOutside() {
		Database db = TestCube.build();
		MetadataAPI api = db.getMetadataAPI();
		api.addMemberScope("north", "Region", "{" + NORTH + "}");
		api.addScopedMemberExpression(un(LEEK), "north", APPLE + " + " + PEAR, LeafFeature.ALL);
		assertEquals(15, cell(db, LEEK, NORTH), 1e-9);
		assertEquals(7.5, cell(db, LEEK, SOUTH), 1e-9);
		assertEquals(22.5, cell(db, LEEK), 1e-9);
	}

	/** A scope's (dimension, expression) pair equals only such a pair. */
	@Test
	public void scopePairComparedWithOtherObjects() {
		MemberScopeBuilder b = TestCube.build().getMetadataAPI().getMemberScopeBuilder();
		b.addExpression("Region", "{" + NORTH + "}");
		Object pair = b.build().getMemberExpressions().get(0);
		assertFalse(pair.equals(null));
		assertFalse(pair.equals("Region"));
	}

	@Test
	public void unknownScopeThrows() {
		try {
			TestCube.build().getMetadataAPI().addScopedMemberExpression(un(LEEK), "nowhere", APPLE, LeafFeature.ALL);
			fail();
		} catch (OlapException e) {
			assertEquals("Scope not found: nowhere", e.getMessage());
		}
	}

	/**
	 * Schema scope and member expression (default for non-leaf tuples, scoped for leaf ones); the
	 * caller's API knows the schema's scope and calculation dimension (so a second dimension
	 * throws) and both expressions are read.
	 */
	@Test
	public void schemaExpressionsAndScopes() throws Exception {
		String url = TestCube.newUrl();
		java.sql.Connection jdbc = TestCube.createDatabase(url);
		try {
			Document doc = TestCube.schema(url);
			doc.getRootElement().getChild("Cube").addContent(new Element("MemberScope").setAttribute("name", "north")
					.addContent(new Element("DimensionMembers").setAttribute("dimension", "Region")
							.setAttribute("expression", "{" + NORTH + "}")))
					.addContent(new Element("MemberExpression").setAttribute("uniqueName", un(LEEK))
							.setAttribute("leafFeature", "NOTLEAF").addContent(new Element("Expression").setText(APPLE))
							.addContent(new Element("ScopedExpression").setAttribute("scope", "north")
									.setAttribute("leafFeature", "LEAF")
									.addContent(new Element("Expression").setText(PEAR))));
			Database db = Engine.build(doc, new OlapConfig(), new Stats());
			db.getMetadataAPI().addScopedMemberExpression(un(PEAR), "north", APPLE, LeafFeature.ALL);
			assertEquals(12.5, cell(db, LEEK), 1e-9);
			assertEquals(7.5, cell(db, LEEK, SOUTH), 1e-9);
			assertEquals(10, cell(db, PEAR, NORTH), 1e-9);
			assertEquals(10, cell(db, LEEK, NORTH), 1e-9);
			try {
				db.getMetadataAPI().addDefaultMemberExpression(un(NORTH), SOUTH, LeafFeature.ALL);
				fail();
			} catch (OlapException e) {
				assertEquals("Olap support one dimension has member expression.", e.getMessage());
			}
		} finally {
			jdbc.close();
		}
	}
}
