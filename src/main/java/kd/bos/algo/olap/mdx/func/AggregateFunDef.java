/*
 * Compiles the set argument once. On each evaluation it folds the current measure's value at every
 * set element. The fold uses either plain addition or the measure's aggregator.
 */
package kd.bos.algo.olap.mdx.func;

import java.util.Iterator;

import kd.bos.algo.olap.Aggregator;
import kd.bos.algo.olap.AvgValue;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.ListCalc;
import kd.bos.algo.olap.mdx.calc.impl.GenericCalc;
import kd.bos.algo.olap.util.Util;

/**
 * {@code Aggregate(«set»)}: the value of the current measure at each element of the set, folded
 * with the measure's aggregator (sums for sum, count or no aggregator).
 */
class AggregateFunDef extends FunDefBase {

	AggregateFunDef() {
		super("Aggregate", Syntax.Function, Category.Numeric, new int[] {Category.Set});
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		final ListCalc listCalc = compiler.compileList(call.getArg(0));
		return new GenericCalc(call) {
			public Object evaluate(Evaluator evaluator) throws OlapException {
				// Looked up per evaluation, because the current measure depends on the evaluator's
				// context.
				Aggregator aggregator = getAggregator(evaluator.getCurrentMeasure());
				Object result = null;
				for (Iterator it = listCalc.evaluateList(evaluator).iterator(); it.hasNext();) {
					// A pushed child evaluator takes the element as context, so the caller's
					// evaluator keeps its own context for the next element.
					Evaluator child = evaluator.push();
					child.setContext(it.next());
					Object value = child.evaluateCurrent();
					// Skipping empty values means a set with no non-empty values leaves result
					// null. Example: values 2, empty and 5 with sum give 7.
					if (value == null || value == Util.nullValue) {
						continue;
					}
					result = aggregator == null ? Util.add(result, value) : aggregator.appendValue(result, value);
				}
				if (aggregator != null) {
					result = aggregator.getValue(result);
				}
				// An average aggregator yields an AvgValue; its average is returned instead of the
				// accumulator.
				return result instanceof AvgValue ? ((AvgValue) result).getAvgValue() : result;
			}

			public Calc[] getCalcs() {
				return new Calc[] {listCalc};
			}
		};
	}

	/**
	 * The measure's aggregator, or null when the values are simply added.
	 */
	private static Aggregator getAggregator(Member measure) throws OlapException {
		Object name = measure == null ? null : measure.getProperty("aggregator");
		// Count also folds by addition, because each cell value is already a count. A measure with
		// no aggregator property is added too.
		if (name == null || Aggregator.SUM.equals(name) || Aggregator.COUNT.equals(name)) {
			return null;
		}
		return Aggregator.getAggregator(name.toString());
	}
}
