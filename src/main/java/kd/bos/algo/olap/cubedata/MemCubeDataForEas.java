/*
 * Holds cube cells in memory and answers evaluator queries for them, either by looking up stored
 * records or by aggregating child cells on demand. addRecord puts each record into the leaf map or
 * the self-data map and marks its member combination, with every ancestor combination, in a BB
 * filter. finishAddRecord must run after the last addRecord so that self data is rolled up into
 * ancestor points before any query. getByEvaluator first resolves calculated members under a
 * recursion guard, then prunes points the filters show as empty, and finally reads leaf data or
 * aggregates the children of the first dimension that has any. Each aggregated point is cached,
 * including empty ones.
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
 * Values are kept as Object arrays indexed by measure ordinal, and merged with the per-measure
 * aggregators in aggs.
 */
public class MemCubeDataForEas extends CubeData implements CubeDataReader
{
	private static final Logger logger = Logger.getLogger(MemCubeDataForEas.class);
    /**
     * Records whose members are all leaves, keyed by point; duplicate points are merged through
     * appendValue.
     */
    HashMap<PointWithMembers, Object> detailCubeData    = new HashMap<PointWithMembers, Object>();
    /**
     * Records posted at a point where some member is not a leaf; kept only when
     * config.supportSelfData is set.
     */
    HashMap<PointWithMembers, Object> selfData          = new HashMap<PointWithMembers, Object>();
    /**
     * Self data rolled up into every ancestor point by finishAddRecord, each source record counted
     * at most once per ancestor.
     */
    HashMap<PointWithMembers, Object> selfDataRollup    = new HashMap<PointWithMembers, Object>();
    /**
     * Aggregated values per non-leaf point, or the nullObjects sentinel when aggregation found
     * nothing, so an empty point is not aggregated again.
     */
    HashMap<PointWithMembers, Object> detailCubeCache   = new HashMap<PointWithMembers, Object>();
    private OlapConfig config;
    /**
     * Marks every member combination that has data or is an ancestor of data; inAll is used to
     * skip points that cannot hold data.
     */
    private BBFilterIndexes	bbFilterCube;
    /**
     * Set by setCalcBBFilterIndexes; when inOne matches a point, the point is aggregated through
     * the evaluator so that calculated members are honoured.
     */
    private BBFilterIndexes bbFilterCalc;
    /**
     * Maps the members' global orders to one long coordinate used as the key of PointWithMembers.
     */
    private final Coordy coordy;
    /**
     * Null when the cube has no weights, in which case calcWeight returns values unchanged.
     */
    private WeightCalculation wc;
    private DisableAggTester	disableAggTester;
    
    /**
     * Identity sentinel for "aggregated and empty"; it is compared with == and never confused with
     * a real row.
     */
    private Object[] nullObjects = new Object[0];

    // for calc members
    private Object calculating = new Object();
    /**
     * Index of the first dimension that has calculated members, or -1 until setCalcBBFilterIndexes
     * finds one.
     */
    private int calcDimensionIndex = -1;

	public MemCubeDataForEas(Cube _cube, OlapConfig config) throws OlapException
    {
        super(_cube);
        this.config = config;
        
        measures = cube.getMeasures();
        aggs = new Aggregator[measures.length];
        for(int i = 0; i < aggs.length; i++)
        {
        	// A measure without an "aggregator" property keeps a null entry; rollups then skip it,
        	// and merging two non-null values for it throws.
        	String aggName = (String)measures[i].getProperty("aggregator");
            if( aggName != null )
            	aggs[i] = Aggregator.getAggregator(aggName);
        }
        bbFilterCube = new BBFilterIndexes(_cube);
        this.coordy = new Coordy(cube.getDimensions(true));
        wc = new WeightCalculation(_cube);
        // Dropping the calculator when there are no weights lets calcWeight skip the call
        // entirely.
        if(!wc.hasWeight())
        	wc = null;
        disableAggTester = DisableAggTester.get(cube);
    }

