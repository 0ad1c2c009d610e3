package kd.bos.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import kd.bos.algo.olap.impl.ConnectionImpl;
import kd.bos.algo.olap.impl.Stats;
import kd.bos.algo.olap.mdx.Evaluator;

import org.jdom.Document;
import org.jdom.Element;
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
	 * caller's API knows the schema's scope and calculation dimension (slip C6, so a second
	 * dimension throws) and both expressions are read (slip C4).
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
