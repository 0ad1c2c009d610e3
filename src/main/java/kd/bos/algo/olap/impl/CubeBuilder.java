/*
 * Turns a schema definition into an OLAP database in two phases. buildSchema optionally checks the
 * definition, builds the schema object and then fills the shared dimensions, whose results
 * DimensionBuilder stores in the BuildContext. buildDatabase wraps the schema in a Database,
 * registers member scopes and member expressions through its MetadataAPI, and installs a deferred
 * CubeDataBuilder. When that builder runs, each cube's fact table is scanned row by row into an
 * ICubeData, with one member per dimension and one value per measure. The cube step reads the
 * dimension results from the same BuildContext, so buildSchema must run first, and the context is
 * closed after the last cube.
 */
package kd.bos.algo.olap.impl;

import java.sql.SQLException;
import java.util.Map;

import kd.bos.algo.olap.Database;
import kd.bos.algo.olap.MemberScopeBuilder;
import kd.bos.algo.olap.MetadataAPI;
import kd.bos.algo.olap.OlapConfig;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.cubedata.CubeDataBuilder;
import kd.bos.algo.olap.cubedata.CubeDataFactory;
import kd.bos.algo.olap.cubedata.ICubeData;
import kd.bos.algo.olap.dbsource.Table;
import kd.bos.algo.olap.dbsource.TableManager;
import kd.bos.algo.olap.def.AbstractCubeDimensionDef;
import kd.bos.algo.olap.def.CubeDef;
import kd.bos.algo.olap.def.DimensionMembersDef;
import kd.bos.algo.olap.def.DimensionUsageDef;
import kd.bos.algo.olap.def.MemberExpressionDef;
import kd.bos.algo.olap.def.MemberScopeDef;
import kd.bos.algo.olap.def.SchemaDef;
import kd.bos.algo.olap.def.ScopedExpressionDef;

import org.apache.log4j.Logger;

public class CubeBuilder {

    private static Logger logger = Logger.getLogger(CubeBuilder.class);

    /**
     * A null config is replaced by a default OlapConfig; the definition, parameters and stats are
     * passed through as given.
     */
    public static TableManager getTableManager(SchemaDef def, Map params, OlapConfig config, Stats stats) throws OlapException, SQLException{
    	return new TableManager(def, params, config == null ? new OlapConfig() : config, stats);
    }
    
    /**
     * The schema definition is checked only when isSchemaDef is true. The member scopes and member
     * expressions are registered later, by buildDatabase, against the filled dimensions.
     */
    public static SchemaImpl buildSchema(final BuildContext buildContext, final SchemaDef def, boolean isSchemaDef, Stats stats)throws OlapException, SQLException {
          
        if (isSchemaDef) {
    		logger.info("checking schema define...");
            def.check();
        }
        logger.info("building schema object...");
        // This item spans schema parsing and dimension filling; the nested dimensions item closes
        // first, then this one.
        Stats.StatItem schemaItem = stats.createStatItem("build schema include:parseSchema,build dimensions,build addtional");
        SchemaImpl schema = SchemaBuilder.buildSchema(def);
        logger.info("schema building succeeded.");
        logger.info("preparing connection & table Manager.");        
            
        // Taken after SchemaBuilder has run, so the logged build schema cost covers only the
        // dimension step below.
        long t = System.currentTimeMillis(); 

		{
	        Stats.StatItem dimensionsItem = stats.createStatItem("build dimensions");
	        
	        // Without shared dimensions, DimensionBuilder is not called and no dimension results
	        // reach the BuildContext.
	        if(def.dimensions != null)
	        	DimensionBuilder.build(buildContext, schema, def, stats);
	        
	        dimensionsItem.close();
		}
        
        schemaItem.close();
        
        logger.info("build schema cost " + (System.currentTimeMillis() - t) + " ms.");   
       
        return schema;
    }



	/**
	 * Registers through the database's own API, so that its callers know the schema's scopes and
	 * calculation dimension.
	 */
	public static void buildAddtional(SchemaImpl schema, MetadataAPI api) 
	{
		// Scopes are registered before the member expressions, whose scoped variants name a scope.
		buildMemberScope(api, schema);
		buildMemberExpressions(api, schema);
	}



