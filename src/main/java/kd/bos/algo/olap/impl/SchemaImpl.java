package kd.bos.algo.olap.impl;

import java.io.Serializable;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.Relation;
import kd.bos.algo.olap.Schema;
import kd.bos.algo.olap.mdx.SchemaReader;

/**
 * The schema objects: cubes and shared dimensions, index-aligned with the SchemaDef, and the
 * relations between dimensions.
 */
public class SchemaImpl implements Schema, Serializable {
	private static final long serialVersionUID = 1L;

	CubeImpl[] cubes;
	DimensionImpl[] dims;
	Relation[] relations;

	/** The first cube; a schema has one cube in practice. */
	public CubeImpl getCube() {
		return cubes[0];
	}

	public Cube getCube(String name) {
		for (int i = 0; i < cubes.length; i++) {
			if (cubes[i].getName().equalsIgnoreCase(name)) {
				return cubes[i];
			}
		}
		return null;
	}

	public Cube[] getCubes() {
		return cubes;
	}

	/** Shared dimension by name, ignoring case; null if there is none. */
	public Dimension getDimension(String name) {
		for (int i = 0; i < dims.length; i++) {
			if (dims[i].getName().equalsIgnoreCase(name)) {
				return dims[i];
			}
		}
		return null;
	}

	/**
	 * A cube, a shared dimension or a child of the first cube with that name.
	 */
	public OlapElement lookupGlobal(SchemaReader schemaReader, String name) {
		OlapElement e = getCube(name);
		if (e == null) {
			e = getDimension(name);
		}
		if (e == null) {
			e = getCube().lookupChild(schemaReader, name);
		}
		return e;
	}

	public Relation[] getRelations() {
		return relations;
	}

	static class RelationImpl implements Relation, Serializable {
		private static final long serialVersionUID = 1L;
		final Dimension[] dims;

		RelationImpl(Dimension[] dims) {
			this.dims = dims;
		}

		public Dimension[] getDimensions() {
			return dims;
		}
	}
}
