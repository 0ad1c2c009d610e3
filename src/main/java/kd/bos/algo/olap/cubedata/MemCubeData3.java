/*
 * Holds OLAP cube cells in memory and answers evaluator queries by looking them up or aggregating
 * them. addRecord files each record under a point key built from its members' global order.
 * All-leaf records go into detailCubeData and into the bbFilterCube index together with every
 * ancestor combination; other records go into selfData, which finishAddRecord then rolls up
 * through the ancestors into selfDataRollup. A query reads a point directly or, for a non-leaf
 * point, sums the children one dimension at a time, applying weights, and keeps the result in
 * detailCubeCache. Once setCalcBBFilterIndexes names a dimension with calculated members, queries
 * go through _getByEvaluator, where that member's Calc answers first and otherwise the calculated
 * results of the children are aggregated.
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
import kd.bos.algo.olap.impl.DimensionImpl;
import kd.bos.algo.olap.impl.EvaluatorImpl;
import kd.bos.algo.olap.impl.MemberImpl;
import kd.bos.algo.olap.impl.Stats;
import kd.bos.algo.olap.impl.WeightCalculation;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.calc.Calc;

import org.apache.log4j.Logger;

/**
 * 内存中的cube数据：叶子节点数据、非叶子节点数据、上卷结果及上卷缓存分别保存在hash中。
 */
public class MemCubeData3 extends CubeData  implements CubeDataReader{
	private final static Logger logger = Logger.getLogger(MemCubeData3.class);			
	HashMap<PointWithMembers, Object> detailCubeData=new HashMap<PointWithMembers,Object>();//叶子节点的明细数据
	HashMap<PointWithMembers, Object> selfData=new HashMap<PointWithMembers,Object>();//未经上卷的非叶子节点的数据
	HashMap<PointWithMembers, Object> selfDataRollup=new HashMap<PointWithMembers,Object>();//上卷之后的数据
	HashMap<PointWithMembers, Object> detailCubeCache=new HashMap<PointWithMembers,Object>();//明细数据上卷缓存
	private OlapConfig config;

	private BBFilterIndexes bbFilterCube;//记录所有真实添加的数据记录
	private BBFilterIndexes bbFilterCalc;//记录所有计算成员的数据
	private final Coordy coordy;
	private WeightCalculation wc;//权重处理
	private DisableAggTester disableAggTester;//不必要的agg成员标识
	/**
	 * Sentinel stored in detailCubeCache for a point whose aggregation found nothing. It is
	 * recognised by identity (==), so no other empty array counts as a cached miss.
	 */
	private Object[] nullObjects=new Object[0];
	/**
	 * Stays -1 unless setCalcBBFilterIndexes finds a dimension with calculated members. While it
	 * is negative, getByEvaluator takes the pure cube path.
	 */
	private int calcDimensionIndex=-1;//包括计算成员的维度的index
	
	public MemCubeData3(Cube _cube,OlapConfig config) throws OlapException {
		super(_cube);
		this.config=config;
		measures=cube.getMeasures();
		aggs=new Aggregator[measures.length];
		for(int i=0;i<aggs.length;i++){
			String aggName=(String)measures[i].getProperty("aggregator");
			// A measure without an aggregator property keeps a null slot. The merge methods below
			// then allow only one non-null value for it per point and throw on a second.
			if(aggName!=null){
				aggs[i]=Aggregator.getAggregator(aggName);
			}
		}
		bbFilterCube=new BBFilterIndexes(_cube);
		coordy=new Coordy(this.cube.getDimensions(true));
		wc=new WeightCalculation(_cube);
		// Dropping wc when there are no weights makes calcWeight return the values unchanged.
		if(!wc.hasWeight())wc=null;
		disableAggTester=DisableAggTester.get(cube);
	}

