package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A long property without bounds, as a descriptor read from the server with the Long limits has
 * them, takes any long value.
 */
public class LongIntegerPropDescTest {

    @Test
    public void anUnboundedPropertyTakesAValue() {
        LongIntegerPropDesc size = new LongIntegerPropDesc(23, "Document");
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so only a long can hold it.
        assertTrue(size.isValidValue(Long.valueOf(5000000000L)));
    }
}
