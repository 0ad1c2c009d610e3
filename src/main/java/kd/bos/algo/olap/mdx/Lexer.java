/*
 * Turns MDX text into CUP symbols, one per call. The first call reads the whole reader into a
 * string, and each later call advances a position through it, skips whitespace and uses the first
 * character to choose a word, number, quoted token or operator. Each symbol carries start and end
 * positions shifted by the offset. An illegal character or an unclosed quote is reported through
 * the parser helper.
 */
package kd.bos.algo.olap.mdx;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * Hand-written MDX scanner for the CUP parser. Keywords are case-insensitive; identifiers are plain, quoted
 * with backticks or with brackets ({@code ]]} stands for {@code ]}); strings use single or double quotes with
 * the delimiter doubled as escape. The left position of each token is the index of its first character.
 */
public class Lexer implements Scanner {

	/**
	 * Upper-cased keyword spellings mapped to parser symbol codes; any other word becomes an
	 * IDENT.
	 */
	private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

	static {
		KEYWORDS.put("SELECT", sym.SELECT);
		KEYWORDS.put("WITH", sym.WITH);
		KEYWORDS.put("MEMBER", sym.MEMBER);
		KEYWORDS.put("SET", sym.SET);
		KEYWORDS.put("CELL", sym.CELL);
		KEYWORDS.put("CALCULATION", sym.CALCULATION);
		KEYWORDS.put("FOR", sym.FOR);
		KEYWORDS.put("AS", sym.AS);
		KEYWORDS.put("ON", sym.ON);
		KEYWORDS.put("FROM", sym.FROM);
		KEYWORDS.put("WHERE", sym.WHERE);
		KEYWORDS.put("NON", sym.NON);
		KEYWORDS.put("EMPTY", sym.EMPTY);
		KEYWORDS.put("FACT", sym.FACT);
		KEYWORDS.put("DIMENSION", sym.DIMENSION);
		KEYWORDS.put("PROPERTIES", sym.PROPERTIES);
	}

	private final Reader reader;
	/** Added to every position, so tokens of a re-parsed formula string keep their place in the query. */
	private final int offset;
	/**
	 * The whole input, read on the first token request; null until then.
	 */
	private String text;
	private int pos;

	public Lexer(Reader reader) {
		this(reader, 0);
	}

	public Lexer(Reader reader, int offset) {
		this.reader = reader;
		this.offset = offset;
	}

	public Symbol next_token() throws Exception {
		if (text == null) {
			text = readAll();
		}
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		// Once the text is used up, this and every later call return EOF.
		if (pos >= text.length()) {
			return new Symbol(sym.EOF);
		}
		int start = pos;
		char c = text.charAt(pos);
		if (Character.isLetter(c) || c == '_' || c == '$') {
			while (pos < text.length() && isIdentPart(text.charAt(pos))) {
				pos++;
			}
			String word = text.substring(start, pos);
			// Words match case-insensitively, so select and Select both give SELECT, but the token
			// value keeps the word as written.
			Integer keyword = KEYWORDS.get(word.toUpperCase());
			return token(keyword != null ? keyword.intValue() : sym.IDENT, start, word);
		}
		if (isDigit(c)) {
			return number(start);
		}
		switch (c) {
		case '`':
			return quoted(start, '`', sym.QUOTED_IDENT);
		case '[':
			return quoted(start, ']', sym.QUOTED_IDENT);
		case '\'':
			return quoted(start, '\'', sym.STRING);
		case '"':
			return quoted(start, '"', sym.STRING);
		case ',':
			return punct(sym.COMMA, start, 1);
		case '.':
			return punct(sym.DOT, start, 1);
		case '(':
			return punct(sym.LPAREN, start, 1);
		case ')':
			return punct(sym.RPAREN, start, 1);
		case '{':
			return punct(sym.LBRACE, start, 1);
		case '}':
			return punct(sym.RBRACE, start, 1);
		case '+':
			return punct(sym.PLUS, start, 1);
		case '-':
			return punct(sym.MINUS, start, 1);
		case '*':
			return punct(sym.ASTERISK, start, 1);
		case '/':
			return punct(sym.SOLIDUS, start, 1);
		case '=':
			return punct(sym.EQ, start, 1);
		case '<':
			// The two-character operators are tried first, so '<>' gives NE and '<=' gives LE
			// instead of LT followed by another token.
			if (charAt(pos + 1) == '>') {
				return punct(sym.NE, start, 2);
			}
			if (charAt(pos + 1) == '=') {
				return punct(sym.LE, start, 2);
			}
			return punct(sym.LT, start, 1);
		case '>':
			if (charAt(pos + 1) == '=') {
				return punct(sym.GE, start, 2);
			}
			return punct(sym.GT, start, 1);
		default:
			return error("illegal character '" + c + "' at char " + (start + offset), start, String.valueOf(c));
		}
	}

	private Symbol number(int start) {
		// Trace for 1.5e+3: the digit 1, then .5 because a digit follows the dot, then e+3 because
		// a digit follows the sign; BigDecimal parses the whole span. For 1.x the dot is left as
		// its own token, and for 2e the e starts the next word.
		while (isDigit(charAt(pos))) {
			pos++;
		}
		if (charAt(pos) == '.' && isDigit(charAt(pos + 1))) {
			pos++;
			while (isDigit(charAt(pos))) {
				pos++;
			}
		}
		char e = charAt(pos);
		if (e == 'e' || e == 'E') {
			int p = pos + 1;
			if (charAt(p) == '+' || charAt(p) == '-') {
				p++;
			}
			if (isDigit(charAt(p))) {
				pos = p;
				while (isDigit(charAt(pos))) {
					pos++;
				}
			}
		}
		return token(sym.NUMBER, start, new BigDecimal(text.substring(start, pos)));
	}

	/**
	 * Reads up to the closing delimiter; a doubled closing delimiter stands for one (not for backticks).
	 */
	private Symbol quoted(int start, char close, int kind) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Skips the opening delimiter, so the value holds neither delimiter.
		pos++;
		while (true) {
			if (pos >= text.length()) {
				return error("unclosed quote " + text.charAt(start) + " at char " + (start + offset), start,
						text.substring(start));
			}
			char c = text.charAt(pos++);
			if (c == close) {
				// Example: [a]]b] gives a]b, because the first ] is followed by another, so one ]
				// is kept and scanning goes on.
				if (close != '`' && charAt(pos) == close) {
					pos++;
				} else {
					break;
				}
			}
			sb.append(c);
		}
		return token(kind, start, sb.toString());
	}

	private Symbol punct(int kind, int start, int length) {
		pos += length;
		return token(kind, start, text.substring(start, pos));
	}

	private Symbol token(int kind, int start, Object value) {
		// The end position is just past the token, because pos has already moved beyond it.
		return new Symbol(kind, start + offset, pos + offset, value);
	}

	private Symbol error(String message, int start, String value) throws Exception {
		ParserHelp.report_fatal_error(message, new Symbol(sym.error, start + offset, start + offset, value));
		return null;
	}

	private char charAt(int i) {
		// Returns NUL past the end; NUL is neither a digit nor a delimiter, so lookahead needs no
		// bounds checks.
		return i < text.length() ? text.charAt(i) : '\0';
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isIdentPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	private String readAll() throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[1024];
		int n;
		while ((n = reader.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}
}
