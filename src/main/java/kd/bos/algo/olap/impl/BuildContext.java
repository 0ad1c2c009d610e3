package kd.bos.algo.olap.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.olap.OlapConfig;
import kd.bos.algo.olap.dbsource.TableManager;

/**
 * State shared by the steps of one build: the table manager, the configuration and the build
 * result of every shared dimension (by name, ignoring case).
 */
public class BuildContext {
	public OlapConfig config;
	private final TableManager tableManager;
	private final Map<String, DimensionBuildResult> dimensionResults = new HashMap<String, DimensionBuildResult>();

	public BuildContext(TableManager tableManager, OlapConfig config) {
		this.tableManager = tableManager;
		this.config = config;
	}

	public TableManager getTableManager() {
		return tableManager;
	}

	public DimensionBuildResult getDimensionResult(String dimensionName) {
		return dimensionResults.get(dimensionName.toLowerCase());
	}

	public void setDimensionResult(String dimensionName, DimensionBuildResult result) {
		dimensionResults.put(dimensionName.toLowerCase(), result);
	}

	/**
	 * Closes the tables still open and drops the dimension results; called after the cube data is
	 * built.
	 */
	public void close() {
		tableManager.clear();
		dimensionResults.clear();
	}
}