    /**
     * A record goes to the leaf map only if every member is a leaf. Otherwise it goes to the
     * self-data map, or is dropped when self data is not supported. Both stored kinds are marked
     * in the BB filter so later pruning keeps their ancestors.
     */
    @Override
    public void addRecord(Member[] members, Object[] values) throws OlapException {
        boolean isLeaf = true;
        for(int i = 0; i < members.length; i++)
        {
            if(!(members[i]).isLeaf())
            {
                isLeaf = false;
                break;
            }
        }

        if(isLeaf)
        {
            PointWithMembers p = new PointWithMembers(members,false);
            Object[] vs = (Object[])detailCubeData.get(p);
            vs = appendValue(vs, values);
            detailCubeData.put(p, vs);
            buildBB(bbFilterCube,members);
        }
        else
        {
            if(config.supportSelfData)
            {
                PointWithMembers p = new PointWithMembers(members,true);
                Object[] vs = (Object[])selfData.get(p);
                vs = appendValue(vs, values);
                selfData.put(p, vs);
                
                buildBB(bbFilterCube,members);
            }
        }
    }
    
    /**
     * Public entry that marks a combination and its ancestors in the cube filter without storing
     * any value.
     */
    public void buildBB(Member[] members)
    {
    	buildBB(bbFilterCube,members);
    }
    
    /**
     * Marks the combination, then recurses once per dimension with that member replaced by its
     * parent. For (a1,b1) under parents A and B this adds (a1,b1), (A,b1), (A,B) and (a1,B).
     */
    private void buildBB(BBFilterIndexes bbFilter,Member[] members)
    {
    	// Stops as soon as a combination is already marked. Its ancestors were added when it was
    	// first marked, so the recursion stays bounded.
    	if(bbFilter.inAll(members))
    		return;
    	bbFilter.add(members);
        Member[] parentMembers = null;
        for(int i = 0; i < members.length; i++)
        {
           Member parent = members[i].getParentMember();
            if(parent != null)
            {
                parentMembers = new Member[members.length];
                System.arraycopy(members, 0, parentMembers, 0, members.length);
                parentMembers[i] = parent;
                buildBB(bbFilter,parentMembers);
            }
        }
    }
    
    /**
     * Rolls every self-data record up into selfDataRollup; it does nothing when self data is off
     * or empty.
     */
    @Override
    public void finishAddRecord(Stats stats) throws OlapException
    {
    	if(config.supportSelfData && selfData.size() > 0)
    	{
            Stats.StatItem item = stats.createStatItem("rollup self data");
            
            logger.info("begin rollup self data");
            long begin = System.currentTimeMillis();
            // Iterates over a copy of the entries, so the self-data map itself is only read here.
            HashSet entrySet = new HashSet();
            entrySet.addAll(selfData.entrySet());
            Iterator<Map.Entry<PointWithMembers, Object[]>> iter = entrySet.iterator();
            while(iter.hasNext())
            {
	            Map.Entry<PointWithMembers, Object[]> entry = iter.next();
	            Member[] members = entry.getKey().ms;
	            // Clearing the key's member array keeps map lookups working, because hashCode and
	            // equals use only coordinate and keys.
	            entry.getKey().ms = null;
	            Object[] values = entry.getValue();
	            
	            rollupParentForSelfData(members,values);
            }
            long end = System.currentTimeMillis();
            logger.info("data rollup cost "+(end-begin)+"ms, size:"+selfDataRollup.size());
            item.append("size:"+selfDataRollup.size());
            item.close();
    	}
    }
    
    /**
     * Starts the rollup of one self-data record by stepping each dimension that has a parent up
     * one level. The exclusion set is shared across all branches for this record only.
     */
    private void rollupParentForSelfData(Member[] members,Object[] values) throws OlapException
    {
    	// One ancestor point can be reached along several paths, for example (A,b1)->(A,B) and
    	// (a1,B)->(A,B). The set makes the record count there only once.
    	HashSet<PointWithMembers> excludePoints = new HashSet<PointWithMembers>();
        for(int i = 0; i < members.length; i++)
        {
            if(members[i].getParentMember() != null)
            {
                Member[] tempMembers = new Member[members.length];
                System.arraycopy(members, 0, tempMembers, 0, members.length);
                tempMembers[i] = members[i].getParentMember();
                _rollupParentForSelfData(i,tempMembers,members,values,excludePoints);
            }
        }
    }
    
