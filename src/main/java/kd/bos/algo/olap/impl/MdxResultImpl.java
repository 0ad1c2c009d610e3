/*
 * Runs an MDX query against a cube and keeps the resulting cells and axes. The constructor turns
 * the optional string filters into member tuples, evaluates the slicer and each axis into position
 * lists held in axisPositionList, then executeBody recurses through executeStripe over the two
 * leading axes, storing each non-null cell in cellValues under a CellKey of axis ordinals.
 * Afterwards the inner axis is compacted to the positions that produced a cell, with
 * axis0PositionMap recording their stored ordinals, and every list becomes an AxisImpl. getCell
 * maps caller positions back through that map, and axesSwapped makes the larger of axes 0 and 1
 * the outer loop.
 */
package kd.bos.algo.olap.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.olap.Cell;
import kd.bos.algo.olap.Formatter;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.CellReader;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.MdxQuery;
import kd.bos.algo.olap.mdx.QueryAxis;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.Scope;
import kd.bos.algo.olap.util.Util;

import org.apache.log4j.Logger;

public class MdxResultImpl extends MdxResultBase {

	private static final Logger logger = Logger
			.getLogger(MdxResultImpl.class);

	/**
	 * Cells keyed by CellKey of query-axis ordinals; filled by executeStripe and thinned by
	 * removeRowCells, so a missing key means an empty cell.
	 */
	private final CellValues cellValues;

	/**
	 * Ordinals of the cell being computed; executeStripe keeps mutating it, so it is copied before
	 * being used as a map key.
	 */
	private transient CellKey point;

	/**
	 * Working position lists keyed by query axis, with the null key holding the slicer;
	 * executeStripe replaces an axis list with the positions it kept, and the constructor empties
	 * the map and drops it once the axes are built.
	 */
	private transient HashMap<QueryAxis, IList> axisPositionList;
	
	/**
	 * Set when query axis 0 has more positions than axis 1; read through getAxisIndex.
	 */
	private boolean axesSwapped = false;
	/**
	 * Maps a compacted inner-axis index to the ordinal under which its cells were stored.
	 */
	private HashMap axis0PositionMap;
	private ConnectionImpl cn;

