/*
 * Checks that parseOneLine trims each field and that a trailing comma followed by blanks gives one
 * last empty field.
 */
package com.cymelia.docushare.ingester.impl.lister;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The CSV line splitter of the file cabinet transformation.
 */
public class FileCabinetCsvParserTest {

	@Test
	public void trailingBlankFieldIsEmptyAndLastFieldIsTrimmed() {
		assertEquals(Arrays.asList("a", "b", ""), FileCabinetCsvParser.parseOneLine("a, b,  "));
		assertEquals(Arrays.asList("a", "b"), FileCabinetCsvParser.parseOneLine("a, b "));
	}
}