    /**
     * Adds the record to this ancestor point and recurses to the point's own parents. childMembers
     * is the point one step below, used for weighting.
     */
    private void _rollupParentForSelfData(int rollupMemberIndex, Member[] members,Member[] childMembers,Object[] values,HashSet<PointWithMembers> excludePoints) throws OlapException
    {	
    	PointWithMembers point = new PointWithMembers(members,false);
    	if(excludePoints.contains(point))
    	{
    		return;// already aggregated
    	}
        // Weights are applied at each step up for the dimension just replaced, and the weighted
        // values are what the next level receives.
        values = calcWeight(childMembers, values, rollupMemberIndex);
        
        Object[] vs = (Object[])selfDataRollup.get(point);
    	vs = appendValue(vs, values);
    	selfDataRollup.put(point, vs);
    	
    	excludePoints.add(point);
        for(int i = 0; i < members.length; i++)
        {
            if(members[i].getParentMember() != null)
            {
                Member[] tempMembers = new Member[members.length];
                System.arraycopy(members, 0, tempMembers, 0, members.length);
                tempMembers[i] = members[i].getParentMember();
                _rollupParentForSelfData(i,tempMembers,members,values,excludePoints);
            }
        }	
    }

    
    /**
     * Adds self data only at the requested point: its rollup already covers postings below it, and
     * the aggregation below reads only leaf records. Only the current measure's slot of the merged
     * row is returned.
     */
    @Override
    public Object getByEvaluator(Evaluator evaluator)
    {
    	Object value = _getByEvaluator((EvaluatorImpl)evaluator,evaluator.getCurrentMembers(), evaluator.getCurrentMeasure());
    	// Self data is added at the point asked for only: its rollup already holds what was posted
    	// below that point, and the aggregation below it reads leaf records alone.
    	if(config.supportSelfData && selfData.size() > 0
    			&& (disableAggTester == null || !disableAggTester.test(evaluator.getCurrentMembers())))
    	{
    		Object[] values = new Object[measures.length];
    		values[evaluator.getCurrentMeasure().getOrdinal()] = value;
    		values = appendSelf(new PointWithMembers(evaluator.getCurrentMembers(),false), values);
    		value = fetchMeasureObject(values, evaluator.getCurrentMeasure());
    	}
    	return value;
    }