	public void addRecord(Member[] members, Object[] values)
			throws OlapException {
		// A record counts as leaf only if every member is a leaf; a single non-leaf member sends
		// it to selfData.
		boolean isLeaf=true;
		for(int i=0;i< members.length;i++){
			if(!members[i].isLeaf()){
				isLeaf=false;
				break;
			}
		}
		// Non-leaf records are kept if either supportSelfData or useSelfData is set, while
		// finishAddRecord rolls them up only under supportSelfData.
		if(isLeaf==false &&config.supportSelfData==false &&config.useSelfData==false){
			return ;//不处理非叶子
		}
		if(isLeaf){
			PointWithMembers p=new PointWithMembers(members,false);
			Object[] vs=(Object[])detailCubeData.get(p);
			// Repeated records at the same leaf point are merged per measure through appendValue
			// rather than replaced.
			vs=appendValue(vs,values);
			detailCubeData.put(p, vs);
			// Only leaf records are indexed here. getByCube still merges self data after the index
			// check, so self data at a point with no leaf data below it is still returned.
			buildBB(bbFilterCube,members);
		}else{
			PointWithMembers p=new PointWithMembers(members,true);
			Object[] vs=(Object[])selfData.get(p);
			vs=appendValue(vs,values);
			selfData.put(p, vs);
		}
	}
	
	/**
	 * Marks a member combination and all its ancestor combinations as holding data, without
	 * storing any values.
	 */
	public void buildBB(Member[] members) {
		buildBB(bbFilterCube,members);
	}

	/**
	 * Adds the combination, then for each dimension swaps that member for its parent and recurses,
	 * so every mix of ancestors is added. Example: for (a1,b1) with parents a0 and b0, the
	 * combinations (a1,b1), (a0,b1), (a0,b0) and (a1,b0) are all added. The early return when
	 * inAll already reports a combination keeps shared ancestors from being walked again.
	 */
	private void buildBB(BBFilterIndexes bbFilter,Member[] members) {
		if(bbFilter.inAll(members)){
			return;
		}
		bbFilter.add(members);
		Member[] members2=null;
		for(int i=0;i< members.length;i++){
			Member parent=members[i].getParentMember();
			if(parent!=null){
				members2=new Member[members.length];
				System.arraycopy(members,0,members2,0, members.length);
				members2[i]=parent;
				buildBB(bbFilter,members2);
			}
		}
	}

	/**
	 * Must run after all addRecord calls, because it reads the complete selfData to fill
	 * selfDataRollup, which getByCube reads at query time.
	 */
	public void finishAddRecord(Stats stats) throws OlapException {
		if(config.supportSelfData==false){
			return;
		}
		if(selfData.size()>0){//说明有非叶子节点的数据
			Stats.StatItem item=stats.createStatItem("rollup self data");
			logger.info("begin rollup self data");
			long begin=System.currentTimeMillis();
			//非叶子节点的结果做一个基础上卷
			HashSet entrySet=new HashSet();
			entrySet.addAll(selfData.entrySet());
			Iterator<Map.Entry<PointWithMembers, Object[]>> iter=entrySet.iterator();
			while(iter.hasNext()){
				Map.Entry<PointWithMembers, Object[]> entry=iter.next();
				Member[] members=entry.getKey().ms;
				// The key drops its member array once it has been read. Hashing and equality use
				// only coordinate and keys, so the selfData entry can still be found.
				entry.getKey().ms=null;
				Object[] values=entry.getValue();
				rollupParentForSelfData(members,values);
			}
			long end=System.currentTimeMillis();
			logger.info("data rollup cost "+(end-begin)+"ms, size:"+selfDataRollup.size());
			item.append("size:"+selfDataRollup.size());
			item.close();
		}
	}

	/**
	 * excludePoints is shared across every path from this one record, so an ancestor point that
	 * can be reached through several dimensions gets the record's values only once. Example: from
	 * (a1,b1), the point (a0,b0) is reached both via (a0,b1) and via (a1,b0), but it is added only
	 * on the first visit.
	 */
	private void rollupParentForSelfData(Member[] members, Object[] values) throws OlapException {
		HashSet<PointWithMembers> excludePoints=new HashSet<PointWithMembers>();//当存在多个父节点的时候，可能会重复
		for(int i=0;i< members.length;i++){
			if(members[i].getParentMember()!=null){
				Member[] tempMembers=new Member[members.length];
				System.arraycopy(members,0,tempMembers,0, members.length);
				tempMembers[i]=members[i].getParentMember();
				_rollupParentForSelfData(i,tempMembers,members,values,excludePoints);
			}
		}
	}