	@SuppressWarnings("unchecked")
	public MdxResultImpl(MdxQuery query, List<String[]>[] filters, Stats stats) throws OlapException {
		super(query, new AxisImpl[query.getAxes().length]);
		point = new CellKey(new int[query.getAxes().length]);

		CubeImpl cube = (CubeImpl) query.getCube();
		cn = (ConnectionImpl) query.getConnection();		
		
		CellReader cellReader = new CellReaderImpl(cn.database
				.getCubeDataReader(cube));

		EvaluatorImpl evaluator = new EvaluatorImpl(query, cube,
				cellReader);
		// the first measure is the default context, as in CubeEvaluateContext
		evaluator.setContext(cube.getMeasures()[0]);
		cellValues = new CellValues();
		axisPositionList = new HashMap<QueryAxis, IList>();
		boolean allNonEmpty = true;
		Set cellCalculatedMemberSet = query.getCellCalculationMemberSet(evaluator.push());
		List<Member[]>[] memFilters = null;
		// Each filters[x] applies to query axis x: row 0 holds dimension names and each later row
		// holds member names in the same column order. A list of at most one row leaves
		// memFilters[x] null, and the axis then uses its own positions.
		if(null != filters && filters.length>0) {
			Member _member = null;
			
			Map<String,Map<String,Member>> dimMemberMap = new HashMap<String,Map<String,Member>>();
			Map<String,Member> memberMap = null;
			
			int dimCount = cube.getDimensions().length;
			// Name-to-member index per dimension; a later member with the same name replaces an
			// earlier one.
			for(int x=0;x<dimCount;x++) {
				DimensionImpl dim = (DimensionImpl) cube.getDimensions()[x];
				if(dimMemberMap.containsKey(dim.getName()))
					memberMap = dimMemberMap.get(dim.getName());
				else{
					memberMap = new HashMap<String,Member>();
					dimMemberMap.put(dim.getName(), memberMap);
				}
				Iterator<Member> iter = dim.memberIterator();
				while(iter.hasNext()) {
					_member = iter.next();
					memberMap.put(_member.getName(), _member);
				}
			}
			
			memFilters = (List<Member[]>[])new ArrayList[filters.length];
			List<String[]> _filter = null;
			List<Member[]> _bFilter = null;
			Member[] _members = null;
			
			int filterCount = filters.length;
			for(int x=0;x<filterCount;x++) {
				_filter = filters[x];
				if(null != _filter && _filter.size()>1) {
					_bFilter = new ArrayList<Member[]>();
					String[] numbers = null;
					String[] fields = _filter.get(0);
					int rowCount = _filter.size();
					for(int y=1;y<rowCount;y++) {
						numbers = _filter.get(y);
						if(null != numbers) {
							_members = new Member[numbers.length];
							int fieldCount = fields.length;
							int k = 0;
							for(int z=0;z<fieldCount;z++) {
								memberMap = dimMemberMap.get(fields[z]);
								// A field that names no dimension is left out of the tuple rather
								// than dropping the row.
								if(memberMap!=null) {
									_members[k] = memberMap.get(numbers[z]);
									// An unknown member name drops the whole row after logging it.
									// Example: fields {Org, X, Period}, where X names no
									// dimension, and row {A, q, 2} give the tuple {A, 2} with k =
									// 2.
									if(null == _members[k++]) {
										logger.error("filter field -> " + fields[z] + " Number -> "+ numbers[z] + " not find.");
										_members = null;
										break;
									}
								}
							}
							// the tuple holds the members found, one per dimension column
							if(_members != null)
								_bFilter.add(Arrays.copyOf(_members, k));
						}
					}
					memFilters[x] = _bFilter;
				}
			}
		}
		
		try {
			Calc slicerCalc = query.getSlicerCalc();
			if(slicerCalc != null) {
				Scope scope = new Scope(slicerCalc, false, Scope.NeedHierarchize.No);
				slicerCalc = slicerCalc.optimize(scope, evaluator);
			}
			query.setSlicerCalc(slicerCalc);
			// The slicer runs first because its single position becomes the evaluator context and
			// slicer member for every axis.
			executeSliceAxis(evaluator.push(), slicerCalc);
			IList slicerPositions = axisPositionList.get(null);
			Member[] slicerPosition = (Member[]) slicerPositions.get(0);
			evaluator.setContext(slicerPosition);
			evaluator.setSlicerMember(slicerPosition);
			
			Calc calc = null;
			Scope scope = null;
			// Each axis is optimized with its own non-empty flag, and the expression cache is
			// cleared after each one so results do not carry over to the next axis.
			for (int i = 0; i < axes.length; i++) {
				QueryAxis axis = query.getAxes()[i];
				calc = query.getAxisCalcs()[i];
				if (calc != null) {
					scope = new Scope(calc, axis
							.isNonEmpty(), Scope.NeedHierarchize.Unknow);
					calc = calc.optimize(scope, evaluator);
				}
				query.getAxisCalcs()[i] = calc;
	
				IList list = executeAxis(cellReader, evaluator
						.push(), axis, calc);
				axisPositionList.put(axis, list);
				evaluator.clearExpResultCache(false);
			}
			
			if(allNonEmpty) {
				QueryAxis axis = query.getAxes()[0];
				IList list0 = axisPositionList.get(axis);
				axis = query.getAxes()[1];
				IList list1 = axisPositionList.get(axis);
				// Rejects the query only when both axes are large: 2000 by 1600 throws, while 2000
				// by 100 passes.
				if(list0.size()>1500 && list1.size()>1500)
					throw new OlapException("Too much query axis,two query axis exceed 1500 positions,please reduce one query axis range.");
				
				// Example: axis 0 with 300 positions and axis 1 with 20 sets the flag, so
				// executeStripe loops over the 300 outside and the 20 inside.
				if(list0.size()>list1.size())
					axesSwapped = true;
			}
			
			long t1 = System.currentTimeMillis();
			executeBody(cellReader, evaluator, query, cellCalculatedMemberSet, memFilters);
			println("MdxResultImpl.executeBody:" + (System.currentTimeMillis() - t1) + " ms.");
			
			println("MdxQuery.useTime:" + query.useTime + " ms.");
			println("CellValues size: " + cellValues.values.size());
			
			stats.appendMessage("MdxQuery.useTime:" + query.useTime + " ms.");
			stats.appendMessage("CellValues size: " + cellValues.values.size());
			println("CellCalculationCache size: " + evaluator.getCellCalculationCache().size());
			println("CellCalculationNull size: " + evaluator.getCellCalculationNullFilter().size());

			cn.database.printStatistics(stats);

			IList positions2 = null;
			// Compacts the inner axis: index counts kept positions and posIndex counts stored
			// ordinals. If ordinals 0, 1 and 2 exist and only 1 has no cell along the other axis,
			// the map becomes {0 to 0, 1 to 2}. With no cells at all, positions2 stays empty.
			if (allNonEmpty) {
				int axisIndex = getAxisIndex(0);
				IList positions = axisPositionList.get(query.getAxes()[axisIndex]);
				positions2 = query.getListFactory().createArrayList();
				int index = 0;
				int[] pos = new int[2];
				int posIndex = 0;
				axis0PositionMap = new HashMap();
				if(!cellValues.values.isEmpty()) {
					Iterator iter = positions.iterator();
					while (iter.hasNext()) {
						final Member[] position = toMemberArray(iter
								.next());
						if (isEmpty(pos, posIndex, axisIndex)) {
						} else {
							axis0PositionMap.put(index, posIndex);
							positions2.add(position);
							index++;
						}
						posIndex++;
					}
				}
			}

			// Index -1 builds the slicer axis from the null key; the other indexes build the query
			// axes in order.
			for (int axisNum=-1;axisNum < axes.length;axisNum++) {
				final QueryAxis axis;
				if(axisNum == -1) {
					axis = null;
				} else {
					axis = query.getAxes()[axisNum];
				}
				final IList list1;
				if (axis0PositionMap != null && getAxisIndex(0)==axisNum) {
					list1 = positions2;
					axisPositionList.remove(axis);
				} else {
					list1 = axisPositionList.remove(axis);
				}
				if(list1==null) {
					throw new OlapException("can't go here, just for sonar check.");
				}
				int returnCount = list1.size();
				final PositionImpl[] positions = new PositionImpl[returnCount];
				int index = 0;
				for (Iterator iter = list1.iterator(); iter.hasNext()
						&& index < returnCount;) {
					positions[index] = new PositionImpl(
							toMemberArray(iter.next()));
					index++;
				}
				final AxisImpl mdxAxis = new AxisImpl(axis == null ? ""
						: axis.getName(),
						query.getMdxHierarchiesOnAxis(axisNum),
						positions);
				if(axisNum == -1) {
					slicerAxis = mdxAxis;
				} else {
					axes[axisNum] = mdxAxis;
				}
			}
			axisPositionList = null;
		} finally {
			// Runs even when execution throws, so the evaluator's cached expression results are
			// always released.
			evaluator.clearExpResultCache(true);
		}
	}