	/**
	 * Resolves one cell in order: calculated member, disabled aggregation, leaf lookup, filter
	 * pruning, cache, then aggregation. The last step uses aggInCube, or the children evaluated
	 * through the evaluator when the calc filter matches.
	 */
	private Object _getByEvaluator(Evaluator evaluator, Member[] members,Member measure) 
	{
		boolean allLeaf = true;
		boolean hasDisableAgg = false;

		// When the tester matches the current members, aggregation is disabled for the cell and
		// only a calc can still give it a value.
		if(disableAggTester != null)
		{
			if(disableAggTester.test(evaluator.getCurrentMembers()))
			{
				hasDisableAgg = true;
			}
		}

		for( int i = 0; i < members.length; i++ )
        {
            if( !members[i].isLeaf() )
            {
            	allLeaf = false;
            }
        }
		
		PointWithMembers point = new PointWithMembers(members,false);
		
		Map<Object, Object> recurseChecker=null;
		
		// Calculated members are checked first, so a calc overrides both stored data and
		// aggregation at that point.
		if(calcDimensionIndex > -1)
		{
			// The calc is chosen with the current context, whether aggregation is allowed, and
			// whether the point is all leaves.
			Calc calc = ((MemberImpl)members[calcDimensionIndex]).getCalc(members, (EvaluatorImpl)evaluator, !hasDisableAgg, allLeaf);
        
			if(calc != null)
			{
				recurseChecker = ((EvaluatorImpl)evaluator).getRecurseChecker();
				// The calc gives one value per measure, so the measure is part of the key.
				Object key = Arrays.asList(point, measure);

				Object old = recurseChecker.get(key);
				if(old == null)
				{
					// Marks the cell as in progress before evaluating. If the same cell is
					// reached again before the calc finishes, old is the marker and an exception
					// is thrown instead of recursing endlessly. The result then replaces the
					// marker so later reads reuse it; a null result is evaluated again next time.
					recurseChecker.put(key, calculating);
					Object value = calc.evaluate(evaluator.push());
					recurseChecker.put(key, value);
					return value;
				}
				else
				{
					if(old == calculating)
					{
						throw new OlapException("Calc of member "+members[calcDimensionIndex].getUniqueName()+" recursive invoked: "+calc.toString());
					}
					else
					{
						return old;
					}
				}
			}
		}
		
		// With aggregation disabled and no calc, the cell is empty even if data exists below it.
		if(hasDisableAgg)
		{
			return null;
		}
		
		Object[] values = null;
		Member[] ms;
		
		// Leaf points are read directly and are never written to the rollup cache.
		if(allLeaf)
		{
			values = (Object[])detailCubeData.get(point);
			if(values != null)
			{
				return fetchMeasureObject(values,measure);
			}
			return null;
		}
		
		// A match in the calc filter means calculated members may contribute below this point, so
		// the pruning that follows is skipped.
		boolean bbFilterCalcTest = (bbFilterCalc != null && bbFilterCalc.inOne(members));
		
		if(!bbFilterCalcTest)
		{
			boolean maybeNeedCalc = (calcDimensionIndex > -1 && ((MemberImpl)members[calcDimensionIndex]).maybeNeedCalc());
			
			// Members that may need a calc are not pruned by hasData, because their value can come
			// from an expression instead of stored data.
			if(!maybeNeedCalc)
			{
				for(int i=0;i<members.length;i++)
				{
					if(!members[i].hasData())
						return null;
				}
			}
			
			// A point missing from the cube filter has no records at or below it, so aggregating
			// it would only give null.
			if(!maybeNeedCalc && !bbFilterCube.inAll(members))
			{
				return null;
			}
		}
			
		if(!allLeaf)
		{
			// A cached sentinel returns null at once, without aggregating the point again.
			values = (Object[])detailCubeCache.get(point);
			if(values == nullObjects)
			{
				return null;
			}
			if(values != null)
			{
				return fetchMeasureObject(values,measure);
			}
		}
		
		// Without calculated members involved, plain aggregation over stored records is enough.
		if(!bbFilterCalcTest)
		{
			values = aggInCube(members, point);
			if(values == nullObjects)
			{
				return null;
			}
			if(values != null)
			{
				return fetchMeasureObject(values,measure);
			}
			return null;
		}

		/*只有bbFilterCalcTest为true，才会到此处：
		 * 按第一个有子成员的非计算维度的子成员逐个求值并汇总
		 */
		ms = new Member[members.length];
        // ms is a working copy in which one position is replaced by each child in turn, so members
        // stays unchanged for the caller.
        System.arraycopy(members, 0, ms, 0, ms.length);
        boolean processed = false;
        CALC_PERIOD:
        for(int i = 0; i < members.length; i++)
        {
        	// The calc dimension is skipped here so that ordinary dimensions are split first; it
        	// is used only if none of them has children.
        	if(calcDimensionIndex == i)
        		continue;
            Member[] children =  ((MemberImpl)members[i]).getChildren();
            if(children != null && children.length > 0)
            {
            	for(int j = 0; j < children.length; j++)
            	{
            		ms[i] = children[j];
            		Object[] vs = null;
            		// Children without data are skipped; each remaining child is evaluated for all
            		// measures so that a single pass fills the whole row.
            		if(ms[i].hasData() && (bbFilterCalc == null || bbFilterCalc.inOne(members)))
            		{
            			vs = _getByEvaluatorAllMeasure(evaluator.push(ms),ms);
            			if(vs==null || vs==nullObjects)
            				continue;
            			
            			// The child's row is weighted for the dimension split here before it is
            			// added to the parent's total.
            			vs = calcWeight(ms, vs, i);
            			
            			if(vs==null)
            				continue;
            			
            			if(values == null)
            				values = new Object[aggs.length];
            			
            			// Measures without an aggregator stay null in the total.
            			for(int k=0;k<measures.length;k++)
            			{
            				if(aggs[k] == null)
            					continue;
            				values[k] = aggs[k].appendAggregator(values[k],vs[k]);
            			}
            		}
            	}
            	processed = true;
            	break CALC_PERIOD;
			}
        }
        
        // otherwise aggregate over the children of the calc dimension member
        if(!processed && members[calcDimensionIndex].isDesendantHasExpression())
        {
            // Runs only when no ordinary dimension had children and some descendant of the calc
            // member has an expression, so calculated children are summed.
            Member[] children =  ((MemberImpl)members[calcDimensionIndex]).getChildren();
            if(children != null && children.length > 0)
            {
            	for(int j = 0; j < children.length; j++)
            	{
            		ms[calcDimensionIndex] = children[j];
            		Object[] vs = null;
            		if(ms[calcDimensionIndex].hasData())
            		{
            			vs = _getByEvaluatorAllMeasure(evaluator.push(ms),ms);
            			if(vs==null||vs==nullObjects)
            				continue;
            			
            			vs = calcWeight(ms, vs, calcDimensionIndex);
            			
            			if(vs==null)
            				continue;
            			
            			if(values == null)
            				values = new Object[aggs.length];
            			
            			for(int k=0;k<measures.length;k++)
            			{
            				if(aggs[k] == null)
            					continue;
            				values[k] = aggs[k].appendAggregator(values[k],vs[k]);
            			}
            		}
            	}
			}
        }
		
		// Either the row or the empty sentinel is cached, so the next request for this point skips
		// evaluation.
		if(values == null)
		{
			detailCubeCache.put(point, nullObjects);
			return null;
		}
		else
		{
			detailCubeCache.put(point, values);
			return fetchMeasureObject(values,measure);
		}
	}

    
    /**
     * Builds the point key and delegates to the two-argument form.
     */
    private Object[] _getDataInCube(Member[] members) throws OlapException
    {
    	PointWithMembers point = new PointWithMembers(members,false);

    	return _getDataInCube(members, point);
    }
    
