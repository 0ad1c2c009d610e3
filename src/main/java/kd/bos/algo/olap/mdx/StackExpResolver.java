package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.impl.SetImpl;
import kd.bos.algo.olap.mdx.elementexp.DimensionExpr;
import kd.bos.algo.olap.mdx.elementexp.HierarchyExpr;
import kd.bos.algo.olap.mdx.elementexp.LevelExpr;
import kd.bos.algo.olap.mdx.elementexp.MemberExpr;
import kd.bos.algo.olap.mdx.elementexp.NamedSetExpr;

/**
 * Resolves expressions against the schema of a cube: identifiers are looked up from the cube down
 * and replaced by element expressions.
 */
public class StackExpResolver extends DelegatingExpResolver {
	private static final long serialVersionUID = 1L;

	private final SchemaReader schemaReader;

	public StackExpResolver(SchemaReader schemaReader) {
		this.schemaReader = schemaReader;
	}

	public SchemaReader getSchemaReader() {
		return schemaReader;
	}

	protected Exp resolveId(CompoundId id) throws OlapException {
		OlapElement element = SchemaLookup.lookupCompound(schemaReader, schemaReader.getCube(), id.toStringArray(),
				Category.Unknown);
		if (element == null) {
			throw new OlapException("MDX object " + id.toMdx() + " not found in cube "
					+ schemaReader.getCube().getName() + ".");
		}
		return toExp(element, id);
	}

	/**
	 * The expression standing for a schema element or named set.
	 */
	protected static Exp toExp(OlapElement element, CompoundId id) throws OlapException {
		if (element instanceof Member) {
			return new MemberExpr((Member) element);
		} else if (element instanceof Level) {
			return new LevelExpr((Level) element);
		} else if (element instanceof Hierarchy) {
			return new HierarchyExpr((Hierarchy) element);
		} else if (element instanceof Dimension) {
			return new DimensionExpr((Dimension) element);
		} else if (element instanceof SetImpl) {
			return new NamedSetExpr((SetImpl) element);
		}
		throw new OlapException("MDX object " + id.toMdx() + " can't be used in an expression.");
	}
}