	private void println(String message) {
		logger.info(message);
	}

	/**
	 * Normalizes one position entry to a member array: an array is returned as is, a single member
	 * is wrapped, and an Object[] is copied element by element.
	 */
	private Member[] toMemberArray(Object o) {
		if (o == null) {
			return null;
		} else if (o instanceof Member[]) {
			return (Member[]) o;
		} else if (o instanceof Member) {
			return new Member[] { (Member) o };
		} else if (o instanceof Object[]) {
			Object[] os = (Object[]) o;
			Member[] ms = new Member[os.length];
			System.arraycopy(os, 0, ms, 0, os.length);
			return ms;
			
		} else {
			throw new ClassCastException();
		}
	}

	
	/**
	 * Reports whether the inner-axis position at offset has no stored cell across all the other
	 * axes; pos is scratch space that is overwritten.
	 */
	private boolean isEmpty(int[] pos, int offset, int fixedAxis) {
		int axisCount = getAxes().length;
		pos[fixedAxis] = offset;
		return isEmptyRecurse(pos, fixedAxis, axisCount - 1);
	}

	/**
	 * Walks the axes from the highest index down, skipping the fixed one, and checks the cell key
	 * at the bottom; it returns false at the first stored cell.
	 */
	private boolean isEmptyRecurse(int[] pos, int fixedAxis, int axis) {
		if (axis < 0) {
			Object value = cellValues.get(new CellKey(pos));
			if (value == null) {
				return true;
			} else {
				return false;
			}
		}
			
		if (axis == fixedAxis) {
			return isEmptyRecurse(pos, fixedAxis, axis - 1);
		}
		IList positions = axisPositionList.get(query
				.getAxes()[axis]);
		int count = positions.size();
		for (int i = 0; i < count; i++) {
			pos[axis] = i;
			if (!isEmptyRecurse(pos, fixedAxis, axis - 1)) {
				return false;
			}
		}
		return true;
	}
	
