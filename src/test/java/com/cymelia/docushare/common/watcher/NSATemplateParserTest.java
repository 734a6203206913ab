/*
 * Parses an in-memory .xst template with NSATemplateParser and follows how its sections refer to
 * one another. The scan service points at a document entry, which gives the file name and points
 * at a metadata description.
 */
package com.cymelia.docushare.common.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The network-scan job template (.xst) parser: the scan service names the document, whose
 * object name and metadata the upload takes.
 */
public class NSATemplateParserTest {

	/**
	 * Each section is a bracketed type and name followed by entries and closed by "end". A
	 * ref_invocation value names another section and entry as section:entry, as in
	 * xrx_document:doc1.
	 */
	private static final String TEMPLATE =
		"[service xrx_svc_scan]\n"
		+ "{\n"
		+ "    ref_invocation OutputDocument = xrx_document:doc1;\n"
		+ "}\n"
		+ "end\n"
		+ "[doc_object xrx_document]\n"
		+ "doc1 {\n"
		+ "    string DocumentObjectName = \"Quarterly report\";\n"
		+ "    ref_invocation UserData = xrx_dscrpt_metadata:meta1;\n"
		+ "}\n"
		+ "end\n"
		+ "[description xrx_dscrpt_metadata]\n"
		+ "meta1 {\n"
		+ "    string MetaDataFieldName = \"Title\";\n"
		+ "    string MetaDataValue = \"Q3 sales\";\n"
		+ "}\n"
		+ "end\n";

	private static NSATemplateParser parse(String template) {
		// getBytes without a charset uses the platform default, but the template is plain ASCII,
		// so the bytes come out the same either way.
		return new NSATemplateParser(new ByteArrayInputStream(template.getBytes()),
				org.apache.log4j.Logger.getLogger(NSATemplateParserTest.class));
	}

	@Test
	public void scanTemplateGivesDocumentFileNameAndMetadata() {
		NSATemplateParser parser = parse(TEMPLATE);

		// The document name is the full reference taken from the service's OutputDocument, and it
		// is passed back as is to getMetaData.
		String doc = parser.getDocumentName();
		assertEquals("xrx_document:doc1", doc);
		assertEquals("Quarterly report", parser.getFileName());
		Hashtable<String, String> meta = parser.getMetaData(doc);
		// The single MetaDataFieldName and MetaDataValue pair becomes one map entry, keyed by the
		// field name.
		assertEquals(1, meta.size());
		assertEquals("Q3 sales", meta.get("Title"));
	}

	@Test
	public void hasSectionFindsAParsedSection() {
		assertTrue(parse(TEMPLATE).hasSection("xrx_svc_scan"));
	}
}
