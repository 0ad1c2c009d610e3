package kd.bos.algo.olap.impl;

import java.io.Serializable;

/**
 * Mutable flag telling whether a member (or one of its descendants) has fact data.
 */
public class HasData implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean hasData;
}
