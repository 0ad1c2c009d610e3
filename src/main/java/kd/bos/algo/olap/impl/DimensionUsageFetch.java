package kd.bos.algo.olap.impl;

import java.util.Map;

import kd.bos.algo.olap.OlapConfig;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.Table;
import kd.bos.algo.olap.def.DimensionUsageDef;

/**
 * Finds the member of a shared dimension through the fact row's foreign key. A key without member
 * drops the row when OlapConfig.BUILD_FACT_IGNORENULLOTHER is set, otherwise it goes to the
 * hierarchy's V$OTHER member.
 */
public class DimensionUsageFetch extends DimensionFetch {
	private Map<Object, MemberImpl> members;
	private final DimensionImpl dim;
	private final Field foreignKey;
	private final boolean ignoreOther;

	public DimensionUsageFetch(DimensionBuildResult dbr, DimensionImpl dim, DimensionUsageDef def, OlapConfig config) {
		this.members = dbr.getHierarchyBuildResult();
		this.dim = dim;
		this.foreignKey = new Field(def.foreignKey);
		this.ignoreOther = config.BUILD_FACT_IGNORENULLOTHER;
	}

	public MemberImpl fetch(Table table) throws OlapException {
		Object key = Key.normalize(foreignKey.getValue(table));
		MemberImpl member = key == null ? null : members.get(key);
		if (member == null && !ignoreOther) {
			member = (MemberImpl) dim.hies[0].getInnerOtherMember();
		}
		return member;
	}

	public void finish() {
		members = null;
	}
}
