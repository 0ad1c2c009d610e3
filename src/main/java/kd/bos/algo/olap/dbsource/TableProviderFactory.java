package kd.bos.algo.olap.dbsource;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Turns further kinds of Table parameter values into providers: an Object[][] whose first row
 * holds the column names, or a List of Maps (one Map per row, columns from the first row's keys).
 * Anything else gives null.
 */
public class TableProviderFactory {

	public static TableProvider createTableProvider(TableManager manager, Object param) {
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
		return table(Arrays.copyOfRange(rows, 1, rows.length), names);
	}

	private static Table fromMaps(List list) {
		if (list.isEmpty() || !(list.get(0) instanceof Map)) {
			return null;
		}
		String[] names = (String[]) ((Map) list.get(0)).keySet().toArray(new String[0]);
		Object[][] data = new Object[list.size()][names.length];
		for (int r = 0; r < data.length; r++) {
			Map row = (Map) list.get(r);
			for (int i = 0; i < names.length; i++) {
				data[r][i] = row.get(names[i]);
			}
		}
		return table(data, names);
	}

	/** The column types are only passed on (to a MemoryTable), so every column is JAVA_OBJECT. */
	private static Table table(Object[][] data, String[] names) {
		int[] types = new int[names.length];
		Arrays.fill(types, Types.JAVA_OBJECT);
		return new ArrayTable(data, names, types);
	}
}
