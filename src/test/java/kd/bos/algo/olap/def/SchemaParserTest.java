/*
 * Tests that SchemaParser turns a JDOM schema document into a SchemaDef that exports back to the
 * same XML, and that check rejects a cube whose DimensionUsage names no declared dimension. Each
 * test builds its document first, parses it, then calls check before any result is inspected.
 */
package kd.bos.algo.olap.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import kd.bos.algo.olap.OlapException;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class SchemaParserTest {

	/**
	 * Serialises only the root element in compact form, so whitespace and the XML declaration play
	 * no part in the comparisons.
	 */
	private static String xml(Document doc) {
		return new XMLOutputter(Format.getCompactFormat()).outputString(doc.getRootElement());
	}

	@Test
	public void roundTripKeepsEveryElement() throws Exception {
		Document input = new SAXBuilder().build(getClass().getResourceAsStream("full-schema.xml"));
		SchemaDef def = SchemaParser.parse(input);
		def.check();
		// Export must reproduce the input, and a second parse and export of that output must as
		// well, so nothing is lost in either direction.
		assertEquals(xml(input), xml(def.export()));
		assertEquals(xml(input), xml(SchemaParser.parse(def.export()).export()));
	}

	@Test
	public void checkRejectsUsageOfUnknownDimension() throws Exception {
		// Only Product is declared, so the cube's usage of Region has no dimension to resolve to.
		String s = "<Schema><Dimension name='Product' table='product' primaryKey='id'><Hierarchy hasAll='true'>"
				+ "<Level name='Item' column='name'/></Hierarchy></Dimension><Cube name='Sales' table='sales'>"
				+ "<DimensionUsage name='Region' foreignKey='region_id'/>"
				+ "<Measure name='Amount' column='amount' aggregator='sum'/></Cube></Schema>";
		try {
			SchemaParser.parse(new SAXBuilder().build(new StringReader(s))).check();
			// Reached only if check accepts the schema, which fails the test.
			fail();
		} catch (OlapException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("DimensionUsage 'Region'"));
		}
	}
}
