/*
 * Builds databases from schema documents or from SchemaDef objects assembled in code, over JDBC
 * tables created by TestCube or over Table parameters (array tables, memory tables, result sets,
 * SQL with parameters). It then reads members through the SchemaReader and cells through an
 * evaluator, without MDX. The helper cell sets each given member on a fresh evaluator and
 * evaluates the current cell, and assertSalesCells checks the same Sales numbers whatever the row
 * source. Several tests switch off BUILD_AUTOJOINFACTSQL because their rows cannot be joined in
 * one SQL statement.
 */
package kd.bos.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.algo.olap.collection.IMemberList;
import kd.bos.algo.olap.cubedata.MemCubeDataForEas;
import kd.bos.algo.olap.dbsource.ArrayTable;
import kd.bos.algo.olap.dbsource.ConnectionHelper;
import kd.bos.algo.olap.dbsource.JdbcConnectionInfo;
import kd.bos.algo.olap.dbsource.MemoryTable;
import kd.bos.algo.olap.dbsource.SqlWithParamTableDef;
import kd.bos.algo.olap.def.ConnectionDef;
import kd.bos.algo.olap.def.CubeDef;
import kd.bos.algo.olap.def.DimensionUsageDef;
import kd.bos.algo.olap.def.HierarchyDef;
import kd.bos.algo.olap.def.LevelDef;
import kd.bos.algo.olap.def.MeasureDef;
import kd.bos.algo.olap.def.SchemaDef;
import kd.bos.algo.olap.def.SchemaParser;
import kd.bos.algo.olap.def.SharedDimensionDef;
import kd.bos.algo.olap.impl.ConnectionImpl;
import kd.bos.algo.olap.impl.Coordy;
import kd.bos.algo.olap.impl.EvaluatorImpl;
import kd.bos.algo.olap.impl.MemberImpl;
import kd.bos.algo.olap.impl.OlapThreadPool;
import kd.bos.algo.olap.impl.Stats;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.util.SqlParamSet;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * Build a database (JDBC and Table parameters), browse its members and read cells without MDX.
 */
public class BuildTest {

	/** Value of the tuple at the database's cube. */
	private static Object cell(Database db, Member... members) {
		// Each call gets a new evaluator, so context set in one call never reaches the next. With
		// no members given, the evaluator's starting context is read.
		Evaluator ev = db.getEvaluateContext().createEvaluator();
		for (Member m : members) {
			ev.setContext(m);
		}
		return ev.evaluateCurrent();
	}

	private static Member m(Database db, String uniqueName) {
		return db.getSchemaReader().getMemberByUniqueName(uniqueName);
	}

	private static TreeSet<String> names(IMemberList list) {
		TreeSet<String> s = new TreeSet<String>();
		for (Object o : list.toArray()) {
			// Names go into a TreeSet, so the comparison ignores the order in which the list
			// returns members.
			s.add(((Member) o).getName());
		}
		return s;
	}

