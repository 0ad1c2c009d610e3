/*
 * Runtime cube that holds the regular dimensions, a synthetic Measures dimension built by
 * initMeasures, the measure members, calculated members and member expressions, and answers
 * lookups by name over them. Its package-private fields are set from outside the class; it keeps
 * only its definition itself. Name matching ignores case everywhere except the Measures check in
 * getDimensionOrdinal.
 */
package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.Aggregator;
import kd.bos.algo.olap.CalculatedMember;
import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.MemberExpression;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.Schema;
import kd.bos.algo.olap.def.CubeDef;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.type.CubeType;
import kd.bos.algo.olap.mdx.type.Type;

public class CubeImpl extends CubeElementBase implements Cube {
	private static final long serialVersionUID = -8511928525303690149L;
	SchemaImpl schema;
	/**
	 * Regular dimensions only; the Measures dimension is held apart and joins them only through
	 * getDimensions(true).
	 */
	DimensionImpl[] dims;
	DimensionImpl measureDimension;
	HierarchyImpl measureHierarchy;
	LevelImpl measureLevel;
	MemberImpl[] measures;
	CalculatedMemberImpl[] calculatedMembers;
	MemberExpression[] memberExpressions;

	private CubeDef def;
	
	public CubeImpl(CubeDef def) {
		this.def = def;
	}
	
	@Override
	public CubeDef getDef(){
		return def;
	}

	@Override
	public Schema getSchema() {
		return schema;
	}

	/**
	 * Builds a Measures dimension with one hierarchy and one level, dimension type -1 and level
	 * type -2, linked both ways; the caption is set only when the definition gives one. The
	 * measure members themselves are not created here.
	 */
	public void initMeasures(CubeDef cubeDef) {
		measureLevel = new LevelImpl();
		measureLevel.setProperty("name", "MeasuresLevel");
		measureDimension = new DimensionImpl();
		measureDimension.dimensionType = -1;
		measureDimension.setProperty("name", "Measures");
		if(cubeDef.measureDimensionCaption != null)
		{
			measureDimension.setProperty("caption", cubeDef.measureDimensionCaption);
		}
		measureHierarchy = new HierarchyImpl(measureDimension, null, null);
		measureHierarchy.setProperty("name", "Measures");
		measureDimension.hies = new HierarchyImpl[1];
		measureDimension.hies[0] = measureHierarchy;
		measureHierarchy.levels = new LevelImpl[1];
		measureHierarchy.levels[0] = measureLevel;
		measureLevel.hie = measureHierarchy;
		measureLevel.levelType = -2;
	}

	@Override
	final public Dimension[] getDimensions() {
		return dims;
	}

	@Override
	public Dimension[] getDimensions(boolean includeMeasures) {
		if (includeMeasures) {
			// The Measures dimension is appended last only when there is at least one measure, so
			// two dimensions and three measures give three entries.
			if (measures != null && measures.length > 0) {
				Dimension[] ds = new Dimension[dims.length + 1];
				System.arraycopy(dims, 0, ds, 0, dims.length);
				ds[ds.length - 1] = measureDimension;
				return ds;
			} else
				return dims;
		} else
			return dims;
	}

	@Override
	public Dimension getDimension(String name) {
		// Measures matches in any case; otherwise the first regular dimension with a matching name
		// wins.
		if (name.equalsIgnoreCase("Measures"))
			return measureDimension;
		for (int i = 0; i < dims.length; i++) {
			if (dims[i].getName().equalsIgnoreCase(name))
				return dims[i];
		}
		return null;
	}

	@Override
	public Member[] getMeasures() {
		return measures;
	}

	@Override
	public int getDimensionOrdinal(String name) throws OlapException {
		// Only the exact spelling Measures gives -1; another casing is searched among the regular
		// dimensions and throws if none matches.
		if (name.equals("Measures"))
			return -1;
		for (int i = 0; i < dims.length; i++) {
			if (dims[i].getName().equalsIgnoreCase(name))
				return i;
		}

		throw new OlapException("Dimension '" + name + "' not found.");
	}

	@Override
	public Dimension getMeasureDimension() {
		return measureDimension;
	}

	@Override
	public Dimension getTimeDimension() {
		for (int i = 0; i < dims.length; i++) {
			// The first dimension of type 1 is returned, or null if none has it.
			if (dims[i].dimensionType == 1) {
				return dims[i];
			}
		}
		return null;
	}

	public Type getExpType() {
		return new CubeType(this);
	}

	public int getCategory() {
		return Category.Cube;
	}

	@Override
	public OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException {
		// Search order is a dimension, then a measure by name, then each dimension's children in
		// order; the first hit wins, so a dimension hides a measure of the same name.
		Dimension dimension = getDimension(name);
		if (dimension != null) {
			return dimension;
		}
		for (int i = 0; i < measures.length; i++) {
			if (measures[i].getName().equalsIgnoreCase(name))
				return measures[i];
		}
		for (int i = 0; i < dims.length; i++) {
			OlapElement mdxElement = dims[i].lookupChild(schemaReader, name);
			if (mdxElement != null) {
				return mdxElement;
			}
		}
		return null;
	}

	@Override
	public String getUniqueName() {
		return getName();
	}

	@Override
	public Hierarchy getHierarchy() {
		return null;
	}

	@Override
	public Dimension getDimension() {
		return null;
	}

	public Aggregator[] getAggregators() throws OlapException {
		// One slot per measure; a measure with no aggregator property leaves null at its index.
		Aggregator[] aggs = new Aggregator[measures.length];
		for (int i = 0; i < aggs.length; i++) {
			String aggName = (String) measures[i]
					.getProperty("aggregator");
			if (aggName != null)
				aggs[i] = Aggregator.getAggregator(aggName);
		}
		return aggs;
	}

	@Override
	public CalculatedMember[] getCalculatedMembers() throws OlapException {
		return this.calculatedMembers;
	}

	@Override
	public MemberExpression[] getMemberExpressions() {
		return this.memberExpressions;
	}

}
