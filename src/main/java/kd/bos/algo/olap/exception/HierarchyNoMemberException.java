package kd.bos.algo.olap.exception;

import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.mdx.FunctionException;

/**
 * Thrown when a hierarchy has no default member.
 */
public class HierarchyNoMemberException extends FunctionException {
	private static final long serialVersionUID = 1L;

	public HierarchyNoMemberException(Hierarchy hierarchy) {
		super("Hierarchy " + hierarchy.getUniqueName() + " has no member");
	}
}
