/*
 * Runs plain MDX SELECTs against a fresh Sales cube and checks axes, cells, formatting and errors.
 * MDX slices by South, where Apple has Amount 2.5 and Qty 4 and Leek has 7.5 and 3, so the Fruit
 * and Veg totals equal those figures. Other tests cover row filters passed beside the query, NON
 * FACT EMPTY, printing a parsed query back to MDX, and the messages of lookup failures.
 */
package kd.bos.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.olap.impl.PositionImpl;
import kd.bos.algo.olap.mdx.MdxQuery;

import org.junit.Test;

public class QueryTest {
	/**
	 * The columns are Amount then Qty, the rows are Fruit then Veg, and every cell counts South
	 * facts only.
	 */
	private static final String MDX = "SELECT {[Measures].[Amount], [Measures].[Qty]} ON COLUMNS,"
			+ " [Product].[Category].Members ON ROWS FROM [Sales] WHERE [Region].[City].[South]";

	private static double value(MdxResult r, int col, int row) {
		// The column index comes first; this throws on an empty cell.
		return ((Number) r.getCell(new int[] {col, row}).getValue()).doubleValue();
	}

	private static String name(MdxResult r, int axis, int pos) {
		PositionImpl p = r.getAxes()[axis].getPositions()[pos];
		// Takes the last member of the position's tuple, so an axis over one dimension gives that
		// member.
		return p.getMembers()[p.getMembers().length - 1].getName();
	}

	@Test
	public void queryWithSlicer() {
		MdxResult r = TestCube.connect().executeMdxQuery(MDX);
		assertEquals("Qty", name(r, 0, 1));
		assertEquals(2, r.getAxes()[1].getPositions().length);
		assertEquals("Fruit", name(r, 1, 0));
		assertEquals("Veg", name(r, 1, 1));
		// Fruit in South is Apple's 2.5, printed with two decimals.
		assertEquals("2.50", r.getCell(new int[] {0, 0}).getFormattedValue());
		// Fruit's South Qty is Apple's 4.
		assertEquals(4, value(r, 1, 0), 1e-9);
		assertEquals("South", r.getSlicerAxis().getPositions()[0].getMembers()[0].getName());
		// no measure named anywhere: the first measure is read
		r = TestCube.connect().executeMdxQuery("SELECT {[Region].[City].[South]} ON COLUMNS,"
				+ " {[Product].[Category].[Veg]} ON ROWS FROM [Sales]");
		// Leek's South Amount.
		assertEquals(7.5, value(r, 0, 0), 1e-9);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void axisFilterKeepsListedMembers() {
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] {"Product"});
		rows.add(new String[] {"Veg"});
		// There is one filter per axis: null leaves the columns alone, and for rows the first
		// array is a header of dimension names and each later one lists kept members.
		MdxResult r = TestCube.connect().executeMdxQuery(MDX, new List[] {null, rows});
		assertEquals(1, r.getAxes()[1].getPositions().length);
		assertEquals("Veg", name(r, 1, 0));
		// Veg's South Qty.
		assertEquals(3, value(r, 1, 0), 1e-9);
		// a column that names no dimension, and a value past the header's columns, are left out
		rows.set(0, new String[] {"Product", "Note"});
		rows.set(1, new String[] {"Veg", "n", "extra"});
		r = TestCube.connect().executeMdxQuery(MDX, new List[] {null, rows});
		assertEquals("Veg", name(r, 1, 0));
		assertEquals(3, value(r, 1, 0), 1e-9);
	}

	/** NON FACT EMPTY drops Pear (South: only the calculated North cell) and its cells with it. */
	@Test
	public void nonFactEmptyDropsRowWithItsCells() {
		MdxResult r = TestCube.connect().executeMdxQuery("WITH MEMBER [Measures].[North] AS"
				+ " '([Measures].[Amount], [Region].[City].[North])' SELECT {[Measures].[Amount], [Measures].[North]}"
				+ " ON COLUMNS, NON FACT EMPTY {[Product].[Item].Members} ON ROWS FROM [Sales] WHERE [Region].[City].[South]");
		assertEquals(2, r.getAxes()[1].getPositions().length);
		assertEquals("Leek", name(r, 1, 1));
		// Leek has no North fact, so its calculated cell stays empty although the row is kept.
		assertNull(r.getCell(new int[] {1, 1}).getValue());
	}

	@Test
	public void calculatedMemberPrintsParsesAndRuns() {
		Connection c = TestCube.connect();
		MdxQuery q = c.parseQuery("WITH MEMBER [Measures].[Avg] AS '[Measures].[Amount] / [Measures].[Qty]'"
				+ " SELECT {[Measures].[Avg]} ON COLUMNS, {[Product].[Category].[Veg]} ON ROWS FROM [Sales]");
		String mdx = q.toMdx();
		// Printing is stable: reparsing the printed MDX prints the same text.
		assertEquals(mdx, c.parseQuery(mdx).toMdx());
		// Veg: 7.5 / 3.
		assertEquals(2.5, value(c.executeMdxQuery(q), 0, 0), 1e-9);
	}

	@Test
	public void unknownMemberIsNamed() {
		try {
			TestCube.connect().executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS,"
					+ " {[Product].[Category].[Nuts]} ON ROWS FROM [Sales]");
			fail();
		} catch (OlapException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Nuts"));
		}
		// a level's dimension property that the level lacks
		try {
			TestCube.connect().executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, [Product].[Category].Members"
					+ " DIMENSION PROPERTIES [Product].[Category].[Color] ON ROWS FROM [Sales]");
			fail();
		} catch (OlapException e) {
			// The missing property is named in its backtick unique-name form.
			assertTrue(e.getMessage(), e.getMessage().contains("`Color` not found"));
		}
	}
}