	/**
	 * Weights the values with the child combination and the index of the dimension just climbed,
	 * then passes the weighted values on upward. Each step's weight therefore applies to the
	 * values carried further up the path.
	 */
	private void _rollupParentForSelfData(int rollupMemberIndex,Member[] members, Member[] childMembers,Object[] values,HashSet<PointWithMembers> excludePoints) throws OlapException {
		PointWithMembers point=new PointWithMembers(members,false);
		if(excludePoints.contains(point)){//已经处理过了
			return;
		}
		values= calcWeight(childMembers,values,rollupMemberIndex);

		Object[] vs=(Object[])selfDataRollup.get(point);
		vs=appendValue(vs,values);
		selfDataRollup.put(point, vs);
		excludePoints.add(point);
		
		for(int i=0;i< members.length;i++){
			if(members[i].getParentMember()!=null){
				Member[] tempMembers=new Member[members.length];
				System.arraycopy(members,0,tempMembers,0, members.length);
				tempMembers[i]=members[i].getParentMember();
				_rollupParentForSelfData(i,tempMembers,members,values,excludePoints);
			}
		}
	}

	/**
	 * Direct member lookup is not offered; reads go through getByEvaluator.
	 */
	public Object[] getByMembers(Member[] members) throws OlapException {
		throw new OlapException("Not supported.");
	}
	
	public Object getByEvaluator(Evaluator evaluator) {
		if(calcDimensionIndex<0){
			return getByCube((EvaluatorImpl)evaluator,evaluator.getCurrentMembers(),evaluator.getCurrentMeasure());
		}else{
			return _getByEvaluator((EvaluatorImpl)evaluator,evaluator.getCurrentMembers(),evaluator.getCurrentMeasure());
		}
	}

	/**
	 * 纯cube逻辑处理
	 */
	private Object getByCube(EvaluatorImpl evaluator, Member[] currentMembers, Member currentMeasure) {
		// Points flagged by the DisableAggTester return no value, before any lookup is made.
		if(disableAggTester!=null && disableAggTester.test(currentMembers)){
			return null;
		}
		PointWithMembers point=new PointWithMembers(currentMembers,false);
		Object[] values=_getDataInCube(currentMembers,point);
		// Self data is added at the point asked for only: its rollup already holds what was posted
		// below that point, and the aggregation below it reads leaf records alone.
		if(config.supportSelfData && selfData.size()>0){
			Object[] vs=appendValue((Object[])selfData.get(point),(Object[])selfDataRollup.get(point));
			// appendValue merges per measure, so self data and leaf-derived values at the same
			// point combine through each measure's aggregator.
			values=appendValue(vs,values);
		}
		return values==null?null:fetchMeasureObject(values,currentMeasure);
	}

