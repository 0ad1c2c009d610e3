/*
 * Checks LinkValue, which reads a cell from a cube registered under a name with addLink. actuals
 * builds two Sales cubes on separate databases: the local one holds the fixture facts, and the
 * budget one holds facts with other amounts. The Item rows are Apple, Pear and Leek, so the budget
 * totals are 120, 50 and 70.
 */
package kd.bos.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import kd.bos.algo.olap.impl.ConnectionImpl;
import kd.bos.algo.olap.impl.Stats;

import org.junit.Test;

public class LinkTest {
	private static final String ROWS = " ON COLUMNS, [Product].[Item].Members ON ROWS FROM [Sales]";

	/** Actuals (TestCube data) linked to a budget cube with the same schema and other amounts. */
	private static Connection actuals() {
		String[] budget = TestCube.DATA.clone();
		// Index 5 is the sales insert, and replacing it in the clone leaves TestCube.DATA
		// unchanged. Apple's budget is 100 + 20.
		budget[5] = "insert into sales values (1,1,100.00,1),(2,1,50.00,2),(3,2,70.00,3),(1,2,20.00,4)";
		Connection c = TestCube.connect();
		c.addLink("budget", new ConnectionImpl(TestCube.build(budget), new Stats()));
		return c;
	}

	private static double value(MdxResult r, int col, int row) {
		return ((Number) r.getCell(new int[] {col, row}).getValue()).doubleValue();
	}

	@Test
	public void linkValueReadsBudgetPerRow() {
		MdxResult r = actuals().executeMdxQuery("WITH MEMBER [Measures].[Budget] AS 'LinkValue(\"budget\")'"
				+ " SELECT {[Measures].[Amount], [Measures].[Budget]}" + ROWS);
		double[] amount = {12.5, 5, 7.5}, budget = {120, 50, 70}; // Apple, Pear, Leek
		for (int row = 0; row < 3; row++) {
			assertEquals(amount[row], value(r, 0, row), 1e-9);
			assertEquals(budget[row], value(r, 1, row), 1e-9);
		}
	}

	/** Overrides replace members for their own call only: the measure does not leak into Budget. */
	@Test
	public void overridesReplaceCurrentMembers() {
		MdxResult r = actuals().executeMdxQuery("WITH MEMBER [Measures].[North] AS"
				+ " 'LinkValue(\"budget\", \"[Region].[City].[North]\")'"
				+ " MEMBER [Measures].[BQty] AS 'LinkValue(\"budget\", \"`Measures`.`Qty`\")'"
				+ " MEMBER [Measures].[Budget] AS 'LinkValue(\"budget\")'"
				+ " SELECT {[Measures].[North], [Measures].[BQty], [Measures].[Budget]}" + ROWS);
		assertEquals(100, value(r, 0, 0), 1e-9);
		// Leek has no North budget fact, so the cell is empty.
		assertNull(r.getCell(new int[] {0, 2}).getValue());
		// Apple's budget Qty is 1 + 4.
		assertEquals(5, value(r, 1, 0), 1e-9);
		// Budget ignores BQty's measure override and still reads Amount.
		assertEquals(120, value(r, 2, 0), 1e-9);
	}

	@Test
	public void unknownLinkIsNamed() {
		try {
			actuals().executeMdxQuery("WITH MEMBER [Measures].[X] AS 'LinkValue(\"plan\")'"
					+ " SELECT {[Measures].[X]}" + ROWS).getCell(new int[] {0, 0}).getValue();
			fail();
		} catch (OlapException e) {
			assertEquals("link plan not found.", e.getMessage());
		}
	}
}