	private static void buildMemberScope(MetadataAPI api, SchemaImpl schema) 
	{
		// Only the definition of the cube returned by schema.getCube() is read; a null or empty
		// array registers nothing.
		MemberScopeDef[] defs = schema.getCube().getDef().memberScopes;
		
		if(defs == null)
			return;
		

		for(MemberScopeDef def : defs)
		{
			buildMemberScope(api, def);
		}
		
	}



	private static void buildMemberScope(MetadataAPI api, MemberScopeDef def) 
	{
		// The builder is requested once per scope definition, then named and given one
		// dimension-expression pair per item in item order, and the scope it builds is added to
		// the API.
		MemberScopeBuilder b = api.getMemberScopeBuilder();
		
		b.setName(def.getName());
		
		for(DimensionMembersDef item : def.getItems())
		{
			b.addExpression(item.getDimension(), item.getExpression());
		}
		
		api.addMemberSope(b.build());
	}



	private static void buildMemberExpressions(MetadataAPI api, SchemaImpl schema) throws OlapException 
	{
		MemberExpressionDef[] mes = schema.getCube().getDef().memberExpressions;
		
		if(mes == null)
			return;
		
		for(MemberExpressionDef me : mes)
		{
			buildMemberExpression(api, me);
		}
		
	}



	private static void buildMemberExpression(MetadataAPI api, MemberExpressionDef me) throws OlapException 
	{
		String uniqueName = me.getUniqueName();
		
		// The default expression wins where its leaf feature matches, the scoped ones elsewhere.
		// Conditional expressions are not read. When neither is set, nothing is registered.
		if(me.getExpressionDef() != null)
		{
			String expression = me.getExpressionDef().getText();
			api.addDefaultMemberExpression(uniqueName, expression, me.getLeafFeature());
		}
		if(me.getScopedExpressionList() != null)
		{
			for(ScopedExpressionDef se : me.getScopedExpressionList())
			{
				// Each scoped entry goes under the same unique name with its own scope name and
				// leaf feature, so one member can carry several scoped expressions besides a
				// default one.
				api.addScopedMemberExpression(uniqueName, se.getScopeName(), se.getExpression().getText(), se.getLeafFeature());
			}
		}
		
		
	}


    /**
     * No cube data is read here; the database only receives a builder, and the fact tables are
     * scanned when that builder's build method is called.
     */
    public static Database buildDatabase(final BuildContext buildContext, final SchemaImpl schema, final SchemaDef def, final OlapConfig config, final Stats stats)
            throws OlapException, SQLException {
        final Database database = new Database(schema);
        buildAddtional(schema, database.getMetadataAPI());
        
        database.setBuilder(new CubeDataBuilder()
        {

			@Override
			public void build() 
			{

				try
				{
                    // def.cubes and schema.cubes are walked by the same index, so both arrays must
                    // list the cubes in the same order.
                    for (int i = 0; i < def.cubes.length; i++) 
                    {   
                    	try
                    	{
    	                    ICubeData cubeData = CubeBuilder.buildCubeData(buildContext, schema, schema.cubes[i], def.cubes[i],
    	                            config, stats);
    	                    database.setData(def.cubes[i].name, cubeData);
                    	}
                    	catch(Exception e)
                    	{
                    		// An OlapException passes through unchanged and any other exception,
                    		// SQLException included, is wrapped; either way the loop stops and
                    		// later cubes get no data.
                    		if(e instanceof OlapException)
                    			throw (OlapException) e;
                    		else
                    			throw new OlapException(e);
                    	}
                    }
				}
				finally
				{
					// Runs once after the last cube, whether the builds succeeded or one threw.
					buildContext.close();
				}
			}
        	
        });
        
        return database;
                    
    }


