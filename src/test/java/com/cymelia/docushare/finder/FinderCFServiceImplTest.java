package com.cymelia.docushare.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.testing.MonitoredService;

import org.junit.Test;

/**
 * The finder (copy finder) service started as the monitor starts it, against the running server:
 * with DSServer's credential it opens its session and exports its operations and its
 * configuration (finder.xml of the install), and through the server's finder client (FinderServer,
 * as the finder command uses it) re-extracts the keywords of the site's documents. As the site runs
 * expired, no document can be written, so there is no copy to find.
 */
public class FinderCFServiceImplTest {

    @Test
    public void startsWithItsSessionAndServesItsOperationsAndConfig() throws Exception {
        // Try-with-resources stops the finder service even when an assertion fails.
        try (MonitoredService service = MonitoredService.start("finder", true, FinderCFServiceImpl.class)) {
            // The service output is the failure message, so a failed start shows why.
            assertTrue(service.output(), service.started());

            FinderServiceConfigBean config = (FinderServiceConfigBean) ((IConfigurable) DSConnect.connect("finder", 2)).getConfig("123");
            // The value 20 is the keyword length configured in finder.xml of the install.
            assertEquals(20, config.getKeywordsLength());

            new FinderServer().extractAll(0, true);
            // This waits up to 10 for the extraction line. An expired site holds no documents, so
            // both counts are 0.
            String output = service.awaitOutput("Extract special words for", 10);
            assertTrue(output, output.contains("Total document =0 documents with keywords = 0"));
        }
    }
}
