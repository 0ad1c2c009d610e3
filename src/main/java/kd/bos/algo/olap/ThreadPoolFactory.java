package kd.bos.algo.olap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executor for the parallel dimension build, loaded by name from impl.OlapThreadPool. Its threads
 * are daemon threads, so an unreleased pool never keeps the JVM alive.
 */
public class ThreadPoolFactory implements OlapThreadPoolFactory {

	public ExecutorService createExecutorService() {
		final AtomicInteger seq = new AtomicInteger();
		return Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "olap-build-" + seq.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}
}
