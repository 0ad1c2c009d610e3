package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.calc.Calc;

/**
 * The context an evaluator runs in: a whole cube, or one MDX query with its formulas.
 */
public interface EvaluateContext {

	SchemaReader getSchemaReader();

	/**
	 * Returns the cell calculation that covers the evaluator's current cell, or null.
	 */
	Calc getCellCalculation(Evaluator evaluator) throws OlapException;

	Exp parseExpression(String expression, boolean resolve);

	Calc compileExpression(Exp exp, boolean scalar) throws OlapException;

	boolean hasFormulas();

	Evaluator createEvaluator();

	LinkCellReader getLinkCellReader(String linkName);
}
