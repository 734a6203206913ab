/*
 * Checks the URI that L34TSPI derives from a source URL when an empty variable map is passed: the
 * URL follows shadow:/transforms/L34T/ with its query string unchanged.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.pipeline.SessionGeneration;

import java.net.URL;
import java.util.Collections;

import org.junit.Test;

/**
 * The URI under which an L34T transform is compiled and cached.
 */
public class L34TSPITest {

    @Test
    public void theQueryOfATransformWithoutVariablesIsKept() throws Exception {
        // The session generation stub returns null for both IDs and ignores setGenerationIDMatch,
        // so the URI cannot carry a generation value.
        L34TSPI spi = new L34TSPI(() -> new SessionGeneration() {
            public String getGenerationID() {
                return null;
            }

            public void setGenerationIDMatch(String match) {
            }

            public String getGenerationIDMatch() {
                return null;
            }
        });
        assertEquals("shadow:/transforms/L34T/file:/t/a.xml?lang=fr",
                spi.getTransformURI(new URL("file:/t/a.xml?lang=fr"), Collections.<String, Object>emptyMap()).toString());
    }
}
