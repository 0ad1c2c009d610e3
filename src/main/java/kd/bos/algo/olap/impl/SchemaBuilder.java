/*
 * Builds the schema in a fixed order: every shared dimension with its hierarchies and levels
 * first, then the dependOnDimension links, then the cubes, then the relations. Cubes, relations
 * and dependency links find shared dimensions by name through SchemaImpl.getDimension, so every
 * shared dimension must be in schema.dims before any of them is looked up. Level type strings
 * become the time-level bytes that Field uses to turn dates into level keys. Calculated member
 * formulas are parsed and attached to their members here.
 */
package kd.bos.algo.olap.impl;

import java.math.BigDecimal;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.Relation;
import kd.bos.algo.olap.def.AbstractCubeDimensionDef;
import kd.bos.algo.olap.def.CalculatedMemberDef;
import kd.bos.algo.olap.def.CalculatedMemberPropertyDef;
import kd.bos.algo.olap.def.CubeDef;
import kd.bos.algo.olap.def.HierarchyDef;
import kd.bos.algo.olap.def.LevelDef;
import kd.bos.algo.olap.def.MeasureDef;
import kd.bos.algo.olap.def.MeasurePropertyDef;
import kd.bos.algo.olap.def.SchemaDef;
import kd.bos.algo.olap.mdx.Formula;
import kd.bos.algo.olap.mdx.Literal;
import kd.bos.algo.olap.mdx.MemberProperty;
import kd.bos.algo.olap.mdx.ParserHelp;

/**
 * Turns a SchemaDef into the schema objects (members are added later by the dimension build).
 * Shared dimensions and cubes keep the index of their definitions, and a cube's DimensionUsage is
 * the shared DimensionImpl object itself.
 */
public class SchemaBuilder {
	/** Level types of time levels (from LevelDef.type: [Time]Year(s), Quarter(s), Month(s), Day(s)). */
	public static final byte LEVEL_YEAR = 2;
	public static final byte LEVEL_QUARTER = 3;
	public static final byte LEVEL_MONTH = 4;
	public static final byte LEVEL_DAY = 5;

	public static SchemaImpl buildSchema(SchemaDef def) throws OlapException {
		SchemaImpl schema = new SchemaImpl();
		// A schema without shared dimensions gets an empty array, so later name lookups find
		// nothing and throw.
		int count = def.dimensions == null ? 0 : def.dimensions.length;
		schema.dims = new DimensionImpl[count];
		for (int i = 0; i < count; i++) {
			schema.dims[i] = buildDimension(def.dimensions[i]);
		}
		// This is a second pass because a dependOnDimension may name a dimension that comes later
		// in def.dimensions.
		for (int i = 0; i < count; i++) {
			if (def.dimensions[i].dependOnDimension != null) {
				schema.dims[i].setProperty("dependOnDimension", dimension(schema, def.dimensions[i].dependOnDimension));
			}
		}
		// Cubes are built only after all shared dimensions exist, since buildCube resolves its
		// dimension usages by name.
		schema.cubes = new CubeImpl[def.cubes.length];
		for (int i = 0; i < def.cubes.length; i++) {
			schema.cubes[i] = buildCube(schema, def.cubes[i]);
		}
		if (def.relations != null) {
			schema.relations = new Relation[def.relations.length];
			for (int i = 0; i < def.relations.length; i++) {
				// The dimensions of a relation are a comma-separated list of names, each trimmed:
				// "Org, Time" gives the two names "Org" and "Time". An unknown name throws.
				String[] names = def.relations[i].dimensions.split(",");
				Dimension[] dims = new Dimension[names.length];
				for (int j = 0; j < names.length; j++) {
					dims[j] = dimension(schema, names[j].trim());
				}
				schema.relations[i] = new SchemaImpl.RelationImpl(dims);
			}
		}
		return schema;
	}

	private static Dimension dimension(SchemaImpl schema, String name) {
		Dimension d = schema.getDimension(name);
		// The lookup ignores case, and a missing name is an error here rather than a null result.
		if (d == null) {
			throw new OlapException("Shared dimension '" + name + "' not found.");
		}
		return d;
	}

	private static DimensionImpl buildDimension(AbstractCubeDimensionDef def) {
		DimensionImpl dim = new DimensionImpl();
		dim.setName(def.name);
		dim.caption = def.caption;
		// Any type containing "time" in any case, such as "TimeDimension", sets dimension type 1.
		if (def.type != null && def.type.toLowerCase().indexOf("time") >= 0) {
			dim.dimensionType = 1;
		}
		dim.hies = new HierarchyImpl[def.hierarchies.length];
		for (int i = 0; i < def.hierarchies.length; i++) {
			HierarchyDef hd = def.hierarchies[i];
			HierarchyImpl hie = new HierarchyImpl(dim, hd.name, hd.caption);
			hie.ordinal = i;
			hie.setProperty("hasAll", Boolean.valueOf(hd.hasAll));
			if (hd.v$AllMemberCaption != null) {
				hie.setProperty("v$AllMemberCaption", hd.v$AllMemberCaption);
			}
			// With hasAll, depth 0 is left for the all level. Three defined levels then get depths
			// 1 to 3 and hie.depth 3; without hasAll they get depths 0 to 2 and hie.depth 2.
			int offset = hd.hasAll ? 1 : 0;
			hie.levels = new LevelImpl[hd.levels.length];
			for (int j = 0; j < hd.levels.length; j++) {
				LevelDef ld = hd.levels[j];
				LevelImpl level = new LevelImpl();
				level.hie = hie;
				level.setName(ld.name);
				level.caption = ld.caption;
				level.levelType = levelType(ld.type);
				level.depth = (byte) (j + offset);
				if (ld.properties != null) {
					level.props = new PropertyImpl[ld.properties.length];
					for (int k = 0; k < ld.properties.length; k++) {
						level.props[k] = new PropertyImpl(ld.properties[k].name);
					}
				}
				// Levels are chained both ways, parent and child, in definition order.
				if (j > 0) {
					level.parent = hie.levels[j - 1];
					hie.levels[j - 1].child = level;
				}
				// A single level with a parent column marks the whole dimension as parent-child.
				if (ld.parentColumn != null) {
					dim.isParentChildren = true;
				}
				hie.levels[j] = level;
			}
			hie.depth = hd.levels.length - 1 + offset;
			dim.hies[i] = hie;
		}
		return dim;
	}

