/*
 * Because it is a RuntimeException it need not be declared, though many engine methods still list
 * it in throws clauses.
 */
package kd.bos.algo.olap;

/**
 * Unchecked exception of the OLAP engine.
 */
public class OlapException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public OlapException() {
	}

	public OlapException(String message) {
		super(message);
	}

	public OlapException(Throwable cause) {
		super(cause);
	}

	public OlapException(String message, Throwable cause) {
		super(message, cause);
	}
}
