package kd.bos.algo.olap.def;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A dimension of the schema, loaded from its own table (keyed by primaryKey) and used by cubes
 * through a DimensionUsage of the same name.
 */
public class SharedDimensionDef extends AbstractCubeDimensionDef implements Serializable {
	public String table;
	public String primaryKey;

	@Override
	Element export() {
		Element x = super.export();
		if (table != null) {
			x.setAttribute("table", table);
		}
		if (primaryKey != null) {
			x.setAttribute("primaryKey", primaryKey);
		}
		return x;
	}
}
