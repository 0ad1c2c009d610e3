/*
 * Evaluates cube cells for an MDX-style query from a context made of one current member per
 * dimension, stored at the dimension's ordinal in the cube, plus a current measure. The root
 * evaluator starts each dimension at its hierarchy's default member. push() creates a child frame
 * with a cloned member array, and the child shares the parent's cell reader, expression-result
 * cache, cell-calculation cache and recursion map. Callers therefore push, set the context,
 * evaluate, and then pop back to the parent. evaluateCurrent tries, in order, a cell calculation
 * supplied by the context, then the calculated member with the highest solve order (expanded in a
 * child frame), then a plain read from the cell reader.
 */
package kd.bos.algo.olap.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.olap.CalculatedMember;
import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.exception.HierarchyNoMemberException;
import kd.bos.algo.olap.mdx.CellReader;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.util.BBFilter;
import kd.bos.algo.olap.util.Util;

/**
 * 对于一个维度.那么Current Member就是维度中的某一个成员.某一个成员,而不会是对象,只是有的成员会是某一个实体对象.
 */
public class EvaluatorImpl implements Evaluator {

	/**
	 * Sentinel stored in the cell-calculation cache when a calculation returned null at a
	 * coordinate of zero or less, so a later map lookup can tell a cached null apart from a
	 * missing entry.
	 */
	private static Object NULL = new Object();

	protected final Cube cube;

	/**
	 * 该对象只有在上下文中才是必须的.
	 */
	protected Member[] currentMembers;

	/**
	 * 当前的度量值成员,从计算来看那么不需要在上下文中，但是不能没有
	 */
	protected Member currentMeasure;

	protected final Evaluator parent;

	protected CellReader cellReader;

	protected final int depth;

	/**
	 * 表达式的这个缓存，简单来说就是通过上下文来缓存表达式的结果.
	 * 比如:度量与维度的关联导致结果可能已经出现了结果，但是维度不在上下文当中，那么度量的结果在维度聚合的上下文中必然是相同的,
	 * 实际上总是相同的
	 */
	private final Map<Object, Object> expResultCache;

	/**
	 * Keyed by the full point of current members and measure; children share the root's map, so
	 * results are reused anywhere in the evaluator tree.
	 */
	private final Map<Point2, Object> cellCalculationCache;
	/**
	 * Bit set of positive coordinates whose cell calculation returned null; each evaluator builds
	 * its own from the coordinate cards.
	 */
	private BBFilter cellCalculationNullFilter;

	/**
	 * Built from cube.getDimensions(true) and used by Point2 to turn a context into a single long
	 * coordinate.
	 */
	private final Coordy coordy;

	/**
	 * Calculated member being expanded.
	 */
	private Member expandingMember;

	/**
	 * 其实，就是一个维度总是要显示，要么显示交叉的结果！要么显示null;
	 */
	private boolean nonEmpty;

	/**
	 * 去除事实表里面没有的值
	 */
	private boolean nonFactEmpty;

	/**
	 * Copied from the root into every child.
	 */
	private int currentMemberLength;

	/**
	 * Dimension to ordinal, filled by the root constructor and passed to children by reference.
	 */
	private Map<Dimension, Integer> dimensionOrdinal;

	private Member[] slicerMember;

	protected EvaluateContext context;

	/**
	 * Children replace this fresh map with the parent's, so the whole evaluator tree uses the
	 * root's map.
	 */
	private HashMap<Object, Object> recurseChecker = new HashMap<Object, Object>();

