/*
 * Collects positional SQL parameters as Entity records, each with a 1-based position, a type code
 * and a value, held in a hash set. The set* methods write at an explicit position and replace any
 * entry already there, while the add* methods append at size()+1. putToStatement binds every entry
 * to a PreparedStatement using its type code. getSqlWithParams instead writes formatted literals
 * into the SQL text in place of each unquoted '?'. getParams rebuilds an ordered array and relies
 * on the positions running 1..size with no gaps.
 */
package kd.bos.algo.olap.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SqlParamSet implements Serializable {

	/**
	 * DecimalFormat is not thread-safe, so each thread gets its own. The pattern allows up to ten
	 * fraction digits, drops trailing zeros and uses no grouping: 2.50 gives "2.5" and 3.0 gives
	 * "3".
	 */
	private static final ThreadLocal<DecimalFormat> df = ThreadLocal.withInitial(() -> new DecimalFormat("0.##########"));

	private static final int TYPE_OBJECT = 0;

	private static final int TYPE_STRING = 1;

	private static final int TYPE_INT = 2;

	private static final int TYPE_BIGDECIMAL = 3;

	private static final int TYPE_DATE = 4;

	private static final int TYPE_TIMESTAMP = 5;

	private static final int TYPE_DATETIME = 6;

	private static final int TYPE_BYTES = 7;


	private static class Entity implements Serializable{
		int type;
		int position;
		Object value;

		Entity(int pos, Object value) {
			this(TYPE_OBJECT, pos, value);
		}
		
		Entity(int type, int pos, Object value) {
			super();
			this.type = type;
			this.position = pos;
			this.value = value;
		}
		/**
		 * Two entries are equal when they share a position, whatever their type or value.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof Entity) {
				if (((Entity) o).position == position) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return (value == null ? 0 : value.hashCode()) + 37 * position;
		}

		public String toString() {
			return Integer.valueOf(position) + "=" + value;
		}
	}

	private Set<Entity> params = new HashSet<Entity>();

	public SqlParamSet() {
		super();
	}

	public SqlParamSet(Object[] params) {
		setParams(params);
	}

	public Object[] getParams() {
		// Each value goes into slot position-1, so positions must be exactly 1..size. With
		// positions {1, 3}, the list has size 2, and set(2) throws IndexOutOfBoundsException.
		Entity[] es = new Entity[params.size()];
		params.toArray(es);
		List list = new ArrayList(es.length);
		for (int i = 0, n = es.length; i < n; i++) {
			list.add(null);
		}
		for (int i = 0, n = es.length; i < n; i++) {
			Entity e = es[i];
			list.set(e.position - 1, e.value);
		}
		return list.toArray();
	}

	/**
	 * Clears first and then appends, so element i lands at position i+1.
	 */
	public SqlParamSet setParams(Object[] params) {
		clear();
		for (int i = 0, n = params.length; i < n; i++) {
			addObject(params[i]);
		}
		return this;
	}

	/**
	 * The set's iteration order does not matter, because each value is bound at its own position.
	 * TYPE_DATETIME is bound as a timestamp, keeping the time of day, and TYPE_BIGDECIMAL goes
	 * through the default branch.
	 */
	public void putToStatement(PreparedStatement ps) throws SQLException {
		for (Iterator iter = params.iterator(); iter.hasNext();) {
			Entity e = (Entity) iter.next();
			switch (e.type) {
			case TYPE_STRING:
				ps.setString(e.position, (String) e.value);
				break;
			case TYPE_DATE:
				ps.setDate(e.position, (java.sql.Date) e.value);
				break;
			case TYPE_DATETIME:
				// Rebuilds the date's milliseconds as a Timestamp, and a null value stays null.
				ps.setTimestamp(e.position, e.value == null ? null : new Timestamp(((java.sql.Date) e.value).getTime()));
				break;
			case TYPE_TIMESTAMP:
				ps.setTimestamp(e.position, (java.sql.Timestamp) e.value);
				break;
			case TYPE_INT:
				ps.setInt(e.position, ((Integer) e.value).intValue());
				break;
			case TYPE_BYTES:
				ps.setBytes(e.position, (byte[]) e.value);
				break;
			default:
				if (e.value == null) {
					ps.setNull(e.position, java.sql.Types.NULL);
				} else {
					ps.setObject(e.position, e.value);
				}
			}
		}
	}

	public String sql(Object sql) throws SQLException {
		return getSqlWithParams(sql.toString());
	}

	public String getSqlWithParams(String sql) throws SQLException {
		StringBuilder sb = new StringBuilder();
		char[] chs = sql.toCharArray();
		// The parity of the single-quote count tells whether the scan is inside a literal. An
		// escaped '' adds two, so the parity is unchanged. In "a='?' and b=?" only the second '?'
		// is replaced, and it takes position 1.
		int quoteCount = 0;
		int position = 0;
		for (int i = 0; i < chs.length; i++) {
			char ch = chs[i];
			switch (ch) {
			case '?': {
				if (quoteCount % 2 != 0) {
					sb.append(ch);
					break;
				}
				// Only unquoted markers advance the position, so each value is matched to its
				// marker in order.
				position++;
				Iterator iter = params.iterator();
				boolean hasValue = false;
				while (iter.hasNext()) {
					Entity e = (Entity) iter.next();
					if (e.position == position) {
						sb.append(getFormatedValue(e.value));
						hasValue = true;
						break;
					}
				}
				if (!hasValue) {
					throw new SQLException(
							"Not set parameter value yet @" + position + " with sql: " + sql);
				}
				break;
			}
			case '\'': {
				quoteCount++;
				sb.append(ch);
				break;
			}
			default: {
				sb.append(ch);
			}
			}
		}
		// An odd count at the end means a literal was never closed.
		if (quoteCount % 2 != 0) {
			throw new SQLException("Statement not close the quote:" + sql);
		}
		return sb.toString();
	}
	DateFormat dateFormat = new SimpleDateFormat("yyyy-M-d H:mm:ss");
	/**
	 * Returns null as "Null". A String is wrapped in quotes with each apostrophe doubled, so
	 * O'Brien becomes 'O''Brien'. Any java.util.Date, including its java.sql subclasses, becomes
	 * to_date('...') in the pattern above, with no leading zeros on month, day or hour. Double and
	 * Float go through the per-thread decimal format, and anything else uses toString.
	 */
	private String getFormatedValue(Object obj) {
		if (obj == null) {
			return "Null";
		}
		if (obj instanceof String) {
			return "'" + obj.toString().replace("'", "''") + "'";
		}
		if (obj instanceof java.util.Date) {
			StringBuilder sb = new StringBuilder("to_date('");
			sb.append(dateFormat.format(((java.util.Date) obj)));
			sb.append("')");
			return sb.toString();
		}
		if (obj instanceof Double) {
			return df.get().format(((Double) obj).doubleValue());
		}
		if (obj instanceof Float) {
			return df.get().format(((Float) obj).floatValue());
		}
		return obj.toString();
	}

	public void clear() {
		params.clear();
	}

	/**
	 * Scans for an entry at the same position and changes its type and value in place, so the
	 * position that defines equality never changes. An entry is added only if no position matches.
	 */
	private SqlParamSet setValue(int type, int index, Object value) {
		for (Iterator iter = params.iterator(); iter.hasNext();) {
			Entity e = (Entity) iter.next();
			if (e.position == index) {
				e.type = type;
				e.value = value;
				return this;
			}
		}
		params.add(new Entity(type, index, value));
		return this;
	}

	public SqlParamSet setObject(int index, Object value) {
		return setValue(TYPE_OBJECT, index, value);
	}

	public SqlParamSet setBytes(int index, byte[] value) {
		return setValue(TYPE_BYTES, index, value);
	}

	public SqlParamSet setString(int index, String value) {
		return setValue(TYPE_STRING, index, value);
	}

	public SqlParamSet setInt(int index, int value) {
		return setValue(TYPE_INT, index, Integer.valueOf(value));
	}

	public SqlParamSet setBigDecimal(int index, BigDecimal value) {
		return setValue(TYPE_BIGDECIMAL, index, value);
	}

	public SqlParamSet setDate(int index, Date value) {
		return setValue(TYPE_DATE, index, value);
	}

	public SqlParamSet setDateTime(int index, Date value) {
		return setValue(TYPE_DATETIME, index, value);
	}

	public SqlParamSet setTimestamp(int index, Timestamp value) {
		return setValue(TYPE_TIMESTAMP, index, value);
	}

	public SqlParamSet addParams(SqlParamSet sqlParams) {
		// Shifts the other set's positions past this set's size. With two entries here, incoming
		// positions 1 and 2 become 3 and 4. Any position that already exists is overwritten
		// through setValue.
		int baseIndex = size();
		for (Iterator iter = sqlParams.params.iterator(); iter.hasNext();) {
			Entity e = (Entity) iter.next();
			setValue(e.type, baseIndex + e.position, e.value);
		}
		return this;
	}

	private SqlParamSet addValue(int type, Object value) {
		// The new position is always size()+1. After setObject(5, x) on an empty set, addObject
		// takes position 2.
		params.add(new Entity(type, params.size() + 1, value));
		return this;
	}

	public SqlParamSet addObject(Object value) {
		return addValue(TYPE_OBJECT, value);
	}

	public SqlParamSet addBytes(byte[] value) {
		return addValue(TYPE_BYTES, value);
	}

	public SqlParamSet addString(String value) {
		return addValue(TYPE_STRING, value);
	}

	public SqlParamSet addInt(int value) {
		return addValue(TYPE_INT, Integer.valueOf(value));
	}

	public SqlParamSet addBigDecimal(BigDecimal value) {
		return addValue(TYPE_BIGDECIMAL, value);
	}

	public SqlParamSet addDate(Date value) {
		return addValue(TYPE_DATE, value);
	}

	public SqlParamSet addDateTime(Date value) {
		return addValue(TYPE_DATETIME, value);
	}

	public SqlParamSet addTimestamp(Timestamp value) {
		return addValue(TYPE_TIMESTAMP, value);
	}

	/**
	 * Writes one "position=value" line per entry, in hash-set order rather than by position.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Iterator iter = params.iterator(); iter.hasNext();) {
			sb.append(iter.next()).append("\n");
		}

		return sb.toString();
	}

	public int size() {
		return params.size();
	}
}