    /**
     * Merges at one point its own self data, the rollup of self data posted below it, and the
     * given values. The given values are left out when they are null or the empty sentinel.
     */
    private Object[] appendSelf(PointWithMembers point, Object[] values)
    {
    	if(config.supportSelfData && selfData.size() > 0)
    	{
    		Object[] vs = (Object[])selfData.get(point);
    		Object[] vsRollup = (Object[])selfDataRollup.get(point);
    		if(vsRollup!=null)
    		{
    			vs = appendValue(vs, vsRollup);
    		}
    		if(values!=null && nullObjects!= values)
    		{
    			vs = appendValue(vs, values);
    		}
    		return vs;
    	}
		return values;
    }
    
    /**
     * Returns the full row for a point from stored data only, without calcs. It returns null when
     * any member has no data or the filter rules the point out, and otherwise uses the cache, the
     * leaf map or aggInCube.
     */
    private Object[] _getDataInCube(Member[] members,PointWithMembers point) throws OlapException
    {
        boolean allLeaf = true;
        for( int i = 0; i < members.length; i++ )
        {
        	if(!members[i].hasData())
        		return null;
            if( !members[i].isLeaf() )
            	allLeaf = false;
        }
        if(!bbFilterCube.inAll(members))
        {
        	return null;
        }
		Object[] values = null;
		if(!allLeaf)
		{
			values = (Object[])detailCubeCache.get(point);
			if(values != null)
			{
				return values;
			}
		}
        else
        {
			values = (Object[])detailCubeData.get(point);
			if(values != null)
			{
				return values;
			}
        }
        
        values = aggInCube(members, point);
        if(values == null)
        {
        	return null;
        }
		return values;
    }
    
	/**
	 * Aggregates a point over the children of the first dimension whose member has children. Each
	 * child is resolved through _getDataInCube, which recurses down until it reaches leaf records
	 * or cached rows.
	 */
	private Object[] aggInCube(Member[] members,PointWithMembers point) throws OlapException {
		Object[] values = null;
		Member[] ms = new Member[members.length];
        System.arraycopy(members, 0, ms, 0, ms.length);
        // Only one dimension is split: summing over the children of a single dimension already
        // covers every record below the point.
        for(int i = 0; i < members.length; i++)
        {
            Member[] children =  ((MemberImpl)members[i]).getChildren();
            if(children != null && children.length > 0)
            {
            	for(int j = 0; j < children.length; j++)
            	{
            		ms[i] = children[j];
                    if(ms[i].hasData())
                    {
	            		Object[] vs = _getDataInCube(ms);
	            		if(vs == null || vs==nullObjects)
	            			continue;
	            		
	            		vs = calcWeight(ms, vs, i);
	            		if(vs == null)
	            			continue;
	            		
	            		if(values == null)
	            			values = new Object[aggs.length];
	            		
	            		for(int k=0;k<measures.length;k++)
	            		{
	            			if(aggs[k] == null)
	            				continue;
	            			values[k] = aggs[k].appendAggregator(values[k],vs[k]);
	            		}
                    }
            	}
            	// Stops after the first dimension with children, so the others are not split.
            	break;
            }
        }
        
        // Caches the total of the leaf records or the empty sentinel; getByEvaluator adds the self
        // data of the point asked for.
        if(values==null)
        {
        	detailCubeCache.put(point, nullObjects);
        	return null;
        }
        else
        {
			detailCubeCache.put(point, values);
			return values;
        }
	}
	