	private static void assertDecimal(String expected, Object actual) {
		// Uses compareTo rather than equals so that scale does not matter: 17.5 and 17.50 compare
		// as 0.
		assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual));
	}

	/** The Sales cube values, the same whatever the source of the rows. */
	private static void assertSalesCells(Database db) {
		Member apple = m(db, "`Product`.`All Products`.`Fruit`.`Apple`");
		Member fruit = m(db, "`Product`.`All Products`.`Fruit`");
		// The starting context with no members set gives the cube total 25.00.
		assertDecimal("25.00", cell(db));
		assertDecimal("17.50", cell(db, fruit));
		assertDecimal("10.00", cell(db, apple, m(db, "`Region`.`All Regions`.`North`")));
		// Pear has no South sales, so the cell is null, not zero.
		assertNull(cell(db, m(db, "`Product`.`All Products`.`Fruit`.`Pear`"), m(db, "`Region`.`All Regions`.`South`")));
		// The second measure gives 5 for Apple, read as a Number so its exact class does not
		// matter.
		assertEquals(5, ((Number) cell(db, apple, db.schema.getCube().getMeasures()[1])).intValue());
		// `Region`.`V$ALL` resolves to a member covering every region, so Fruit's value stays
		// 17.50.
		assertDecimal("17.50", cell(db, fruit, m(db, "`Region`.`V$ALL`")));
	}

	@Test
	public void buildBrowseReadAndRelease() throws Exception {
		assertTrue(OlapThreadPool.support());
		Database db = TestCube.build();
		SchemaReader reader = db.getSchemaReader();
		Member apple = reader.getMemberByUniqueName("`Product`.`All Products`.`Fruit`.`Apple`");
		// Depth counts from All Products at 0: Fruit is at 1 and Apple at 2.
		assertEquals(2, apple.getDepth());
		Member fruit = apple.getParentMember();
		assertEquals("`Product`.`All Products`.`Fruit`", fruit.getUniqueName());
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("Apple", "Pear")), names(reader.getMemberChildren(fruit)));
		// Members of Fruit's level are the categories Fruit and Veg, not Fruit's children.
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("Fruit", "Veg")), names(reader.getLevelMembers(fruit.getLevel())));
		assertEquals("All Products", reader.getHierarchyDefaultMember(fruit.getHierarchy()).getName());

		assertSalesCells(db);

		// Closing a connection made on the database releases its schema, which the null schema
		// field shows.
		Connection con = new ConnectionImpl(db, new Stats());
		con.close();
		assertNull(db.schema);
	}

	/** A tuple given as a plain Object array sets each of its members. */
	@Test
	public void contextFromObjectArray() {
		Database db = TestCube.build();
		Evaluator ev = db.getEvaluateContext().createEvaluator();
		// The cast picks the setContext form taking an Object, whose array case sets each member
		// it holds. Apple at North then gives 10.00.
		ev.setContext((Object) new Object[] { m(db, "`Product`.`All Products`.`Fruit`.`Apple`"),
				m(db, "`Region`.`All Regions`.`North`") });
		assertDecimal("10.00", ev.evaluateCurrent());
	}

	/** A cached expression result is kept for the measure it was read under only. */
	@Test
	public void cachedResultPerMeasure() {
		Database db = TestCube.build();
		EvaluatorImpl ev = (EvaluatorImpl) db.getEvaluateContext().createEvaluator();
		Exp exp = db.getSchemaReader().parseExpression("[Product].[All Products].[Fruit]", true);
		// The result is cached under the current measure. After switching to the second measure,
		// the same expression finds no cached result.
		ev.setCachedResult(exp, ev.evaluateCurrent());
		ev.setContext(db.schema.getCube().getMeasures()[1]);
		assertNull(ev.getCachedResult(exp));
	}

	/** Self data on a member without fact rows flags its parent and every ancestor above it. */
	@Test
	public void selfDataFlagsAncestors() {
		String[] sql = TestCube.DATA.clone();
		// Adds product id 4, Almond in a new category Nut, with no sales rows.
		sql[1] += ",(4,'Nut','Almond')";
		Database db = TestCube.build(sql);
		((MemberImpl) m(db, "`Product`.`All Products`.`Nut`.`Almond`")).setHasSelfData(true);
		assertTrue(m(db, "`Product`.`All Products`.`Nut`").childrenHasSelfData());
		assertTrue(m(db, "`Product`.`All Products`").childrenHasSelfData());
	}

	@Test
	public void buildFromTableParameters() throws Exception {
		Document doc = TestCube.schema("unused");
		Element root = doc.getRootElement();
		// With the Connection element removed, the three tables can only come from the parameters
		// added below.
		root.removeChild("Connection");
		for (String name : new String[] { "sales", "region", "product" }) {
			// Each Parameter is inserted at position 0, ahead of the other schema elements.
			root.addContent(0, new Element("Parameter").setAttribute("name", name).setAttribute("type", "Table"));
		}
		String url = TestCube.newUrl();
		java.sql.Connection jdbc = TestCube.createDatabase(url);
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// Three source kinds in one build: a plain ArrayTable for product, a MemoryTable
			// wrapping an ArrayTable for region, and a live JDBC ResultSet for sales.
			params.put("product", new ArrayTable(new Object[][] { { 1, "Fruit", "Apple" }, { 2, "Fruit", "Pear" },
					{ 3, "Veg", "Leek" } }, new String[] { "ID", "CATEGORY", "NAME" },
					new int[] { Types.INTEGER, Types.VARCHAR, Types.VARCHAR }));
			// Region keys are Long values typed BIGINT, while product keys are Integer values
			// typed INTEGER.
			params.put("region", new MemoryTable(new ArrayTable(new Object[][] { { 1L, "North" }, { 2L, "South" } },
					new String[] { "id", "name" }, new int[] { Types.BIGINT, Types.VARCHAR })));
			java.sql.Statement sales = jdbc.createStatement();
			params.put("sales", sales.executeQuery("select * from sales"));
			OlapConfig config = new OlapConfig();
			config.BUILD_AUTOJOINFACTSQL = false; // the join needs SQL tables
			assertSalesCells(Engine.build(doc, params, config, new Stats()));
			// The build must release the sales ResultSet together with the Statement that produced
			// it.
			assertTrue(sales.isClosed()); // released with its result set
		} finally {
			jdbc.close();
		}
	}

	/** A datetime parameter keeps its time of day: noon passes the filter, midnight would not. */
	@Test
	public void dateTimeParameterKeepsItsTime() throws Exception {
		String url = TestCube.newUrl();
		java.sql.Connection jdbc = TestCube.createDatabase(url);
		try {
			Document doc = TestCube.schema(url);
			doc.getRootElement().addContent(0, new Element("Parameter").setAttribute("name", "sales").setAttribute("type", "Table"));
			// The parameter is a java.sql.Date made from a noon timestamp. addDateTime must keep
			// that time for the filter below to pass.
			SqlParamSet noon = new SqlParamSet().addDateTime(new java.sql.Date(java.sql.Timestamp.valueOf("2020-01-01 12:00:00").getTime()));
			Map<String, Object> params = new HashMap<String, Object>();
			// The placeholder compares the parameter with a fixed six o'clock timestamp, so either
			// every sales row passes or none does. Only when all pass do the Sales cells match.
			params.put("sales", new SqlWithParamTableDef("select * from sales where ? > timestamp '2020-01-01 06:00:00'", noon));
			OlapConfig config = new OlapConfig();
			config.BUILD_AUTOJOINFACTSQL = false; // the join needs SQL tables
			assertSalesCells(Engine.build(doc, params, config, new Stats()));
		} finally {
			jdbc.close();
		}
	}

	/** JDBC settings without a login connect. */
	@Test
	public void connectionInfoWithoutLogin() throws Exception {
		// A null user and a null password must still yield a connection, which is closed at once.
		ConnectionHelper.makeConnection(new JdbcConnectionInfo("org.h2.Driver", TestCube.newUrl(), null, null)).close();
	}

	/** A custom aggregator registered before the first lookup leaves the built-in ones in place. */
	@Test
	public void customAggregatorKeepsBuiltIns() throws Exception {
		// a fresh copy of the classes, so that no earlier test has filled the registry
		String[] path = System.getProperty("java.class.path").split(java.io.File.pathSeparator);
		// The loader reads the class path with the system loader's parent as its parent, so
		// Aggregator is loaded afresh and its static registry starts empty.
		java.net.URL[] urls = new java.net.URL[path.length];
		for (int i = 0; i < path.length; i++) {
			urls[i] = new java.io.File(path[i]).toURI().toURL();
		}
		ClassLoader loader = new java.net.URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		Class<?> agg = loader.loadClass(Aggregator.class.getName());
		// Custom is registered by reflection on the fresh Aggregator class before any
		// getAggregator lookup on it. Calling Aggregator directly would use the class already
		// loaded.
		agg.getMethod("registerAggregator", agg).invoke(null, loader.loadClass(Custom.class.getName()).newInstance());
		// sum must still resolve after the custom registration, and custom must resolve as well.
		assertEquals("sum", agg.getField("name").get(agg.getMethod("getAggregator", String.class).invoke(null, "sum")));
		assertEquals("custom", agg.getField("name").get(agg.getMethod("getAggregator", String.class).invoke(null, "custom")));
	}

	/**
	 * A minimal aggregator registered under the name custom: it keeps the latest appended value
	 * and, when merging, the other side's value.
	 */
	public static class Custom extends Aggregator {
		public Custom() {
			super("custom");
		}

		/**
		 * Each appended value replaces the running one.
		 */
		public Object appendValue(Object aggvalue, Object value) {
			return value;
		}

		public Object appendAggregator(Object value, Object otherAggvalue) {
			return otherAggvalue;
		}

		public Object getValue(Object aggvalue) {
			return aggvalue;
		}

		public boolean valueIsCompounded() {
			return false;
		}
	}

	/**
	 * One measure per aggregator over an int column with a NULL, at a leaf, at a non-leaf (cube data)
	 * and at the default member V$ALL of a hierarchy without All; a fact row without member is dropped.
	 */
	@Test
	public void everyAggregator() throws Exception {
		String url = TestCube.newUrl();
		// Facts: city 1 has 4, NULL and 2; city 2 has 7 and 1; city 3 has 5. city_id 9 matches no
		// city row and must be dropped, or its 100 would show up in sum and max.
		java.sql.Connection jdbc = TestCube.createDatabase(url,
				"create table city(id int, zone varchar(9), name varchar(9))",
				"insert into city values (1,'A','North'),(2,'A','South'),(3,'B','East')",
				"create table f(city_id bigint, v int)",
				"insert into f values (1,4),(1,null),(1,2),(2,7),(9,100),(2,1),(3,5)");
		try {
			String[] aggs = { "sum", "max", "min", "avg", "count", "first", "last" };
			MeasureDef[] measureDefs = new MeasureDef[aggs.length];
			for (int i = 0; i < aggs.length; i++) {
				measureDefs[i] = measure(aggs[i], "v", aggs[i]);
			}
			SchemaDef def = schemaDef(url, "f", new String[] { "city_id" }, measureDefs,
					dimension("City", "city", false, level("Zone", "zone"), level("City", "name")));
			def.connection.password = null; // user without password
			OlapConfig config = new OlapConfig();
			config.BUILD_AUTOJOINFACTSQL = false; // unmatched rows reach DimensionUsageFetch
			Database db = Engine.buildWithoutCheck(def, new HashMap(), config, new Stats());

			Member[] measures = db.schema.getCube().getMeasures();
			// null means no dimension member is set, so the cell is read at the starting context,
			// the default member of the City hierarchy, which has no All level.
			Member[] rows = { m(db, "`City`.`A`.`North`"), m(db, "`City`.`A`"), null };
			// North: sum 4+2=6, max 4, min 2, avg 6/2=3, count 2 (the NULL is not counted), first
			// 4, last 2. Zone A adds South's 7 and 1: sum 14, max 7, min 1, avg 14/4=3.5, count 4,
			// last 1. The whole cube adds East's 5: sum 19, avg 19/5=3.8, count 5, last 5.
			double[][] expected = { { 6, 4, 2, 3, 2, 4, 2 }, { 14, 7, 1, 3.5, 4, 4, 1 }, { 19, 7, 1, 3.8, 5, 4, 5 } };
			for (int r = 0; r < rows.length; r++) {
				for (int i = 0; i < measures.length; i++) {
					Object v = rows[r] == null ? cell(db, measures[i]) : cell(db, rows[r], measures[i]);
					// Compared as doubles within 1e-9, whatever Number class each aggregator
					// returns.
					assertEquals(aggs[i] + " at " + rows[r], expected[r][i], ((Number) v).doubleValue(), 1e-9);
				}
			}
			// With no All level, the City hierarchy's default member is named V$ALL.
			assertEquals("V$ALL", db.getEvaluateContext().createEvaluator().getCurrentMembers()[0].getName());
		} finally {
			jdbc.close();
		}
	}

	/** A measure without aggregator keeps the one value that one of two rows at a point has. */
	@Test
	public void measureWithoutAggregatorKeepsItsValue() throws Exception {
		String url = TestCube.newUrl();
		// Two fact rows at North: v gives 4 and 2, and n gives 3 and NULL.
		java.sql.Connection jdbc = TestCube.createDatabase(url, "create table city(id int, name varchar(9))",
				"insert into city values (1,'North')", "create table f(city_id bigint, v int, n int)",
				"insert into f values (1,4,3),(1,2,null)");
		try {
			SchemaDef def = schemaDef(url, "f", new String[] { "city_id" },
					new MeasureDef[] { measure("V", "v", "sum"), measure("N", "n", null) },
					dimension("City", "city", true, level("City", "name")));
			// The same checks run with FOREAS off and on.
			for (boolean forEas : new boolean[] { false, true }) {
				OlapConfig config = new OlapConfig();
				config.BUILD_AUTOJOINFACTSQL = false;
				config.FOREAS = forEas;
				Database db = Engine.buildWithoutCheck(def, new HashMap(), config, new Stats());
				Member n = db.schema.getCube().getMeasures()[1];
				// N has no aggregator, and the cell keeps 3, the only non-null n value at North.
				assertEquals(3, ((Number) cell(db, m(db, "`City`.`All City`.`North`"), n)).intValue());
				// Merging (6, 3) with (1, null) must keep 3 in the position of the measure without
				// aggregator. The first position is not checked.
				Object[] sum = new MemCubeDataForEas(db.schema.getCube(), config).appendAggregator(new Object[] { 6, 3 },
						new Object[] { 1, null });
				assertEquals(3, sum[1]);
			}
		} finally {
			jdbc.close();
		}
	}

	/** One table feeds both dimensions and the facts: every reader gets its own cursor. */
	@Test
	public void flatTableSharedByDimensionsAndFacts() throws Exception {
		String url = TestCube.newUrl();
		java.sql.Connection jdbc = TestCube.createDatabase(url,
				"create table flat(id int, product varchar(9), region varchar(9), amount decimal(10,2))",
				"insert into flat values (1,'Apple','North',1.00),(2,'Pear','North',2.00),(3,'Apple','South',4.00)");
		try {
			// Both dimensions use id as the foreign key into the same flat table, so each flat row
			// is both a fact row and a member row.
			SchemaDef def = schemaDef(url, "flat", new String[] { "id", "id" },
					new MeasureDef[] { measure("Amount", "amount", "sum") },
					dimension("Product", "flat", true, level("Product", "product")),
					dimension("Region", "flat", true, level("Region", "region")));
			OlapConfig config = new OlapConfig();
			config.BUILD_AUTOJOINFACTSQL = false; // the join cannot list one table twice
			Database db = Engine.build(def, new HashMap(), config, new Stats());
			// Overall 1.00+2.00+4.00=7.00; Apple 1.00+4.00=5.00; North 1.00+2.00=3.00.
			assertDecimal("7.00", cell(db));
			assertDecimal("5.00", cell(db, m(db, "`Product`.`All Product`.`Apple`")));
			assertDecimal("3.00", cell(db, m(db, "`Region`.`All Region`.`North`")));
		} finally {
			jdbc.close();
		}
	}

	/** A relation that lists the cube's dimensions in another order (Region, Product): Pear sold in the South. */
	@Test
	public void relationInOtherOrder() throws Exception {
		String url = TestCube.newUrl();
		// Copies TestCube.DATA and appends two statements that replace all sales with one row.
		String[] sql = java.util.Arrays.copyOf(TestCube.DATA, TestCube.DATA.length + 2);
		sql[sql.length - 2] = "delete from sales";
		sql[sql.length - 1] = "insert into sales values (2,2,5.00,1)";
		java.sql.Connection jdbc = TestCube.createDatabase(url, sql);
		try {
			Document doc = TestCube.schema(url);
			Element cube = doc.getRootElement().getChild("Cube");
			// Moves the second DimensionUsage to the front, so the cube's dimension order differs
			// from the one the Relation element lists.
			cube.addContent(0, ((Element) cube.getChildren("DimensionUsage").get(1)).detach());
			doc.getRootElement().addContent(new Element("Relation").setAttribute("dimensions", "Product,Region"));
			Database db = Engine.build(doc, new OlapConfig(), new Stats());
			assertDecimal("5.00", cell(db, m(db, "`Region`.`All Regions`.`South`")));
		} finally {
			jdbc.close();
		}
	}

	/** Item weights from a DOUBLE column (Apple 0.5, Pear 2, Leek 1.5) scale the rollup unrounded. */
	@Test
	public void fractionalWeightProperty() throws Exception {
		String url = TestCube.newUrl();
		String[] sql = java.util.Arrays.copyOf(TestCube.DATA, TestCube.DATA.length + 2);
		sql[sql.length - 2] = "alter table product add w double";
		// Weights: id 1 gets 0.5, id 2 gets 2, and every other id gets 1.5.
		sql[sql.length - 1] = "update product set w = case id when 1 then 0.5 when 2 then 2 else 1.5 end";
		java.sql.Connection jdbc = TestCube.createDatabase(url, sql);
		try {
			Document doc = TestCube.schema(url);
			Element item = (Element) doc.getRootElement().getChild("Dimension").getChild("Hierarchy").getChildren("Level").get(1);
			item.addContent(new Element("Property").setAttribute("name", "weight").setAttribute("column", "w"));
			Database db = Engine.build(doc, new OlapConfig(), new Stats());
			// Fruit moves from 17.50 to 16.25 and the cube from 25.00 to 27.50 once weights scale
			// each item. Exact decimals show the fractions are kept.
			assertDecimal("16.25", cell(db, m(db, "`Product`.`All Products`.`Fruit`")));
			assertDecimal("27.50", cell(db));
		} finally {
			jdbc.close();
		}
	}

	/** Cell positions (Coordy) of tuples that start with first members: 0 is a position too. */
	@Test
	public void coordinateWithLeadingZeros() {
		// Sizes 2, 3 and 4 give a row-major position: (1, 2, 3) is 1*12 + 2*4 + 3 = 23, (0, 0, 1)
		// is 1, and all first members give 0.
		Coordy coordy = new Coordy(new int[] { 2, 3, 4 });
		assertEquals(0, coordy.getCoord(new int[] { 0, 0, 0 }));
		assertEquals(1, coordy.getCoord(new int[] { 0, 0, 1 }));
		assertEquals(23, coordy.getCoord(new int[] { 1, 2, 3 }));
	}

	/** A dimension whose rows fail with an Error fails the build instead of hanging it. */
	@Test(timeout = 10000)
	public void dimensionErrorFailsTheBuild() throws Exception {
		String url = TestCube.newUrl();
		java.sql.Connection jdbc = TestCube.createDatabase(url);
		try {
			Document doc = TestCube.schema(url);
			doc.getRootElement().addContent(0, new Element("Parameter").setAttribute("name", "region").setAttribute("type", "Table"));
			Map<String, Object> params = new HashMap<String, Object>();
			// An empty ArrayTable whose next throws an Error instead of reporting no rows.
			params.put("region", new ArrayTable(new Object[0][], new String[] { "id", "name" },
					new int[] { Types.INTEGER, Types.VARCHAR }) {
				public boolean next() {
					throw new NoClassDefFoundError("RegionRow");
				}
			});
			OlapConfig config = new OlapConfig();
			config.BUILD_AUTOJOINFACTSQL = false;
			// The build must end in an OlapException whose cause is that Error; reaching fail
			// means it returned normally. The test timeout fails it if the build waits forever.
			Engine.build(doc, params, config, new Stats());
			fail();
		} catch (OlapException e) {
			assertTrue(e.getCause() instanceof NoClassDefFoundError);
		} finally {
			jdbc.close();
		}
	}

	/** A second cube (unchecked schema: the check takes one cube) is built with the build context still open. */
	@Test
	public void schemaWithTwoCubes() throws Exception {
		String url = TestCube.newUrl();
		java.sql.Connection jdbc = TestCube.createDatabase(url);
		try {
			Document doc = TestCube.schema(url);
			// The clone shares every table and dimension usage with the Sales cube, and the Sales
			// cells are then checked on the built database.
			Element cube = (Element) doc.getRootElement().getChild("Cube").clone();
			doc.getRootElement().addContent(cube.setAttribute("name", "Sales2"));
			assertSalesCells(Engine.buildWithoutCheck(SchemaParser.parse(doc), new HashMap(), new OlapConfig(), new Stats()));
		} finally {
			jdbc.close();
		}
	}

	/**
	 * Builds a one-cube schema named F over the given URL as user sa. foreignKeys[i] is the fact
	 * column for dims[i], so foreignKeys needs at least as many entries as dims.
	 */
	private static SchemaDef schemaDef(String url, String factTable, String[] foreignKeys, MeasureDef[] measures,
			SharedDimensionDef... dims) {
		SchemaDef def = new SchemaDef();
		def.connection = new ConnectionDef();
		def.connection.connectionString = url;
		def.connection.user = "sa";
		def.connection.password = "";
		def.dimensions = dims;
		CubeDef cube = new CubeDef();
		cube.name = "F";
		cube.table = factTable;
		cube.dimensions = new DimensionUsageDef[dims.length];
		for (int i = 0; i < dims.length; i++) {
			DimensionUsageDef usage = new DimensionUsageDef();
			usage.name = dims[i].name;
			usage.foreignKey = foreignKeys[i];
			cube.dimensions[i] = usage;
		}
		cube.measures = measures;
		def.cubes = new CubeDef[] { cube };
		return def;
	}

	/**
	 * Each dimension gets a single hierarchy and uses id as the primary key of its table.
	 */
	private static SharedDimensionDef dimension(String name, String table, boolean hasAll, LevelDef... levels) {
		HierarchyDef hie = new HierarchyDef();
		hie.hasAll = hasAll;
		hie.levels = levels;
		SharedDimensionDef dim = new SharedDimensionDef();
		dim.name = name;
		dim.table = table;
		dim.primaryKey = "id";
		dim.hierarchies = new HierarchyDef[] { hie };
		return dim;
	}

	private static LevelDef level(String name, String column) {
		LevelDef level = new LevelDef();
		level.name = name;
		level.column = column;
		// Every level orders its members by the table's id column.
		level.orderBy = "id";
		return level;
	}

	private static MeasureDef measure(String name, String column, String aggregator) {
		MeasureDef m = new MeasureDef();
		m.name = name;
		m.column = column;
		m.aggregator = aggregator;
		return m;
	}

	@Test
	public void captionsFollowTheDefaultLocale() throws Exception {
		// The database is built once before both locale switches, so the caption follows the
		// default locale when getCaption is called, not when the database was built.
		Dimension measures = TestCube.build().schema.getCube().getMeasureDimension();
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.CHINA);
			assertEquals("度量值", measures.getCaption());
			Locale.setDefault(Locale.US);
			assertEquals("Measures", measures.getCaption());
		} finally {
			// The saved locale is restored even when an assertion fails, so later tests see the
			// usual default.
			Locale.setDefault(saved);
		}
	}
}
