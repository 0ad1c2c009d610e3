/*
 * Command-line demo that loads a cube schema from an XML file with JDOM, builds the database with
 * Engine.build, runs one MDX query over a connection and writes the two-axis result to standard
 * output as aligned text. main chooses the query and handles failure. print fills a string grid of
 * headers and formatted cells, measures each column and then prints every line. names turns one
 * axis position into a header label.
 */
import java.io.File;

import kd.bos.algo.olap.Cell;
import kd.bos.algo.olap.Connection;
import kd.bos.algo.olap.Database;
import kd.bos.algo.olap.Engine;
import kd.bos.algo.olap.MdxResult;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapConfig;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.AxisImpl;
import kd.bos.algo.olap.impl.ConnectionImpl;
import kd.bos.algo.olap.impl.PositionImpl;
import kd.bos.algo.olap.impl.Stats;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.jdom.input.SAXBuilder;

/**
 * Builds the Sales cube of example/sales.xml (rows from example/sales.sql in an in-memory H2 database), runs the
 * MDX query given as the argument and prints the result as a grid: rows down the left, columns across the top.
 */
public class Example {
	static final String DEFAULT_QUERY = "SELECT {[Measures].[Amount], [Measures].[Qty]} ON COLUMNS,"
			+ " {[Product].[Category].Members} ON ROWS FROM [Sales]";

	public static void main(String[] args) throws Exception {
		// Gives log4j an appender that discards events, so engine logging does not interleave with
		// the printed grid.
		BasicConfigurator.configure(new NullAppender());
		String mdx = args.length > 0 ? args[0] : DEFAULT_QUERY;
		Database db = Engine.build(new SAXBuilder().build(new File("example/sales.xml")), new OlapConfig(), new Stats());
		Connection con = new ConnectionImpl(db, new Stats());
		try {
			print(con.executeMdxQuery(mdx));
		} catch (OlapException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		} finally {
			con.close();
		}
	}

	static void print(MdxResult result) {
		AxisImpl[] axes = result.getAxes();
		// Axis 0 is read as columns and axis 1 as rows, so the query must fill both COLUMNS and
		// ROWS; a one-axis result fails here.
		PositionImpl[] cols = axes[0].getPositions();
		PositionImpl[] rows = axes[1].getPositions();
		// One extra row holds the column headers and one extra column holds the row headers,
		// leaving grid[0][0] as the blank corner.
		String[][] grid = new String[rows.length + 1][cols.length + 1];
		grid[0][0] = "";
		for (int c = 0; c < cols.length; c++) {
			grid[0][c + 1] = names(cols[c], false);
		}
		for (int r = 0; r < rows.length; r++) {
			grid[r + 1][0] = names(rows[r], true);
			for (int c = 0; c < cols.length; c++) {
				// Coordinates go one per axis: column index first, then row index.
				Cell cell = result.getCell(new int[] {c, r});
				String value = cell == null ? null : cell.getFormattedValue();
				// A missing cell and a null formatted value both become "", so the width pass can
				// call length() on every entry.
				grid[r + 1][c + 1] = value == null ? "" : value;
			}
		}
		int[] width = new int[cols.length + 1];
		for (String[] line : grid) {
			for (int c = 0; c < line.length; c++) {
				// Each column is as wide as its longest entry; a header "Amount" (6) and a value
				// "12,345.00" (9) give a width of 9.
				width[c] = Math.max(width[c], line[c].length());
			}
		}
		for (String[] line : grid) {
			// The header column is left-aligned; Math.max avoids a width of 0, because Formatter
			// rejects the format "%-0s".
			StringBuilder sb = new StringBuilder(String.format("%-" + Math.max(1, width[0]) + "s", line[0]));
			for (int c = 1; c < line.length; c++) {
				sb.append("  ").append(String.format("%" + width[c] + "s", line[c]));
			}
			System.out.println(sb);
		}
	}

	/** The members of a position, by caption (rows) or by name (column headers), joined with " / ". */
	static String names(PositionImpl position, boolean caption) {
		StringBuilder sb = new StringBuilder();
		for (Member m : position.getMembers()) {
			// The separator goes in only once sb holds text; members named Food and East give
			// "Food / East".
			sb.append(sb.length() > 0 ? " / " : "").append(caption ? m.getCaption() : m.getName());
		}
		return sb.toString();
	}
}
