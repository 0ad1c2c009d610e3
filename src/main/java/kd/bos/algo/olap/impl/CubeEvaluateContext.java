/*
 * Evaluation context for MDX over one database's cube: it parses and resolves expressions against
 * the database's schema reader, compiles them with a scalar compiler built on the same resolver,
 * and creates evaluators that read that cube's cells. Cell readers for linked connections are made
 * on demand and cached by link name.
 */
package kd.bos.algo.olap.impl;

import java.util.HashMap;

import kd.bos.algo.olap.Connection;
import kd.bos.algo.olap.Database;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ParserHelp;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.StackExpResolver;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.impl.BetterScalarExpCompiler;

public class CubeEvaluateContext implements EvaluateContext {

	private SchemaReader schemaReader;
	
	private BetterScalarExpCompiler compiler;

	private StackExpResolver resolver;

	private CubeImpl cube;

	private CellReaderImpl cellReader;
	private Database db;
	private HashMap<String,LinkCellReader> linkCellReaderMap;

	/**
	 * The cube comes from the schema reader, and the cell reader wraps the database's data reader
	 * for that cube; resolver and compiler share that schema reader.
	 */
	public CubeEvaluateContext(Database db) {
		this.db = db;
		this.schemaReader = db.getSchemaReader();
		cube = (CubeImpl) schemaReader.getCube();
		cellReader = new CellReaderImpl(db.getCubeDataReader(cube));		
		
		resolver = new StackExpResolver(getSchemaReader());
		compiler = new BetterScalarExpCompiler(resolver);
	}
	
	@Override
	public SchemaReader getSchemaReader() 
	{
		return schemaReader;
	}

	@Override
	public Calc getCellCalculation(Evaluator evaluator) throws OlapException 
	{
		return null;
	}

	@Override
	public Exp parseExpression(String expressionString, boolean resolve) {
		Exp exp = ParserHelp.parseExpression(expressionString);
		
		// With resolve false the raw parse tree is returned, for callers that resolve it later.
		return resolve ? resolver.resolve(exp) : exp;
	}

	
	@Override
	public Calc compileExpression(Exp exp, boolean scalar) throws OlapException 
	{
		// Scalar requests go through compileScalar with false as its second argument; others let
		// the expression compile itself with the same compiler.
		if(scalar)
		{
			return compiler.compileScalar(exp, false);
		}
		else
		{
			return exp.compile(compiler);
		}
	}

	@Override
	public boolean hasFormulas() 
	{
		return false;
	}

	@Override
	public Evaluator createEvaluator() 
	{
		EvaluatorImpl evaluator = new EvaluatorImpl(this, cube, cellReader);
		
		// the first measure is the default context
		evaluator.setContext(cube.getMeasures()[0]);
		
		return evaluator;
	}

	@Override
	public LinkCellReader getLinkCellReader(String linkName) {
		// The connection is looked up on every call, even when a cached reader exists; the map is
		// created on first use and holds one reader per link name.
		Connection linkConnection = db.getConnection().getLink(linkName);
		if(linkCellReaderMap == null){
			linkCellReaderMap = new HashMap<>();
		}
		LinkCellReader lcr = linkCellReaderMap.get(linkName);
		if(lcr == null){
			lcr = new LinkCellReader((ConnectionImpl) linkConnection);
			linkCellReaderMap.put(linkName,lcr);
		}
		return lcr;
	}

}
