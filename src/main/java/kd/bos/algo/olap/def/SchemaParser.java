/*
 * Builds a SchemaDef from a JDOM document by walking the root's children once and dispatching on
 * element name, with one private reader per nested kind: shared dimensions go down into
 * hierarchies, levels and properties, and cubes into usages, measures, calculated members, member
 * scopes and member expressions. Children with other names are ignored, and sections of different
 * kinds may appear in any order and interleave. Every array on the result is assigned, and is
 * empty when nothing was found. String attributes are copied as read, while the boolean flags fall
 * back to the field's current value. Nothing is validated here; SchemaDef.check does that.
 */
package kd.bos.algo.olap.def;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.olap.LeafFeature;
import kd.bos.algo.olap.OlapException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads the Schema XML that SchemaDef.export writes. Absent attributes keep the defaults of the
 * def classes; flags are read case-insensitively.
 */
public class SchemaParser {

	/**
	 * The root element's own name is not checked, so any root element is read as a Schema.
	 */
	public static SchemaDef parse(Document doc) throws OlapException {
		Element root = doc.getRootElement();
		SchemaDef def = new SchemaDef();
		def.name = root.getAttributeValue("name");
		List<ParameterDef> parameters = new ArrayList<>();
		List<TableDef> tables = new ArrayList<>();
		List<SharedDimensionDef> dimensions = new ArrayList<>();
		List<CubeDef> cubes = new ArrayList<>();
		List<RelationDef> relations = new ArrayList<>();
		List<PartitionDef> partitions = new ArrayList<>();
		for (Element e : children(root)) {
			String n = e.getName();
			if (n.equals("Connection")) {
				ConnectionDef c = new ConnectionDef();
				c.name = e.getAttributeValue("name");
				c.driver = e.getAttributeValue("driver");
				c.connectionString = e.getAttributeValue("connectionString");
				c.user = e.getAttributeValue("user");
				c.password = e.getAttributeValue("password");
				// connection is a single field, so a later Connection element replaces an earlier
				// one.
				def.connection = c;
			} else if (n.equals("Parameter")) {
				ParameterDef p = new ParameterDef();
				p.name = e.getAttributeValue("name");
				p.type = e.getAttributeValue("type");
				parameters.add(p);
			} else if (n.equals("Table")) {
				// A missing sql attribute stays null, which TableDef treats as reading the table
				// of the same name.
				tables.add(new TableDef(e.getAttributeValue("name"), e.getAttributeValue("sql")));
			} else if (n.equals("Dimension")) {
				// The same reader is used by cube for Dimension elements nested inside a cube.
				dimensions.add(dimension(e));
			} else if (n.equals("Cube")) {
				cubes.add(cube(e));
			} else if (n.equals("Relation")) {
				RelationDef r = new RelationDef();
				r.name = e.getAttributeValue("name");
				r.dimensions = e.getAttributeValue("dimensions");
				relations.add(r);
			} else if (n.equals("Partition")) {
				PartitionDef p = new PartitionDef();
				p.name = e.getAttributeValue("name");
				p.dimensions = e.getAttributeValue("dimensions");
				partitions.add(p);
			}
		}
		// The arrays are assigned even when empty, so check sees length 0 rather than null; with
		// no Cube element this gives the "has no cube" failure.
		def.parameters = parameters.toArray(new ParameterDef[0]);
		def.tables = tables.toArray(new TableDef[0]);
		def.dimensions = dimensions.toArray(new SharedDimensionDef[0]);
		def.cubes = cubes.toArray(new CubeDef[0]);
		def.relations = relations.toArray(new RelationDef[0]);
		def.partitions = partitions.toArray(new PartitionDef[0]);
		return def;
	}

