package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.FunDef;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.type.ScalarType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * Base of the function definitions: name, syntax, return and parameter categories. Resolving a
 * call sets its type ({@link #getResultType}) and marks it resolved; unparsing prints the call in
 * its syntax. A subclass implements {@link #compileCall} and, for a non-scalar result,
 * {@link #getResultType}.
 */
public abstract class FunDefBase implements FunDef {
	private final String name;
	private final Syntax syntax;
	private final int returnCategory;
	private final int[] parameterCategories;

	protected FunDefBase(String name, Syntax syntax, int returnCategory, int[] parameterCategories) {
		this.name = name;
		this.syntax = syntax;
		this.returnCategory = returnCategory;
		this.parameterCategories = parameterCategories;
	}

	public String getName() {
		return name;
	}

	public Syntax getSyntax() {
		return syntax;
	}

	public int[] getParameterCategories() {
		return parameterCategories;
	}

	public int getReturnCategory() {
		return returnCategory;
	}

	public Exp resolveCall(ExpResolver resolver, FunCall call) throws OlapException {
		call.setType(getResultType(call.getArgs()));
		call.setResolved(true);
		return call;
	}

	/**
	 * The type of the call's value; a scalar unless overridden.
	 */
	protected Type getResultType(Exp[] args) throws OlapException {
		return new ScalarType();
	}

	public void unparse(Exp[] args, StringBuilder sb) {
		syntax.unparse(name, args, sb);
	}
}
