/*
 * Holds one process-wide ExecutorService, built at class load by reflectively instantiating a
 * factory class with a fixed name. If that fails, the stack trace is printed and the service stays
 * null, so callers check support() before calling execute or release.
 */
package kd.bos.algo.olap.impl;

import java.util.concurrent.ExecutorService;

import kd.bos.algo.olap.OlapThreadPoolFactory;

public class OlapThreadPool {
    private static String factoryClassName = "kd.bos.algo.olap.ThreadPoolFactory";
    private static OlapThreadPoolFactory factory = null;
    private static ExecutorService es;
    static {
        try {
            factory = (OlapThreadPoolFactory)Class.forName(factoryClassName).newInstance();
            es = factory.createExecutorService();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public static boolean support() {
        if (es != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public static void execute(Runnable r) {
        es.execute(r);
    }
    
    public static void release() {
        es.shutdown();
    }

}
