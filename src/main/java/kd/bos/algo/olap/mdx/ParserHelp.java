/*
 * Turns MDX text into an expression tree or a full query by feeding a string reader through the
 * lexer into the CUP parser. parseQuery then runs afterParse against the connection, so the
 * returned query is also resolved, and it records the parse and resolve stages as separate stat
 * items. Both entry points log the input text on failure. They rethrow OlapException unchanged and
 * wrap any other exception in MdxParseException. The two report methods build a syntax error
 * message from the Symbol passed as info.
 */
package kd.bos.algo.olap.mdx;

import java.io.Reader;
import java.io.StringReader;

import java_cup.runtime.Symbol;

import kd.bos.algo.olap.Connection;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.Stats;

import org.apache.log4j.Logger;

public class ParserHelp {

	private static Logger logger = Logger.getLogger(ParserHelp.class);

	/**
	 * 解析Exp表达式
	 */
	public static Exp parseExpression(String expression) throws OlapException {
		try {
			Reader reader = new StringReader(expression);
			Lexer lexer = new Lexer(reader);
			parser mdxParser = new parser(lexer);
			Symbol parse_tree = null;
			// The CUP parse result is a Symbol whose value field holds the built tree, here cast
			// to Exp.
			parse_tree = mdxParser.parse();
			return (Exp) parse_tree.value;
		} catch (OlapException e) {
			logger.info("表达式解析出错:" + expression);
			throw e;
		} catch (Exception e) {
			logger.info("表达式解析出错:" + expression);
			throw new MdxParseException(e.getMessage(), e);
		}
	}

	/**
	 * 解析MDX，并且解析成一个含有完整信息，语义正确性也被验证了的MDX
	 */
	public static MdxQuery parseQuery(Connection connection, String mdx, Stats stats) throws OlapException {
		long t1 = System.currentTimeMillis();
		try {
			Stats.StatItem item = stats.createStatItem("parse mdx");
			Reader reader = new StringReader(mdx);
			Lexer lexer = new Lexer(reader);
			parser mdxParser = new parser(lexer);
			Symbol parse_tree = null;
			parse_tree = mdxParser.parse();
			MdxQuery query = (MdxQuery) parse_tree.value;
			// The parse stat item is closed only on success; an exception here skips straight to
			// the catch blocks.
			item.close();
			if (logger.isDebugEnabled())
				logger.debug("parseQuery mdx 1 cost " + (System.currentTimeMillis() - t1) + "\n");

			item = stats.createStatItem("resolve mdx");
			query.afterParse(connection);
			item.close();
			// t1 is not reset after parsing, so the time logged next covers parse and resolve
			// together.
			if (logger.isDebugEnabled())
				logger.debug(
						"parseQuery mdx afterParser cost " + (System.currentTimeMillis() - t1) + "ms.mdx is\n" + mdx);

			return query;
		} catch (OlapException e) {
			logger.info("mdx解析出错:" + mdx);
			throw e;
		} catch (Exception e) {
			logger.info("mdx解析出错:" + mdx);
			throw new MdxParseException(e.getMessage(), e);
		}
	}

	public static void report_error(String message, Object info) {
		logger.debug("MDX语法错误," + message);
		// A left of -1 means the token carries no position, so the offset line is left out.
		if (info instanceof Symbol && ((Symbol) info).left != -1) {
			logger.debug("\n在第" + ((Symbol) info).left + "个字符");
		}
	}

	public static void report_fatal_error(String message, Object info) throws Exception {
		String err = "MDX语法错误," + message;
		if (info instanceof Symbol) {
			// left holds the character offset. When it is -1, a null value is read as input ending
			// early, for example an unclosed bracket, and any other value is quoted as the bad
			// token.
			if (((Symbol) info).left != -1) {
				err += "\n在第" + ((Symbol) info).left + "个字符";
			} else if (((Symbol) info).value == null) {
				err += "\n语句未正常结束,可能是缺少)或]等匹配符号.";
			} else {
				err += "\n无效符号\"" + ((Symbol) info).value + "\"";
			}
		} else {
			err += "\n" + info.toString();
		}
		logger.debug(err);
		// This method always throws, so parsing stops at the first fatal error.
		throw new MdxParseException(err);
	}
}
