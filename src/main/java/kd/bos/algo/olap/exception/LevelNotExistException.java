/*
 * Thrown when a hierarchy lacks a requested level; the message is kept in its own field and
 * returned by both getMessage and getLocalizedMessage.
 */
package kd.bos.algo.olap.exception;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.mdx.FunctionException;

public class LevelNotExistException extends FunctionException {
	private String	message	= null;

	public LevelNotExistException(String message) {
		this.message = message;
	}

	/**
	 * Builds text such as "Dimension Time has no level index 3" from the hierarchy name and the
	 * index.
	 */
	public LevelNotExistException(Hierarchy hie, int index) {
		this("Dimension " + hie.getName() + " has no level index " + index);
	}

	@Override
	public String getLocalizedMessage() {
		return message;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
