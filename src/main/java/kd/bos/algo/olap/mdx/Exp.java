package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * An MDX expression: parsed, then resolved against a schema, then compiled to a calc.
 */
public interface Exp {

	Object clone();

	String toMdx();

	int getCategory();

	Type getType();

	boolean isSet();

	boolean isMember();

	boolean dependsOn(Dimension dimension);

	Exp resolve(ExpResolver resolver) throws OlapException;

	Calc compile(ExpCompiler compiler) throws OlapException;

	void unparse(StringBuilder sb);
}