    /**
     * Reads the cube's fact table once, resolving each row's members through the dimension
     * fetchers and its values through the measure fetchers, then finishes the data and the
     * fetchers and records timings and row counts.
     */
    private static ICubeData buildCubeData(BuildContext buildContext, SchemaImpl schema, CubeImpl cube, CubeDef cubeDef, OlapConfig config, Stats stats)
            throws OlapException, SQLException {
       
        logger.info("building cube '" + cubeDef.name + "'...");
        ICubeData data = CubeDataFactory.createCubeData(cube, config);
        
        Stats.StatItem statItem = stats.createStatItem("build cube data");
        long begin = System.currentTimeMillis();
        Table table = buildContext.getTableManager().getTable(cubeDef.table);
        long inputCost = System.currentTimeMillis() - begin;
        int dimCount = cube.dims.length;
        DimensionFetch[] cdfs = new DimensionFetch[dimCount];
        for (int i = 0; i < dimCount; i++) {
            
            AbstractCubeDimensionDef cd = cubeDef.dimensions[i];

            // Only dimension usages get a fetcher here. The cube dimension copies the member count
            // and order-to-member map of the shared schema dimension with its name, and the
            // fetcher reads the result that DimensionBuilder stored under the usage's name.
            if (cd instanceof DimensionUsageDef) {
            	
                DimensionImpl dim = (DimensionImpl) schema.getDimension(cube.dims[i].getName());
                
                cube.dims[i].memberCount = dim.memberCount;
                cube.dims[i].mapOrderToMember = dim.mapOrderToMember;
                DimensionBuildResult dbr = buildContext.getDimensionResult(cd.name);
                cdfs[i] = new DimensionUsageFetch(dbr, cube.dims[i], (DimensionUsageDef) cd, buildContext.config);
            }
           
          
        }

        int measureCount = cube.measures.length;
        MeasureFetch[] mfs = new MeasureFetch[measureCount];
        for (int i = 0; i < measureCount; i++) {
            // Measures are paired by index with the measure definitions, so both must be in the
            // same order.
            mfs[i] = new MeasureFetch(cube.measures[i], cubeDef.measures[i]);
        }

        logger.info("fetching cube data...");
        int recordCount = 0;
        int errorCount = 0; 
        
        long time0 = System.currentTimeMillis();
        long time = time0;
        
		// One array is reused for every row; each complete row overwrites all dimCount slots
		// before addRecord.
		MemberImpl[] members = new MemberImpl[dimCount];

        begin = System.currentTimeMillis();
        long nextCost = 0;
        
        while (true) {
        	// nextCost sums only the time spent inside table.next(), which is part of iterateCost.
        	long nextBegin = System.currentTimeMillis(); 
        	boolean hasNext = table.next();
        	nextCost += System.currentTimeMillis() - nextBegin;
        	
        	if(!hasNext)
        		break;

            recordCount++;
            
            // The first dimension that yields no member marks the row incomplete and ends the
            // loop. With three dimensions and a null at index 1, errorCount grows by one, index 2
            // is not fetched and no measures are read for that row.
            boolean complete = true;
            for (int i = 0; i < dimCount; i++) {
                MemberImpl member = cdfs[i].fetch(table);
                if (member == null) {
                    errorCount++;
                    complete = false;
                    break;
                }
                // Flags are set as each member resolves, so in a row skipped later the members
                // already resolved keep them.
                member.setHasData(true);
                member.setHasSelfData(true);
                members[i] = member;
            }

            // rows with an unresolved dimension member are skipped
            if (!complete)
                continue;
              
            Object[] values = new Object[measureCount];
            for (int i = 0; i < measureCount; i++) {
                values[i] = mfs[i].fetch(table);
            }
            data.addRecord(members, values);
        }

        long iterateCost = System.currentTimeMillis() - begin;
        
        long finishBegin = System.currentTimeMillis();
        
        // Order: the data stops taking records, the table is closed and released from the manager,
        // each dimension fetcher finishes, then the data finishes building.
        data.finishAddRecord(stats);
        table.close();
        buildContext.getTableManager().releaseTable(cubeDef.table);
        
        for (int i = 0; i < dimCount; i++) 
            cdfs[i].finish();
        data.finishBuildData(stats);
        
        long finishCost = System.currentTimeMillis() - finishBegin;
        
        // For example, inputCost 12, iterateCost 340 with nextCost 300, finishCost 45 and 1000
        // rows give Cost[input,iterate(next),finish]=[12,340(300),45],rows=1000.
        statItem.append("Cost[input,iterate(next),finish]=[").append(inputCost)//
        	.append(",").append(iterateCost).append("(").append(nextCost).append("),").append(finishCost).append("]")//
        	.append(",rows=").append(recordCount);

        // Appended only when rows were skipped; the count is of rows, not of missing members.
        if (errorCount > 0) {
        	statItem.append(",errorRows=").append(errorCount);
        }
        
        statItem.close();
        return data;
    }

}