	private int getAxisIndex(int index) {
		// With axesSwapped set, logical axis 0 maps to query axis 1 and logical axis 1 maps to query axis 0.
		// Otherwise indexes pass through unchanged.
		return axesSwapped ? ((index+1) % 2) : index;
	}

	private QueryAxis getAxis(int index) {
		return query.getAxes()[getAxisIndex(index)];
	}

	private IList executeAxis(CellReader cellReader,
			Evaluator evaluator, QueryAxis axis, Calc calc) throws OlapException {
		// The non-empty flags stay on the evaluator only while the axis is evaluated and are reset
		// afterwards, so later cell evaluation is unaffected. A null result becomes an empty list
		// before trimming.
		boolean nonEmpty = true;
		evaluator.setNonEmpty(nonEmpty);
		boolean nonFactEmpty = axis.isNonFactEmpty();
		evaluator.setNonFactEmpty(nonFactEmpty);
		Object value = calc.evaluate(evaluator);
		evaluator.setNonEmpty(false);
		evaluator.setNonFactEmpty(false);
		if (value == null) {
			value = query.getListFactory().createArrayList();
		}
		IList list = (IList) value;
		if (nonEmpty) {
			list = list.trimEmpty();
		}
		return list;
	}
	
	/**
	 * Produces exactly one slicer position: an empty member array when there is no slicer,
	 * otherwise the members of the first tuple or member returned.
	 */
	private IList executeSliceAxis(Evaluator evaluator, Calc calc) throws OlapException {
		IList positions = query.getListFactory().createArrayList();
		if(calc == null) {
			Member[] members = new Member[0];
			positions.add(members);
		} else {
			Object value = calc.evaluate(evaluator);
			if(value instanceof Member || value instanceof Member[]) {
				IList list = query.getListFactory().createArrayList();
				list.add(value);
				value = list;
			}
			IList list = (IList)value;
			Object o = list.getFirst();
			IList members = query.getListFactory().createArrayList();
			if(o != null) {
				if(o instanceof Object[]) {
					Object[] tuple = (Object[])o;
					HashMap map = new HashMap(3);  
					
					for (int j = 0; j < tuple.length; j++) {
						if (tuple[j] != null) {
							Member tm = (Member) tuple[j];
							members.add(tm);
							o = map.get(tm.getHierarchy());
							if (o != null) {
								((IList) o).add(tm);
							}
							else {
								IList l = query.getListFactory().createArrayList();
								l.add(tm);
								map.put(tm.getHierarchy(), l);
							}
						}
					}
					
					// Counts differ only when one hierarchy contributed more than one member; such
					// a tuple is rejected.
					if (map.size() != members.size()) {
						Iterator entrys =  map.entrySet().iterator();
						while (entrys.hasNext()) {
							Map.Entry entry = (Map.Entry) entrys.next();
							Hierarchy hier = (Hierarchy) entry.getKey();
							IList memberList = (IList) entry.getValue();
							if(memberList.size()!=1) {
								throw new OlapException("Slice only support one tuple.");
							} else {
								members.add(memberList.get(0));
							}
						}
					}
				}
				else {
					members.add(o);
				}
			}
			
			positions.add(members.toArray(new Member[0]));
		}
		axisPositionList.put(null, positions);
		return positions;
	}
	

