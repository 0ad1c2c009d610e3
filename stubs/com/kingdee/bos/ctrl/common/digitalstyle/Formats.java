/*
 * Stand-in for a class of an outside number-formatting library that no registry serves.
 * It hands out the Format of a pattern.
 */
package com.kingdee.bos.ctrl.common.digitalstyle;

public class Formats {
	public static Format getFormat(String pattern) {
		return new Format(pattern);
	}
}
