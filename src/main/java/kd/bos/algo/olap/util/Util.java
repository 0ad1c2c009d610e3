package kd.bos.algo.olap.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;

/**
 * Static helpers: the null-result marker, numeric addition, tuples and names.
 */
public class Util {

	/**
	 * Marker of an empty result, compared with ==.
	 */
	public static final Object nullValue = new Object() {
		@Override
		public String toString() {
			return "#null";
		}
	};

	/**
	 * Splits s at every separator; empty parts are kept.
	 */
	public static String[] seperateNames(String s, char separator) {
		return s.split(Pattern.quote(String.valueOf(separator)), -1);
	}

	/**
	 * Null-tolerant numeric sum. BigDecimal wins over every other type, BigInteger over the
	 * integral types, Integer/Long stay integral, the rest is added as double.
	 */
	public static Object add(Object a, Object b) {
		if (a == null || a == nullValue) {
			return b == nullValue ? null : b;
		}
		if (b == null || b == nullValue) {
			return a;
		}
		Number x = (Number) a;
		Number y = (Number) b;
		if (x instanceof BigDecimal || y instanceof BigDecimal) {
			return toBigDecimal(x).add(toBigDecimal(y));
		}
		boolean xInt = isIntegral(x);
		boolean yInt = isIntegral(y);
		if (x instanceof BigInteger || y instanceof BigInteger) {
			return xInt && yInt ? toBigInteger(x).add(toBigInteger(y)) : toBigDecimal(x).add(toBigDecimal(y));
		}
		if (xInt && yInt) {
			long sum = x.longValue() + y.longValue();
			if (x instanceof Integer && y instanceof Integer && sum == (int) sum) {
				return Integer.valueOf((int) sum);
			}
			return Long.valueOf(sum);
		}
		return Double.valueOf(x.doubleValue() + y.doubleValue());
	}

	private static boolean isIntegral(Number n) {
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte
				|| n instanceof BigInteger;
	}

	private static BigInteger toBigInteger(Number n) {
		return n instanceof BigInteger ? (BigInteger) n : BigInteger.valueOf(n.longValue());
	}

	/**
	 * Null stays null; other numbers keep the digits they print (Float 0.1f gives 0.1).
	 */
	public static BigDecimal toBigDecimal(Number n) {
		if (n == null || n instanceof BigDecimal) {
			return (BigDecimal) n;
		}
		if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte) {
			return BigDecimal.valueOf(n.longValue());
		}
		return new BigDecimal(n.toString());
	}

	/**
	 * Names the data type of a property value; null for a null value, so that a later value decides.
	 */
	public static String decideDataType(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return "String";
		}
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return "Integer";
		}
		if (value instanceof Long || value instanceof BigInteger) {
			return "Long";
		}
		if (value instanceof Number) {
			return "Numeric";
		}
		if (value instanceof Boolean) {
			return "Boolean";
		}
		if (value instanceof Date) {
			return "Date";
		}
		return value.getClass().getSimpleName();
	}

	/**
	 * Caption of a time member: a date key as yyyy-MM-dd, otherwise the member name.
	 */
	public static String fixTimeMemberCaption(Member member) {
		Object key = member.getKey();
		if (key instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) key);
		}
		return member.getName();
	}

	public static Member[] makeTuple(Member m1, Member m2) {
		return new Member[] { m1, m2 };
	}

	public static Member[] makeTuple(Member[] tuple, Member m) {
		Member[] result = new Member[tuple.length + 1];
		System.arraycopy(tuple, 0, result, 0, tuple.length);
		result[tuple.length] = m;
		return result;
	}

	public static Member[] makeTuple(Member m, Member[] tuple) {
		Member[] result = new Member[tuple.length + 1];
		result[0] = m;
		System.arraycopy(tuple, 0, result, 1, tuple.length);
		return result;
	}

	public static OlapException newInternal(String message) {
		return new OlapException("Internal error: " + message);
	}

	public static void assertTrue(boolean condition) {
		if (!condition) {
			throw newInternal("assert failed");
		}
	}
}