	@SuppressWarnings("unchecked")
	private void executeBody(CellReader cellReader,
			EvaluatorImpl evaluator, MdxQuery query, Set cellCalculatedMemberSet, List<Member[]>[] filters) throws OlapException {
		// Starts at logical axis 1, the outer loop, with a fresh evaluator frame; cells from any
		// earlier run are discarded first.
		cellValues.clear();
		executeStripe(1, (EvaluatorImpl) evaluator
				.push(), cellCalculatedMemberSet, filters);
		evaluator.clearExpResultCache(false);
	}

	/**
	 * Carries a computed cell up from the leaf level, and from the inner axis whether the row
	 * produced no counted cell.
	 */
	private static class StripeResult {
		CellImpl cell;

		boolean allNull;

		public StripeResult(CellImpl cell, boolean allNull) {
			this.cell = cell;
			this.allNull = allNull;
		}
	}

	@SuppressWarnings("unchecked")
	private StripeResult executeStripe(int axis,
			EvaluatorImpl evaluator, Set cellCalculatedMemberSet, List<Member[]>[] filters) throws OlapException {
		// Leaf level: every axis member is set in context, so the current cell is evaluated
		// together with a snapshot of its context.
		if (axis < 0) {
			Member[] context = null;
			Member contextMeasure = evaluator.getCurrentMeasure();
			Object o = null;
			try {
				context = evaluator.getCurrentMembers().clone();
				o = evaluator.evaluateCurrent();
			} catch(OlapException e) {
				throw e;
			}

			// Null, the null marker and exceptions yield no cell; callers store nothing for such a
			// leaf.
			if (o == null || o == Util.nullValue || o instanceof Exception)
				return new StripeResult(null, false);
			
			// The format string of the highest-solve-order member takes precedence; otherwise the
			// current measure's format is used.
			String fmtStr = null;
			Member solveMember = evaluator.getMaxSolveMember();
			if(null != solveMember)
				fmtStr = (String)solveMember.getProperty("formatString");
			
			if(null == fmtStr) {
				Member measure = evaluator.getContext(evaluator.getCube().getMeasureDimension());
				fmtStr = (String)measure.getProperty("formatString");
			}
			
			return new StripeResult(new CellImpl(
					context, contextMeasure, o, new Formatter(fmtStr)), false);
		}
		QueryAxis queryAxis = getAxis(axis);
		boolean nonempty = true;
		IList positions = axisPositionList.get(queryAxis);
		final IList positions2 = query.getListFactory().createArrayList();
		int i = 0;
		boolean allNull = true;
		int count = 0;
		
		int axisIndex = getAxisIndex(axis);
		List<Member[]> _filter = null;
		// Filters are indexed by query axis, so the logical level is mapped first.
		if(null != filters && filters.length > axisIndex)
			_filter = filters[axisIndex];
		
		if(null != _filter && !_filter.isEmpty()) {
			int stripeCount = _filter.size();
			for (int x=0;x<stripeCount;x++) {
				Member[] members = _filter.get(x);
		
				// Skips a tuple if any member has no data, cannot need calculation and is not in
				// the cell-calculation set.
				if (nonempty) {
					boolean empty = false;
					for (int j = 0; j < members.length; j++) {
						if (!members[j].hasData() && !members[j].maybeNeedCalc() &&
								!cellCalculatedMemberSet.contains(members[j])) {
							empty = true;
							break;
						}
					}
					
					if (empty) {
						continue;
					}
				}
	
				evaluator.setContext(members);

				StripeResult sr = executeStripe(axis - 1, evaluator, cellCalculatedMemberSet, filters);
				// Outer level: an all-null row clears the cells it stored and does not advance the
				// ordinal, so the next row reuses that ordinal. In this filter branch the inner
				// level keeps every tuple, even ones that produced no cell.
				if(axis==1) {
					if(sr.allNull && nonempty) {
						removeRowCells();
						continue;
					}
					// the ordinal is prepared for the next row
					point.ordinals[getAxisIndex(axis)] = ++i;
				}
				else {										
					point.ordinals[getAxisIndex(axis)] = i++;
					if (sr.cell != null) {
						CellKey key = point.copy();
						cellValues.put(key, sr.cell);
						if(allNull)
							allNull = false;
					}
				}
				
				positions2.add(members);
			}
		}
		else {
			Iterator iter = positions.iterator();
			while(iter.hasNext()) {
				Member[] members = toMemberArray(iter.next());
		
				if (nonempty) {
					boolean empty = false;
					for (int j = 0; j < members.length; j++) {
						if (!members[j].hasData() && !members[j].maybeNeedCalc() &&
								!cellCalculatedMemberSet.contains(members[j])) {
							empty = true;
							break;
						}
					}
					
					if (empty) {
						count++;
						continue;
					}
				}
	
				evaluator.setContext(members);
	
				StripeResult sr = executeStripe(axis - 1, evaluator, cellCalculatedMemberSet, filters);
				if(axis==1) {
					if(!sr.allNull || !nonempty) {	
						// the ordinal is prepared for the next row
						point.ordinals[getAxisIndex(axis)] = ++i;
						positions2.add(members);
					}
					else
						removeRowCells();
				}
				else {
					// Under NON FACT EMPTY on the outer axis, a cell counts toward keeping the row
					// only if its measure, taken as the last member of its context, is not
					// calculated.
					boolean nonfactempty;
					if(axis == 0)
						nonfactempty = getAxis(1).isNonFactEmpty();
					else
						nonfactempty = getAxis(0).isNonFactEmpty();
					
					// Inner ordinals advance only for tuples that were not skipped, so they match
					// positions2.
					point.ordinals[getAxisIndex(axis)] = i++;
					if (sr.cell != null) {
						CellKey key = point.copy();
						cellValues.put(key, sr.cell);
						if(allNull) {
							if(nonfactempty) {
								Member[] ms = sr.cell.getMemberContext();
								Member measureMember = ms[ms.length - 1];
								if(!measureMember.isCalculated())
									allNull = false;
							}
							else
								allNull = false;
						}
					}
					
					positions2.add(members);
				}
				count++;
			}
		}
		// The kept positions replace the axis list, so ordinals stored in cellValues index into
		// this list.
		axisPositionList.put(queryAxis, positions2);
		return new StripeResult(null, allNull);
	}