	/**
	 * Evaluates one point for every measure of the cube, switching the evaluator's measure context
	 * before each call so that calcs see the right measure.
	 */
	private Object[] _getByEvaluatorAllMeasure(Evaluator evaluator,Member[] currentMembers) 
	{
		Member[] measures = evaluator.getSchemaReader().getCube().getMeasures();
		Object[] values = new Object[measures.length];
		for(int i=0;i<measures.length;i++)
		{
			evaluator.setContext(measures[i]);
			values[i] = _getByEvaluator(evaluator,currentMembers,measures[i]);
		}
		
		return values;
	}
	
	/**
	 * Rows are indexed by measure ordinal, so a row must have at least as many slots as there are
	 * measures.
	 */
	private final Object fetchMeasureObject(Object[] values,Member measure)
	{
        return values[measure.getOrdinal()];
	}


	/**
	 * The index names the dimension where ms differs from the parent point, so the weight for that
	 * step can be chosen.
	 */
	private Object[] calcWeight(Member[] ms, Object[] vs, int index) {
		return (wc==null)?vs:wc.calc(ms, vs, index);
	}
    
    
    /**
     * Hash-map key for one cell: the global order of each member, and the coordinate that Coordy
     * builds from those orders.
     */
    private class PointWithMembers
	{
		private long coordinate;
		private Member[] ms;
		private int[] keys;
		/**
		 * Lazily cached array hash, used only when the coordinate is not positive.
		 */
		private transient int h = 0;
	
		public PointWithMembers(Member[] members,boolean keepMembers)
		{
			ms = new Member[members.length];
			System.arraycopy(members, 0, ms, 0, members.length);
			keys = new int[members.length];
			for(int i = 0; i < keys.length; i++)
			{
				keys[i] = ((MemberImpl)members[i]).getGlobalOrder();
			}
			this.coordinate = coordy.getCoord(keys);
		}
		
		@Override
		public int hashCode()
		{
			// A positive coordinate identifies the point by itself, so its hash folds the two
			// halves of the long. For example, coordinate 5 hashes to 5.
			if(coordinate > 0)
			{
				return (int) (coordinate ^ (coordinate>>>32));
			}
			else
			{
				if(h == 0)
				{
					h = Arrays.hashCode(keys);
				}
				return h;
			}
		}
		
		@Override
		public boolean equals(Object x)
		{
			if(x==null)
				return false;

			PointWithMembers p2 = (PointWithMembers)x;

			// With a positive coordinate, two points are equal exactly when their coordinates
			// match; otherwise the key arrays are compared element by element.
			if(coordinate > 0)
			{
				if(coordinate == p2.coordinate)
					return true;
				else
					return false;
			}
			
			int[] keys1 = this.keys;
			int[] keys2 = p2.keys;
			for(int i=0; i<keys2.length; i++)
			{
				if(keys1[i] != keys2[i])
					return false;
			}
			return true;
		}	
	}

    /**
     * Logs the sizes of all maps once loading is complete.
     */
    @Override
    public void finishBuildData(Stats stats) throws OlapException
    {
    	logger.info("After finish build data:");
    	printStatistics(stats);
    }


	/**
	 * 清空所有缓存数据
	 */
	@Override
	public void release() {
		// Clears stored and cached data alike, so later queries find no values until records are
		// added again.
		detailCubeData.clear();
		selfData.clear();
		selfDataRollup.clear();
		detailCubeCache.clear();
	}

