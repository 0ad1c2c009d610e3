/*
 * Adapts generic object comparison to member tuples: compare casts both arguments to Member arrays
 * and hands them to the subclass's array comparison.
 */
package kd.bos.algo.olap.util;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;

/**
 * 成员数组比较器.
 */
public abstract class ArrayComparator implements ObjectComparator {
    int arity;
    ArrayComparator(int arity) {
    	this.arity = arity;
    }
    public int compare(Object o1, Object o2) throws OlapException {
       Member[] a1 = (Member[]) o1;
       Member[] a2 = (Member[]) o2;
       return compare(a1, a2);
    }
    
    protected abstract int compare(Member[] a1, Member[] a2) throws OlapException;            
}
