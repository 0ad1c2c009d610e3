/*
 * Holds a whole schema in public arrays and supports three things on it: a case-insensitive lookup
 * of shared dimensions, a structural check, and export to a JDOM document. check walks the
 * parameters first, then the shared dimensions with their hierarchies and levels, then the cubes
 * with their usages, measures, member scopes and member expressions. It stops at the first problem
 * by throwing an OlapException whose message is the element's toString followed by the problem.
 * Names of dimensions, hierarchies, levels, usages and measures are compared in lowercase, so
 * 'Time' and 'TIME' collide.
 */
package kd.bos.algo.olap.def;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.olap.Aggregator;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.util.UniqueNameUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The whole schema: connection, parameters, tables, shared dimensions and cubes. Written as and
 * read from a Schema element (SchemaParser).
 */
public class SchemaDef implements Serializable {
	public String name;
	public ConnectionDef connection;
	public ParameterDef[] parameters;
	public TableDef[] tables;
	public SharedDimensionDef[] dimensions;
	public CubeDef[] cubes;
	public RelationDef[] relations;
	public PartitionDef[] partitions;

	@Override
	public String toString() {
		// This text opens the messages of getDimensionDef and of every check failure on the schema
		// itself; a null name prints as [Schema 'null'].
		return new StringBuilder("[Schema '").append(name).append("']").toString();
	}

	/**
	 * Case-insensitive lookup of a shared dimension; an unknown name throws.
	 */
	public SharedDimensionDef getDimensionDef(String name) throws OlapException {
		SharedDimensionDef d = findDimension(name);
		if (d == null) {
			throw new OlapException("Shared dimension '" + name + "' not found in " + this + ".");
		}
		return d;
	}

	private SharedDimensionDef findDimension(String name) {
		if (dimensions != null) {
			for (SharedDimensionDef d : dimensions) {
				// equalsIgnoreCase returns false for a null argument, so a null name finds
				// nothing; when names repeat, the first match in array order wins.
				if (d.name != null && d.name.equalsIgnoreCase(name)) {
					return d;
				}
			}
		}
		return null;
	}

	/**
	 * Verifies what the build later assumes, throwing an OlapException that names the offending
	 * element. Checks that depend on OlapConfig (distinct tables and no Table parameters for
	 * BUILD_AUTOJOINFACTSQL) are not made here.
	 */
	public void check() throws OlapException {
		if (parameters != null) {
			for (ParameterDef p : parameters) {
				if (p.type == null) {
					fail(p, "has no type");
				}
			}
		}
		// This set covers shared dimension names only; checkCube keeps its own sets for usages,
		// measures and scopes.
		Set<String> names = new HashSet<>();
		if (dimensions != null) {
			for (SharedDimensionDef d : dimensions) {
				unique(names, d.name, d);
				checkDimension(d);
			}
		}
		// fail always throws, so a null cubes array never reaches the length test below.
		if (cubes == null || cubes.length == 0) {
			fail(this, "has no cube");
		}
		// Exactly one cube passes; for example, two Cube elements throw here before either is
		// checked.
		if (cubes.length > 1) {
			fail(this, "has more than one cube");
		}
		for (CubeDef c : cubes) {
			checkCube(c);
		}
	}

	private void checkDimension(SharedDimensionDef d) {
		if (d.table == null) {
			fail(d, "has no table");
		}
		if (d.primaryKey == null) {
			fail(d, "has no primaryKey");
		}
		if (d.hierarchies == null || d.hierarchies.length == 0) {
			fail(d, "has no hierarchy");
		}
		Set<String> hierarchyNames = new HashSet<>();
		// This is reached only with a non-empty array, because the test above throws on null or
		// length 0.
		for (HierarchyDef h : d.hierarchies) {
			unique(hierarchyNames, h.name, h);
			if (h.levels == null || h.levels.length == 0) {
				fail(h, "of " + d + " has no level");
			}
			Set<String> levelNames = new HashSet<>();
			// An index loop is used because a level's position matters: a parentColumn is accepted
			// only at index 0.
			for (int i = 0; i < h.levels.length; i++) {
				LevelDef l = h.levels[i];
				unique(levelNames, l.name, l);
				if (l.column == null) {
					fail(l, "of " + d + " has no column");
				}
				// Parent-child is only handled on the top level.
				if (i > 0 && l.parentColumn != null) {
					fail(l, "of " + d + " has a parentColumn but is not the first level");
				}
			}
		}
	}

