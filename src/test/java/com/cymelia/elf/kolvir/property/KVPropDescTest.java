/*
 * With the default time zone set east of UTC, converting 2004-03-05 to a Date and back with the
 * same second argument must give the same day. The earlier default zone is restored afterwards.
 */
package com.cymelia.elf.kolvir.property;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class KVPropDescTest {

    @Test
    public void dateReadsBackAsTheSameDayEastOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals("2004-03-05", KVPropDesc.getIsoDate(KVPropDesc.toDate("2004-03-05", 4), 4));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
