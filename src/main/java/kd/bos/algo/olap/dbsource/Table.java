package kd.bos.algo.olap.dbsource;

import kd.bos.algo.olap.OlapException;

/**
 * Forward-only cursor over rows with 0-based column indexes. Column names are matched ignoring
 * case; an unknown name throws.
 */
public interface Table {
	int getColumnCount() throws OlapException;

	/** A java.sql.Types code. */
	int getColumnType(int index) throws OlapException;

	int getColumnIndex(String name) throws OlapException;

	String[] getColumnNames() throws OlapException;

	/** Moves to the next row; false once past the last row. */
	boolean next() throws OlapException;

	Object getValue(int index) throws OlapException;

	Object[] getValues() throws OlapException;

	void close();
}
