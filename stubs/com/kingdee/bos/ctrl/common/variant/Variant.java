/*
 * Stand-in for a class of an outside number-formatting library that no registry serves.
 * It keeps only the members Formatter calls: it holds the typed number it is given.
 */
package com.kingdee.bos.ctrl.common.variant;

import java.math.BigDecimal;

public class Variant {
	private Number value;

	public void setBigDecimal(BigDecimal value) {
		this.value = value;
	}

	public void setDouble(double value) {
		this.value = Double.valueOf(value);
	}

	public void setFloat(float value) {
		this.value = Float.valueOf(value);
	}

	public void setInt(int value) {
		this.value = Integer.valueOf(value);
	}

	public void setLong(long value) {
		this.value = Long.valueOf(value);
	}

	public void setObject(Number value) {
		this.value = value;
	}

	public Number getNumber() {
		return value;
	}
}
