package kd.bos.algo.olap;

import java.util.concurrent.ExecutorService;

/**
 * Creates the executor used to build dimensions in parallel.
 */
public interface OlapThreadPoolFactory {

	ExecutorService createExecutorService();
}
