/*
 * Session over one Database that parses and runs MDX queries, recording timings in a shared Stats
 * object and logging them under a random id. The constructor registers the connection with its
 * database. close releases the database and sets it to null, so later calls that dereference it
 * throw NullPointerException. Other connections can be registered under names and looked up with
 * getLink.
 */
package kd.bos.algo.olap.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kd.bos.algo.olap.Connection;
import kd.bos.algo.olap.Database;
import kd.bos.algo.olap.MdxResult;
import kd.bos.algo.olap.MetadataAPI;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.Schema;
import kd.bos.algo.olap.mdx.CellReader;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.MdxQuery;
import kd.bos.algo.olap.mdx.ParserHelp;
import kd.bos.algo.olap.mdx.SchemaReader;

import org.apache.log4j.Logger;

public class ConnectionImpl implements Connection, Serializable {
	private static final long serialVersionUID = -8852145556892326649L;
	private static Logger logger = Logger.getLogger(ConnectionImpl.class);

	Database database;
	Locale locale;
	int executeModel = 0;
	private Stats stats;
	private String id;
	private HashMap<String, ConnectionImpl> linkCubes = null;

	public ConnectionImpl(Database database, Stats stats) {
		if (database == null)
			throw new NullPointerException();
		this.database = database;
		this.stats = stats;
		database.setConnection(this);
		// A random UUID with hyphens removed gives a 32-character hex id, which setId may replace.
		this.id = UUID.randomUUID().toString().replace("-", "");
	}

	public Stats getStats() {
		return stats;
	}

	public Database getDatabase() {
		return database;
	}

	public Schema getSchema() {
		return database.schema;
	}

	public SchemaReader getSchemaReader() {
		return database.getSchemaReader();
	}

	@Override
	public SchemaReader getRemoteSchemaReader() {
		return database.getSchemaReader();
	}

	public MetadataAPI getMetadataAPI() {
		return database.getMetadataAPI();
	}

	public MdxResult executeMdxQuery(MdxQuery query) throws OlapException {
		return executeMdxQuery(query, null);
	}

	/**
	 * The query is bound to this connection before the result is built. The stat item is closed in
	 * finally so its timing is recorded even when building fails, while the stats log line is
	 * written only on success.
	 */
	public MdxResult executeMdxQuery(MdxQuery query, List<String[]>[] filters) throws OlapException {
		query.setConnection(this);
		MdxResultImpl result = null;
		Stats.StatItem item = stats.createStatItem("execute mdx result");
		try {
			result = new MdxResultImpl(query, filters, stats);
		} finally {
			item.close();
		}
		logger.info(stats.toString(this.id));
		return result;
	}

	public MdxResult executeMdxQuery(String mdx) throws OlapException {
		return executeMdxQuery(mdx, null);
	}

	@Override
	public MdxResult executeMdxQuery(String mdx, List<String[]>[] filters) throws OlapException {
		try {
			return executeMdxQuery(parseQuery(mdx), filters);
		} catch (RuntimeException e) {
			logger.error("executeMdxQuery error:" + mdx, e);
			throw e;
		} catch (Exception e) {
			logger.error("executeMdxQuery error:" + mdx, e);
			throw new OlapException(e);
		}
	}

	public MdxQuery parseQuery(String mdx) throws OlapException {
		return ParserHelp.parseQuery(this, mdx, stats);
	}

	public void close() {
		if (database != null) {
			database.release();
			database = null;
		}
	}

	public String getDefaultCubeName() {
		return database.getDefaultCubeName();
	}

	public Exp parseExpression(String expression) throws OlapException {
		return ParserHelp.parseExpression(expression);
	}

	/**
	 * Reads from the database's default cube; the cube argument does not affect the result.
	 */
	public CellReader getCellReader(CubeImpl cube) {
		return new CellReaderImpl(database);
	}

	public Locale getLocale() {
		// Falls back to the JVM default locale until setLocale supplies one.
		if (locale == null)
			return Locale.getDefault();
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public int getExecuteModel() {
		return executeModel;
	}

	public void setExecuteModel(int executeModel) {
		this.executeModel = executeModel;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The map is created on first use, and the cast means only ConnectionImpl links are accepted.
	 * A repeated name replaces the earlier link.
	 */
	public void addLink(String linkName, Connection con) {
		ConnectionImpl cn = (ConnectionImpl) con;
		if (this.linkCubes == null)
			this.linkCubes = new HashMap<String, ConnectionImpl>(2);
		this.linkCubes.put(linkName, cn);
	}

	/**
	 * Both a never-created map and an unknown name end in the same "not found" exception.
	 */
	public Connection getLink(String linkName) {
		if (this.linkCubes == null)
			throw new OlapException("link " + linkName + " not found.");
		Connection linkConnection = this.linkCubes.get(linkName);
		if (linkConnection == null)
			throw new OlapException("link " + linkName + " not found.");
		return linkConnection;
	}
}