	/**
	 * Checks run in this order: a Calc on the calculated dimension's member, then the disable-agg
	 * flag, then the direct leaf lookup, the existence filters, the cache, and finally
	 * aggregation, either plain or over calculated children.
	 */
	private Object _getByEvaluator(Evaluator evaluator, Member[] members, Member measure) {
		boolean allLeaf=true;
		boolean hasDisableAgg=false;
		if(disableAggTester!=null && disableAggTester.test(evaluator.getCurrentMembers())){
			hasDisableAgg=true;
		}
		for(int i=0;i< members.length;i++){
			if(!members[i].isLeaf()){
				allLeaf=false;
			}
		}

		// The two flags tell getCalc whether aggregation is allowed and whether the point is a
		// leaf cell.
		Calc calc=((MemberImpl)members[calcDimensionIndex]).getCalc(members,(EvaluatorImpl) evaluator,hasDisableAgg==false,allLeaf);
		if(calc!=null){
			return calc.evaluate(evaluator.push());
		}
		if(hasDisableAgg){
			//不允许聚合
			return null;
		}
		Object[] values=null;
		PointWithMembers point=new PointWithMembers(members,false);
		// All-leaf points are never aggregated or cached; their values come only from recorded
		// leaf data.
		if(allLeaf){
			values=(Object[])detailCubeData.get(point);
			if(values!=null){
				return fetchMeasureObject(values,measure);
			}
			return null;
		}
		boolean bbFilterCalcTest=bbFilterCalc!=null && bbFilterCalc.inOne(members);//bbFilterCalc包括的数据，总是需要先进行计算的
		if(bbFilterCalcTest==false){
			// The cheap existence checks may rule a point out only when no calculated data can be
			// involved; otherwise a missing leaf does not mean a missing value.
			boolean maybeNeedCalc=calcDimensionIndex>-1 && ((MemberImpl)members[calcDimensionIndex]).maybeNeedCalc();
			if(maybeNeedCalc==false){
				for(int i=0;i< members.length;i++){
					if(members[i].hasData()==false){
						//如果不存在节点，直接返回null
						return null;
					}
				}
				if(bbFilterCube.inAll(members)==false){
					//如果不存在节点，直接返回null
					return null;
				}
			}
		}
		if(allLeaf==false){
			// Each cached entry holds the whole measure array, so one aggregation serves every
			// measure at this point.
			values=(Object[])detailCubeCache.get(point);
			if(values==nullObjects){
				return null;
			}
			if(values!=null){
				return fetchMeasureObject(values,measure);
			}
		}

		if(bbFilterCalcTest==false){//没有计算成员
			values=aggInCube(members,point);
			if(values==nullObjects){
				return null;
			}
			if(values!=null){
				return fetchMeasureObject(values,measure);
			}
			return null;
		}

		//存在计算成员，先做计算，在聚合计算表达式的结果
		Member[] ms=new Member[members.length];
		System.arraycopy(members,0,ms,0, ms.length);
		boolean processed=false;
		for(int i=0;i< members.length;i++){
			if(calcDimensionIndex==i){//dimension本身不做过滤
				continue;
			}
			Member[] children=((MemberImpl)members[i]).getChildren();
			if(children!=null && children.length>0){
				for(int j=0;j< children.length;j++){
					ms[i]=children[j];
					Object[] vs=null;
					if(ms[i].hasData()){
						if(bbFilterCalc==null||bbFilterCalc.inOne(members)){
							vs=_getByEvaluatorAllMeasure(evaluator.push(ms), ms);
							if(vs!=null){
								vs=calcWeight(ms,vs,i);
								if(vs!=null){
									if(values==null){
										values=new Object[aggs.length];
									}
									// Only measures with an aggregator are summed; the others stay
									// null in the aggregated array.
									for(int k=0;k< measures.length;k++){
										if(aggs[k]!=null){
											values[k]=aggs[k].appendAggregator(values[k], vs[k]);
										}
									}
								}
							}
						}
					}
				}
				processed=true;
				break;
			}
		}
		// Reached when no other dimension could be expanded. In that case the calculated
		// dimension's own children are summed, provided some descendant carries an expression.
		if(processed==false && members[calcDimensionIndex].isDesendantHasExpression()){
			//计算成员有子节点时，聚合子节点的结果
			Member[] children=((MemberImpl)members[calcDimensionIndex]).getChildren();
			if(children!=null && children.length>0){
				for(int j=0;j< children.length;j++){
					ms[calcDimensionIndex]=children[j];
					Object[] vs=null;
					if(ms[calcDimensionIndex].hasData()){
						vs=_getByEvaluatorAllMeasure(evaluator.push(ms), ms);
						if(vs!=null){
							vs=calcWeight(ms,vs,calcDimensionIndex);
							if(vs!=null){
								if(values==null){
									values=new Object[aggs.length];
								}
								for(int k=0;k< measures.length;k++){
									if(aggs[k]!=null){
										values[k]=aggs[k].appendAggregator(values[k], vs[k]);
									}
								}
							}
						}
					}
				}
			}
		}

		if(values==null){
			// Misses are cached as nullObjects so the same empty point is not expanded again.
			detailCubeCache.put(point,nullObjects);//缓存空结果
			return null;
		}
		detailCubeCache.put(point,values);//缓存聚合结果
		return fetchMeasureObject(values,measure);
	}

	/**
	 * 将集合中的所有指标的数据都取出来
	 * @param members
	 * @return 所有指标的数据，不存在时为null
	 * @throws OlapException
	 */
	private Object[] _getDataInCube(Member[] members)throws OlapException {
		PointWithMembers point=new PointWithMembers(members,false);
		return _getDataInCube(members, point);
	}
	
	/**
	 * Returns the full measure array for a point, or null. A point that fails hasData or the
	 * bbFilterCube index returns null before any map is read. A non-leaf point checks the cache
	 * first, then the recorded data, and aggregates last.
	 */
	private Object[] _getDataInCube(Member[] members,PointWithMembers point)throws OlapException {
		boolean allLeaf=true;
		for(int i=0;i< members.length;i++){
			if(members[i].hasData()==false){
				//如果不存在节点，直接返回null
				return null;
			}
			if(!members[i].isLeaf()){
				allLeaf=false;
			}
		}
		if(bbFilterCube.inAll(members)==false){
			//如果不存在节点，直接返回null
			return null;
		}
		Object[] values=null;
		if(allLeaf==false){
			values=(Object[])detailCubeCache.get(point);
			if(values!=null){
				return values;
			}
		}
		values=(Object[])detailCubeData.get(point);
		if(values!=null){
			return values;
		}

		values=aggInCube(members,point);
		if(values==null){
			return null;
		}
		return values;
	}

