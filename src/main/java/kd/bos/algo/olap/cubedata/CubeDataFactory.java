/*
 * Picks the in-memory cube data implementation: a set FOREAS flag in the config yields
 * MemCubeDataForEas, and otherwise MemCubeData3 is built for the cube.
 */
package kd.bos.algo.olap.cubedata;

import kd.bos.algo.olap.OlapConfig;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.CubeImpl;

/**
 * 数据工厂。
 */
public class CubeDataFactory {
    /**
     * 创建数据对象。
     */
    public static ICubeData createCubeData(CubeImpl cube, OlapConfig config) throws OlapException {
        if (config.FOREAS) {
            return new MemCubeDataForEas(cube, config);
        } else {
            return new MemCubeData3(cube, config);
        }
    }

}
