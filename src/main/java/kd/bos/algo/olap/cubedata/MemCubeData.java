/*
 * Keeps cube cell values in hash maps and aggregates them only when a point is read. addRecord
 * files all-leaf records in detailCubeData and marks the record's point and its ancestor points in
 * bbFilterCube; when self data is enabled, it files other records in selfData. finishAddRecord has
 * to run after the last record, because it rolls selfData up into selfDataRollup. getByMembers
 * answers a point from leaf data, sums children recursively for non-leaf points and caches those
 * sums in detailCubeCache, and merges in self data.
 */
package kd.bos.algo.olap.cubedata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.olap.Aggregator;
import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapConfig;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.BBFilterIndexes;
import kd.bos.algo.olap.impl.Coordy;
import kd.bos.algo.olap.impl.MemberImpl;
import kd.bos.algo.olap.impl.Stats;
import kd.bos.algo.olap.impl.WeightCalculation;
import kd.bos.algo.olap.mdx.Evaluator;

import org.apache.log4j.Logger;

/**
 * 默认将全部数据放于内存中，这样合理使用数据，数据被使用到时聚合，这样可以降低内存使用量同时简化系统。
 * 当数据量很大时不合适。
 */
public class MemCubeData extends CubeData implements CubeDataReader {
	private static final Logger logger = Logger.getLogger(MemCubeData.class);

	HashMap<PointWithMembers, Object> detailCubeData = new HashMap<PointWithMembers, Object>();// 叶子结点数据，例如2011年1月的数据
	HashMap<PointWithMembers, Object> selfData = new HashMap<PointWithMembers, Object>();// 非叶子结点的直接数据，例如2011年的数据
	HashMap<PointWithMembers, Object> selfDataRollup = new HashMap<PointWithMembers, Object>();// 非叶子结点的直接数据的上卷结果
	HashMap<PointWithMembers, Object> detailCubeCache = new HashMap<PointWithMembers, Object>();// 叶子结点数据的上卷结果

	private OlapConfig config;
	/**
	 * Holds the points at or above stored leaf records, so _getDataInCube can return null for a
	 * point with nothing beneath it without recursing.
	 */
	private BBFilterIndexes bbFilterCube;
	/**
	 * Maps the per-dimension global orders of a point to one long, which PointWithMembers uses as
	 * its hash key.
	 */
	private final Coordy coordy;
	private WeightCalculation wc;// 如果有权重(若干度量值定义了权重)，则需做权重计算
	private DisableAggTester disableAggTester;

	public MemCubeData(Cube cube, OlapConfig config) throws OlapException {
		super(cube);
		this.config = config;
		this.measures = cube.getMeasures();
		// A measure without an "aggregator" property keeps a null slot here, so two non-null
		// values for it can never be merged and appendValue throws.
		aggs = new Aggregator[this.measures.length];
		for (int i = 0; i < aggs.length; i++) {
			String aggName = (String) this.measures[i]
					.getProperty("aggregator");
			if (aggName != null) {
				aggs[i] = Aggregator.getAggregator(aggName);
			}
		}

		bbFilterCube = new BBFilterIndexes(cube);
		coordy = new Coordy(cube.getDimensions(true));
		wc = new WeightCalculation(cube);
		// With no weighted measure, wc stays null and calcWeight passes values through unchanged.
		if (!wc.hasWeight()) {
			wc = null;
		}

		disableAggTester = DisableAggTester.get(cube);
	}

	@Override
    public void addRecord(Member[] members, Object[] values) throws OlapException {
		boolean isLeaf = true;
		for (int i = 0; i < members.length; i++) {
			if (!members[i].isLeaf()) {
				isLeaf = false;
				break;
			}
		}

		// Non-leaf records are dropped unless self data is enabled. Only supportSelfData lets
		// finishAddRecord and getByMembers use them later.
		if (!isLeaf && !config.supportSelfData && !config.useSelfData) {
			return;
		}

		// A repeated point is merged with appendValue rather than overwritten.
		if (isLeaf) {
			PointWithMembers p = new PointWithMembers(members, false);
			Object[] vs = (Object[]) detailCubeData.get(p);
			vs = appendValue(vs, values); // rollup同样的记录，如一个产品同时属于不同的产品组
			detailCubeData.put(p, vs);
			buildBB(bbFilterCube, members);
		} else {
			PointWithMembers p = new PointWithMembers(members, true);
			Object[] vs = (Object[]) selfData.get(p);
			vs = appendValue(vs, values); // rollup同样的记录，如一个产品同时属于不同的产品组
			selfData.put(p, vs);
		}
	}

