package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * A decimal property of the default precision 30 and scale 2 takes a value with two fraction
 * digits.
 */
public class BigDecimalPropDescTest {

    @Test
    public void aValueOfTheFullScaleIsValid() {
        BigDecimalPropDesc price = new BigDecimalPropDesc("price", "Document", false, false, false, false,
                                                          false, true, "Price", "Price");
        // 19.95 has four digits, two of them after the point: exactly the scale 2 and well within
        // the precision 30.
        assertTrue(price.isValidValue(new BigDecimal("19.95")));
    }
}
