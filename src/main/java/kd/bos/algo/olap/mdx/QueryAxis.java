/*
 * Describes one query axis: a set expression placed ON a named axis, with optional NON EMPTY or
 * NON FACT EMPTY flags and DIMENSION PROPERTIES. resolve first resolves the expression and
 * requires a set. It then turns each raw CompoundId in dimProps into a DimensionProperty and
 * clears dimProps. toMdx prints the raw ids while they remain and the resolved properties after
 * that. compile hands the resolved expression to the compiler.
 */
package kd.bos.algo.olap.mdx;

import java.io.Serializable;
import java.util.List;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.Property;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;

public class QueryAxis extends QueryObject implements Serializable {
	private String name;
	private boolean nonEmpty;
	/**
	 * fact only matters while nonEmpty is true; toMdx ignores it otherwise.
	 */
	private boolean fact;
	private Exp exp;
	/**
	 * 维属性
	 */
	private List dimProps;
	private DimensionProperty[] resolvedProps;

	public QueryAxis(boolean nonEmpty, boolean fact, Exp exp, String name) {
		this.nonEmpty = nonEmpty;
		this.fact = fact;
		this.exp = exp;
		this.name = name;
	}

	public Exp getExp() {
		return exp;
	}

	public String getName() {
		return name;
	}

	public boolean isNonEmpty() {
		return nonEmpty;
	}

	public boolean isNonFactEmpty() {
		if (nonEmpty && fact)
			return true;
		return false;
	}

