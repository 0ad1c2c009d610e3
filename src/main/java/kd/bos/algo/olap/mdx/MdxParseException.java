package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapException;

/**
 * Syntax error in an MDX query or expression.
 */
public class MdxParseException extends OlapException {
	private static final long serialVersionUID = 1L;

	public MdxParseException(String message) {
		super(message);
	}

	public MdxParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
