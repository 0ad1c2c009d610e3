package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.IntHolder;

/**
 * Chooses the function definition that fits the resolved arguments of a call.
 */
public interface FuncResolver {

	String getName();

	Syntax getSyntax();

	/**
	 * Bare words the function accepts as flags (e.g. ALL); never null.
	 */
	String[] getReservedWords();

	/**
	 * Returns the matching definition, or null when the arguments do not fit; adds the number of
	 * implicit conversions used to {@code untransformedUpCastCount.value}.
	 */
	FunDef resolve(Exp[] args, IntHolder untransformedUpCastCount) throws OlapException;
}
