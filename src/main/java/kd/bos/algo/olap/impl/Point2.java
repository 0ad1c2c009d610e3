/*
 * Keys one cube cell: the global order of each dimension member, followed by the measure's, plus a
 * long coordinate computed by Coordy from those keys. When the coordinate is positive, hashing and
 * equality use the coordinate alone; otherwise they compare the key arrays element by element.
 */
package kd.bos.algo.olap.impl;

import java.io.Serializable;

import kd.bos.algo.olap.Member;

class Point2 implements Serializable{
    private static final long serialVersionUID = 3395869255116236405L;
    private long                  coordinate;

    int[] keys;
    
    /**
     * Cached hash for the key-array case; a result of 0 is recomputed on every call.
     */
    private transient int h = 0;
    
    public Point2 (Coordy coordy, Member[] members, Member measure) {
        keys = new int[members.length + 1];
        for (int i = 0; i < keys.length - 1; i++) {
            keys[i] = ((MemberImpl)members[i]).globalOrder;
        }
        keys[keys.length - 1] = ((MemberImpl)measure).globalOrder;

        this.coordinate = coordy.getCoord(keys);
    }

    public long getCoordinate () {
        return coordinate;
    }

    @Override
    public int hashCode () {
        if (this.coordinate > 0) {
            return (int) this.coordinate;
        } else {
            if (h == 0) {
                for (int i = 0; i < keys.length; i++) {
                    // For example, keys [1, 2] give h = 0 + ((0<<2)^1) = 1, then h = 1 +
                    // ((1<<2)^2) = 1 + 6 = 7.
                    h += ((h << 2) ^ keys[i]);
                }
            }
            return h;
        }
    }

    @Override
    public boolean equals (Object obj) {
        if (obj == null) {
            return false;
        }
        Point2 p2 = (Point2) obj;
        if (this.coordinate > 0) {
            if (this.coordinate == p2.coordinate) {
                return true;
            } else {
                return false;
            }
        } else {
            int[] keys1 = keys;
            int[] keys2 = ((Point2) obj).keys;
            for (int i = 0; i < keys2.length; i++) {
                if (keys1[i] != keys2[i]) {
                    return false;
                }
            }
            return true;
        }
    }
    
}
