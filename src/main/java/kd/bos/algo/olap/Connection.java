/*
 * Declares the session interface to an OLAP database. It covers local and remote schema readers
 * and the metadata API, and it parses and runs MDX queries from text or parsed form, with optional
 * parameter lists. It also holds locale and identifier settings, registers named links to other
 * connections and closes the session.
 */
package kd.bos.algo.olap;

import java.util.List;
import java.util.Locale;

import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.MdxQuery;
import kd.bos.algo.olap.mdx.SchemaReader;

public interface Connection {

	SchemaReader getSchemaReader();
	
	SchemaReader getRemoteSchemaReader() throws OlapException;

	MetadataAPI getMetadataAPI();

	MdxResult executeMdxQuery(MdxQuery mdxQuery) throws OlapException;

	MdxResult executeMdxQuery(MdxQuery mdxQuery,List<String[]>[] params) throws OlapException;

	MdxResult executeMdxQuery(String query) throws OlapException;

	MdxResult executeMdxQuery(String query,List<String[]>[] parameters) throws OlapException;

	MdxQuery parseQuery(String queryText) throws OlapException;

	Exp parseExpression(String expressionText) throws OlapException;

	void close() throws OlapException;

	String getDefaultCubeName();

	void setLocale(Locale locale);

	Locale getLocale();

	String getId();

	void setId(String compId);
	
	void addLink(String linkName,Connection link);

}
