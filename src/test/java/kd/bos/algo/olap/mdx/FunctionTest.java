/*
 * Runs MDX queries on the shared test cube to check its functions, mostly through rows, which puts
 * Amount on columns and a given set on rows. Each row is flattened to its member names and Amount
 * cell, so an expected string holds both the row order and the values. The cube data seen here are
 * Apple 10.00 at North and 2.50 at South, Pear 5.00 at North and Leek 7.50 at South. Those add up
 * to Fruit 17.50, Veg 7.50 and 25.00 in all. The connection is opened once before all tests and
 * read by every test.
 */
package kd.bos.algo.olap.mdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.olap.Connection;
import kd.bos.algo.olap.MdxResult;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.TestCube;
import kd.bos.algo.olap.impl.PositionImpl;
import kd.bos.algo.olap.mdx.calc.impl.ConstantCalc;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MDX functions and their calcs, each through a query on the test cube.
 */
public class FunctionTest {
	private static final String FRUIT = "[Product].[Category].[Fruit]", VEG = "[Product].[Category].[Veg]";
	private static final String NORTH = "[Region].[City].[North]", SOUTH = "[Region].[City].[South]";
	/**
	 * Set by connect before any test runs.
	 */
	private static Connection c;

	@BeforeClass
	public static void connect() {
		c = TestCube.connect();
	}

	/** The rows of the set against Amount, as "member/member=amount". */
	private static String rows(String set) {
		MdxResult r = c.executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, " + set + " ON ROWS FROM [Sales]");
		List<String> rows = new ArrayList<String>();
		// Each position on the row axis becomes one entry, with its members joined by a slash.
		for (PositionImpl p : r.getAxes()[1].getPositions()) {
			StringBuilder sb = new StringBuilder();
			for (Member m : p.getMembers()) {
				sb.append(sb.length() == 0 ? "" : "/").append(m.getName());
			}
			// Before the add, rows.size() is the index of the current row, so cell {0, row} is
			// this position's Amount.
			rows.add(sb.append("=").append(r.getCell(new int[] {0, rows.size()}).getValue()).toString());
		}
		return rows.toString();
	}

	@Test
	public void exceptAndItem() {
		assertEquals("[Pear=5.00, Leek=7.50]",
				rows("Except([Product].[Item].Members, {[Product].[Category].[Fruit].[Apple]})"));
		// Item(0) takes the first of the two tuples, Fruit at North, which is Apple 10.00 plus
		// Pear 5.00 = 15.00.
		assertEquals("[Fruit/North=15.00]", rows("{{(" + FRUIT + ", " + NORTH + "), (" + VEG + ", " + SOUTH + ")}.Item(0)}"));
	}

	@Test
	public void dimensionHierarchyAndLevelFunctions() {
		// Levels(1) is the level below All, so it lists the categories.
		assertEquals("[Fruit=17.50, Veg=7.50]", rows("[Product].Levels(1).Members"));
		assertEquals("[All Products=25.00]", rows("{[Product].AllMember}"));
		assertEquals("[Apple=12.50, Pear=5.00, Leek=7.50]", rows("[Product].LeafMembers"));
		assertEquals("[All Products=25.00, Fruit=17.50, Veg=7.50]", rows("[Product].NotLeafMembers"));
		// Members come in hierarchy order, each parent before its children.
		assertEquals("[All Products=25.00, Fruit=17.50, Apple=12.50, Pear=5.00, Veg=7.50, Leek=7.50]",
				rows("[Product].Members"));
	}

	@Test
	public void generateSets() {
		assertEquals("[Apple=12.50, Pear=5.00, Leek=7.50]",
				rows("Generate({" + FRUIT + ", " + VEG + "}, {[Product].CurrentMember.Children})"));
		String outer = "{" + FRUIT + ", " + VEG + "}";
		// With ALL each of the two outer members adds the inner set again, so North appears twice,
		// at 10.00 + 5.00 = 15.00 each.
		assertEquals("[North=15.00, North=15.00]", rows("Generate(" + outer + ", {" + NORTH + "}, ALL)"));
		// without ALL, equal tuples are one row, for member and for tuple outer sets
		String inner = "{([Product].[All Products], " + NORTH + ")}";
		// The inner tuple is the same for both outer members, so without ALL only one row remains.
		assertEquals("[All Products/North=15.00]", rows("Generate(" + outer + ", " + inner + ")"));
		assertEquals("[All Products/North=15.00]",
				rows("Generate({(" + FRUIT + ", " + NORTH + "), (" + VEG + ", " + NORTH + ")}, " + inner + ")"));
	}

