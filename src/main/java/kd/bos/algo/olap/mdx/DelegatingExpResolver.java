package kd.bos.algo.olap.mdx;

import java.io.Serializable;

import kd.bos.algo.olap.OlapException;

/**
 * Resolves an expression by letting each node resolve itself with this resolver. It knows no
 * schema, so it only accepts expressions whose identifiers are already elements (e.g. a
 * {@code MemberExpr}); subclasses look identifiers up in {@link #resolveId}.
 */
public class DelegatingExpResolver implements ExpResolver, Serializable {
	private static final long serialVersionUID = 1L;

	public SchemaReader getSchemaReader() {
		return null;
	}

	public Exp resolve(Exp exp) throws OlapException {
		if (exp instanceof CompoundId) {
			return resolveId((CompoundId) exp);
		}
		return exp.resolve(this);
	}

	public void resolve(MemberProperty memberProperty) throws OlapException {
		memberProperty.resolve(this);
	}

	/**
	 * Returns the element expression an identifier stands for.
	 */
	protected Exp resolveId(CompoundId id) throws OlapException {
		throw new OlapException("can't resolve " + id.toMdx() + " without a schema.");
	}
}