	/**
	 * Sums along the first dimension whose member has children and then stops; each child
	 * combination is resolved through _getDataInCube, which recurses into the remaining
	 * dimensions. Example: for (A,B) where A has children a1 and a2, the result is (a1,B) plus
	 * (a2,B), and each of those expands B. Only non-null results are cached, so a point with
	 * nothing below it is recomputed on every call.
	 */
	private Object[] aggInCube(Member[] members,PointWithMembers point)throws OlapException{
		Object[] values=null;
		Member[] ms=new Member[members.length];
		System.arraycopy(members,0,ms,0, ms.length);
		for(int i=0;i< members.length;i++){
			Member[] children=((MemberImpl)members[i]).getChildren();
			if(children!=null && children.length>0){
				for(int j=0;j< children.length;j++){
					ms[i]=children[j];
					if(ms[i].hasData()){
						Object[] vs=_getDataInCube(ms);
						if(vs!=null){
							//获得结果的时候，判断是否需要计算权重
							vs=calcWeight(ms,vs,i);
							if(vs!=null){
								if(values==null){
									values=new Object[aggs.length];
								}
								for(int k=0;k< measures.length;k++){
									if(aggs[k]!=null){
										values[k]=aggs[k].appendAggregator(values[k], vs[k]);
									}
								}
							}
						}
					}
				}
				break;
			}
			
		}
		if(values==null){
			return null;
		}
		detailCubeCache.put(point, values);
		return values;
	}

	/**
	 * Evaluates every measure of the evaluator's cube at currentMembers by switching the context
	 * measure each time. The array is indexed by position in getMeasures(), and the caller's loops
	 * read it by that same index.
	 */
	public Object[] _getByEvaluatorAllMeasure(Evaluator evaluator,
			Member[] currentMembers) {
		Member[] measures=evaluator.getSchemaReader().getCube().getMeasures();
		Object[] values=new Object[measures.length];
		for(int i=0;i<measures.length;i++){
			evaluator.setContext(measures[i]);
			values[i]=_getByEvaluator(evaluator, currentMembers,measures[i]);
		}
		return values;
	}

	/**
	 * The measure's ordinal is its slot in every value array.
	 */
	private final Object fetchMeasureObject(Object[] values,Member measure) {
		return values[measure.getOrdinal()];
	}

	private Object[] calcWeight(Member[] ms, Object[] vs, int index) {
		return wc==null?vs:wc.calc(ms,vs,index);
	}
	
	/**
	 * Combines two already-aggregated measure arrays. Null on both sides gives null, and a null v2
	 * returns v1 itself; otherwise a new array is built. A measure without an aggregator may be
	 * filled from one side only, and non-null values on both sides throw.
	 */
	public Object[] appendAggregator(Object[] v1,Object[] v2) throws OlapException{
		if(v1==null && v2==null){
			return null;
		}
		if(v2==null){
			return v1;
		}
		if(v1==null){
			v1=new Object[measures.length];
			for(int i=0;i< measures.length;i++){
				if(aggs[i]==null){
					v1[i]=v2[i];
				}else{
					v1[i]=aggs[i].appendAggregator(v1[i], v2[i]);
				}
			}
			return v1;
		}
		Object[] result=new Object[v1.length];
		for(int i=0;i< v1.length;i++){
			if(aggs[i]==null){
				if(v2[i]==null){
					result[i]=v1[i];
					continue;
				}
				if(v1[i]!=null){
					throw new OlapException("Measure '"+measures[i].getName()+"' no aggregator defined.");
				}else{
					result[i]=v2[i];
				}
			}else{
				result[i]=aggs[i].appendAggregator(v1[i], v2[i]);
			}
		}
		return result;
	}

