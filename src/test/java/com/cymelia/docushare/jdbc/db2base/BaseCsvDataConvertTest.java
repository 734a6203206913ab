/*
 * Checks convertToDecimal on a character range: a leading minus is kept, and "100.0" must equal
 * BigDecimal 100, whose scale is 0, since BigDecimal.equals also compares scale.
 */
package com.cymelia.docushare.jdbc.db2base;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * Decimal values read from CSV bulk data text.
 */
public class BaseCsvDataConvertTest {

    @Test
    public void decimalTextKeepsItsSignAndIntegerZeros() throws Exception {
        char[] negative = "-12.5".toCharArray();
        assertEquals(new BigDecimal("-12.5"), BaseCsvDataConvert.convertToDecimal(negative, 0, negative.length));

        char[] hundred = "100.0".toCharArray();
        assertEquals(new BigDecimal("100"), BaseCsvDataConvert.convertToDecimal(hundred, 0, hundred.length));
    }
}
