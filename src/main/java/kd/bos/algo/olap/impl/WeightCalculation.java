/*
 * Scales measure values by member weights on the dimensions that carry weights. Either constructor
 * records the positions of the weighted dimensions, taken from the cube's dimension order or from
 * the given member tuple, and sets hasWeight; the calc overloads then multiply a BigDecimal value
 * by those members' weights. A null weight or a weight of one leaves the value as it is, a zero
 * weight turns it into null, and without any weighted dimension values pass through unchanged.
 */
package kd.bos.algo.olap.impl;

import java.math.BigDecimal;
import java.util.ArrayList;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Member;

public class WeightCalculation {
    private int[] dimIndexes;
    private boolean hasWeight;
    /**
     * These constants detect weights that leave a value alone or zero it. oneDecimal is tested
     * with BigDecimal.equals, so 1.00 does not count as one, while zero is tested with compareTo,
     * so 0.00 does.
     */
    private static Integer zeroInteger = 0;
    private static Integer oneInteger = 1;
    private static BigDecimal zeroDecimal = new BigDecimal(0);
    private static BigDecimal oneDecimal = new BigDecimal(1);

    public WeightCalculation(Cube cube) {
        this.init(cube);
    }

    public WeightCalculation(Member[] members) {
        this.init(members);
    }

    public boolean hasWeight() {
        return this.hasWeight;
    }

    /**
     * Positions are dimension indexes in cube order, so Member arrays passed to calc must follow
     * that order. When no dimension has a weight, hasWeight stays false and dimIndexes stays null.
     */
    private void init(Cube cube) {
        ArrayList<Integer> list = new ArrayList<Integer>(0);
        final Dimension[] dims = cube.getDimensions();
        for (int i = 0; i < dims.length; i++) {
            if (dims[i].hasWeight())
                list.add(i);
        }
        if (list.size() > 0) {
            this.dimIndexes = new int[list.size()];
            for (int i = 0; i < this.dimIndexes.length; i++) {
                this.dimIndexes[i] = list.get(i);
            }
            this.hasWeight = true;
        }
    }

    /**
     * Positions here are indexes into this members array itself.
     */
    private void init(Member[] members) {
        ArrayList<Integer> list = new ArrayList<Integer>(0);
        for (int i = 0; i < members.length; i++) {
            if (members[i].getDimension().hasWeight())
                list.add(i);
        }
        if (list.size() > 0) {
            this.dimIndexes = new int[list.size()];
            for (int i = 0; i < this.dimIndexes.length; i++) {
                this.dimIndexes[i] = list.get(i);
            }
            this.hasWeight = true;
        }
    }

    public Object calc(Object members, Object value) {
        // Anything that is not a Member[] is cast to Member.
        if (members instanceof Member[])
            return calc((Member[]) members, value);
        else
            return calc((Member) members, value);

    }

    public Object calc(Member member, Object value) {
        if (this.dimIndexes == null || value == null)
            return value;
        // value must be a BigDecimal whenever the weight is neither one nor zero, because it is
        // cast before multiplying. Only an Integer zero or a BigDecimal zero yields null; a Long
        // 0, for example, goes through the multiply and gives zero.
        Number weight = member.getWeight();
        if (weight == null || oneInteger.equals(weight)
                || oneDecimal.equals(weight)) {
            return value;
        } else if (zeroInteger.equals(weight)
                || (weight instanceof BigDecimal && zeroDecimal.compareTo((BigDecimal) weight) == 0)) {
            return null;
        } else {
            BigDecimal bd = null;
            if (weight instanceof BigDecimal) {
                bd = (BigDecimal) weight;
            } else {
                // Other Number weights are taken by their decimal text, so a Double 0.5 stays 0.5.
                bd = new BigDecimal(weight.toString());
            }
            return ((BigDecimal) value).multiply(bd);
        }
    }

    public Object calc(Member[] members, Object value, int index) {
        return calc(members[index], value);
    }

    public Object calc(Member[] members, Object value) {
        if (this.dimIndexes == null || value == null)
            return value;
        if (this.dimIndexes.length == 1) {
            Number weight = members[this.dimIndexes[0]].getWeight();
            if (weight == null || oneInteger.equals(weight)
                    || oneDecimal.equals(weight))
                return value;
            if (zeroInteger.equals(weight)
                    || (weight instanceof BigDecimal && zeroDecimal.compareTo((BigDecimal) weight) == 0))
                return null;
            BigDecimal bd = null;
            if (weight instanceof BigDecimal) {
                bd = (BigDecimal) weight;
            } else {
                bd = new BigDecimal(weight.toString());
            }
            return ((BigDecimal) value).multiply(bd);
        } else {
            // With several weighted dimensions the weights are multiplied together first: weights
            // 0.5 and 2 give 1.0, so a value of 10 becomes 10.0. A zero weight anywhere returns
            // null at once.
            BigDecimal bd = oneDecimal;
            for (int i = 0; i < this.dimIndexes.length; i++) {
                Number weight = members[this.dimIndexes[i]].getWeight();
                if (weight == null || oneInteger.equals(weight)
                        || oneDecimal.equals(weight))
                    continue;
                else if (zeroInteger.equals(weight)
                        || (weight instanceof BigDecimal && zeroDecimal.compareTo((BigDecimal) weight) == 0))
                    return null;
                else {
                    if (weight instanceof BigDecimal) {
                        bd = bd.multiply((BigDecimal) weight);
                    } else {
                        bd = bd.multiply(new BigDecimal(weight.toString()));
                    }
                }

            }

            return ((BigDecimal) value).multiply(bd);
        }
    }

    public Object[] calc(Member[] members, Object[] values, int index) {
        // Uses the weight of members[index] for every value, whatever dimIndexes holds; a
        // one-element array holding null passes through unchanged.
        if (this.dimIndexes == null || values == null
                || (values.length == 1 && values[0] == null))
            return values;
        final Number weight = members[index].getWeight();
        if (weight == null || oneInteger.equals(weight)
                || oneDecimal.equals(weight))
            return values;
        // A zero weight returns null for the whole array, not an array of nulls.
        if (zeroInteger.equals(weight)
                || (weight instanceof BigDecimal && zeroDecimal.compareTo((BigDecimal) weight) == 0))
            return null;
        BigDecimal bd = null;
        if (weight instanceof BigDecimal) {
            bd = (BigDecimal) weight;
        } else {
            bd = new BigDecimal(weight.toString());
        }
        // Results go into a new array, so values itself is left as it was and null entries stay
        // null.
        final Object[] newValues = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null)
                newValues[i] = ((BigDecimal) values[i]).multiply(bd);
            else
                newValues[i] = values[i];
        }

        return newValues;
    }

}