    /**
     * The total counts stored records and cached rollups together.
     */
    @Override
    public void printStatistics(Stats stats)
    {
    	String message = "All Cuba Data size:"+(detailCubeData.size() + detailCubeCache.size()+selfData.size()+selfDataRollup.size());
    	println(message);
    	stats.appendMessage(message);
    	
    	message = "    detail data size:"+detailCubeData.size();
    	println(message);
    	stats.appendMessage(message);

    	if(detailCubeCache.size() > 0)
    	{
    		message = " detail rollup cache size:"+detailCubeCache.size();
        	println(message);
        	stats.appendMessage(message);
    	}

    	if(selfData.size() > 0)
    	{
    		message = "    --not detail data size:"+selfData.size();
        	println(message);
        	stats.appendMessage(message);
    	}

    	// The rollup size is printed only when self data exists, because it can only be non-empty
    	// then.
    	if(selfData.size() > 0)
    	{
    		message = "    --not detail data rollup size:"+selfDataRollup.size();
        	println(message);
        	stats.appendMessage(message);
    	}
    }
	
	private void println(String message)
	{
		logger.info(message);
	}

	/**
	 * Besides storing the calc filter, it picks the first dimension with calculated members;
	 * calcDimensionIndex stays unchanged when none has any.
	 */
	@Override
	public void setCalcBBFilterIndexes(BBFilterIndexes bbIndexes) 
	{
		bbFilterCalc =  bbIndexes;
		
		DimensionImpl[] dims = (DimensionImpl[])cube.getDimensions();
		for(int i=0;i<dims.length;i++)
		{
			if(dims[i].hasCalcMembers())
			{
				calcDimensionIndex = i;
				break;
			}
		}
	}
	
	/**
	 * Merges two rows with the aggregators' appendAggregator. A null side returns the other, and a
	 * null v1 is rebuilt with measures.length slots.
	 */
	public Object[] appendAggregator(Object [] v1, Object [] v2) throws OlapException {
        if (v1 == null && v2 == null) {
            return null;
        } else if (v2 == null) {
            return v1;
        } else if (v1 == null) {
        	v1 = new Object[measures.length];
        	for(int i=0;i<measures.length;i++)
        	{
        		if (aggs[i] == null) {
        			v1[i] = v2[i];
        		}
                else
                {
                   v1[i] = aggs[i].appendAggregator(v1[i], v2[i]);
                }
             }
             return v1;
         } else {
        	 Object[] result = new Object[v1.length];
             for (int i = 0; i < v1.length; i++) {
            	 if (aggs[i] == null)
            	 {
            		 // A measure without an aggregator takes whichever side is non-null. For
            		 // example, v1 null and v2 7 gives 7, while v1 5 and v2 7 throws, since two
            		 // values cannot be combined.
            		 result[i] = v1[i];
            		 if(v2[i] != null)
            		 {
            			 if(v1[i] != null)
            				 throw new OlapException("Measure '" + measures[i].getName() + "' no aggregator defined.");
            			 result[i] = v2[i];
            		 }
            	 }
            	 else
            	 {
            		 result[i] = aggs[i].appendAggregator(v1[i], v2[i]);
            	}
            }
            return result;
        }
    }
	
	/**
	 * Same merge rules as appendAggregator but calls appendValue, which addRecord and the rollups
	 * use to add one more record into a stored row.
	 */
	public Object[] appendValue(Object [] v1, Object [] v2) throws OlapException {
        if (v1 == null && v2 == null) {
            return null;
        } else if (v2 == null) {
            return v1;
        } else if (v1 == null) {
        	// Here the new row is sized from v2 rather than from the number of measures.
        	v1 = new Object[v2.length];
        	for(int i=0;i<v1.length;i++)
        	{
        		if (aggs[i] == null) {
        			v1[i] = v2[i];
        		}
                else
                {
                   v1[i] = aggs[i].appendValue(v1[i], v2[i]);
                }
             }
             return v1;
         } else {
        	 Object[] result = new Object[v1.length];
             for (int i = 0; i < v1.length; i++) {
            	 if (aggs[i] == null)
            	 {
            		 result[i] = v1[i];
            		 if(v2[i] != null)
            		 {
            			 if(v1[i] != null)
            				 throw new OlapException("Measure '" + measures[i].getName() + "' no aggregator defined.");
            			 result[i] = v2[i];
            		 }
            	 }
            	 else
            	 {
            		 result[i] = aggs[i].appendValue(v1[i], v2[i]);
            	}
            }
            return result;
        }
    }

}