	private void checkCube(CubeDef c) {
		if (c.table == null) {
			fail(c, "has no table");
		}
		if (c.measures == null || c.measures.length == 0) {
			fail(c, "has no measure");
		}
		// Usage names and then measure names must each be unique ignoring case; the set is cleared
		// between the two, so a usage and a measure may share a name.
		Set<String> names = new HashSet<>();
		if (c.dimensions != null) {
			for (AbstractCubeDimensionDef d : c.dimensions) {
				if (!(d instanceof DimensionUsageDef)) {
					fail(d, "of " + c + " is not a DimensionUsage of a shared dimension");
				}
				unique(names, d.name, d);
				// findDimension ignores case, so a usage named 'time' matches a shared dimension
				// named 'Time'.
				if (findDimension(d.name) == null) {
					fail(d, "of " + c + " names no shared dimension");
				}
			}
		}
		names.clear();
		for (MeasureDef m : c.measures) {
			unique(names, m.name, m);
			try {
				// The returned aggregator is discarded; only the OlapException from an unknown
				// name is turned into a check failure naming the measure.
				Aggregator.getAggregator(m.aggregator);
			} catch (OlapException e) {
				fail(m, "of " + c + " has an unknown aggregator '" + m.aggregator + "'");
			}
		}
		// Scopes are looked up by exact name in the build.
		Set<String> scopes = new HashSet<>();
		if (c.memberScopes != null) {
			for (MemberScopeDef s : c.memberScopes) {
				// Unlike the other names, scope names are compared exactly, so 'A' and 'a' count
				// as two scopes; one null name is also accepted once.
				if (!scopes.add(s.getName())) {
					fail("[MemberScope '" + s.getName() + "'] of " + c, "is defined twice");
				}
			}
		}
		if (c.memberExpressions != null) {
			// Holds the first part of the first member expression whose name splits into more than
			// one part; each later such expression must start with the same part, ignoring case,
			// or the check fails.
			String dim = null;
			for (MemberExpressionDef me : c.memberExpressions) {
				String what = "[MemberExpression '" + me.getUniqueName() + "'] of " + c;
				if (me.getLeafFeature() == null) {
					fail(what, "has no leafFeature");
				}
				// Only backtick-quoted names are split; another form is left to the build.
				String[] parts = UniqueNameUtil.splitUniqueName(me.getUniqueName());
				if (parts.length > 1) {
					if (dim == null) {
						dim = parts[0];
					} else if (!dim.equalsIgnoreCase(parts[0])) {
						fail(what, "is not on dimension '" + dim + "' like the other member expressions");
					}
				}
				if (me.getScopedExpressionList() != null) {
					for (ScopedExpressionDef se : me.getScopedExpressionList()) {
						String scope = se.getScopeName();
						// scopes holds only this cube's MemberScope names, so naming a scope of
						// another cube fails here.
						if (!scopes.contains(scope)) {
							fail(what, "names an unknown member scope '" + scope + "'");
						}
					}
				}
			}
		}
	}

	private static void unique(Set<String> seen, String name, Object what) {
		// Lowercasing before the add makes duplicates case-insensitive; null names are skipped
		// rather than counted, so several unnamed elements pass.
		if (name != null && !seen.add(name.toLowerCase())) {
			fail(what, "is defined twice");
		}
	}

	private static void fail(Object what, String problem) {
		// For example, a schema named S with no cube gives the message "[Schema 'S'] has no
		// cube.".
		throw new OlapException(what + " " + problem + ".");
	}

	/**
	 * Writes the schema as a document with root Schema, holding Connection, Parameter*, Table*,
	 * Dimension* (shared), Cube*, Relation* and Partition* in this order.
	 */
	public Document export() {
		// Null arrays and a null connection are skipped, so a partly filled def still exports;
		// each child element comes from that def's own export.
		Element x = new Element("Schema");
		if (name != null) {
			x.setAttribute("name", name);
		}
		if (connection != null) {
			x.addContent(connection.export());
		}
		if (parameters != null) {
			for (ParameterDef p : parameters) {
				x.addContent(p.export());
			}
		}
		if (tables != null) {
			for (TableDef t : tables) {
				x.addContent(t.export());
			}
		}
		if (dimensions != null) {
			for (SharedDimensionDef d : dimensions) {
				x.addContent(d.export());
			}
		}
		if (cubes != null) {
			for (CubeDef c : cubes) {
				x.addContent(c.export());
			}
		}
		if (relations != null) {
			for (RelationDef r : relations) {
				x.addContent(r.export());
			}
		}
		if (partitions != null) {
			for (PartitionDef p : partitions) {
				x.addContent(p.export());
			}
		}
		return new Document(x);
	}
}