	/**
	 * The prefix "time" and one trailing "s" are dropped before matching, ignoring case. For
	 * example, "TimeMonths" becomes "month", giving LEVEL_MONTH. Null or an unmatched word gives
	 * 0, which Field treats as a non-time level.
	 */
	private static byte levelType(String type) {
		if (type == null) {
			return 0;
		}
		String t = type.toLowerCase();
		if (t.startsWith("time")) {
			t = t.substring(4);
		}
		if (t.endsWith("s")) {
			t = t.substring(0, t.length() - 1);
		}
		if (t.equals("year")) {
			return LEVEL_YEAR;
		} else if (t.equals("quarter")) {
			return LEVEL_QUARTER;
		} else if (t.equals("month")) {
			return LEVEL_MONTH;
		} else if (t.equals("day")) {
			return LEVEL_DAY;
		}
		return 0;
	}

	private static CubeImpl buildCube(SchemaImpl schema, CubeDef def) {
		CubeImpl cube = new CubeImpl(def);
		cube.setName(def.name);
		cube.caption = def.caption;
		cube.schema = schema;
		cube.initMeasures(def);
		int count = def.dimensions == null ? 0 : def.dimensions.length;
		cube.dims = new DimensionImpl[count];
		for (int i = 0; i < count; i++) {
			// The cube holds the shared DimensionImpl objects themselves, so an unknown dimension
			// name throws.
			cube.dims[i] = (DimensionImpl) dimension(schema, def.dimensions[i].name);
		}
		cube.measures = new MemberImpl[def.measures.length];
		for (int i = 0; i < def.measures.length; i++) {
			MeasureDef md = def.measures[i];
			MemberImpl m = new MemberImpl();
			m.setName(md.name);
			m.caption = md.caption;
			m.memberType = 2;
			m.level = cube.measureLevel;
			// Both ordinal and globalOrder are the measure's index, and mapOrderToMember maps that
			// same index back to the member.
			m.ordinal = i;
			m.globalOrder = i;
			m.setProperty("aggregator", md.aggregator);
			m.setProperty("formatString", md.formatString);
			m.setProperty("visible", Boolean.valueOf(md.visible));
			if (md.properties != null) {
				// Extra properties run through setProperty, so a property named "name" or
				// "caption" overwrites those fields, and one named "aggregator" replaces the value
				// set above.
				for (MeasurePropertyDef p : md.properties) {
					m.setProperty(p.name, p.value);
				}
			}
			cube.measures[i] = m;
			cube.measureDimension.mapOrderToMember.put(i, m);
		}
		cube.measureHierarchy.setMembers(cube.measures);
		cube.measureHierarchy.memberCount = cube.measures.length;
		cube.measureDimension.memberCount = cube.measures.length;
		count = def.calculatedMembers == null ? 0 : def.calculatedMembers.length;
		cube.calculatedMembers = new CalculatedMemberImpl[count];
		for (int i = 0; i < count; i++) {
			// Calculated members come last because their dimension is looked up on the finished
			// cube.
			cube.calculatedMembers[i] = buildCalculatedMember(schema, cube, def.calculatedMembers[i]);
		}
		return cube;
	}

	/**
	 * A calculated member on the first level of its dimension (default Measures); its formula is
	 * parsed here and resolved at first use.
	 */
	private static CalculatedMemberImpl buildCalculatedMember(SchemaImpl schema, CubeImpl cube, CalculatedMemberDef cd) {
		Dimension dim = cube.getDimension(cd.dimension != null ? cd.dimension : "Measures");
		if (dim == null) {
			throw new OlapException("Dimension '" + cd.dimension + "' of calculated member '" + cd.name + "' not found.");
		}
		// The solve order text is trimmed and parsed as a BigDecimal, so " 10 " becomes 10, and
		// text that is not a number throws NumberFormatException.
		MemberProperty[] props = cd.solveOrder == null ? new MemberProperty[0]
				: new MemberProperty[] {new MemberProperty("SOLVE_ORDER", Literal.createNumber(new BigDecimal(cd.solveOrder.trim())))};
		Formula formula = new Formula(new String[] {dim.getName(), cd.name}, ParserHelp.parseExpression(cd.formula), props, null);
		// The member is created on the first hierarchy of its dimension.
		CalculatedMemberImpl m = (CalculatedMemberImpl) ((HierarchyImpl) dim.getHierarchies()[0]).createMember(cd.name, cd.caption, formula, true);
		// The formula gets its member only after createMember, because creating the member needs
		// the formula.
		formula.setMember(m);
		m.unresolvedIn = schema;
		m.setProperty("formatString", cd.formatString);
		m.setProperty("visible", Boolean.valueOf(cd.visible));
		if (cd.properties != null) {
			for (CalculatedMemberPropertyDef p : cd.properties) {
				m.setProperty(p.name, p.value);
			}
		}
		return m;
	}
}