	/**
	 * Creates an Evaluator.
	 *
	 * @param context
	 *            Evaluation context
	 * @param cube
	 *            Cube
	 * @param cellReader
	 *            Cell reader
	 * @param parent
	 *            Parent evaluator
	 * @param depth
	 *            Depth of expression, >= 0
	 * @param expResultCache
	 *            Cached expression results
	 * @param cellCalculationCache
	 *            Cached cell calculation
	 */
	private EvaluatorImpl(EvaluateContext context, Cube cube, CellReader cellReader, Evaluator parent, int depth,
			Map<Object, Object> expResultCache, Map<Point2, Object> cellCalculationCache) {
		this.context = context;
		this.cube = cube;

		this.cellReader = cellReader;
		this.parent = parent;
		this.depth = depth;
		this.expResultCache = expResultCache;
		this.cellCalculationCache = cellCalculationCache;
		// Each evaluator, child or root, builds its own Coordy and null filter; only the two
		// caches passed in are shared.
		this.coordy = new Coordy(cube.getDimensions(true));
		this.cellCalculationNullFilter = new BBFilter(this.coordy.getCards());
	}

	/**
	 * Creates an <code>Evaluator</code> to evaluate an expression within a cube,
	 * starting with the default member of each dimension.
	 *
	 * @param context
	 *            Evaluation context
	 * @param cube
	 *            Cube
	 * @param cellReader
	 *            Cell reader
	 */
	public EvaluatorImpl(EvaluateContext context, Cube cube, CellReader cellReader) throws OlapException {
		// A root has no parent and depth 0, and creates the caches that all of its descendants
		// will share.
		this(context, cube, cellReader, null, 0, new HashMap<Object, Object>(3, (float) 2.0), new HashMap<Point2, Object>());
		final SchemaReader scr = context.getSchemaReader();
		// Slots are filled by each dimension's ordinal rather than the loop index, so ordinals
		// must cover 0 to length-1 for every slot to be set.
		final Dimension[] dimensions = cube.getDimensions();
		this.currentMembers = new Member[dimensions.length];
		this.dimensionOrdinal = new HashMap<Dimension, Integer>(dimensions.length);
		for (int i = 0; i < dimensions.length; i++) {
			Dimension dimension = dimensions[i];
			final int ordinal = dimension.getOrdinal(cube);
			this.dimensionOrdinal.put(dimension, ordinal);
			final Hierarchy hier = dimension.getDefaultHierarchy();
			final Member member = scr.getHierarchyDefaultMember(hier);
			if (member == null) {
				throw new HierarchyNoMemberException(hier);
			}
			this.currentMembers[ordinal] = member;
		}
		this.currentMemberLength = this.currentMembers.length;
	}

	/**
	 * Creates a child evaluator.
	 */
	protected EvaluatorImpl(EvaluateContext context, Cube cube, Member[] currentMembers, EvaluatorImpl parent) {
		// Depth grows by one per push; setExpanding relies on it for its recursion-check schedule.
		this(context, cube, parent.cellReader, parent, parent.depth + 1, parent.expResultCache,
				parent.cellCalculationCache);
		// Callers pass a clone, so changing a child's context never alters the parent's array.
		this.currentMembers = currentMembers;
		this.dimensionOrdinal = parent.dimensionOrdinal;
		this.currentMemberLength = parent.currentMemberLength;
		this.slicerMember = parent.slicerMember;
		this.currentMeasure = parent.currentMeasure;
		this.recurseChecker = parent.recurseChecker;
	}

	public Map<Object, Object> getRecurseChecker() {
		return this.recurseChecker;
	}

	public EvaluateContext getContext() {
		return context;
	}

	public Cube getCube() {
		return cube;
	}

	public Map<Point2, Object> getCellCalculationCache() {
		return cellCalculationCache;
	}

	public BBFilter getCellCalculationNullFilter() {
		return cellCalculationNullFilter;
	}

	/**
	 * Null entries in the array are skipped, leaving those dimensions at the parent's member.
	 */
	public Evaluator push(final Member[] members) throws OlapException {
		Evaluator evaluator = push();
		evaluator.setContext(members);
		return evaluator;
	}