	/**
	 * Uses the same null and conflict rules as appendAggregator, but calls each aggregator's
	 * appendValue, the form used when raw record values are added. With v1 null, the new array is
	 * sized from v2. Example: two records at one leaf point for a measure with no aggregator throw
	 * the no-aggregator exception.
	 */
	public Object[] appendValue(Object[] v1,Object[] v2) throws OlapException{
		if(v1==null && v2==null){
			return null;
		}
		if(v2==null){
			return v1;
		}
		if(v1==null){
			v1=new Object[v2.length];
			for(int i=0;i< v1.length;i++){
				if(aggs[i]==null){
					v1[i]=v2[i];
				}else{
					v1[i]=aggs[i].appendValue(v1[i], v2[i]);
				}
			}
			return v1;
		}
		Object[] result=new Object[v1.length];
		for(int i=0;i< v1.length;i++){
			if(aggs[i]==null){
				if(v2[i]==null){
					result[i]=v1[i];
					continue;
				}
				if(v1[i]!=null){
					throw new OlapException("Measure '"+measures[i].getName()+"' no aggregator defined.");
				}else{
					result[i]=v2[i];
				}
			}else{
				result[i]=aggs[i].appendValue(v1[i], v2[i]);
			}
		}
		return result;
	}

	/**
	 * 以成员的全局序号生成坐标和HashCode的数据点
	 *
	 */
	private class PointWithMembers {
		private long coordinate;
		private Member[] ms;//成员只在上卷计算的时候需要
		private int[] keys;
		private transient int h=0;
		
		public PointWithMembers(Member[] members, boolean keepMembers) {
			ms=new Member[members.length];
			System.arraycopy(members,0,ms,0,members.length);
			keys=new int[members.length];
			for(int i=0;i< keys.length;i++){
				keys[i]=((MemberImpl)members[i]).getGlobalOrder();
			}
			coordinate=coordy.getCoord(keys);
		}
		/**
		 * A positive coordinate folds its high and low 32 bits together. Otherwise the array hash
		 * is cached in h, where 0 means it has not been computed yet.
		 */
		public int hashCode() {
			if(coordinate>0){
				return (int)(coordinate ^ (coordinate >>> 32));
			}
			if(h==0){
				h=Arrays.hashCode(keys);
			}
			return h;
		}
		public boolean equals(Object other) {
			if(other==null){
				return false;
			}
			PointWithMembers p2=(PointWithMembers)other;
			if(coordinate>0){
				if(coordinate==p2.coordinate){
					return true;
				}else{
					return false;
				}
			}else{
				int[] keys1=keys;
				int[] keys2=p2.keys;
				for(int i=0;i< keys2.length;i++){
					if(keys1[i]!=keys2[i]){
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Logs the map sizes once the data is built.
	 */
	public void finishBuildData(Stats stats) throws OlapException {
		logger.info("After finish build data:");
		printStatistics(stats);
	}

	/**
	 * Clears only the four value maps; the bb filter indexes, the weights and calcDimensionIndex
	 * are kept.
	 */
	public void release() {
		detailCubeData.clear();
		selfData.clear();
		selfDataRollup.clear();
		detailCubeCache.clear();
	}

	public void printStatistics(Stats stats) {
		// The total adds up the entry counts of all four maps, the cache included.
		String message="All Cuba Data size:"+(detailCubeData.size()+detailCubeCache.size()+selfData.size()+selfDataRollup.size());
		println(message);
		stats.appendMessage(message);
		message="    detail data size:"+detailCubeData.size();
		println(message);
		stats.appendMessage(message);
		if(detailCubeCache.size()>0){
			message=" detail rollup cache size:"+detailCubeCache.size();
			println(message);
			stats.appendMessage(message);
		}
		if(selfData.size()>0){
			message="    --not detail data size:"+selfData.size();
			println(message);
			stats.appendMessage(message);
		}
		// The rollup size is reported only when selfData has entries, since the rollup is filled
		// only from selfData.
		if(selfData.size()>0){
			message="    --not detail data rollup size:"+selfDataRollup.size();
			println(message);
			stats.appendMessage(message);
		}
	}

	private void println(String message) {
		logger.info(message);
	}

	/**
	 * Stores the calculated-data index and records the first dimension that has calculated
	 * members. If no dimension has any, calcDimensionIndex keeps its previous value and queries
	 * stay on the pure cube path.
	 */
	public void setCalcBBFilterIndexes(BBFilterIndexes bbIndexes) {
		this.bbFilterCalc=bbIndexes;
		DimensionImpl[] dims=(DimensionImpl[])cube.getDimensions();
		for(int i=0;i< dims.length;i++){
			if(dims[i].hasCalcMembers()){
				calcDimensionIndex=i;
				break;
			}
		}
	}
}
