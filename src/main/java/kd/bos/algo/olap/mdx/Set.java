package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapElement;

/**
 * A named set (WITH SET).
 */
public interface Set extends OlapElement {
}
