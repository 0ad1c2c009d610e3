package kd.bos.algo.olap;

import org.junit.Test;

public class ScratchQueryTest {
	private static void run(Connection c, String mdx) {
		try {
			MdxResult r = c.executeMdxQuery(mdx);
			StringBuilder sb = new StringBuilder(mdx + "\n");
			int rows = r.getAxes()[1].getPositions().length, cols = r.getAxes()[0].getPositions().length;
			for (int j = 0; j < rows; j++) {
				sb.append(java.util.Arrays.toString(r.getAxes()[1].getPositions()[j].getMembers())).append(": ");
				for (int i = 0; i < cols; i++) sb.append(r.getCell(new int[] {i, j}).getValue()).append(" | ");
				sb.append('\n');
			}
			System.out.println(sb);
		} catch (Exception e) {
			System.out.println(mdx + "\n  FAILED " + e);
			e.printStackTrace(System.out);
		}
	}

	@Test
	public void scratch() {
		Connection c = TestCube.connect();
		run(c, "WITH MEMBER [Measures].[P] AS '[Measures].[Amount] * 2 - -1', SOLVE_ORDER = -1, formatString = '#,##0.0' "
				+ "SELECT {[Measures].[Amount], [Measures].[P]} ON COLUMNS, [Product].[All Products].Children ON ROWS FROM [Sales]");
		run(c, "WITH SET [S] AS '{[Product].[Category].[Fruit].Children, [Product].[Category].[Veg]}' "
				+ "SELECT {[Measures].[Amount]} ON COLUMNS, [S] ON ROWS FROM [Sales] WHERE ([Region].[City].[North], [Measures].[Qty])");
		run(c, "SELECT {[Measures].[Amount]} ON COLUMNS, {([Product].[Category].[Fruit], [Region].[City].[North]), ([Product].[Category].[Veg], [Region].[City].[South])} ON ROWS FROM [Sales]");
		run(c, "WITH MEMBER [Measures].[N] AS 'Aggregate([Product].[Category].Members)' "
				+ "MEMBER [Measures].[C] AS '([Measures].[Amount], [Region].[City].[North])' "
				+ "SELECT {[Measures].[N], [Measures].[C]} ON COLUMNS, [Region].[City].Members ON ROWS FROM [Sales]");
		run(c, "WITH CELL CALCULATION [X] FOR '{[Product].[Category].[Fruit]}' AS '[Measures].[Amount] * 10', CONDITION = [Measures].[Amount] > 12 "
				+ "SELECT {[Measures].[Amount], [Measures].[Qty]} ON COLUMNS, [Product].[Category].Members ON ROWS FROM [Sales]");
		run(c, "WITH MEMBER [Measures].[Q] AS '[Measures].[Qty] / 0' MEMBER [Measures].[Z] AS '[Measures].[Amount] + 1' "
				+ "SELECT {[Measures].[Q], [Measures].[Z]} ON COLUMNS, [Product].[Category].Members ON ROWS FROM [Sales]");
		System.out.println(c.parseExpression("[Product].CurrentMember.Name = \"Fruit\"").toMdx());
		System.out.println(c.parseQuery("SELECT {[Measures].[Amount]} ON ROWS, [Product].[Category].Members ON COLUMNS FROM [Sales]").toMdx());
		run(c, "SELECT {[Measures].[Amount]} ON COLUMNS, {[Product].[Category].Members} ON ROWS, {} ON PAGES FROM [Sales]");
		run(c, "SELECT {[Measures].[Amount]} ON COLUMNS FROM [Sales]");
		run(c, "SELECT {[Measures].[Amount]} ON COLUMNS, {[Product].[Category].Members} ON ROWS FROM [Nope]");
		run(c, "SELECT {[Measures].[Amount]} ON COLUMNS, {Foo([Product].[Category].Members)} ON ROWS FROM [Sales]");
	}
}
