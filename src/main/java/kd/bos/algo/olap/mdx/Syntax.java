package kd.bos.algo.olap.mdx;

/**
 * How a function call is written in MDX; each kind prints its call so that it parses again.
 */
public enum Syntax {
	/** {@code Name(a0, a1, ...)} */
	Function,
	/** {@code a0.Name} */
	Property,
	/** {@code a0.Name(a1, ...)} */
	Method,
	/** {@code (a0 op a1)} */
	Infix,
	/** {@code (op a0)} */
	Prefix,
	/** {@code {a0, a1, ...}} */
	Braces,
	/** {@code (a0, a1, ...)}, a tuple */
	Parentheses;

	public int getOrdinal() {
		return ordinal();
	}

	public static Syntax get(int ordinal) {
		return values()[ordinal];
	}

	public void unparse(String fun, Exp[] args, StringBuilder sb) {
		switch (this) {
		case Function:
			sb.append(fun);
			appendArgs(sb, '(', args, 0, ')');
			break;
		case Property:
			args[0].unparse(sb);
			sb.append('.').append(fun);
			break;
		case Method:
			args[0].unparse(sb);
			sb.append('.').append(fun);
			appendArgs(sb, '(', args, 1, ')');
			break;
		case Infix:
			sb.append('(');
			args[0].unparse(sb);
			sb.append(' ').append(fun).append(' ');
			args[1].unparse(sb);
			sb.append(')');
			break;
		case Prefix:
			sb.append('(').append(fun).append(' ');
			args[0].unparse(sb);
			sb.append(')');
			break;
		case Braces:
			appendArgs(sb, '{', args, 0, '}');
			break;
		default:
			appendArgs(sb, '(', args, 0, ')');
		}
	}

	private static void appendArgs(StringBuilder sb, char open, Exp[] args, int from, char close) {
		sb.append(open);
		for (int i = from; i < args.length; i++) {
			if (i > from) {
				sb.append(", ");
			}
			args[i].unparse(sb);
		}
		sb.append(close);
	}
}
