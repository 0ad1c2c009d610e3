/*
 * Tests the MDX lexer and parser by printing what they build with toMdx and parsing the printout
 * again, which must give identical text. Expressions go through ParserHelp, while whole queries go
 * through parse, which drives the generated parser directly. It also checks that a cloned
 * cell-calculation Formula prints like the original. Syntax errors must reach ParserHelp callers
 * as MdxParseException with exact messages.
 */
package kd.bos.algo.olap.mdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

public class ParserTest {

	private static Object parse(String text) throws Exception {
		// The parse result's value is the root of the tree, an MdxQuery for a full query.
		return new parser(new Lexer(new StringReader(text))).parse().value;
	}

	@Test
	public void expressionPrintsAndParsesAgain() {
		String s = ParserHelp.parseExpression(
				"IIf([Org].CurrentMember.Name = 'A''s', 1 + 2 * `Org`.`B`, - 1) / {(`P`.`2020`, Org.A)}.Item(0)")
				.toMdx();
		// The printout brackets every binary operation and backquotes names. Strings are written
		// in double quotes, with the doubled single quote written once.
		assertEquals("(IIf((`Org`.CurrentMember.Name = \"A's\"), (1 + (2 * `Org`.`B`)), -1)"
				+ " / {(`P`.`2020`, `Org`.`A`)}.Item(0))", s);
		assertEquals(s, ParserHelp.parseExpression(s).toMdx());
		// minus on a number folds into the literal (the -1 above), on anything else it is a call
		assertEquals("(- `a`)", ParserHelp.parseExpression("-a").toMdx());
	}

	@Test
	public void queryPrintsAndParsesAgain() throws Exception {
		Object v = parse("with member [Measures].[Profit] as '[Measures].[Sales] - 1', SOLVE_ORDER = -1,"
				+ " caption = \"P\" cell calculation `C` for '{`Org`.`A`}' as '2'"
				+ " select non empty {[Measures].[Profit]} on columns, non fact empty `Org`.`A`.Children"
				+ " dimension properties `Org`.`L`.`Color` on rows from [Sales] where (`Org`.`A`, `P`.`2020`)");
		MdxQuery q = (MdxQuery) v;
		// The second axis was declared "non fact empty", so the flag must be kept apart from plain
		// "non empty".
		assertTrue(q.getAxes()[1].isNonFactEmpty());
		String s = q.toMdx();
		// Reparsing the printout must give the same printout, including the cell calculation and
		// dimension properties.
		assertEquals(s, ((MdxQuery) parse(s)).toMdx());
	}

	@Test
	public void clonedCellCalculationPrintsItsScope() {
		Formula f = new Formula(new String[] {"C"}, ParserHelp.parseExpression("{`Org`.`A`}"),
				ParserHelp.parseExpression("2"), null);
		assertEquals(f.toMdx(), ((Formula) f.clone()).toMdx());
	}

	@Test
	public void errorsGoThroughParserHelp() {
		// Running off the end gives its own hint, while the other two errors report the character
		// position where the parser stopped.
		assertError("{`Org`.`A`, `Org`.`B`", "MDX语法错误,Syntax error\n语句未正常结束,可能是缺少)或]等匹配符号.");
		assertError("`Org`.`A` ? 1", "MDX语法错误,illegal character '?' at char 10\n在第10个字符");
		assertError("`Org`.`A`)", "MDX语法错误,Syntax error\n在第9个字符");
	}

	private static void assertError(String text, String message) {
		try {
			ParserHelp.parseExpression(text);
			fail(text);
		} catch (MdxParseException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
