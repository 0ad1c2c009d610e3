/*
 * Records which cells of a multi-dimensional grid are set, mapping each coordinate tuple to one
 * bit in a long bit set.
 */
package kd.bos.algo.olap.util;

public class BBFilter {
	private int[] cards;
    LongBitSet bitSet;
    public BBFilter(int[] cards) {
    	this.cards = cards;
     	this.bitSet = BitSetFactory.createLongBitSet();
    }
    // 按各维基数将多维坐标换算为线性偏移
    private long getOffset(int[] coords) {
    	// Row-major order: with cards {3,4,5} and coords {1,2,3}, the offset is (1*4+2)*5+3 = 33;
    	// cards[0] never enters the sum.
    	long l = coords[0];
    	for (int i=1; i<coords.length; i++) {
    		l = l*cards[i]+coords[i];
    	}
    	return l;
    }
    public void set(long index) {
    	this.bitSet.set(index);
    }
    public boolean get(long index) {
	    return this.bitSet.get(index);
    }
    public void set(int[] coords) {
    	long offset = getOffset(coords);
    	this.bitSet.set(offset);
    }
    
    public boolean get(int[] coords) {
    	long offset = getOffset(coords);
	    return this.bitSet.get(offset);
    }
    public long size() {
    	return bitSet.cardinality();
    }
    public long memorySize() {
        return bitSet.memorySize();
    }
}