	@Test
	public void orderCrossJoinSortsRightSetPerLeftElement() {
		String set = "{" + NORTH + ", " + SOUTH + "}, [Product].[Item].Members, [Measures].[Amount]";
		// DESC orders the items within each city by Amount, largest first, and the cities keep
		// their left-set order. Items with no amount at a city give no row, as the output shows
		// for Leek at North and Pear at South.
		assertEquals("[North/Apple=10.00, North/Pear=5.00, South/Leek=7.50, South/Apple=2.50]",
				rows("OrderCrossJoin(" + set + ", DESC)"));
		// Without DESC the items within each city run from smallest to largest.
		assertEquals("[North/Pear=5.00, North/Apple=10.00, South/Apple=2.50, South/Leek=7.50]",
				rows("OrderCrossJoin(" + set + ")"));
	}

	@Test
	public void scalarFunctionsInCalculatedMembers() {
		// Names joins the item names with the separator, and City gives South whatever the row is.
		MdxResult r = c.executeMdxQuery("WITH"
				+ " MEMBER [Measures].[Names] AS 'Generate([Product].[Item].Members, [Product].CurrentMember.Name, \", \")'"
				+ " MEMBER [Measures].[City] AS 'Generate({(" + VEG + ", " + SOUTH + ")}, [Region].CurrentMember.Name)'"
				+ " MEMBER [Measures].[Big] AS 'IIf([Measures].[Amount] > 10, 1, 0)'"
				+ " MEMBER [Measures].[AtNorth] AS '([Measures].[Amount], " + NORTH + ")'"
				+ " MEMBER [Measures].[QtySouth] AS '{([Measures].[Qty], " + SOUTH + ")}.Item(0) * 1'"
				// the join must not leave Fruit in the context of the Amount that follows
				+ " MEMBER [Measures].[Joined] AS 'Aggregate(OrderCrossJoin({" + FRUIT + "}, {[Measures].[Amount]},"
				+ " [Measures].[Amount])) + [Measures].[Amount]'"
				+ " SELECT {[Measures].[Names], [Measures].[City], [Measures].[Big], [Measures].[AtNorth],"
				+ " [Measures].[QtySouth], [Measures].[Joined]} ON COLUMNS, {" + VEG + ", " + FRUIT + "} ON ROWS FROM [Sales]");
		// Row 0 is Veg: 7.50 is not above 10, so Big is 0, and AtNorth is null because Veg has no
		// North amount. Its Joined is Fruit's 17.50 from the aggregate plus Veg's own 7.50 =
		// 25.00. Row 1 is Fruit: Big is 1 and AtNorth is 15.00. Its Joined is 17.50 + 17.50 =
		// 35.00, which shows the join did not change the row's context.
		String[] expected = {"Apple, Pear, Leek|South|0|null|3|25.00", "Apple, Pear, Leek|South|1|15.00|4|35.00"};
		for (int row = 0; row < 2; row++) {
			StringBuilder sb = new StringBuilder();
			// The six columns follow the order of the members in the SELECT.
			for (int col = 0; col < 6; col++) {
				sb.append(col == 0 ? "" : "|").append(r.getCell(new int[] {col, row}).getValue());
			}
			assertEquals(expected[row], sb.toString());
		}
	}

	@Test
	public void wrongArgumentsAreRejected() {
		// Generate(set, member) matches neither overload (no Member to Set conversion), so no ambiguity
		for (String set : new String[] {"Except([Product].[Item].Members, 1)",
				"Generate([Product].[Item].Members, [Product].[Item].[Apple])"}) {
			try {
				rows(set);
				fail(set);
			} catch (FunctionException e) {
				// Both bad calls must fail on function matching, with this message prefix.
				assertTrue(e.getMessage(), e.getMessage().startsWith("函数不匹配"));
			}
		}
		// a value that is empty or no number, read as a double
		for (Literal l : new Literal[] {Literal.nullValue, Literal.createString("a")}) {
			try {
				// The evaluator passed is null, and the expected error is the conversion message
				// for a null or non-numeric constant.
				new ConstantCalc(l, l.getValue()).evaluateDouble(null);
				fail();
			} catch (OlapException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Can't convert"));
			}
		}
		try {
			// Item on a set of members, not tuples, fails only when the query runs, with its own
			// message instead of a function mismatch.
			rows("{[Product].[Item].Members.Item(0)}");
			fail();
		} catch (OlapException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Item needs a set of tuples"));
		}
	}
}
