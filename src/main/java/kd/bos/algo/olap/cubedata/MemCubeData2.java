/*
 * Keeps an in-memory cube as hash maps keyed by member combinations and answers cell queries from
 * them. addRecord stores leaf-level rows in the detail map and marks each ancestor combination in
 * a BB filter index. When the config allows, non-leaf rows go to a separate self-data map, and
 * finishAddRecord then spreads that data up to every ancestor point. getByEvaluator tries
 * calculated members first, then a direct detail lookup, then aggregates the children of the first
 * member that has children, caching the result or a no-data marker per point; when self data is
 * enabled it merges that in last. All maps share one point key built from the members' global
 * orders.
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
import kd.bos.algo.olap.impl.EvaluatorImpl;
import kd.bos.algo.olap.impl.MemberImpl;
import kd.bos.algo.olap.impl.Stats;
import kd.bos.algo.olap.impl.WeightCalculation;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.calc.Calc;

import org.apache.log4j.Logger;

/**
 * 支持全明细数据存储。
 * 支持自身数据存储，但只有在config.supportSelfData=true时，自身数据会被作为明细行看待。
 * 同时兼容有明细和没明细的cube，方法是支持rollup.
 * 1. 如果有明细行，则支持按拉取数据模式，先匹配明细，没有结果再rollup
 * 2. 如果无明细行则必须支持rollup
 */
public class MemCubeData2 extends CubeData implements CubeDataReader{
	private static final Logger logger =  Logger.getLogger(MemCubeData2.class);
	/**
	 * Leaf-level rows, keyed by point, with duplicate postings merged by appendValue.
	 */
	HashMap<PointWithMembers, Object> detailCubeData = new HashMap<>();
	/**
	 * Rows posted at non-leaf points, kept only when supportSelfData or useSelfData is set.
	 */
	HashMap<PointWithMembers, Object> selfData = new HashMap<>();
	/**
	 * Self data copied up to every ancestor point by finishAddRecord, with weighting applied on
	 * each step.
	 */
	HashMap<PointWithMembers, Object> selfDataRollup = new HashMap<>();
	/**
	 * Cached results of non-leaf rollups in _getByEvaluator; the nullObjects array marks points
	 * known to have no data.
	 */
	HashMap<PointWithMembers, Object> detailCubeCache = new HashMap<>();
	private OlapConfig config;
	private BBFilterIndexes bbFilterCube;
	private final Coordy coordy;
	private WeightCalculation wc;
	private DisableAggTester disableAggTester;
	/**
	 * Compared by identity only, so an empty result array can never be mistaken for the no-data
	 * marker.
	 */
	private Object[] nullObjects = new Object[0];
	/**
	 * Each measure gets the aggregator named by its "aggregator" property, or null; measures
	 * without one cannot be merged when both sides hold a value.
	 */
	public MemCubeData2(Cube _cube, OlapConfig config) throws OlapException {
		super(_cube);
		this.config = config;
	
		 this.measures = cube.getMeasures();
		 aggs = new Aggregator[measures.length];
		for (int i = 0; i < aggs.length; i++) {
			String aggName = (String) measures[i].getProperty("aggregator");
			if (aggName != null) {
				aggs[i] = Aggregator.getAggregator(aggName);
			}
		}
		bbFilterCube = new BBFilterIndexes(_cube);
		coordy = new Coordy(cube.getDimensions(true));
		wc = new WeightCalculation(_cube);
		// A null wc makes calcWeight pass values through unchanged.
		if (!wc.hasWeight()) {
			wc = null;
		}
		disableAggTester = DisableAggTester.get(cube);
	}

