package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapException;

/**
 * Error while resolving or evaluating an MDX function.
 */
public class FunctionException extends OlapException {
	private static final long serialVersionUID = 1L;

	public FunctionException() {
	}

	public FunctionException(String message) {
		super(message);
	}
}
