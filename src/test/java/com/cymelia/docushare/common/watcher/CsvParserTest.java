package com.cymelia.docushare.common.watcher;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The CSV line splitter of the metadata files (RFC 4180 quoting).
 */
public class CsvParserTest {

	@Test
	public void quotedItemsKeepCommasAndDoubledQuotes() {
		// Spaces around unquoted items and after a closing quote are dropped, and "" inside quotes
		// becomes one quote.
		assertEquals(Arrays.asList("a,b", "say \"hi\"", "plain", "last"),
				CsvParser.parseOneLine("\"a,b\", \"say \"\"hi\"\"\" , plain ,last"));
	}
}
