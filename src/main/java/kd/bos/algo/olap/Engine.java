/*
 * Serves as the static entry point that turns a schema definition into a built Database, and as a
 * locale-keyed store of text resources. Each build path gets a TableManager from CubeBuilder,
 * wraps it with the config in a BuildContext, and then builds the schema and the database from
 * that context. The Document overloads first convert the JDOM document with SchemaParser.
 * Resources are kept as one Properties object per Locale, filled in the static initializer from
 * three configuration sets, and lookups fall back to Locale.US.
 */
package kd.bos.algo.olap;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import kd.bos.algo.olap.config.Config_CN;
import kd.bos.algo.olap.config.Config_EN;
import kd.bos.algo.olap.config.Config_TW;
import kd.bos.algo.olap.dbsource.TableManager;
import kd.bos.algo.olap.def.SchemaDef;
import kd.bos.algo.olap.def.SchemaParser;
import kd.bos.algo.olap.impl.BuildContext;
import kd.bos.algo.olap.impl.CubeBuilder;
import kd.bos.algo.olap.impl.SchemaImpl;
import kd.bos.algo.olap.impl.Stats;

import org.jdom.Document;
import org.jdom.JDOMException;

public class Engine
{
	
	
	/**
	 * Maps each Locale to its Properties, and Hashtable synchronizes individual gets and puts.
	 */
	private static Hashtable resources=new Hashtable();

	static {
		Config_CN cn=new Config_CN();
		Config_TW tw=new Config_TW();
		Config_EN en=new Config_EN();
		setLocalResource(Locale.CHINA, cn);
		setLocalResource(Locale.CHINESE, cn);
		// Locale.SIMPLIFIED_CHINESE equals Locale.CHINA and Locale.TAIWAN equals
		// Locale.TRADITIONAL_CHINESE, so these calls merge into an existing entry rather than
		// adding a new one.
		setLocalResource(Locale.SIMPLIFIED_CHINESE, cn);
		setLocalResource(Locale.TRADITIONAL_CHINESE, tw);
		setLocalResource(Locale.TAIWAN, tw);
		setLocalResource(Locale.US, en);
		setLocalResource(Locale.UK, en);
		setLocalResource(Locale.CANADA, en);
		setLocalResource(Locale.ENGLISH, en);
	}
	
	
	public static Database build(SchemaDef schemaDef, Map params, OlapConfig config,Stats stats) throws OlapException, SQLException
	{
		// Null config and stats are replaced by defaults here, so callers may pass either one as
		// null.
		if(config==null)
			config=new OlapConfig();
		if(stats==null)
			stats=new Stats();
		TableManager tableManager=CubeBuilder.getTableManager(schemaDef,params,config,stats);
		BuildContext buildContext=new BuildContext(tableManager,config);
		SchemaImpl schema=CubeBuilder.buildSchema(buildContext,schemaDef,true,stats);
		Database database=CubeBuilder.buildDatabase(buildContext, schema, schemaDef, config,stats);
		return database;
	}
	
	//不做SchemaDef检查
	public static Database buildWithoutCheck(SchemaDef schemaDef, Map params, OlapConfig config,Stats stats) throws OlapException, SQLException
	{
		// Unlike build, nothing here supplies defaults, so stats must be non-null and config is
		// passed on as given.
		Stats.StatItem item=stats.createStatItem("create table manager");
		TableManager tableManager=CubeBuilder.getTableManager(schemaDef,params,config,stats);
		item.close();
		BuildContext buildContext=new BuildContext(tableManager,config);
		// Passing false skips the schema check that build requests by passing true.
		SchemaImpl schema=CubeBuilder.buildSchema(buildContext,schemaDef,false,stats);
		Database database=CubeBuilder.buildDatabase(buildContext, schema, schemaDef, config,stats);
		return database;
	}


	public static Database build(Document schema, Map parameters, OlapConfig config, Stats stats) throws OlapException,SQLException, JDOMException
	{
		return build(SchemaParser.parse(schema), parameters, config, stats);
	}
	
	public static Database build(SchemaDef schema, OlapConfig config,Stats stats) throws OlapException,SQLException
	{
		return build(schema,new HashMap(),config,stats);
	}

	public static Database build(Document schema, OlapConfig config,Stats stats) throws OlapException,SQLException
	{
		return build(SchemaParser.parse(schema),config,stats);
	}

	
	public static void setLocalResource(Locale locale,Properties props)
	{
		Properties res=(Properties)resources.get(locale);
		// Each locale gets its own Properties and the entries are copied into it, so two locales
		// filled from the same source do not share later changes. Names that are already present
		// are overwritten.
		if(res==null){
			res=new Properties();
			resources.put(locale,res);
		}
		Enumeration e=props.propertyNames();
		while(e.hasMoreElements()){
			String name=(String)e.nextElement();
			String value=props.getProperty(name);
			res.setProperty(name,value);
		}
	}
	
	public static String getResource(String name){
		return getResource(Locale.getDefault(),name);
	}
	
	public static String getResource(Locale locale,String name){
		return getResource(locale,name,null);
	}
	
	public static void setResource(Locale locale, String name,String value) {
		Properties res=(Properties)resources.get(locale);
		if(res==null){
			res=new Properties();
			resources.put(locale, res);
		}
		res.put(name,value);
	}
	
	public static String getResource(Locale locale,String name,String defaultValue){
		Properties res=(Properties)resources.get(locale);
		// A locale with no entry, for example Locale.FRANCE unless one has been registered, falls
		// back to Locale.US rather than to its language. A missing name yields defaultValue.
		if(res==null)
			res=(Properties)resources.get(Locale.US);
		return res.getProperty(name, defaultValue);
	}
	
	public static Properties getResources(Locale locale)
	{
		Properties res=(Properties)resources.get(locale);
		if(res==null)
			res=(Properties)resources.get(Locale.US);
		// The stored Properties itself is returned, not a copy, so changes to it alter later
		// lookups.
		return res;
	}
}