	private static SharedDimensionDef dimension(Element e) {
		SharedDimensionDef d = new SharedDimensionDef();
		d.name = e.getAttributeValue("name");
		d.caption = e.getAttributeValue("caption");
		d.description = e.getAttributeValue("description");
		d.type = e.getAttributeValue("type");
		d.dependOnDimension = e.getAttributeValue("dependOnDimension");
		d.sql = e.getAttributeValue("sql");
		d.table = e.getAttributeValue("table");
		d.primaryKey = e.getAttributeValue("primaryKey");
		List<HierarchyDef> hierarchies = new ArrayList<>();
		// Only direct Hierarchy children are read, in document order, which becomes the hierarchy
		// order.
		for (Element h : children(e, "Hierarchy")) {
			hierarchies.add(hierarchy(h));
		}
		d.hierarchies = hierarchies.toArray(new HierarchyDef[0]);
		return d;
	}

	private static HierarchyDef hierarchy(Element e) {
		HierarchyDef h = new HierarchyDef();
		h.name = e.getAttributeValue("name");
		h.caption = e.getAttributeValue("caption");
		h.description = e.getAttributeValue("description");
		// The field's initial value is passed as the default, so an absent hasAll or aggregate
		// keeps what HierarchyDef starts with.
		h.hasAll = flag(e, "hasAll", h.hasAll);
		h.aggregate = flag(e, "aggregate", h.aggregate);
		h.allMemberName = e.getAttributeValue("allMemberName");
		h.allMemberCaption = e.getAttributeValue("allMemberCaption");
		// The XML attribute virtualAllMemberCaption fills the field v$AllMemberCaption.
		h.v$AllMemberCaption = e.getAttributeValue("virtualAllMemberCaption");
		h.orderBy = e.getAttributeValue("orderBy");
		h.orderMethod = e.getAttributeValue("orderMethod");
		List<LevelDef> levels = new ArrayList<>();
		// Document order becomes level order, which check relies on when it allows parentColumn
		// only on the first level.
		for (Element l : children(e, "Level")) {
			levels.add(level(l));
		}
		h.levels = levels.toArray(new LevelDef[0]);
		return h;
	}

	private static LevelDef level(Element e) {
		LevelDef l = new LevelDef();
		l.name = e.getAttributeValue("name");
		l.caption = e.getAttributeValue("caption");
		l.description = e.getAttributeValue("description");
		l.type = e.getAttributeValue("type");
		l.isDateTimeColumn = e.getAttributeValue("isDateTimeColumn");
		l.column = e.getAttributeValue("column");
		l.dataType = e.getAttributeValue("dataType");
		l.orderBy = e.getAttributeValue("orderBy");
		l.orderMethod = e.getAttributeValue("orderMethod");
		l.childColumn = e.getAttributeValue("childColumn");
		l.parentColumn = e.getAttributeValue("parentColumn");
		l.closureDataType = e.getAttributeValue("closureDataType");
		l.rule = e.getAttributeValue("rule");
		String maxDepth = e.getAttributeValue("maxDepth");
		if (maxDepth != null) {
			// The value is trimmed and then parsed, so " 5 " gives 5, while text such as "five"
			// throws NumberFormatException instead of OlapException.
			l.maxDepth = Integer.parseInt(maxDepth.trim());
		}
		l.properties = properties(e);
		return l;
	}

	/**
	 * Collects the direct Property children of a level or of a cube, keeping their document order.
	 */
	private static PropertyDef[] properties(Element e) {
		List<PropertyDef> list = new ArrayList<>();
		for (Element x : children(e, "Property")) {
			PropertyDef p = new PropertyDef();
			p.name = x.getAttributeValue("name");
			p.caption = x.getAttributeValue("caption");
			p.description = x.getAttributeValue("description");
			p.column = x.getAttributeValue("column");
			p.dataType = x.getAttributeValue("dataType");
			list.add(p);
		}
		return list.toArray(new PropertyDef[0]);
	}