	/**
	 * Removes the cells stored for the current outer position, which is dropped and whose ordinal
	 * the next row reuses: under NON FACT EMPTY a row of calculated-measure cells only is dropped.
	 */
	private void removeRowCells() {
		// The outer ordinal is still the dropped row's in point, so only the inner ordinal is
		// varied here.
		IList inner = axisPositionList.get(getAxis(0));
		for (int k = 0; k < inner.size(); k++) {
			point.ordinals[getAxisIndex(0)] = k;
			cellValues.values.remove(point.copy());
		}
	}

	/**
	 * The caller's inner-axis index refers to the compacted axis and is translated to the stored
	 * ordinal; a missing cell yields an empty CellImpl built from the position's members.
	 */
	public Cell getCell(int[] pos) {
		int[] pos2 = pos.clone();
		if (axis0PositionMap != null) {
			pos2[getAxisIndex(0)] = (Integer) axis0PositionMap
					.get(pos[getAxisIndex(0)]);
		}
		
		Object value = cellValues.get(new CellKey(pos2));
		if(value==null) {
			return new CellImpl(getMembers(pos));
		}
		return (Cell)value;
	}
	
	public String toString() {
		StringBuilder str = new StringBuilder("Cells:");
		// Lists only stored cells, in the iteration order of cellValues.
		Iterator<Cell> iter = cellValues.cellIterator();
		while(iter.hasNext()) {
			Cell cell = iter.next();
			str.append("\r\n").append(cell.toString());
		}
		return str.toString();
	}

	@Override
	public Iterator<Cell> getCellIterator() {
		return cellValues.cellIterator();
	}
}
