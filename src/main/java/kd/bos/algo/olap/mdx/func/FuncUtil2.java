package kd.bos.algo.olap.mdx.func;

import java.math.BigDecimal;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.olap.AvgValue;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.util.ObjectComparator;
import kd.bos.algo.olap.util.Util;

/**
 * Helpers of the set functions.
 */
public class FuncUtil2 {

    private FuncUtil2() {
    }

    /**
     * Sorts the list in place by the key sortKeyCalc gives for each element (a member or a tuple),
     * evaluated with the element set into a pushed evaluator. The sort is stable; an empty key
     * comes first ascending and last descending. Numbers compare by value, strings
     * lexicographically, and a number sorts before a string. The hierarchy is not kept, whatever
     * brk says.
     */
    public static void sort(Evaluator evaluator, IList list, Calc sortKeyCalc, final boolean desc,
            boolean brk) throws OlapException {
        if (list.size() < 2) {
            return;
        }
        final Map<Object, Object> keys = new IdentityHashMap<Object, Object>();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (!keys.containsKey(element)) {
                Evaluator pushed = evaluator.push();
                pushed.setContext(element);
                keys.put(element, toKey(sortKeyCalc.evaluate(pushed)));
            }
        }
        list.sort(new ObjectComparator() {
            public int compare(Object o1, Object o2) {
                int c = compareKeys(keys.get(o1), keys.get(o2));
                return desc ? -c : c;
            }
        });
    }

    private static Object toKey(Object value) {
        if (value == Util.nullValue) {
            return null;
        }
        if (value instanceof AvgValue) {
            value = ((AvgValue) value).getAvgValue();
        }
        if (value instanceof Number) {
            return Util.toBigDecimal((Number) value);
        }
        return value;
    }

    private static int compareKeys(Object k1, Object k2) {
        if (k1 == null || k2 == null) {
            return k1 == null ? (k2 == null ? 0 : -1) : 1;
        }
        if (k1 instanceof BigDecimal && k2 instanceof BigDecimal) {
            return ((BigDecimal) k1).compareTo((BigDecimal) k2);
        }
        if (k1 instanceof BigDecimal || k2 instanceof BigDecimal) {
            return k1 instanceof BigDecimal ? -1 : 1;
        }
        return k1.toString().compareTo(k2.toString());
    }
}