	private static CubeDef cube(Element e) {
		CubeDef c = new CubeDef();
		c.name = e.getAttributeValue("name");
		c.caption = e.getAttributeValue("caption");
		c.description = e.getAttributeValue("description");
		c.table = e.getAttributeValue("table");
		c.measureDimensionCaption = e.getAttributeValue("measureDimensionCaption");
		List<AbstractCubeDimensionDef> dimensions = new ArrayList<>();
		List<MeasureDef> measures = new ArrayList<>();
		List<CalculatedMemberDef> calculatedMembers = new ArrayList<>();
		List<MemberScopeDef> memberScopes = new ArrayList<>();
		List<MemberExpressionDef> memberExpressions = new ArrayList<>();
		// A single pass over the cube's children sorts each kind into its own list, so kinds may
		// interleave in the XML.
		for (Element x : children(e)) {
			String n = x.getName();
			if (n.equals("Dimension")) {
				// A cube-private dimension; check() rejects it, the build cannot load it.
				dimensions.add(dimension(x));
			} else if (n.equals("DimensionUsage")) {
				DimensionUsageDef u = new DimensionUsageDef();
				u.name = x.getAttributeValue("name");
				u.foreignKey = x.getAttributeValue("foreignKey");
				// A DimensionUsage keeps only its name and foreignKey; check later matches the
				// name against the shared dimensions.
				dimensions.add(u);
			} else if (n.equals("Measure")) {
				measures.add(measure(x));
			} else if (n.equals("CalculatedMember")) {
				calculatedMembers.add(calculatedMember(x));
			} else if (n.equals("MemberScope")) {
				// Each DimensionMembers child of a scope is kept as raw dimension and expression
				// text, in document order.
				MemberScopeDef s = new MemberScopeDef(x.getAttributeValue("name"));
				for (Element m : children(x, "DimensionMembers")) {
					s.addItem(new DimensionMembersDef(m.getAttributeValue("dimension"), m.getAttributeValue("expression")));
				}
				memberScopes.add(s);
			} else if (n.equals("MemberExpression")) {
				memberExpressions.add(memberExpression(x));
			}
		}
		c.dimensions = dimensions.toArray(new AbstractCubeDimensionDef[0]);
		c.measures = measures.toArray(new MeasureDef[0]);
		// The cube's direct Property children are read with the same reader as a level's
		// properties.
		c.properties = properties(e);
		c.calculatedMembers = calculatedMembers.toArray(new CalculatedMemberDef[0]);
		c.memberScopes = memberScopes.toArray(new MemberScopeDef[0]);
		c.memberExpressions = memberExpressions.toArray(new MemberExpressionDef[0]);
		return c;
	}

	private static MeasureDef measure(Element e) {
		MeasureDef m = new MeasureDef();
		m.name = e.getAttributeValue("name");
		m.caption = e.getAttributeValue("caption");
		m.description = e.getAttributeValue("description");
		m.column = e.getAttributeValue("column");
		m.aggregator = e.getAttributeValue("aggregator");
		m.formatString = e.getAttributeValue("formatString");
		m.visible = flag(e, "visible", m.visible);
		m.color = e.getAttributeValue("color");
		m.bgColor = e.getAttributeValue("bgColor");
		m.status = e.getAttributeValue("status");
		m.trend = e.getAttributeValue("trend");
		List<MeasurePropertyDef> properties = new ArrayList<>();
		for (Element x : children(e, "MeasureProperty")) {
			MeasurePropertyDef p = new MeasurePropertyDef();
			p.name = x.getAttributeValue("name");
			p.value = x.getAttributeValue("value");
			properties.add(p);
		}
		m.properties = properties.toArray(new MeasurePropertyDef[0]);
		// MeasureDef writes its permission as an element named Item, holding Item children.
		Element permission = e.getChild("Item");
		if (permission != null) {
			m.permission = new PermissionDef();
			m.permission.type = permission.getAttributeValue("type");
			List<PermissionItemDef> items = new ArrayList<>();
			// getChild above returns the first Item child only, and the nested Item elements
			// inside it become the permission items.
			for (Element x : children(permission, "Item")) {
				PermissionItemDef item = new PermissionItemDef();
				item.name = x.getAttributeValue("name");
				item.type = x.getAttributeValue("type");
				item.column = x.getAttributeValue("column");
				items.add(item);
			}
			m.permission.items = items.toArray(new PermissionItemDef[0]);
		}
		return m;
	}

