/*
 * Turns a parsed query into compiled calcs and then acts as the evaluation context for them.
 * afterParse must run first. It sets the connection, schema reader, resolver and compiler that the
 * other context methods use, creates every formula's element before resolving any, and reduces the
 * axes to COLUMNS then ROWS. During evaluation, cell calculations are looked up here; each scope
 * is evaluated once and cached, and an active flag keeps a calculation from applying to itself.
 */
package kd.bos.algo.olap.mdx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.olap.Connection;
import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.impl.CellReaderImpl;
import kd.bos.algo.olap.impl.ConnectionImpl;
import kd.bos.algo.olap.impl.EvaluateContext;
import kd.bos.algo.olap.impl.EvaluatorImpl;
import kd.bos.algo.olap.impl.LinkCellReader;
import kd.bos.algo.olap.impl.SetImpl;
import kd.bos.algo.olap.mdx.calc.BooleanCalc;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.impl.BetterScalarExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.GenericCalc;
import kd.bos.algo.olap.mdx.elementexp.MemberExpr;
import kd.bos.algo.olap.mdx.elementexp.NamedSetExpr;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.TupleType;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * A parsed MDX query: formulas (WITH), the COLUMNS and ROWS axes, the cube (FROM) and the slicer
 * (WHERE). {@link #afterParse} resolves and compiles it against a connection; while it runs, the
 * query is the evaluation context, so its calculated members, named sets and cell calculations
 * take part in evaluation.
 */
public class MdxQuery extends QueryObject implements EvaluateContext {
	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds spent resolving and compiling the query.
	 */
	public long useTime;

	private final Formula[] formulas;
	private QueryAxis[] axes;
	private final CompoundId cubeName;
	private Exp slicer;

	private Connection connection;
	private Cube cube;
	private SchemaReader schemaReader;
	private ExpResolver resolver;
	private BetterScalarExpCompiler compiler;
	/**
	 * Marks formulas already resolved, so a formula first reached through another formula's
	 * identifier is not resolved twice.
	 */
	private boolean[] resolvedFormulas;
	private Calc[] axisCalcs;
	private Calc slicerCalc;
	/**
	 * Empty until afterParse, so getCellCalculation finds nothing on a query that was never
	 * prepared.
	 */
	private CellCalculation[] cellCalculations = new CellCalculation[0];

	public MdxQuery(Formula[] formulas, QueryAxis[] axes, CompoundId cubeName, Exp slicer) {
		this.formulas = formulas;
		this.axes = axes;
		this.cubeName = cubeName;
		this.slicer = slicer;
	}

	/**
	 * Finds the cube, creates and resolves the formulas' members and sets, orders the axes as
	 * COLUMNS, ROWS, then resolves and compiles the axes, the slicer and the cell calculations.
	 */
	public void afterParse(Connection connection) throws OlapException {
		long start = System.currentTimeMillis();
		this.connection = connection;
		this.schemaReader = connection.getSchemaReader();
		String[] names = cubeName.toStringArray();
		// Only the last segment is used, so [Sales] and [Catalog].[Sales] both look up the cube
		// named Sales.
		this.cube = schemaReader.getCube(names[names.length - 1]);
		if (cube == null) {
			throw new OlapException("Cube " + cubeName.toMdx() + " not found.");
		}
		resolver = new QueryResolver(schemaReader);
		compiler = new BetterScalarExpCompiler(resolver);
		// Every formula element exists before any formula is resolved, so a calculated member can
		// refer to one defined later in the WITH clause.
		for (int i = 0; i < formulas.length; i++) {
			formulas[i].createElement(schemaReader);
		}
		resolvedFormulas = new boolean[formulas.length];
		for (int i = 0; i < formulas.length; i++) {
			resolveFormula(i);
		}
		// Reordered before compiling, so axisCalcs[0] is always COLUMNS and axisCalcs[1] always
		// ROWS, whatever order the query used.
		axes = orderAxes(axes);
		axisCalcs = new Calc[axes.length];
		for (int i = 0; i < axes.length; i++) {
			axes[i].resolve(resolver);
			// a tuple axis is evaluated as a one-position list
			axisCalcs[i] = compiler.compileList(axes[i].getExp());
		}
		if (slicer != null) {
			slicer = resolver.resolve(slicer);
			slicerCalc = compiler.compile(slicer);
		}
		List<CellCalculation> list = new ArrayList<CellCalculation>();
		// Built after all formulas are resolved, because each constructor compiles the formula's
		// scope, condition and value.
		for (int i = 0; i < formulas.length; i++) {
			if (formulas[i].isCellCalculation()) {
				list.add(new CellCalculation(formulas[i]));
			}
		}
		cellCalculations = list.toArray(new CellCalculation[list.size()]);
		useTime = System.currentTimeMillis() - start;
	}

	private void resolveFormula(int i) throws OlapException {
		// The flag is set before resolving, so a set formula whose expression leads back to itself
		// through the resolver returns here instead of recursing.
		if (resolvedFormulas[i]) {
			return;
		}
		resolvedFormulas[i] = true;
		Formula formula = formulas[i];
		formula.resolve(resolver);
		// Hands the resolved expression to the set object, the same object the resolver wraps in a
		// NamedSetExpr.
		if (formula.isSet()) {
			((SetImpl) formula.getSet()).setExp(formula.getExp());
		}
	}

	private static QueryAxis[] orderAxes(QueryAxis[] axes) throws OlapException {
		QueryAxis columns = null;
		QueryAxis rows = null;
		for (int i = 0; i < axes.length; i++) {
			// Keeps the first COLUMNS and the first ROWS axis; a second of either kind, or any
			// other axis, is rejected. Example: ROWS, COLUMNS becomes COLUMNS, ROWS, while
			// COLUMNS, COLUMNS, ROWS fails on the second COLUMNS.
			if (axes[i].isColumn() && columns == null) {
				columns = axes[i];
			} else if (axes[i].isRow() && rows == null) {
				rows = axes[i];
			} else {
				throw new OlapException("Axis " + axes[i].getName() + " is not supported: a query has one COLUMNS and one ROWS axis.");
			}
		}
		if (columns == null || rows == null) {
			throw new OlapException("A query needs both a COLUMNS and a ROWS axis.");
		}
		return new QueryAxis[] {columns, rows};
	}

	public String toMdx() {
		StringBuilder sb = new StringBuilder();
		if (formulas.length > 0) {
			sb.append("WITH");
			for (int i = 0; i < formulas.length; i++) {
				sb.append(' ').append(formulas[i].toMdx());
			}
			sb.append(' ');
		}
		sb.append("SELECT ");
		for (int i = 0; i < axes.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(axes[i].toMdx());
		}
		sb.append(" FROM ").append(cubeName.toMdx());
		if (slicer != null) {
			sb.append(" WHERE ").append(slicer.toMdx());
		}
		return sb.toString();
	}

	public QueryAxis[] getAxes() {
		return axes;
	}

	public Calc[] getAxisCalcs() {
		return axisCalcs;
	}

	public Calc getSlicerCalc() {
		return slicerCalc;
	}

	public void setSlicerCalc(Calc slicerCalc) {
		this.slicerCalc = slicerCalc;
	}

	public Cube getCube() {
		return cube;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public DefaultListFactory getListFactory() {
		return DefaultListFactory.instance;
	}

	/**
	 * The hierarchies of the axis (-1: the slicer), from the type of its expression.
	 */
	public Hierarchy[] getMdxHierarchiesOnAxis(int axisNum) {
		// Example: an axis whose type is a set of (Product, Time) tuples gives those two
		// hierarchies, and a set of members of one hierarchy gives one. A null slicer or a type
		// with no hierarchy gives an empty array.
		Exp exp = axisNum < 0 ? slicer : axes[axisNum].getExp();
		Type type = exp == null ? null : exp.getType();
		if (type instanceof SetType) {
			type = ((SetType) type).getElementType();
		}
		if (type instanceof TupleType) {
			Type[] types = ((TupleType) type).elementTypes;
			Hierarchy[] hierarchies = new Hierarchy[types.length];
			for (int i = 0; i < types.length; i++) {
				hierarchies[i] = types[i].getHierarchy();
			}
			return hierarchies;
		}
		Hierarchy hierarchy = type == null ? null : type.getHierarchy();
		return hierarchy == null ? new Hierarchy[0] : new Hierarchy[] {hierarchy};
	}

	// EvaluateContext

	public SchemaReader getSchemaReader() {
		return schemaReader;
	}

	/**
	 * The value calc of the first cell calculation whose scope covers the current cell and whose
	 * CONDITION holds, or null. While a cell calculation's condition or value is evaluated, it
	 * does not apply, so the value can read the cell it replaces.
	 */
	public Calc getCellCalculation(Evaluator evaluator) throws OlapException {
		// Calculations are tried in formula order, so where scopes overlap the earliest defined
		// calculation wins.
		for (int i = 0; i < cellCalculations.length; i++) {
			CellCalculation c = cellCalculations[i];
			// An active calculation is already having its condition or value evaluated further up
			// the stack; skipping it lets a read of the same cell fall through to the next
			// calculation.
			if (c.active) {
				continue;
			}
			c.active = true;
			try {
				if (c.covers(evaluator) && (c.conditionCalc == null || c.conditionCalc.evaluateBoolean(evaluator))) {
					return c.guardedCalc;
				}
			} finally {
				// Cleared in finally, so an exception in the scope or condition does not leave the
				// calculation switched off for later cells.
				c.active = false;
			}
		}
		return null;
	}

	/**
	 * The members of all cell-calculation scopes (the members of tuples included).
	 */
	public java.util.Set<Member> getCellCalculationMemberSet(Evaluator evaluator) throws OlapException {
		java.util.Set<Member> set = new HashSet<Member>();
		for (int i = 0; i < cellCalculations.length; i++) {
			CellCalculation c = cellCalculations[i];
			// Each scope is cached after its first evaluation, so the context of the first
			// evaluator that asks decides it.
			c.evaluateScope(evaluator);
			set.addAll(c.members);
			for (Member[] tuple : c.tuples) {
				for (int k = 0; k < tuple.length; k++) {
					set.add(tuple[k]);
				}
			}
		}
		return set;
	}

	public Exp parseExpression(String expression, boolean resolve) {
		Exp exp = ParserHelp.parseExpression(expression);
		// Needs afterParse to have run first, because the resolver is created there.
		return resolve ? resolver.resolve(exp) : exp;
	}

	public Calc compileExpression(Exp exp, boolean scalar) throws OlapException {
		return scalar ? compiler.compileScalar(exp, false) : exp.compile(compiler);
	}

	public boolean hasFormulas() {
		return formulas.length > 0;
	}

	public Evaluator createEvaluator() {
		// The connection must be a ConnectionImpl, whose database backs the cell reader.
		EvaluatorImpl evaluator = new EvaluatorImpl(this, cube,
				new CellReaderImpl(((ConnectionImpl) connection).getDatabase()));
		// Starts the evaluator on the cube's first measure, so the cube must have at least one
		// measure.
		evaluator.setContext(cube.getMeasures()[0]);
		return evaluator;
	}

	public LinkCellReader getLinkCellReader(String linkName) {
		return ((ConnectionImpl) connection).getDatabase().getEvaluateContext().getLinkCellReader(linkName);
	}

	/**
	 * Resolves identifiers to the query's calculated members and named sets first, then to
	 * schema elements.
	 */
	private class QueryResolver extends StackExpResolver {
		private static final long serialVersionUID = 1L;

		QueryResolver(SchemaReader schemaReader) {
			super(schemaReader);
		}

		protected Exp resolveId(CompoundId id) throws OlapException {
			String[] names = id.toStringArray();
			// Joins the segments into one unique name, which is compared with calculated members.
			String uniqueName = UniqueNameUtil.createUniqueName(names);
			for (int i = 0; i < formulas.length; i++) {
				Formula formula = formulas[i];
				// Formulas are checked in declaration order and the first match wins. A named set
				// matches only a one-segment identifier, ignoring case, and is resolved on demand
				// so its expression is ready. A calculated member matches by the name written in
				// the formula or by its member's unique name.
				if (formula.isSet() && names.length == 1 && formula.getFirstName().equalsIgnoreCase(names[0])) {
					resolveFormula(i);
					return new NamedSetExpr((SetImpl) formula.getSet());
				}
				if (formula.isMember() && (uniqueName.equalsIgnoreCase(formula.getUniqeName())
						|| uniqueName.equalsIgnoreCase(formula.getMember().getUniqueName()))) {
					return new MemberExpr(formula.getMember());
				}
			}
			return super.resolveId(id);
		}
	}

	/**
	 * A CELL CALCULATION formula: its scope (members, and tuples of several members, evaluated
	 * once), condition and value.
	 */
	private class CellCalculation {
		final Calc scopeCalc;
		final BooleanCalc conditionCalc;
		final Calc guardedCalc;
		/**
		 * Null until the scope is first evaluated; single members, including one-member tuples, go
		 * here.
		 */
		java.util.Set<Member> members;
		/**
		 * Tuples of two or more members, each of which covers tests as a whole.
		 */
		List<Member[]> tuples;
		boolean active;

		CellCalculation(Formula formula) throws OlapException {
			scopeCalc = compiler.compile(formula.scope);
			Exp condition = formula.getCondition();
			// Example: CONDITION = '[Measures].[Sales] > 0' arrives as a string literal and is
			// parsed and resolved here; any other condition is compiled as given.
			if (condition instanceof Literal && condition.getCategory() == Category.String) {
				// CONDITION = '<expression>', quoted like the formula body
				condition = parseExpression(((Literal) condition).stringValue(), true);
			}
			conditionCalc = condition == null ? null : compiler.compileBoolean(condition);
			final Calc valueCalc = compiler.compileScalar(formula.getExp(), false);
			// Wraps the value calc so the calculation is marked active while its value is
			// computed; a value that reads the current cell then gets that cell without this
			// calculation applied.
			guardedCalc = new GenericCalc(formula.getExp()) {
				public Object evaluate(Evaluator evaluator) throws OlapException {
					active = true;
					try {
						return valueCalc.evaluate(evaluator);
					} finally {
						active = false;
					}
				}

				public Calc[] getCalcs() {
					return new Calc[] {valueCalc};
				}
			};
		}

		void evaluateScope(Evaluator evaluator) throws OlapException {
			if (members != null) {
				return;
			}
			members = new HashSet<Member>();
			tuples = new ArrayList<Member[]>();
			Object value = scopeCalc.evaluate(evaluator);
			// A list scope adds each of its elements, and any other value is added as one element;
			// elements that are neither members nor member arrays are ignored.
			if (value instanceof IList) {
				for (Iterator it = ((IList) value).iterator(); it.hasNext();) {
					add(it.next());
				}
			} else {
				add(value);
			}
		}

		private void add(Object element) {
			if (element instanceof Member) {
				members.add((Member) element);
			} else if (element instanceof Member[]) {
				Member[] tuple = (Member[]) element;
				if (tuple.length == 1) {
					members.add(tuple[0]);
				} else {
					tuples.add(tuple);
				}
			}
		}

		/**
		 * Whether a current member is in the scope, or all members of one of its tuples are.
		 */
		boolean covers(Evaluator evaluator) throws OlapException {
			evaluateScope(evaluator);
			Member measure = evaluator.getCurrentMeasure();
			if (measure != null && members.contains(measure)) {
				return true;
			}
			Member[] current = evaluator.getCurrentMembers();
			for (int i = 0; i < current.length; i++) {
				if (current[i] != null && members.contains(current[i])) {
					return true;
				}
			}
			// A tuple covers the cell only when each of its members is, by identity, the current
			// member of its dimension. Example: scope (Product.Fruit, Region.East) covers a cell
			// at Fruit and East but not one at Fruit and West.
			tuples: for (Member[] tuple : tuples) {
				for (int k = 0; k < tuple.length; k++) {
					if (evaluator.getContext(tuple[k].getDimension()) != tuple[k]) {
						continue tuples;
					}
				}
				return true;
			}
			return false;
		}
	}
}