	public Evaluator push() {
		// Only the array is copied, and the Member objects are shared; the measure and slicer are
		// copied by the child constructor.
		Member[] cloneCurrentMembers = this.currentMembers.clone();
		return new EvaluatorImpl(this.context, this.cube, cloneCurrentMembers, this);
	}

	public Evaluator push(final Member member) throws OlapException {
		Evaluator evaluator = push();
		evaluator.setContext(member);
		return evaluator;
	}

	/**
	 * On the root this returns null.
	 */
	public Evaluator pop() {
		return parent;
	}

	/**
	 * A measure replaces currentMeasure; any other member replaces the slot at its dimension's
	 * ordinal. The replaced member is returned so a caller can restore it.
	 */
	public Member setContext(Member member) throws OlapException {
		final Member previous;
		if (member.isMeasure()) {
			previous = currentMeasure;
			currentMeasure = member;
		} else {
			final int ordinal = member.getDimension().getOrdinal(cube);
			previous = this.currentMembers[ordinal];
			this.currentMembers[ordinal] = member;
		}
		return previous;
	}

	public void setContext(final Member[] members) throws OlapException {
		this.setContextAsObject(members);
	}

	private void setContextAsObject(final Object[] members) throws OlapException {
		for (int i = 0; i < members.length; i++) {
			final Member member = (Member) members[i];
			if (member != null) {
				this.setContext(member);
			}
		}
	}

	public Member getContext(final Dimension dimension) throws OlapException {
		if (dimension.isMeasureDimension()) {
			return this.currentMeasure;
		}
		final int ordinal = dimension.getOrdinal(cube);
		return currentMembers[ordinal];
	}

	/**
	 * Cell calculations are cached two ways: a null result at a positive coordinate sets a bit in
	 * the null filter, while any other result goes into the point map, with NULL standing for
	 * null. For example, a null at coordinate 5 sets bit 5, and the next call there returns null
	 * without evaluating; a null at coordinate 0 stores NULL, which the next lookup turns back
	 * into null.
	 */
	public Object evaluateCurrent() throws OlapException {
		// 1.获取Calculate的Member,表计算的Member;
		final Calc cellCalculation = this.context.getCellCalculation(this);
		if (cellCalculation != null) {
			final Point2 point = new Point2(coordy, currentMembers, currentMeasure);
			long coord = point.getCoordinate();
			if (coord > 0 && cellCalculationNullFilter.get(coord)) {
				return null;
			}
			final Object o = this.cellCalculationCache.get(point);
			// A null from the map means no entry, because non-null results are stored as they are
			// and nulls as NULL.
			if (o == null) {
				final Object o2 = cellCalculation.evaluate(this);
				if (o2 == null) {
					if (coord > 0) {
						cellCalculationNullFilter.set(coord);
					} else {
						this.cellCalculationCache.put(point, NULL);
					}
				} else {
					this.cellCalculationCache.put(point, o2);
				}
				return o2;
			} else if (o == NULL) {
				return null;
			} else {
				return o;
			}
		}
		// 得到最大的解析顺序的计算成员
		final Member maxSolveMember = this.getMaxSolveMember();
		if (maxSolveMember != null) { // 是计算成员的时候.
			// The child frame swaps the calculated member for its hierarchy's default member in
			// that member's slot before the member's expression is evaluated.
			Member defaultMember = maxSolveMember.getHierarchy().getDefaultMember();
			final EvaluatorImpl evaluator = (EvaluatorImpl) this.push(defaultMember);
			// setExpanding会做递归检测，出现死循环时抛出异常
			evaluator.setExpanding(maxSolveMember);
			final Object o3;
			Exp exp = null;
			final CalculatedMember cMember = (CalculatedMember) maxSolveMember;
			if (cMember.isNull()) {
				o3 = null;
			} else {
				exp = cMember.getExpression(true);
				Calc calc = context.compileExpression(exp, true);
				o3 = calc.evaluate(evaluator);
			}
			// The expression's own null marker is returned to callers as Java null.
			if (o3 == Util.nullValue) {
				return null;
			} else {
				return o3;
			}
		} else { // 只是叶子节点的Member了！或者说只是某一个具体的事实记录了
			// No cell calculation and no calculated member in context, so the value comes straight
			// from the cell reader.
			return cellReader.get(this);
		}
	}