	public void buildBB(Member[] members) {
		buildBB(bbFilterCube, members);
	}

	/**
	 * Adds the point, then recurses once for each dimension with that member raised to its parent,
	 * so every ancestor combination is added. For a (city, month) leaf it adds (region, month),
	 * (region, year) and (city, year). A point that inAll already reports ends that branch, so
	 * shared ancestors are not walked again.
	 */
	private void buildBB(BBFilterIndexes bbFilter, Member[] members) {
		if (bbFilter.inAll(members)) {
			return;
		}
		bbFilter.add(members);
		Member[] members2 = null;
		for (int i = 0; i < members.length; i++) {
			Member parent = members[i].getParentMember();
			if (parent != null) {
				members2 = new Member[members.length];
				System.arraycopy(members, 0, members2, 0, members.length);
				members2[i] = parent;
				buildBB(bbFilter, members2);// Recursive
			}
		}
	}

	@Override
    public void finishAddRecord(Stats stats) throws OlapException {
		// Rollup happens only with supportSelfData; records kept only because of useSelfData stay
		// unrolled.
		if (!config.supportSelfData || selfData.size() <= 0) {
			return;
		}
		Stats.StatItem item = stats.createStatItem("rollup self data");

		logger.info("begin rollup self data");
		long begin = System.currentTimeMillis();
		// Iterates over a copy of the entries, and the keys are left in selfData.
		HashSet entrySet = new HashSet();
		entrySet.addAll(selfData.entrySet());
		Iterator<Map.Entry<PointWithMembers, Object[]>> iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry<PointWithMembers, Object[]> entry = iter.next();

			Member[] members = entry.getKey().ms;
			// Clearing ms leaves lookups intact, because hashCode and equals use only coordinate
			// and keys.
			entry.getKey().ms = null; // 不在使用，内存置空
			Object[] values = entry.getValue();

			rollupParentForSelfData(members, values);
		}
		long end = System.currentTimeMillis();
		logger.info("data rollup cost " + (end - begin) + "ms, size:"
				+ selfDataRollup.size());
		item.append("size:" + selfDataRollup.size());
		item.close();
	}

	/**
	 * 将一个点的非直接数据上卷到所有的父结点。
	 */
	private void rollupParentForSelfData(Member[] members, Object[] values)
			throws OlapException {
		// One exclude set is shared by every path from this record, so an ancestor such as
		// (region, year) gets the record once even though raising city first or month first both
		// reach it.
		HashSet<PointWithMembers> excludePoints = new HashSet<PointWithMembers>(); // 上卷过程中避免相同数据被多次累加，故使用排除表
		for (int i = 0; i < members.length; i++) {
			if (members[i].getParentMember() != null) {
				Member[] tempMembers = new Member[members.length];
				System.arraycopy(members, 0, tempMembers, 0, members.length);
				tempMembers[i] = members[i].getParentMember();
				_rollupParentForSelfData(i, tempMembers, members, values,
						excludePoints);
			}
		}
	}

	/**
	 * 将一个点的非直接数据上卷到父结点。
	 */
	private void _rollupParentForSelfData(int rollupMemberIndex,
			Member[] members, Member[] childMembers, Object[] values,
			HashSet<PointWithMembers> excludePoints) throws OlapException {
		PointWithMembers point = new PointWithMembers(members, false);
		if (excludePoints.contains(point)) {
			return;
		}
		// Weighting uses the child point and the dimension just raised. The weighted values are
		// what is passed on upward, so weights compound along the path that reaches an ancestor
		// first.
		values = calcWeight(childMembers, values, rollupMemberIndex);
		Object[] vs = (Object[]) selfDataRollup.get(point);
		vs = appendValue(vs, values);
		selfDataRollup.put(point, vs);

		excludePoints.add(point); // 已经rollup的点不用继续往父点rollup

		for (int i = 0; i < members.length; i++) {
			if (members[i].getParentMember() != null) {
				Member[] tempMembers = new Member[members.length];
				System.arraycopy(members, 0, tempMembers, 0, members.length);
				tempMembers[i] = members[i].getParentMember();
				_rollupParentForSelfData(i, tempMembers, members, values,
						excludePoints);
			}
		}
	}

	/*
	 * 获取特定点(仅包括逻辑点，即非笛卡尔点)的数据
	 * 因为中间结点的数据将根据一定的查询聚合规则，依赖某一特定查询，即不同的查询之间存在聚合结果的不确定(如中间结点归属到大区/地区)
	 * 因此对于中间结点数据依赖具体的查询来确定和获取
	 * 
	 * 通过点获取数据的规则如下：
	 * 1.当点的表达式全是明细结点即叶子结点时，直接获取(明细)数据
	 * 2.当点的表达式含有中间结点时， 需要先从父数据(有备注 3，即非直接数据)中获取满足表达式的中间结点数据。
	 * 如Area.country.香港.北京.2011/1/1 需要获取Area.country.香港.北京.2011年1月份的数据
	 * 再者，只获取这个数据显然是不够的，因为Area.country.香港.北京下面还有其它的明细结点(如北京.北京万柳.2011/1/1)，因此还要对满足条件的全部中间结点做计算处理(汇总)。比如对度量值"流量"就是要计算所有的下级aggregator
	 * 同样的，假设Area.country.香港.北京.2011年1月份的数据为空，而其下面的明细点
	 * 北京.北京万柳.2011/1/1，北京.北京万柳.2011/1/2有数据，也要将它们进行aggregator
	 * 
	 * 3.有了中间结点的计算结果后，再结合其它的明细点(比如：Area.country.香港.北京.2011/1/1) 综合计算出所有的明细结点。
	 * 这里的综合原则： 如果中间结点计算出的数据为空，则按条件取出相应的明细结点汇总即可 否则则需要将具体的明细点再做aggregator
	 */
	public Object[] getByMembers(Member[] members) throws OlapException {
		// A point that the DisableAggTester rejects yields no data at all.
		if (disableAggTester != null && disableAggTester.test(members)) {
			return null;
		}
		PointWithMembers point = new PointWithMembers(members, false);
		Object[] values = _getDataInCube(members, point);

		// The self-data value combines, through appendValue, the record stored at the point, the
		// rollup from its descendants, and the leaf-based value.
		if (config.supportSelfData && selfData.size() > 0) {
			Object[] vs = (Object[]) selfData.get(point);
			Object[] vsRollup = (Object[]) selfDataRollup.get(point);
			if (vsRollup != null) {
				vs = appendValue(vs, vsRollup);
			}
			if (values != null) {
				vs = appendValue(vs, values);
			}
			return vs;
		}
		return values;
	}

	private Object[] _getDataInCube(Member[] members) throws OlapException {
		PointWithMembers point = new PointWithMembers(members, false);
		return _getDataInCube(members, point);
	}

	/**
	 * 根据表达式获取对应的中间结点与明细点的集合数据。
	 */
	private Object[] _getDataInCube(Member[] members, PointWithMembers point)
			throws OlapException {
		boolean allLeaf = true;
		for (int i = 0; i < members.length; i++) // 测试是否全是明细结点
		{
			// A member reporting no data makes the whole point empty.
			if (!members[i].hasData()) {
				return null;
			}
			if (!members[i].isLeaf()) {
				allLeaf = false;
			}
		}
		if (!bbFilterCube.inAll(members)) {
			return null;
		}

		Object[] values = null;
		// Only non-leaf points are cached; leaf points are read straight from detailCubeData.
		if (!allLeaf) {
			values = (Object[]) detailCubeCache.get(point);
			if (values != null) {
				return values;
			}
		}

		values = (Object[]) detailCubeData.get(point);// 明细结点直接从hash表中取值
		if (values != null) {
			return values;
		}

		// 中间结点或明细点存在于中间结点下的点(即中间结点的下级明细点)
		Member[] ms = new Member[members.length];
		System.arraycopy(members, 0, ms, 0, ms.length);
		// Expands only the first dimension whose member has children; the break ends the loop, and
		// the recursive call on each child point expands the remaining dimensions. For (2011,
		// region) the loop visits (Jan, region) through (Dec, region), and each of those recurses
		// over the region's cities.
		for (int i = 0; i < members.length; i++) {
			Member[] children = ((MemberImpl) members[i]).getChildren();
			if ((children != null) && (children.length > 0)) {
				for (int j = 0; j < children.length; j++) {
					// ms is reused for each child; the recursive call builds its own
					// PointWithMembers copy, so the overwrite does not disturb cached keys.
					ms[i] = children[j];// 这里替换子点与父点的关系
					if (ms[i].hasData()) {
						Object[] vs = _getDataInCube(ms); // 递归
						if (vs != null) {
							vs = calcWeight(ms, vs, i);
							if (vs != null) {
								if (values == null) {
									values = new Object[aggs.length];
								}
								for (int k = 0; k < measures.length; k++) {
									if (aggs[k] != null) {
										// Measures without an aggregator stay null in a summed
										// result.
										values[k] = aggs[k]
												.appendAggregator(values[k],
														vs[k]);
									}
								}
							}
						}
					}
				}
				break;
			}
		}
		// A point with no data beneath it is not cached, so it is recomputed on each read.
		if (values == null) {
			return null;
		}
		detailCubeCache.put(point, values);
		return values;
	}

	/**
	 * 计算带有权重的结果。
	 */
	private Object[] calcWeight(Member[] ms, Object[] vs, int index) {
		return (wc == null ? vs : wc.calc(ms, vs, index));
	}

	// 累加
	public Object[] appendAggregator(Object[] v1, Object[] v2)
			throws OlapException {
		// Merges two measure arrays through each aggregator's appendAggregator; a null side
		// returns the other. A measure without an aggregator may be set on only one side; if both
		// sides are set, an OlapException is thrown.
		if (v1 == null && v2 == null) {
			return null;
		}
		if (v2 == null) {
			return v1;
		}
		// With v1 null, each aggregated slot is computed as appendAggregator(null, v2[i]), so the
		// aggregator, not a plain copy, shapes the first value.
		if (v1 == null) {
			v1 = new Object[measures.length];
			for (int i = 0; i < measures.length; i++) {
				if (aggs[i] == null) {
					v1[i] = v2[i];
				} else {
					v1[i] = aggs[i].appendAggregator(v1[i], v2[i]);
				}
			}
			return v1;
		}
		Object[] result = new Object[v1.length];
		for (int i = 0; i < v1.length; i++) {
			if (aggs[i] == null) {
				result[i] = v1[i];
				if (v2[i] != null) {
					if (v1[i] == null) {
						result[i] = v2[i];
					} else {
						throw new OlapException("Measure '"
								+ measures[i].getName()
								+ "' no aggregator defined.");
					}
				}
			} else {
				result[i] = aggs[i].appendAggregator(v1[i], v2[i]);
			}
		}
		return result;
	}

	// 只append有数据的值。 用途：在进行例如rollup状况下，非直接数据的父点的上卷，不同于aggregation。
	public Object[] appendValue(Object[] v1, Object[] v2) throws OlapException {
		// Same null and no-aggregator rules as appendAggregator, but uses Aggregator.appendValue,
		// and a new array is sized from v2.
		if (v1 == null && v2 == null) {
			return null;
		}
		if (v2 == null) {
			return v1;
		}
		if (v1 == null) {
			v1 = new Object[v2.length];
			for (int i = 0; i < v1.length; i++) {
				if (aggs[i] == null) {
					v1[i] = v2[i];
				} else {
					v1[i] = aggs[i].appendValue(v1[i], v2[i]);
				}
			}
			return v1;
		}

		Object[] result = new Object[v1.length];
		for (int i = 0; i < v1.length; i++) {
			if (aggs[i] == null) {
				result[i] = v1[i];
				if (v2[i] != null) {
					if (v1[i] == null) {
						result[i] = v2[i];
					} else {
						throw new OlapException("Measure '"
								+ measures[i].getName()
								+ "' no aggregator defined.");
					}
				}
			} else {
				result[i] = aggs[i].appendValue(v1[i], v2[i]);
			}
		}
		return result;
	}

	/**
	 * Key for every map here; non-static, because it needs the outer coordy to compute coordinate.
	 */
	private class PointWithMembers {
		private long coordinate;
		private Member[] ms;
		private int keys[];
		private transient int h = 0;

		public PointWithMembers(Member[] members, boolean keepMembers) {
			ms = new Member[members.length];
			System.arraycopy(members, 0, ms, 0, members.length);
			keys = new int[members.length];
			for (int i = 0; i < keys.length; i++) {
				// Global order of each member, one key per dimension; the cast requires MemberImpl
				// members.
				keys[i] = ((MemberImpl) members[i]).getGlobalOrder();
			}
			this.coordinate = coordy.getCoord(keys);
		}

		@Override
		public int hashCode() {
			// When coordinate is positive it is the whole identity; otherwise the key array is
			// hashed once and kept in h.
			if (coordinate > 0) {
				return (int) (coordinate ^ (coordinate >>> 32));
			}
			if (h == 0) {
				h = Arrays.hashCode(keys);
			}
			return h;
		}

		@Override
		public boolean equals(Object x) {
			if (x == null) {
				return false;
			}
			PointWithMembers p2 = (PointWithMembers) x;
			if (coordinate > 0) {
				if (coordinate == p2.coordinate) {
					return true;
				} else {
					return false;
				}
			} else {
				int[] keys1 = keys;
				int[] keys2 = p2.keys;
				// The loop runs over the other point's key count, so both points are expected to
				// span the same dimensions.
				for (int i = 0; i < keys2.length; i++) {
					if (keys1[i] != keys2[i]) {
						return false;
					}
				}
				return true;
			}
		}
	}

	@Override
    public void finishBuildData(Stats stats) throws OlapException {
		logger.info("After finish build data:");
		printStatistics(stats);
	}

	@Override
    public void release() {
		// Empties all four maps, including the rollup and the read cache; reads after this return
		// null unless records are added again.
		detailCubeData.clear();
		selfData.clear();
		selfDataRollup.clear();
		detailCubeCache.clear();
	}

	@Override
    public void printStatistics(Stats stats) {
		// The total is the sum of the four maps, so cached rollups count toward it.
		String message = "All Cuba Data size:"
				+ (detailCubeData.size() + detailCubeCache.size()
						+ selfData.size() + selfDataRollup.size());
		println(message);
		stats.appendMessage(message);

		message = "    detail data size:" + detailCubeData.size();
		println(message);
		stats.appendMessage(message);
		if (detailCubeCache.size() > 0) {
			message = " detail rollup cache size:" + detailCubeCache.size();
			println(message);
			stats.appendMessage(message);
		}
		if (selfData.size() > 0) {
			message = "    --not detail data size:" + selfData.size();
			println(message);// not leaf node data size:
			stats.appendMessage(message);
		}
		// Checks selfData, not selfDataRollup, so the rollup size is reported only when direct
		// non-leaf data exists.
		if (selfData.size() > 0) {
			message = "    --not detail data rollup size:"
					+ selfDataRollup.size();
			println(message);// not leaf node data rollup size:
			stats.appendMessage(message);
		}
	}

	private void println(String message) {
		logger.info(message);
	}

	@Override
    public Object getByEvaluator(Evaluator evaluator) {
		// Always throws; reads go through getByMembers.
		throw new OlapException("Not supported.");
	}

	/**
	 * The argument is ignored; this class keeps using the bbFilterCube it built itself.
	 */
	@Override
    public void setCalcBBFilterIndexes(BBFilterIndexes bbIndexes) {
		// Nothing to do.
	}
}
