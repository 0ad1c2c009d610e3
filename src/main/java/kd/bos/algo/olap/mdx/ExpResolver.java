package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.OlapException;

/**
 * Resolves identifiers and function calls of parsed expressions.
 */
public interface ExpResolver {

	SchemaReader getSchemaReader();

	Exp resolve(Exp exp) throws OlapException;

	void resolve(MemberProperty memberProperty) throws OlapException;
}
