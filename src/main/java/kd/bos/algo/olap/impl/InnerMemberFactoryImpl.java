package kd.bos.algo.olap.impl;

import java.util.Locale;

import kd.bos.algo.olap.Aggregator;
import kd.bos.algo.olap.AvgValue;
import kd.bos.algo.olap.CalculatedMember;
import kd.bos.algo.olap.Engine;
import kd.bos.algo.olap.InnerMemberFactory;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpBase;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.impl.GenericCalc;
import kd.bos.algo.olap.mdx.type.ScalarType;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.Util;

/**
 * Creates the inner level and inner members of a hierarchy. V$ALL is a calculated member whose
 * expression totals the hierarchy's root members, so the evaluator expands it before the cube data
 * is read (the cube data cannot address it: its global order lies outside the dimension's member
 * count). V$OTHER is a plain leaf member that collects facts without a dimension member.
 */
public class InnerMemberFactoryImpl extends InnerMemberFactory {

	public static LevelImpl createInnerLevel(HierarchyImpl hierarchy) {
		LevelImpl level = new LevelImpl() {
			private static final long serialVersionUID = 1L;

			public boolean isInner() {
				return true;
			}
		};
		level.hie = hierarchy;
		level.setName("(Inner)");
		return level;
	}

	/** name is V$ALL or V$OTHER (HierarchyImpl asks only for these). */
	public static MemberImpl createInnerMember(HierarchyImpl hierarchy, String name) {
		MemberImpl member;
		if (ALL.equalsIgnoreCase(name)) {
			member = new InnerAllMember();
			Object caption = hierarchy.getProperty("v$AllMemberCaption");
			member.caption = caption != null ? caption.toString() : hierarchy.getAllMemberCaption();
		} else {
			member = new InnerMember();
			member.caption = Engine.getResource(Locale.getDefault(), "innerOtherMemberCaption", OTHER);
		}
		member.setName(name.toUpperCase());
		member.level = hierarchy.getInnerLevel();
		return member;
	}

	static class InnerMember extends MemberImpl {
		private static final long serialVersionUID = 1L;

		public boolean isInner() {
			return true;
		}
	}

	/**
	 * The lowest solve order, so calculated measures are computed from the totals.
	 */
	static class InnerAllMember extends InnerMember implements CalculatedMember {
		private static final long serialVersionUID = 1L;
		private transient Exp exp;

		MemberImpl[] roots() {
			return ((HierarchyImpl) getHierarchy()).getRootMembers();
		}

		public boolean isCalculated() {
			return true;
		}

		public int getSolveOrder() {
			return Integer.MIN_VALUE + 1;
		}

		public void setOrdinal2(double ordinal2) {
		}

		public Exp getExpression(boolean includeDesandant) throws OlapException {
			if (exp == null) {
				exp = new TotalExp(this);
			}
			return exp;
		}
	}

	/**
	 * The current measure over the root members of V$ALL's hierarchy, merged with the measure's
	 * aggregator from the raw cube values (so an average is sum / count of all facts, not an
	 * average of averages). Prints as Aggregate({roots}).
	 */
	static class TotalExp extends ExpBase {
		private static final long serialVersionUID = 1L;
		private final InnerAllMember member;

		TotalExp(InnerAllMember member) {
			this.member = member;
		}

		public Object clone() {
			return this;
		}

		public int getCategory() {
			return Category.Numeric;
		}

		public Type getType() {
			return new ScalarType();
		}

		public Exp resolve(ExpResolver resolver) {
			return this;
		}

		public Calc compile(ExpCompiler compiler) {
			return new GenericCalc(this) {
				public Object evaluate(Evaluator evaluator) throws OlapException {
					Object value = raw(evaluator);
					return value instanceof AvgValue ? ((AvgValue) value).getAvgValue() : value;
				}
			};
		}

		public void unparse(StringBuilder sb) {
			sb.append("Aggregate({");
			MemberImpl[] roots = member.roots();
			for (int i = 0; i < roots.length; i++) {
				sb.append(i > 0 ? ", " : "").append(roots[i].getUniqueName());
			}
			sb.append("})");
		}

		/** Raw value of the context, expanding every V$ALL in it over its root members. */
		private static Object raw(Evaluator evaluator) throws OlapException {
			Member[] members = evaluator.getCurrentMembers();
			for (int i = 0; i < members.length; i++) {
				if (members[i] instanceof InnerAllMember) {
					Aggregator agg = Aggregator.getAggregator((String) evaluator.getCurrentMeasure().getProperty("aggregator"));
					MemberImpl[] roots = ((InnerAllMember) members[i]).roots();
					Object result = null;
					for (int j = 0; j < roots.length; j++) {
						Object v = raw(evaluator.push(roots[j]));
						if (v == null || v == Util.nullValue) {
							continue;
						}
						if (v instanceof AvgValue || !agg.valueIsCompounded()) {
							result = agg.appendAggregator(result, v);
						} else {
							result = agg.appendValue(result, v);
						}
					}
					return result;
				}
			}
			// CellReaderImpl is the only cell reader; its get would already divide averages.
			return ((CellReaderImpl) evaluator.getCellReader()).cubeDataReader.getByEvaluator(evaluator);
		}
	}
}
