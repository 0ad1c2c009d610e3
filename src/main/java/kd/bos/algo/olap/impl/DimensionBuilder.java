/*
 * Fills each shared dimension from its table and stores the result in the BuildContext under the
 * dimension's name, pairing schema.dims and def.dimensions by index. When OlapThreadPool supports
 * it, one runnable per dimension goes to the pool and the calling thread waits on a latch, then
 * releases every table and collects results or errors; otherwise dimensions are built one after
 * another on the calling thread, each under its own stat item.
 */
package kd.bos.algo.olap.impl;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.TableProvider;
import kd.bos.algo.olap.def.SchemaDef;
import kd.bos.algo.olap.def.SharedDimensionDef;

import org.apache.log4j.Logger;

/**
 * Builds the members of the shared dimensions, in parallel when the thread pool is available.
 */
public class DimensionBuilder {
	private static Logger logger = Logger.getLogger(DimensionBuilder.class);
	public static void build(BuildContext buildContext, SchemaImpl schema, SchemaDef def, Stats stats)throws OlapException, SQLException{
		long begin = System.currentTimeMillis();
		if(OlapThreadPool.support()){
			ConcurrentHashMap<String, Object> resultHolder = new ConcurrentHashMap<>();
			// The wait ends once the latch has been counted down as many times as there are
			// dimensions.
			CountDownLatch latch = new CountDownLatch(def.dimensions.length);
			for (int i = 0; i < def.dimensions.length; i++) {
				DimensionImpl dim = schema.dims[i];
				SharedDimensionDef dimDef = def.dimensions[i];
				// Table providers are taken on the calling thread before each task is submitted.
				TableProvider tableProvider = buildContext.getTableManager().getTableProvider(dimDef.table);
				DimensionBuilderRunnable runnable = new DimensionBuilderRunnable(tableProvider,dim,dimDef,resultHolder,latch,stats);
				OlapThreadPool.execute(runnable);
			}
			Throwable error;
			try {
				latch.await();
				error = null;
				for (int i = 0; i < def.dimensions.length; i++) {
					DimensionImpl dim = schema.dims[i];
					SharedDimensionDef dimDef = def.dimensions[i];
					buildContext.getTableManager().releaseTable(dimDef.table);
					// A dimension's slot holds either its build result or the Throwable it failed
					// with.
					Object result = resultHolder.get(dim.getName());
					if(result instanceof Throwable){
						// If several dimensions fail, the last in index order is thrown, after all
						// tables are released and the successful results stored.
						error = (Throwable) result;
					}else{
						buildContext.setDimensionResult(dim.getName(), (DimensionBuildResult) result);
					}
				}
			} catch (InterruptedException e) {
				// An interrupt ends the wait before any table is released or result stored.
				throw new OlapException("Erorr when build dimensions.",e);
			}
			if(error != null){
				if(error instanceof OlapException){
					throw (OlapException)error;
				}else{
					throw new OlapException("Erorr when build dimensions.",error);
				}
			}
		}else{
			for (int i = 0; i < def.dimensions.length; i++) {
				DimensionImpl dim = schema.dims[i];
				SharedDimensionDef dimDef = def.dimensions[i];
				TableProvider tableProvider = buildContext.getTableManager().getTableProvider(dimDef.table);
				Stats.StatItem item = stats.createStatItem("build dimension:" + dim.getName());
				// A failure here ends the loop, so later dimensions are not built and this
				// dimension's table is not released.
				DimensionBuildResult result = DimensionBuilderRunnable.build(tableProvider, dim, dimDef, item);
				item.close();
				buildContext.getTableManager().releaseTable(dimDef.table);
				buildContext.setDimensionResult(dim.getName(), result);
			}
		}
		long cost = System.currentTimeMillis() - begin;
		logger.info("Build " +def.dimensions.length+" dimensions cost: " + cost +"ms.");
	}
}
