/*
 * Builds three form fields, pairs each by position with its own validator array, passes both lists
 * to ValidationEngine.verifyMultiple and checks the errors it returns. port fails its range, name
 * passes, and title passes the 20-character limit but fails the 5-character one, so two errors
 * come back in field order.
 */
package com.cymelia.docushare.amber.validation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Validation of an admin form: each field runs its validators in order and reports its first
 * failure.
 */
public class ValidationEngineTest {

	@Test
	public void onlyFailingFieldsAreReported() {
		TextLengthFieldValidator shortText = new TextLengthFieldValidator();
		shortText.setMaxLength(5);
		TextLengthFieldValidator longText = new TextLengthFieldValidator();
		longText.setMaxLength(20);

		// fields and validators are parallel lists: the validator array at index i belongs to the
		// field at index i.
		ArrayList fields = new ArrayList();
		ArrayList validators = new ArrayList();
		fields.add(new ValidationField("port", "70000"));
		validators.add(new FieldValidator[] { new LongRangeFieldValidator(1, 65535, false) });
		fields.add(new ValidationField("name", "abc"));
		validators.add(new FieldValidator[] { shortText });
		fields.add(new ValidationField("title", "too long"));
		// longText runs first and passes, since "too long" is 8 characters, so the failure
		// reported for title comes from shortText.
		validators.add(new FieldValidator[] { longText, shortText });

		ErrorMessage[] errors = ValidationEngine.verifyMultiple(fields, validators);

		assertEquals(2, errors.length);
		assertEquals("port", errors[0].getFieldName());
		// The formats are the rejected value followed by the range bounds, all as strings.
		assertArrayEquals(new Object[] { "70000", "1", "65535" }, errors[0].getTextFormats());
		assertEquals("title", errors[1].getFieldName());
		assertEquals("TextLengthFieldError", errors[1].getMessage());
		assertArrayEquals(new Object[] { "5" }, errors[1].getTextFormats());
	}
}
