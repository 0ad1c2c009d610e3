package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.elementexp.DimensionExpr;
import kd.bos.algo.olap.mdx.elementexp.HierarchyExpr;
import kd.bos.algo.olap.mdx.elementexp.LevelExpr;
import kd.bos.algo.olap.mdx.elementexp.MemberExpr;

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
		return toExp(element);
	}

	/**
	 * The expression standing for a schema element (a lookup from the cube finds no other kind).
	 */
	private static Exp toExp(OlapElement element) {
		if (element instanceof Member) {
			return new MemberExpr((Member) element);
		} else if (element instanceof Level) {
			return new LevelExpr((Level) element);
		} else if (element instanceof Hierarchy) {
			return new HierarchyExpr((Hierarchy) element);
		}
		return new DimensionExpr((Dimension) element);
	}
}
