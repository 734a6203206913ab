package com.cymelia.docushare.common.i18n;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Filling "{name}" placeholders in a message template from name/value pairs.
 */
public class ValueTemplateArrayFormatterTest {

	/**
	 * The value holds its own placeholder. Expanding the result again would never end, and the
	 * timeout turns that into a failure.
	 */
	@Test(timeout = 5000)
	public void valueHoldingItsOwnPlaceholderIsInsertedOnce() {
		ValueTemplateArrayFormatter f = new ValueTemplateArrayFormatter("name", "{name} copy");

		assertEquals("Open {name} copy now", f.format("Open {name} now"));
	}
}
