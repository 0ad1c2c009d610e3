package kd.bos.algo.olap.impl;

import java.util.HashMap;

import kd.bos.algo.olap.CalculatedMember;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.mdx.CacheType;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.Formula;
import kd.bos.algo.olap.mdx.StackExpResolver;

/**
 * A member defined by a formula (WITH MEMBER, or a calculated member of the schema). Its value is
 * the formula's expression, evaluated with the solve order of the formula. A member of the measure
 * dimension is a measure.
 */
public class CalculatedMemberImpl extends MemberImpl implements CalculatedMember {
	private static final long serialVersionUID = 1L;

	private final Formula formula;
	private final boolean calculatedInSchema;
	/**
	 * weight and disableAgg as given: MemberImpl would cast them to numbers, but formulas pass
	 * every property as a string.
	 */
	private HashMap<String, Object> rawProperties;
	/**
	 * Set by SchemaBuilder for a member of the schema, whose formula is parsed only: it is resolved
	 * against the schema at first use (members do not exist while the schema is built), then cleared.
	 */
	volatile SchemaImpl unresolvedIn;

	public CalculatedMemberImpl(Member parent, Level level, String name, String caption, Formula formula,
			CacheType cacheType, boolean calculatedInSchema) {
		this.parent = (MemberImpl) parent;
		this.level = (LevelImpl) level;
		this.name = name;
		this.caption = caption;
		this.formula = formula;
		this.calculatedInSchema = calculatedInSchema;
		if (level.getHierarchy().getDimension().isMeasureDimension()) {
			this.memberType = 2;
		}
	}

	@Override
	public boolean isCalculated() {
		return true;
	}

	@Override
	public boolean isCalculatedInSchema() {
		return calculatedInSchema;
	}

	@Override
	public Exp getExpression(boolean includeDesandant) {
		if (unresolvedIn != null) {
			resolveFormula();
		}
		return formula.getExp();
	}

	private synchronized void resolveFormula() {
		if (unresolvedIn != null) {
			formula.resolve(new StackExpResolver(new SchemaReaderImpl(unresolvedIn)));
			unresolvedIn = null;
		}
	}

	public int getSolveOrder() {
		return formula.getSolveOrder();
	}

	/** Nothing sorts members by it. */
	public void setOrdinal2(double ordinal2) {
	}

	@Override
	public void setProperty(String name, Object value) {
		if ("weight".equals(name) || "disableAgg".equals(name)) {
			if (rawProperties == null) {
				rawProperties = new HashMap<String, Object>(2);
			}
			rawProperties.put(name, value);
		} else {
			super.setProperty(name, value);
		}
	}

	@Override
	public Object getProperty(String name) {
		if (rawProperties != null && rawProperties.containsKey(name)) {
			return rawProperties.get(name);
		}
		return super.getProperty(name);
	}
}
