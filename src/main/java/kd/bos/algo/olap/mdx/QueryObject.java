package kd.bos.algo.olap.mdx;

import java.io.Serializable;

/**
 * Base class of the nodes of a parsed MDX query.
 */
public abstract class QueryObject implements Serializable {
	private static final long serialVersionUID = 1L;
}
