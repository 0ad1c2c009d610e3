package kd.bos.algo.olap.impl;

import java.io.Serializable;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.Set;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.UniqueNameUtil;

/**
 * A named set of a query (WITH SET): its name and set expression, which the query replaces by the
 * resolved expression once the formula is resolved.
 */
public class SetImpl implements Set, Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private Exp exp;

	public SetImpl(String name, Exp exp) {
		this.name = name;
		this.exp = exp;
	}

	public Exp getExp() {
		return exp;
	}

	public void setExp(Exp exp) {
		this.exp = exp;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return name;
	}

	public String getUniqueName() {
		return UniqueNameUtil.makeUniqueName(name);
	}

	public Hierarchy getHierarchy() {
		Type type = exp.getType();
		return type == null ? null : type.getHierarchy();
	}

	public Dimension getDimension() {
		Hierarchy hierarchy = getHierarchy();
		return hierarchy == null ? null : hierarchy.getDimension();
	}

	public OlapElement lookupChild(SchemaReader schemaReader, String name) {
		return null;
	}
}
