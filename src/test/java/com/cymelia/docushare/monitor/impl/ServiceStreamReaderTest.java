package com.cymelia.docushare.monitor.impl;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * A reader of a service's output ends once the service closes that output.
 */
public class ServiceStreamReaderTest {

    @Test
    public void endsAtTheEndOfTheStream() throws Exception {
        // The monitor's configuration is loaded first, as in the monitor itself.
        MonitorConfig.initConfig();
        ServiceStreamReader reader = new ServiceStreamReader("indexserver", null, "stdout", false,
                new ByteArrayInputStream("starting\nstarted\n".getBytes("UTF-8")));
        reader.start();
        reader.join(5000);
        // Read before stopMe, so the result shows that end of stream ended the thread, not stopMe.
        boolean alive = reader.isAlive();
        reader.stopMe();
        assertFalse(alive);
    }
}
