/*
 * Bundles one schema with its cube data and the services built over it. The constructor wires a
 * schema reader and a metadata API to the schema, and cube data arrives through setData and an
 * optional CubeDataBuilder. The first getCubeDataReader call runs the builder and then attaches
 * scope indexes derived from calculated members. The evaluate context is created lazily on first
 * request and reused afterwards.
 */
package kd.bos.algo.olap;

import java.io.Serializable;

import kd.bos.algo.olap.cubedata.CubeDataBuilder;
import kd.bos.algo.olap.cubedata.CubeDataReader;
import kd.bos.algo.olap.cubedata.ICubeData;
import kd.bos.algo.olap.impl.BBFilterIndexes;
import kd.bos.algo.olap.impl.CellReaderImpl;
import kd.bos.algo.olap.impl.ConnectionImpl;
import kd.bos.algo.olap.impl.CubeEvaluateContext;
import kd.bos.algo.olap.impl.DimensionImpl;
import kd.bos.algo.olap.impl.MetadataAPIImpl;
import kd.bos.algo.olap.impl.SchemaImpl;
import kd.bos.algo.olap.impl.SchemaReaderImpl;
import kd.bos.algo.olap.impl.Stats;
import kd.bos.algo.olap.mdx.CellReader;
import kd.bos.algo.olap.mdx.SchemaReader;

import org.apache.log4j.Logger;

public class Database implements Serializable
{
	private static Logger logger=Logger.getLogger(Database.class);
	
	public Schema schema;

	ICubeData cubeData;
	private boolean builded;
	private CubeDataBuilder builder;
	private MetadataAPIImpl metadataAPI;
	private SchemaReaderImpl schemaReader;
	private CubeEvaluateContext evaluateContext;
	private ConnectionImpl con;
	
	
	public Database(Schema _schema)
	{
		schema = _schema;
		
		// The cast requires the schema to be a SchemaImpl, and any other Schema fails with
		// ClassCastException.
		schemaReader=new SchemaReaderImpl((SchemaImpl) schema);
		metadataAPI=new MetadataAPIImpl(schemaReader);
	}
	
	public SchemaReader getSchemaReader() {
		return schemaReader;
	}
	
	private void build() {
		if(builder!=null)
			builder.build();
		// The flag is set even when there is no builder, so the build and scope-index step runs at
		// most once.
		builded=true;
	}
	
	private BBFilterIndexes buildScopeIndexes()
	{
		// Only the first dimension that has calculated members contributes indexes, and null means
		// no dimension has any.
		for(Dimension dim:this.schema.getCube().getDimensions()){
			if(((DimensionImpl)dim).hasCalcMembers())
				return dim.buildScopeIndexes(getEvaluateContext().createEvaluator());
		}
		return null;
	}
	
	public void setBuilder(CubeDataBuilder builder) {
		this.builder = builder;
	}

	public CubeDataReader getCubeDataReader(String name)
	{
		// The name is not used, and every call returns the single cubeData, so cubeData must be
		// present by the time build() returns.
		if(!builded){
			build();
			BBFilterIndexes bbIndexes=buildScopeIndexes();
			if(bbIndexes!=null)
				cubeData.setCalcBBFilterIndexes(bbIndexes);
		}
		return (CubeDataReader) cubeData;
	}

	public CubeDataReader getCubeDataReader(Cube _cube)
	{
		return getCubeDataReader(_cube.getName());
	}

	public MetadataAPI getMetadataAPI() {
		return metadataAPI;
	}

	public CellReader getCellReader(String name) {
		// Each call creates a new reader over this whole database, and the name is ignored.
		return new CellReaderImpl(this);
	}

	public void setData(String name, ICubeData data)
	{
		this.cubeData = data;
	}
	
	public void printStatistics(Stats stats)
	{
		cubeData.printStatistics(stats);
	}

	public void release()
	{
		// After release the schema is null, so a later getDefaultCubeName call fails with
		// NullPointerException.
		schema =null;
		if (this.cubeData != null)
			this.cubeData.release();
	}

	public String getDefaultCubeName() {
		return schema.getCube().getName();
	}

	
	public CubeEvaluateContext getEvaluateContext()
	{
		if(evaluateContext==null){
			evaluateContext=new CubeEvaluateContext(this);
		}
		return evaluateContext;
	}

	public void setConnection(ConnectionImpl con) {
		this.con=con;
	}
	
	public ConnectionImpl getConnection(){
		return con;
	}

}