	private static CalculatedMemberDef calculatedMember(Element e) {
		CalculatedMemberDef m = new CalculatedMemberDef();
		m.caption = e.getAttributeValue("caption");
		m.name = e.getAttributeValue("name");
		// solveOrder is kept as text; it is not parsed to a number here.
		m.solveOrder = e.getAttributeValue("solveOrder");
		m.formula = e.getAttributeValue("formula");
		m.dimension = e.getAttributeValue("dimension");
		m.formatString = e.getAttributeValue("formatString");
		m.color = e.getAttributeValue("color");
		m.bgColor = e.getAttributeValue("bgColor");
		m.visible = flag(e, "visible", m.visible);
		m.status = e.getAttributeValue("status");
		m.trend = e.getAttributeValue("trend");
		List<CalculatedMemberPropertyDef> properties = new ArrayList<>();
		for (Element x : children(e, "CalculatedMemberProperty")) {
			CalculatedMemberPropertyDef p = new CalculatedMemberPropertyDef();
			p.name = x.getAttributeValue("name");
			p.value = x.getAttributeValue("value");
			properties.add(p);
		}
		m.properties = properties.toArray(new CalculatedMemberPropertyDef[0]);
		return m;
	}

	private static MemberExpressionDef memberExpression(Element e) {
		// uniqueName is passed as given; leafFeature defaults to ALL when absent and goes to the
		// setter as text, while scoped and conditional expressions convert it with LeafFeature.of.
		MemberExpressionDef me = new MemberExpressionDef(e.getAttributeValue("uniqueName"));
		me.setLeafFeature(e.getAttributeValue("leafFeature", "ALL"));
		// A missing Expression child gives a null ExpressionDef rather than an error.
		me.setExpressionDef(expression(e.getChild("Expression")));
		for (Element s : children(e, "ScopedExpression")) {
			// Scoped expressions are added in document order; check later verifies each scope name
			// against the cube's MemberScope names.
			me.addScopedExpression(new ScopedExpressionDef(s.getAttributeValue("scope"),
					expression(s.getChild("Expression")), leafFeature(s)));
		}
		for (Element s : children(e, "ConditionalExpression")) {
			me.addConditionalExpression(new ConditionalExpressionDef(s.getAttributeValue("condition"),
					expression(s.getChild("Expression")), leafFeature(s)));
		}
		return me;
	}

	private static ExpressionDef expression(Element e) {
		// getTextTrim removes the surrounding whitespace, so indentation around the MDX in the XML
		// does not reach the expression text.
		return e == null ? null : new ExpressionDef(e.getTextTrim());
	}

	private static LeafFeature leafFeature(Element e) {
		// Shared by scoped and conditional expressions; an absent attribute is read as ALL.
		return LeafFeature.of(e.getAttributeValue("leafFeature", "ALL"));
	}

	/**
	 * An absent attribute gives the default; otherwise "true" in any case is true.
	 */
	private static boolean flag(Element e, String attr, boolean def) {
		String v = e.getAttributeValue(attr);
		// Boolean.parseBoolean after trim makes " TRUE " true; any other present text, such as yes
		// or 1, gives false rather than the default.
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element e) {
		// JDOM returns a raw List here; the unchecked conversion lets callers iterate it as
		// Elements.
		return e.getChildren();
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element e, String name) {
		// Only direct children with exactly this name are returned, not deeper descendants.
		return e.getChildren(name);
	}
}
