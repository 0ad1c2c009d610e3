/*
 * Runs MDX queries with calculated members, a named set, a cell calculation and a schema
 * calculated member against the Sales cube, and checks single cells. run builds a new cube on
 * every call, so no test shares state with another. The fixture totals are: Fruit has Amount 17.5
 * and Qty 7, and Veg has Amount 7.5 and Qty 3.
 */
package kd.bos.algo.olap;

import static org.junit.Assert.assertEquals;

import kd.bos.algo.olap.impl.PositionImpl;

import org.junit.Test;

/**
 * WITH MEMBER / SET / CELL CALCULATION and the schema's calculated members, on the Sales cube.
 */
public class CalculatedMemberTest {
	/**
	 * Row 0 is Fruit and row 1 is Veg; the caller's SELECT supplies the columns.
	 */
	private static final String ROWS = " ON COLUMNS, {[Product].[Category].[Fruit], [Product].[Category].[Veg]} ON ROWS FROM [Sales]";

	private static MdxResult run(String mdx) {
		return TestCube.connect().executeMdxQuery(mdx);
	}

	private static double value(MdxResult r, int col, int row) {
		// The column index comes first; an empty cell throws here.
		return ((Number) r.getCell(new int[] {col, row}).getValue()).doubleValue();
	}

	private static String name(MdxResult r, int axis, int pos) {
		PositionImpl p = r.getAxes()[axis].getPositions()[pos];
		return p.getMembers()[p.getMembers().length - 1].getName();
	}

	@Test
	public void calculatedMeasureWithFormatString() {
		MdxResult r = run("WITH MEMBER [Measures].[Diff] AS '[Measures].[Amount] - [Measures].[Qty]',"
				+ " formatString = '0.000' SELECT {[Measures].[Diff]}" + ROWS);
		// 17.5 - 7 = 10.5, shown with three decimals.
		assertEquals("10.500", r.getCell(new int[] {0, 0}).getFormattedValue());
	}

	/** Ratio of the sums (Ratio solved last) is 25/10; the sum of the ratios (Both solved last) is 17.5/7 + 7.5/3. */
	@Test
	public void solveOrderDecidesTheCrossingCell() {
		String mdx = "WITH MEMBER [Measures].[Ratio] AS '[Measures].[Amount] / [Measures].[Qty]', SOLVE_ORDER = %d"
				+ " MEMBER [Product].[Both] AS '[Product].[Category].[Fruit] + [Product].[Category].[Veg]', SOLVE_ORDER = %d"
				+ " SELECT {[Measures].[Ratio]} ON COLUMNS, {[Product].[Both]} ON ROWS FROM [Sales]";
		// When Ratio is solved last it divides the totals: 25 / 10.
		assertEquals(2.5, value(run(String.format(mdx, 2, 1)), 0, 0), 1e-9);
		// When Both is solved last it adds the ratios: 2.5 + 2.5.
		assertEquals(5, value(run(String.format(mdx, 1, 2)), 0, 0), 1e-9);
	}

	@Test
	public void namedSetOnRows() {
		MdxResult r = run("WITH SET [Picked] AS '{[Product].[Category].[Veg], [Product].[Category].[Fruit]}'"
				+ " SELECT {[Measures].[Amount]} ON COLUMNS, [Picked] ON ROWS FROM [Sales]");
		assertEquals(2, r.getAxes()[1].getPositions().length);
		assertEquals("Veg", name(r, 1, 0));
		// The set keeps its own order, so Fruit is row 1.
		assertEquals(17.5, value(r, 0, 1), 1e-9);
	}

	@Test
	public void cellCalculationAppliesWhereConditionHolds() {
		MdxResult r = run("WITH CELL CALCULATION [Twice] FOR '{[Measures].[Amount]}' AS '[Measures].[Amount] * 2',"
				+ " CONDITION = '[Measures].[Amount] > 10' SELECT {[Measures].[Amount], [Measures].[Qty]}" + ROWS);
		// Fruit's 17.5 passes the condition and doubles; Veg's 7.5 does not, and Qty lies outside
		// the FOR set.
		assertEquals(35, value(r, 0, 0), 1e-9);
		assertEquals(7.5, value(r, 0, 1), 1e-9);
		assertEquals(7, value(r, 1, 0), 1e-9);
	}

	@Test
	public void schemaCalculatedMember() {
		assertEquals("4.5", run("SELECT {[Measures].[Profit]}" + ROWS).getCell(new int[] {0, 1}).getFormattedValue());
	}
}
