/*
 * Stand-in for a class of an outside number-formatting library that no registry serves.
 * It formats the number held by a Variant by a pattern, handing the work to java.text.DecimalFormat.
 */
package com.kingdee.bos.ctrl.common.digitalstyle;

import java.text.DecimalFormat;

import com.kingdee.bos.ctrl.common.variant.Variant;

public class Format {
	private final String pattern;

	Format(String pattern) {
		this.pattern = pattern;
	}

	public Object format(Variant value) {
		Number n = value.getNumber();
		return n == null ? "" : new DecimalFormat(pattern).format(n);
	}
}