	public void setExp(Exp exp) {
		this.exp = exp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNonEmpty(boolean nonEmpty) {
		this.nonEmpty = nonEmpty;
	}

	/**
	 * Passing false also clears nonEmpty, so this removes a plain NON EMPTY as well.
	 */
	public void setNonFactEmpty(boolean b) {
		this.nonEmpty = b;
		this.fact = b;
	}

	/**
	 * The axis role comes only from its name, with case ignored, so an axis named "rows" counts as
	 * a row axis.
	 */
	public boolean isRow() {
		return "Rows".equalsIgnoreCase(name);
	}

	public boolean isColumn() {
		return "Columns".equalsIgnoreCase(name);
	}

	public String toMdx() {
		StringBuilder sb = new StringBuilder();
		if (nonEmpty) {
			if (fact) {
				sb.append("NON FACT EMPTY ");
			} else {
				sb.append("NON EMPTY ");
			}
		}
		sb.append(exp.toMdx());
		// The raw ids take priority, so before resolution toMdx never prints resolvedProps.
		if (dimProps != null && dimProps.size() > 0) {
			sb.append(" DIMENSION PROPERTIES ");
			for (int i = 0; i < dimProps.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(((CompoundId) dimProps.get(i)).toMdx());
			}
		} else if (resolvedProps != null && resolvedProps.length > 0) {
			sb.append(" DIMENSION PROPERTIES ");
			for (int i = 0; i < resolvedProps.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(resolvedProps[i].toMdx());
			}
		}
		sb.append(" ON ");
		sb.append(name);
		return sb.toString();
	}

	public Object clone() {
		// The dimProps list and the resolvedProps array are shared, not copied.
		QueryAxis qa = new QueryAxis(nonEmpty, fact, (Exp) exp.clone(), name);
		qa.setDimProps(dimProps);
		qa.setResolvedProps(resolvedProps);
		return qa;
	}

	public List getDimProps() {
		return dimProps;
	}

	public void setDimProps(List dimProps) {
		this.dimProps = dimProps;
	}

	public DimensionProperty[] getResolvedProps() {
		return resolvedProps;
	}

	public void setResolvedProps(DimensionProperty[] resolvedProps) {
		this.resolvedProps = resolvedProps;
	}

	public void resolve(ExpResolver resolver) throws OlapException {
		exp = resolver.resolve(exp);
		// Rejecting a non-set here means later code can rely on every resolved axis expression
		// being a set.
		if (!exp.isSet()) {
			throw new OlapException("Query axis " + name + " is not a Set.");
		}

		resolveDimProperties(resolver);
	}

	private void resolveDimProperties(ExpResolver resolver) throws OlapException {

		// With no raw ids, resolvedProps keeps its existing value, so a second resolve leaves
		// earlier results in place.
		if (this.dimProps == null || this.dimProps.size() == 0) {
			return;
		}
		int len = dimProps.size();
		// Every slot starts null, and the checks below treat a slot that is still null after a
		// search as not found.
		resolvedProps = new DimensionProperty[len];
		for (int i = 0; i < len; i++) {
			CompoundId id = (CompoundId) dimProps.get(i);
			String[] names = id.toStringArray();
			// The last name is the property and the rest name the element. For example,
			// [Product].[Brand].[Color] gives element [Product].[Brand] and property Color, so a
			// single name has no element part.
			if (names.length < 2)
				throw new OlapException("Dimension Property " + id.toMdx()
						+ " is not correct,it must be as [Dimension].[Level].[Property] or [Dimension].[Property].");
			String[] elementNames = new String[names.length - 1];
			System.arraycopy(names, 0, elementNames, 0, names.length - 1);
			SchemaReader schemaReader = resolver.getSchemaReader();
			// Category.Unknown lets the lookup return a dimension, hierarchy or level; any other
			// element fails below.
			OlapElement ele = SchemaLookup.lookupCompound(schemaReader, schemaReader.getCube(), elementNames, Category.Unknown);
			if (ele == null) {
				throw new OlapException("Dimension Property " + id.toMdx()
						+ " is not correct,it must be as [Dimension].[Level].[Property] or [Dimension].[Property].");
			}
			// A level is searched on its own. If it lacks the property, that is an error.
			if (ele instanceof Level) {
				Level level = (Level) ele;
				Property[] props = level.getMemberProperties();
				if (props != null) {
					for (int k = 0; k < props.length; k++) {
						if (names[names.length - 1].equalsIgnoreCase(props[k].getName())) {
							resolvedProps[i] = new DimensionProperty(level.getDimension(), level, props[k].getName());
							break;
						}
					}
				}
				if (resolvedProps[i] == null)
					throw new OlapException("Dimension Property " + id.toMdx()
							+ " not found,it must be as [Dimension].[Level].[Property] or [Dimension].[Property].");
			}
			else {
				Hierarchy hie;
				if (ele instanceof Dimension) {
					// A dimension is searched through its default hierarchy only.
					hie = ((Dimension) ele).getDefaultHierarchy();
				} else if (ele instanceof Hierarchy) {
					hie = (Hierarchy) ele;
					// When both names are equal, a level of that name is tried first. If one is
					// found, only that level is searched, and a miss is an error.
					if (elementNames.length == 2 && elementNames[0].equalsIgnoreCase(elementNames[1])) {// 使用default维度、层级且有层级时，可以自动推导
						// With names such as [Org].[Org].[Code], this looks for a level called Org
						// inside that hierarchy.
						Level level = SchemaLookup.lookupHierarchyLevel(hie, elementNames[1]);
						if (level != null) {
							Property[] props = level.getMemberProperties();
							if (props == null)
								throw new OlapException("Dimension Property " + id.toMdx()
										+ " not found,it must be as [Dimension].[Level].[Property] or [Dimension].[Property].");
							for (int k = 0; k < props.length; k++) {
								if (names[names.length - 1].equalsIgnoreCase(props[k].getName())) {
									resolvedProps[i] = new DimensionProperty(hie.getDimension(), level,
											props[k].getName());
									break;
								}
							}
							if (resolvedProps[i] == null)
								throw new OlapException("Dimension Property " + id.toMdx()
										+ " not found,it must be as [Dimension].[Level].[Property] or [Dimension].[Property].");
							// Skips the general level scan below, because this slot is already
							// filled.
							continue;
						}
					}
				} else {
					throw new OlapException("Dimension Property " + id.toMdx()
							+ " is not correct,it must be as [Dimension].[Level].[Property] or [Dimension].[Property].");
				}
				// the first level that has the property wins
				levels: for (int j = 0; j < hie.getLevels().length; j++) {
					Level level = hie.getLevels()[j];
					Property[] props = level.getMemberProperties();
					// Levels without member properties are skipped rather than treated as errors.
					if (props == null)
						continue;
					for (int k = 0; k < props.length; k++) {
						if (names[names.length - 1].equalsIgnoreCase(props[k].getName())) {
							resolvedProps[i] = new DimensionProperty(hie.getDimension(), level, props[k].getName());
							break levels;
						}
					}
				}
				if (resolvedProps[i] == null)
					throw new OlapException("Dimension Property " + id.toMdx()
							+ " not found,it must be as [Dimension].[Level].[Property] or [Dimension].[Property].");
			}
		}
		// Clearing the raw ids makes toMdx switch to resolvedProps and makes any later resolve
		// return early.
		dimProps = null;
	}

	public Calc compile(ExpCompiler compiler) throws OlapException {
		return compiler.compile(exp);
	}
}
