/*
 * Declares the life cycle of cube data. Records go in through addRecord, and finishAddRecord and
 * finishBuildData close the loading phases, as MemCubeData implements them. release drops the
 * stored values, and printStatistics writes sizes into a Stats object.
 */
package kd.bos.algo.olap.cubedata;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.BBFilterIndexes;
import kd.bos.algo.olap.impl.Stats;

/**
 * 数据接口。
 */
public interface ICubeData {
    public Cube getCube();

    public Member[] getMeasures();

    /**
     * Each members entry gives the point's member in one dimension, and values holds one slot per
     * measure, in the order of getMeasures.
     */
    public void addRecord(Member[] members, Object[] value) throws OlapException;

    public void finishAddRecord(Stats stats) throws OlapException;

    public void finishBuildData(Stats stats) throws OlapException;

    public void release();

    public void printStatistics(Stats stats);

    public void setCalcBBFilterIndexes(BBFilterIndexes bbIndexes);
}