	private void setExpanding(Member member) throws OlapException {
		this.expandingMember = member;
		int memberCount = currentMembers.length;
		// The check runs only at depths above the member count that are multiples of it: with 4
		// dimensions, at 8, 12, 16 and so on, but not at 4.
		if (this.depth > memberCount && this.depth % memberCount == 0) {
			checkRecursion((EvaluatorImpl) this.parent);
		}
	}

	/**
	 * Checks for infinite recursion in evaluation. This method is called every
	 * time the depth of an evaluator is a multiple of the number of dimensions,
	 * starting once we exceed this number.
	 * //递归检测
	 * //{([Measures].[合计数量]),(),([Calc1].[Calc2])} --> {([Measures].[合计数量]),()}之间是有递归的
	 */
	private static void checkRecursion(EvaluatorImpl eval) throws OlapException {
		// The loop stops at the first frame that is expanding a member, then looks through that
		// frame's ancestors for one expanding the same member. It throws if every non-null current
		// member of that ancestor is the identical object in this frame's context. Only the
		// nearest expanding frame is tested, which is why the method returns after one pass.
		for (; eval != null; eval = (EvaluatorImpl) eval.getParent()) {
			if (eval.expandingMember == null) {
				continue;
			}
			evalLoop: for (EvaluatorImpl eval2 = (EvaluatorImpl) eval.getParent(); eval2 != null; eval2 = (EvaluatorImpl) eval2
					.getParent()) {
				if (eval2.expandingMember != eval.expandingMember) {
					continue;
				}
				// Both frames' arrays come from the same root, so they have the same length and
				// the loop can index the ancestor's array with this frame's length.
				for (int i = 0; i < eval.currentMembers.length; i++) {
					final Member member = eval2.currentMembers[i];
					if (member != null) {
						Member parentMember = eval.getContext(member.getDimension());
						if (member != parentMember) {
							continue evalLoop;
						}
					}
				}
				throw new OlapException("Infinite loop while evaluating calculated member '" + eval.expandingMember
						+ "'; context stack is " + eval.getContextString());
			}
			return;
		}
	}

