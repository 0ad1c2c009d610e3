package kd.bos.algo.olap.dbsource;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import kd.bos.algo.olap.OlapException;

/**
 * Turns further kinds of Table parameter values into providers: an Object[][] whose first row
 * holds the column names, or a List of Maps (one Map per row, columns from the first row's keys).
 * Column types are taken from the first non-null value of each column. Anything else gives null.
 */
public class TableProviderFactory {

	public static TableProvider createTableProvider(TableManager manager, Object param) throws SQLException, OlapException {
		Table table = null;
		if (param instanceof Object[][]) {
			table = fromArray((Object[][]) param);
		} else if (param instanceof List) {
			table = fromMaps((List) param);
		}
		return table == null ? null : new TableSource(manager, table);
	}

	private static Table fromArray(Object[][] rows) {
		if (rows.length == 0) {
			return null;
		}
		String[] names = new String[rows[0].length];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(rows[0][i]);
		}
		Object[][] data = new Object[rows.length - 1][];
		System.arraycopy(rows, 1, data, 0, data.length);
		return new ArrayTable(data, names, types(data, names.length));
	}

	private static Table fromMaps(List list) {
		if (list.isEmpty() || !(list.get(0) instanceof Map)) {
			return null;
		}
		String[] names = (String[]) ((Map<String, Object>) list.get(0)).keySet().toArray(new String[0]);
		Object[][] data = new Object[list.size()][names.length];
		for (int r = 0; r < data.length; r++) {
			Map row = (Map) list.get(r);
			for (int i = 0; i < names.length; i++) {
				data[r][i] = row.get(names[i]);
			}
		}
		return new ArrayTable(data, names, types(data, names.length));
	}

	private static int[] types(Object[][] data, int columnCount) {
		int[] types = new int[columnCount];
		for (int i = 0; i < columnCount; i++) {
			types[i] = Types.VARCHAR;
			for (int r = 0; r < data.length; r++) {
				if (data[r][i] != null) {
					types[i] = typeOf(data[r][i]);
					break;
				}
			}
		}
		return types;
	}

	private static int typeOf(Object v) {
		if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			return Types.INTEGER;
		} else if (v instanceof Long || v instanceof BigInteger) {
			return Types.BIGINT;
		} else if (v instanceof BigDecimal) {
			return Types.DECIMAL;
		} else if (v instanceof Number) {
			return Types.DOUBLE;
		} else if (v instanceof java.util.Date) {
			return Types.TIMESTAMP;
		} else if (v instanceof Boolean) {
			return Types.BOOLEAN;
		}
		return Types.VARCHAR;
	}
}
