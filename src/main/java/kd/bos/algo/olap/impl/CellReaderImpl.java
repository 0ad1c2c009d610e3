/*
 * Reads a cell for the evaluator's current context from a CubeDataReader. A stored AvgValue is
 * unwrapped through getAvgValue so callers never see the sum-and-count pair.
 */
package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.AvgValue;
import kd.bos.algo.olap.Database;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.cubedata.CubeDataReader;
import kd.bos.algo.olap.mdx.CellReader;
import kd.bos.algo.olap.mdx.Evaluator;

public class CellReaderImpl implements CellReader{
	CubeDataReader cubeDataReader;
	
	/**
	 * Uses the reader for the cube that the database's schema reader returns.
	 */
	public CellReaderImpl(Database database) {
		this(database.getCubeDataReader(database.getSchemaReader().getCube()));
	}
	
	public CellReaderImpl(CubeDataReader cubeDataReader) {
		this.cubeDataReader = cubeDataReader;
	}
	
	@Override
	public Object get(Evaluator evaluator) throws OlapException {
		Object value = cubeDataReader.getByEvaluator(evaluator);
		if(value instanceof AvgValue)
			return ((AvgValue)value).getAvgValue();
		else
			return value;
	}

}