	/**
	 * A row counts as a detail row only when every member is a leaf.
	 */
	@Override
	public void addRecord(Member[] members, Object[] values) throws OlapException {
		boolean isLeaf = true;
		for (int i = 0; i < members.length; i++) {
			if (!members[i].isLeaf()) {
				isLeaf = false;
				break;
			}
		}

		// 明细行数据
		if (isLeaf || config.supportSelfData || config.useSelfData) {
			// Reached only for leaf rows or when a self-data flag is set; a non-leaf row with
			// neither flag set is discarded.
			if (isLeaf) {
				// -- 明细行数据存储
				PointWithMembers p = new PointWithMembers(members, false);
				Object[] vs = (Object[]) detailCubeData.get(p);
				vs = appendValue(vs, values);
				detailCubeData.put(p, vs);
				buildBB(bbFilterCube, members);
			} else {
				// 自身数据存储
				PointWithMembers p = new PointWithMembers(members, true);
				Object[] vs = (Object[]) selfData.get(p);
				vs = appendValue(vs, values);
				selfData.put(p, vs);
			}
		}
	}

	public void buildBB(Member[] members) {
		buildBB(bbFilterCube, members);
	}

	/**
	 * Marks the point and every combination reachable by replacing members with their ancestors,
	 * so later queries can reject empty cells cheaply.
	 */
	private void buildBB(BBFilterIndexes bbFilter, Member[] members) {
		// A point already marked already has all its ancestors marked, which cuts the recursion
		// short on repeated or overlapping records.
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
				buildBB(bbFilter, members2);
			}
		}
	}

	// -- self data rollup to super node
	@Override
	public void finishAddRecord(Stats stats) throws OlapException {
		// Self data is rolled up only under supportSelfData; rows kept only because of useSelfData
		// are not propagated.
		if (config.supportSelfData) {
			if (selfData.size() > 0) {
				Stats.StatItem item = stats.createStatItem("rollup self data");
				logger.info("begin rollup self data");
				long begin = System.currentTimeMillis();

				// must use a anther detailCubeSelf to store data with rollup,
				// can not add node while traval selfData
				HashSet entrySet = new HashSet<>();
				// Iterates a copy of the entries so that selfData is not traversed while the
				// rollup runs.
				entrySet.addAll(selfData.entrySet());
				Iterator<Map.Entry<PointWithMembers, Object[]>> iter = entrySet.iterator();
				while (iter.hasNext()) {
					Map.Entry<PointWithMembers, Object[]> entry = iter.next();
					Member[] members = entry.getKey().ms;
					// Drops the member array once read; map lookups use the coordinate or keys,
					// not ms.
					entry.getKey().ms = null;
					Object[] values = entry.getValue();
					rollupParentForSelfData(members, values);
				}
				long end = System.currentTimeMillis();
				logger.info("data rollup cost " + (end - begin) + "ms, size:" + selfDataRollup.size());
				item.append("size:" + selfDataRollup.size());
				item.close();
			}
		}
	}

	/**
	 * Starts one climb per dimension that has a parent; the shared excludePoints set means each
	 * ancestor point receives this row once, however many paths lead to it.
	 */
	private void rollupParentForSelfData(Member[] members, Object[] values) throws OlapException {
		HashSet<PointWithMembers> excludePoints = new HashSet<PointWithMembers>();
		for (int i = 0; i < members.length; i++) {
			if (members[i].getParentMember() != null) {
				Member[] tempMembers = new Member[members.length];
				System.arraycopy(members, 0, tempMembers, 0, members.length);
				tempMembers[i] = members[i].getParentMember();
				_rollupParentForSelfData(i, tempMembers, members, values, excludePoints);
			}
		}
	}

	private void _rollupParentForSelfData(int rollupMemberIndex, Member[] members, Member[] childMembers, Object[] values,
			HashSet<PointWithMembers> excludePoints) throws OlapException {
		PointWithMembers point = new PointWithMembers(members, false);
		// For example, (month, product) reaches (year, product category) both through (year,
		// product) and through (month, product category); only the first arrival is added.
		if (excludePoints.contains(point))
			return;
		// the weighted values are also passed on to the further parents
		values = this.calcWeight(childMembers, values, rollupMemberIndex);
		// The weighted values are both stored here and passed on, so weights compound along the
		// path up.
		Object[] vs = (Object[]) selfDataRollup.get(point);
		vs = appendValue(vs, values);
		selfDataRollup.put(point, vs);
		excludePoints.add(point);
		for (int i = 0; i < members.length; i++) {
			if (members[i].getParentMember() != null) {
				Member[] tempMembers = new Member[members.length];
				System.arraycopy(members, 0, tempMembers, 0, members.length);
				tempMembers[i] = members[i].getParentMember();
				_rollupParentForSelfData(i, tempMembers, members, values, excludePoints);
			}
		}
	}

	public Object[] getByMembers(Member[] members) throws OlapException {
		throw new OlapException("Not supported.");
	}

	@Override
	public Object getByEvaluator(Evaluator evaluator) {
		// Computes the cell from detail data and calculations, then layers self data on top when
		// enabled.
		Object value = _getByEvaluator((EvaluatorImpl) evaluator, evaluator.getCurrentMembers(), evaluator.getCurrentMeasure());
		// Self data is added at the point asked for only: its rollup already holds what was posted
		// below that point, and the aggregation below it reads leaf records alone.
		if (config.supportSelfData && selfData.size() > 0
				&& (disableAggTester == null || !disableAggTester.test(evaluator.getCurrentMembers()))) {
			PointWithMembers point = new PointWithMembers(evaluator.getCurrentMembers(), false);
			// Wraps the computed value as a one-measure row so it can be merged with the stored
			// self-data rows.
			Object[] values = new Object[measures.length];
			values[evaluator.getCurrentMeasure().getOrdinal()] = value;
			Object[] vs = appendValue((Object[]) selfData.get(point), (Object[]) selfDataRollup.get(point));
			value = fetchMeasureObject(appendValue(vs, values), evaluator.getCurrentMeasure());
		}
		return value;
	}

	/**
	 * Returns the first non-null result of a calculated member, then a detail hit, then an
	 * aggregate of children; non-leaf results are cached per point.
	 */
	public Object _getByEvaluator(Evaluator evaluator, Member[] members, Member measure) {
		boolean hasCalc = false;
		boolean allLeaf = true;
		boolean hasDisableAgg = false;
		if (disableAggTester != null && disableAggTester.test(evaluator.getCurrentMembers())) {
			hasDisableAgg = true;
		}
		for (int i = 0; i < members.length; i++) {
			if (!members[i].isLeaf())
				allLeaf = false;
		}
		// Members are checked in order, so a calculation on an earlier dimension wins over later
		// ones.
		for (int i = 0; i < members.length; i++) {
			if (((MemberImpl) members[i]).hasCalc(!hasDisableAgg)) {
				hasCalc = true;
				Calc calc = ((MemberImpl) members[i]).getCalc(members, ((EvaluatorImpl) evaluator), !hasDisableAgg, allLeaf);
				if (calc != null)
					return calc.evaluate(evaluator.push());
			}
		}
		// Under disabled aggregation only a calculation may supply a value; no rollup is
		// attempted.
		if (hasDisableAgg)
			return null;
		if (!hasCalc) {
			// 如果没有计算，则只在有数据的单元格上统计
			//有度量统计，不需要判断度量存在性，因为默认统计的就是度量
			for (int i = 0; i < members.length; i++) {
				if (!members[i].hasData())
					return null;
			}
			// Without a calculation, a point missing from the BB filter has no records beneath it
			// and returns null at once.
			if (!bbFilterCube.inAll(members))
				return null;
		}
		PointWithMembers point = new PointWithMembers(members, false);
		Object[] values = null;

		// if allLeaf = true, means members only has direct data attached
		if (!allLeaf) {
			// The cache is read only for non-leaf points; leaf points go straight to
			// detailCubeData.
			values = (Object[]) detailCubeCache.get(point);
			if (values == nullObjects) // 数据不存在状态，需要缓存这个状态
				return null;
			if (values != null) {
				return fetchMeasureObject(values, measure);
			}
		}

		values = (Object[]) detailCubeData.get(point);
		if (values != null) {
			return fetchMeasureObject(values, measure);
		}
		// roll up from the children of the first member that has children
		Member[] ms = new Member[members.length];
		System.arraycopy(members, 0, ms, 0, ms.length);
		// Rolls up along only the first dimension with children. For example, for (Year, Product
		// A) with quarters Q1 to Q4 under Year, each quarter's full measure row is fetched
		// recursively, weighted and summed per measure; the other dimensions stay fixed.
		for (int i = 0; i < members.length; i++) {
			Member[] children = ((MemberImpl) members[i]).getChildren();
			if (children == null || children.length <= 0) {
				continue;
			}
			for (int j = 0; j < children.length; j++) {
				ms[i] = children[j];
				// Children without data or calculations are skipped unless the cell itself is
				// being computed by a calculation.
				if (hasCalc || ms[i].hasData() || ms[i].hasCalc(true)) {
					Object[] vs = _getByEvaluatorAllMeasure(evaluator.push(ms), ms);
					if (vs != null) {
						// Weighting may return null, in which case this child adds nothing.
						vs = calcWeight(ms, vs, i);
						if (vs != null) {
							if (values == null) {
								values = new Object[aggs.length];
							}
							for (int k = 0; k < measures.length; k++) {
								if (aggs[k] != null) {
									// Measures without an aggregator stay null in a rolled-up row.
									values[k] = aggs[k].appendAggregator(values[k], vs[k]);
								}
							}
						}
					}
				}
			}
			// Only one dimension is expanded, so each child combination is counted once.
			break;
		}

		// 之前未有数据状态，如果这一次有数据，需要更新数据状态
		if (values == null) {
			// Caches the no-data marker so the same empty rollup is not recomputed.
			detailCubeCache.put(point, nullObjects);
			return null;
		}
		detailCubeCache.put(point, values);
		return fetchMeasureObject(values, measure);
	}

	

	/**
	 * Fetches every measure of the cube at the given point, switching the evaluator's measure
	 * context for each; the returned array is never null but its entries may be.
	 */
	public Object[] _getByEvaluatorAllMeasure(Evaluator evaluator, Member[] currentMembers) {
		// expand all members for getting all measures
		Member[] measures = evaluator.getSchemaReader().getCube().getMeasures();
		Object[] values = new Object[measures.length];
		for (int i = 0; i < measures.length; i++) {
			evaluator.setContext(measures[i]);
			values[i] = _getByEvaluator(evaluator, currentMembers, measures[i]);
		}
		return values;
	}

	private final Object fetchMeasureObject(Object[] values, Member measure) {
		return values[measure.getOrdinal()];
	}

	/**
	 * index is the dimension whose member was replaced by its parent, passed on to the weight
	 * calculation.
	 */
	private Object[] calcWeight(Member[] ms, Object[] vs, int index) {
		return wc == null ? vs : wc.calc(ms, vs, index);
	}

	/**
	 * Merges two already aggregated rows per measure: null on one side returns the other. A
	 * measure without an aggregator takes whichever value is non-null and throws if both are.
	 */
	public Object[] appendAggregator(Object[] v1, Object[] v2) throws OlapException {
		if (v1 == null && v2 == null) {
			return null;
		}
		if (v2 == null) {
			return v1;
		}
		if (v1 == null) {
			v1 = new Object[measures.length];
			for (int i = 0; i < measures.length; i++) {
				if (aggs[i] == null)
					v1[i] = v2[i];
				else
					v1[i] = aggs[i].appendAggregator(v1[i], v2[i]);
			}
			return v1;
		} else {
			Object[] result = new Object[v1.length];
			for (int i = 0; i < v1.length; i++) {
				if (aggs[i] == null) {
					result[i] = v1[i];
					if (v2[i] != null) {
						if (v1[i] != null) {
							throw new OlapException("Measure '" + measures[i].getName() + "' no aggregator defined.");
						} else {
							result[i] = v2[i];
						}
					}
				} else
					result[i] = aggs[i].appendAggregator(v1[i], v2[i]);
			}
			return result;
		}
	}

	/**
	 * to union value row
	 */
	public Object[] appendValue(Object[] v1, Object[] v2) throws OlapException {
		if (v1 == null && v2 == null) {
			return null;
		}
		if (v2 == null) {
			return v1;
		}
		// Same merge as appendAggregator, but through each aggregator's appendValue and sized by
		// v2, for adding raw posted rows.
		if (v1 == null) {
			v1 = new Object[v2.length];
			for (int i = 0; i < v1.length; i++) {
				if (aggs[i] == null)
					v1[i] = v2[i];
				else
					v1[i] = aggs[i].appendValue(v1[i], v2[i]);
			}
			return v1;
		} else {
			Object[] result = new Object[v1.length];
			for (int i = 0; i < v1.length; i++) {
				if (aggs[i] == null) {
					result[i] = v1[i];
					if (v2[i] != null) {
						if (v1[i] != null) {
							throw new OlapException("Measure '" + measures[i].getName() + "' no aggregator defined.");
						} else {
							result[i] = v2[i];
						}
					}
				} else
					result[i] = aggs[i].appendValue(v1[i], v2[i]);
			}
			return result;
		}
	}

	/**
	 * Map key for a member combination; equality and hashing use only the encoded coordinate or
	 * the global-order keys, never the members themselves.
	 */
	private class PointWithMembers {
		private long coordinate;
		private Member[] ms;
		private int[] keys;
		private transient int h = 0;

		public PointWithMembers(Member[] members, boolean keepMembers) {
			ms = new Member[members.length];
			System.arraycopy(members, 0, ms, 0, members.length);
			keys = new int[members.length];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = ((MemberImpl) members[i]).getGlobalOrder();
			}
			// The coordinate packs all keys into one long when positive; otherwise hashing and
			// equality fall back to the keys array.
			coordinate = coordy.getCoord(keys);
		}

		@Override
		public int hashCode() {
			// Folds the 64-bit coordinate into 32 bits the same way Long.hashCode does.
			if (coordinate > 0)
				return (int) (coordinate ^ (coordinate >>> 32));
			if (h == 0) {
				h = Arrays.hashCode(keys);
			}
			return h;
		}

		@Override
		public boolean equals(Object x) {
			if (x == null)
				return false;
			PointWithMembers p2 = (PointWithMembers) x;
			// Equality follows this key's coordinate; two points with the same positive coordinate
			// count as equal without comparing keys.
			if (coordinate > 0) {
				if (coordinate == p2.coordinate)
					return true;
				else
					return false;
			}
			int[] keys1 = keys;
			int[] keys2 = p2.keys;
			for (int i = 0; i < keys2.length; i++) {
				if (keys1[i] != keys2[i])
					return false;
			}
			return true;
		}
	}

	@Override
	public void finishBuildData(Stats stats) throws OlapException {
		logger.info("After finish build data:");
		printStatistics(stats);
	}
	
	@Override
	public void release() {
		// Clears data and caches; the BB filter index is left as built.
		detailCubeData.clear();
		selfData.clear();
		selfDataRollup.clear();
		detailCubeCache.clear();
	}

	@Override
	public void printStatistics(Stats stats) {
		// The total counts all four maps, including cached rollups and no-data markers.
		String message = "All Cuba Data size:"
				+ (detailCubeData.size() + detailCubeCache.size() + selfData.size() + selfDataRollup.size());
		println(message);
		stats.appendMessage(message);
		{

			message = "    detail data size:" + detailCubeData.size();
			println(message);
			stats.appendMessage(message);
		}
		if (detailCubeCache.size() > 0) {

			message = " detail rollup cache size:" + detailCubeCache.size();
			println(message);
			stats.appendMessage(message);
		}
		if (selfData.size() > 0) {

			message = "    --not detail data size:" + selfData.size();
			println(message);
			stats.appendMessage(message);
		}
		if (selfData.size() > 0) {

			message = "    --not detail data rollup size:" + selfDataRollup.size();
			println(message);
			stats.appendMessage(message);
		}
	}

	private void println(String message) {
	
			logger.info(message);
	}

	@Override
	public void setCalcBBFilterIndexes(BBFilterIndexes bbIndexes) {
		// don't support yet
	}
}
