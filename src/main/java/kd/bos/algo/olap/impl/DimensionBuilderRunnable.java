/*
 * Builds one shared dimension's members from a table and runs as a worker that reports back
 * through a shared map and a countdown latch. run passes the dimension, its definition and a
 * timing item to the static build, which opens the table, streams each row through one
 * HierarchyFetch per hierarchy, and records each fetched member under the row's primary-key value.
 * It then finishes the hierarchies in order so that they share one running order number. The map
 * entry for the dimension's name, either a DimensionBuildResult or an OlapException, is what a
 * waiter reads after the latch reaches zero.
 */
package kd.bos.algo.olap.impl;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.Table;
import kd.bos.algo.olap.dbsource.TableProvider;
import kd.bos.algo.olap.def.HierarchyDef;
import kd.bos.algo.olap.def.SharedDimensionDef;

import org.apache.log4j.Logger;

/**
 * 构建Dimension的线程
 */
public class DimensionBuilderRunnable implements Runnable {
	
	private static Logger logger = Logger.getLogger(DimensionBuilderRunnable.class);
	
	private DimensionImpl dim;
	private SharedDimensionDef dimDef;
	private Map<String, Object> resultHolder;
	private CountDownLatch latch;
	private TableProvider tableProvider;
	private Stats stats;
	
	public DimensionBuilderRunnable(TableProvider tableProvider,DimensionImpl dim, 
			SharedDimensionDef dimDef,Map<String, Object> resultHolder,CountDownLatch latch,Stats stats){
		this.tableProvider = tableProvider;
		this.dim = dim;
		this.dimDef = dimDef;
		this.resultHolder = resultHolder;
		this.latch = latch;
		this.stats = stats;
	}
	
	@Override
	public void run() {
		// The stat item is created before the try so that the finally block can always close it,
		// whether build succeeds or throws.
		Stats.StatItem item = stats.createStatItem("build dimension:"+dim.getName());
		try{
			DimensionBuildResult result = build(tableProvider,dim,dimDef,item);
			resultHolder.put(dim.name, result);
		}catch(Throwable e){
			Throwable e1 = e;
			// The holder value for a dimension is either a DimensionBuildResult or an
			// OlapException, so waiters need only check for those two types. Errors are wrapped
			// too, so that the waiter reports them.
			if(!(e1 instanceof OlapException)){
				e1 = new OlapException(e1);
			}
			resultHolder.put(dim.name, e1);
		}finally {
			item.close();
			// The latch is released here, after this dimension's result or wrapped exception is
			// stored, so a waiter never hangs and, once the count reaches zero, finds an entry for
			// each dimension it counted.
			this.latch.countDown();
		}
	}
	
	
	/**
	 * Callable directly without a thread. Returns the member map for the dimension and, as a side
	 * effect, sets dim.memberCount; the table is closed in every case.
	 */
	public static DimensionBuildResult build(TableProvider tableProvider,DimensionImpl dim, SharedDimensionDef dimDef,Stats.StatItem item) throws OlapException, SQLException {
		logger.debug("building shared dimension '" + dimDef.name + "'...");
		int errorRows = 0;
		
		Table table = null;
		try {
			long begin = System.currentTimeMillis();
			table = tableProvider.get();
			long costOfInput = System.currentTimeMillis() - begin;
			
			// Hierarchy definitions and dim.hies are matched by position, so both arrays must have
			// the same order and dim.hies at least as many entries.
			int hc = dimDef.hierarchies.length;
			HierarchyFetch[] hfs = new HierarchyFetch[hc];
			Key primaryKey = new Key(table, dimDef.primaryKey);
			
			DimensionBuildResult dbr = new DimensionBuildResult(dim);
			for (int i = 0; i < hc; i++) {
				HierarchyDef hieDef = dimDef.hierarchies[i];
				HierarchyImpl hie = dim.hies[i];
				hfs[i] = new HierarchyFetch(hieDef, hie);
			}

			begin = System.currentTimeMillis();
			long nextCost = 0;
			int rowCount = 0;
			while (true) {
				long nextBegin = System.currentTimeMillis();
				boolean hasNext = table.next();
				nextCost += (System.currentTimeMillis() - nextBegin);
				if (!hasNext) break;
				rowCount++;
				// Error rows are counted once per hierarchy, so a row that fails in two
				// hierarchies adds two.
				for (int i = 0; i < hc; i++) {
					MemberImpl member = hfs[i].fetch(table);
					Object key = primaryKey.getCurrentValue();
					if(member == null || key == null)
						errorRows ++;
					else
						dbr.getHierarchyBuildResult().put(key, member);
				}
			}
			long costOfIterate = System.currentTimeMillis() - begin;
			
			begin = System.currentTimeMillis();
			int globalOrder = 0;
			// Each hierarchy's finish starts from the order value the previous one left, and the
			// last value becomes the member count; if the first leaves 5 and the second 8,
			// memberCount is 8.
			for (int i = 0; i < hc; i++) {
				hfs[i].globalOrder = globalOrder;
				hfs[i].finish();
				globalOrder = hfs[i].globalOrder;
			}
			dim.memberCount = globalOrder;
			long costOfFinish = System.currentTimeMillis() - begin;
			
			// Produces text such as
			// "Cost[input,iterate(next),finish]=[12,340(300),5],[rows,members]=[1000,80]", where
			// the value in parentheses is the part of iterate spent in table.next.
			item.append(new StringBuilder("Cost[input,iterate(next),finish]=[")
				.append(costOfInput).append(",")
				.append(costOfIterate).append("(")
				.append(nextCost).append("),")
				.append(costOfFinish ).append("]")
				.append(",[rows,members]=[").append(rowCount).append(",")
				.append(dim.memberCount).append("]").toString());
			logger.debug("building dimension member size '" + dim.memberCount + "'...");
			if(errorRows>0){
				logger.info("Found " + errorRows + " error rows when building shared dimension '" + dimDef.name + "'...");
				item.append("error rows:" + errorRows);
			}
				
			return dbr;
		} finally {
			// table is still null if tableProvider.get threw, so nothing is closed then.
			if (table != null)
				table.close();
		}
	}

}