	/**
	 * Returns a list of the context in which this member is being evaluated,
	 * one frame per expanding calculated member, omitting default members.
	 * 
	 * @return Context string
	 */
	private String getContextString() {
		final boolean skipDefaultMembers = true;
		final StringBuilder sb = new StringBuilder("{");
		int frameCount = 0;
		// Frames are listed from the innermost outward, and only frames that are expanding a
		// member appear.
		for (EvaluatorImpl eval = this; eval != null; eval = (EvaluatorImpl) eval.getParent()) {
			if (eval.expandingMember == null) {
				continue;
			}
			if (frameCount++ > 0) {
				sb.append(", ");
			}
			sb.append("(");
			int memberCount = 0;
			for (int j = 0; j < eval.currentMembers.length; j++) {
				final Member m = eval.currentMembers[j];
				// Default members are left out to keep the message short. Each frame's own measure,
				// if it has one, is appended.
				if (skipDefaultMembers && m == m.getHierarchy().getDefaultMember()) {
					continue;
				}
				if (memberCount++ > 0) {
					sb.append(", ");
				}
				sb.append(m.getUniqueName());
			}
			if (eval.currentMeasure != null) {
				sb.append(", ").append(eval.currentMeasure.getUniqueName());
			}
			sb.append(")");
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Returns the member with the highest solve order in the current context.
	 * If no members are calculated members, returns null.
	 *
	 * @return Calculated member in current context with highest solve order, or
	 *         null if there are no calculated members in the current context.
	 * @throws OlapException
	 *             on error
	 */
	public Member getMaxSolveMember() throws OlapException {
		// Check current measure and current members
		int maxSolve = Integer.MIN_VALUE;
		Member maxSolveMember = null;
		int count = this.currentMembers.length;
		// Index -1 stands for the measure, so it is examined first. Because only a strictly higher
		// solve order replaces the current best, ties go to the measure and then to the lowest
		// ordinal. For example, a measure and a dimension member both at solve order 0 give the
		// measure.
		for (int i = -1; i < count; i++) {
			final Member currentMember;
			if (i == -1) {
				currentMember = this.currentMeasure;
			} else {
				currentMember = this.currentMembers[i];
			}
			if (currentMember != null && currentMember.isCalculated()) {
				final int solve = ((CalculatedMember) currentMember).getSolveOrder();
				if (solve > maxSolve) {
					maxSolve = solve;
					maxSolveMember = currentMember;
				}
			}
		}

		return maxSolveMember;
	}

	public int getDepth() {
		return depth;
	}

	public Evaluator getParent() {
		return parent;
	}

	public SchemaReader getSchemaReader() {
		return this.context.getSchemaReader();
	}

	/**
	 * 缓存键由表达式以及表达式所依赖维度的当前成员组成
	 */
	private Object getExpResultCacheKey(Exp exp) {
		// The key is an ArrayList, so it compares element by element. It holds only the members of
		// dimensions the expression depends on, so contexts that differ only in other dimensions
		// share a result. For example, an expression that depends only on Time uses the key [exp,
		// time member] whatever the Product member is.
		final ArrayList<Object> key = new ArrayList<Object>();
		key.add(exp);
		for (int i = 0; i < this.currentMembers.length; i++) {
			Member member = currentMembers[i];
			// Note: member may be null if we are in mid expansion
			if (member != null) {
				Dimension dim = member.getDimension();
				if (exp.dependsOn(dim)) {
					key.add(currentMembers[i]);
				}
			}
		}
		if (currentMeasure != null && exp.dependsOn(currentMeasure.getDimension())) {
			key.add(currentMeasure);
		}
		return key;
	}

	public Object getCachedResult(final Exp exp) {
		Object key = getExpResultCacheKey(exp);
		return expResultCache.get(key);
	}

	public void setCachedResult(final Exp exp, Object result) {
		final Object key = getExpResultCacheKey(exp);
		expResultCache.put(key, result);
	}

	/**
	 * Clears every entry of the map shared by the whole evaluator tree; the flag has no effect
	 * here.
	 */
	public void clearExpResultCache(boolean clearFact) {
		expResultCache.clear();
	}

	public boolean isNonEmpty() {
		return nonEmpty;
	}

	public void setNonEmpty(boolean b) {
		nonEmpty = b;
	}

	@Override
	public boolean isNonFactEmpty() {
		return nonFactEmpty;
	}

	@Override
	public void setNonFactEmpty(boolean nonFactEmpty) {
		this.nonFactEmpty = nonFactEmpty;
	}

	/**
	 * Returns the live array, so writing to it changes this frame's context directly.
	 */
	public Member[] getCurrentMembers() {
		return currentMembers;
	}

	public Member getCurrentMeasure() {
		return currentMeasure;
	}

	public Member[] getSlicerMember() {
		return slicerMember;
	}

	public void setSlicerMember(Member[] slicerMember) {
		this.slicerMember = slicerMember;
	}

	public CellReader getCellReader() {
		return cellReader;
	}

	/**
	 * Accepts a single Member or an array of them; any other type throws an internal error.
	 */
	public void setContext(Object o) throws OlapException {
		if (o instanceof Member) {
			setContext((Member) o);
		} else if (o instanceof Object[]) {
			setContextAsObject((Object[]) o);
		} else {
			throw Util.newInternal("can't go here");
		}
	}

}
