/*
 * Holds one evaluated cell: the tuple of members that locates it, its value and an optional
 * formatter that supplies display text and colours. A null value marks an empty cell, for which
 * isNull is true and getFormattedValue returns null without consulting the formatter.
 */
package kd.bos.algo.olap.impl;

import java.io.Serializable;

import kd.bos.algo.olap.Cell;
import kd.bos.algo.olap.Formatter;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.util.Util;

/**
 * A result cell: its member context, value and formatter. An empty cell has no value.
 */
public class CellImpl implements Cell, Serializable {
	private static final long serialVersionUID = 1L;

	private final Member[] context;

	private final Object value;

	private final Formatter formatter;

	/**
	 * The measure, when given, is appended to the context as its last member.
	 */
	public CellImpl(Member[] context, Member measure, Object value, Formatter formatter) {
		// With a null measure the context array is kept as passed; otherwise makeTuple yields a
		// tuple that ends with the measure.
		this.context = measure == null ? context : Util.makeTuple(context, measure);
		this.value = value;
		this.formatter = formatter;
	}

	public CellImpl(Member[] context) {
		this(context, null, null, null);
	}

	public Member[] getMemberContext() {
		return context;
	}

	@Override
	public boolean isNull() {
		return value == null;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public String getFormattedValue() {
		if (value == null) {
			return null;
		}
		// Without a formatter the value's toString is used, so a value of 12.5 shows as "12.5".
		return formatter == null ? value.toString() : formatter.format(value);
	}

	@Override
	public String getColor() {
		return formatter == null ? null : formatter.getColor();
	}

	@Override
	public String getBgColor() {
		return formatter == null ? null : formatter.getBgColor();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < context.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			// Null members print as null; for example, a context of one member and a null, with
			// value 3 and no formatter, prints as (its unique name, null) = 3.
			sb.append(context[i] == null ? "null" : context[i].getUniqueName());
		}
		return sb.append(") = ").append(getFormattedValue()).toString();
	}
}
