/*
 * Reads the version resource inside IsolatedWebApp and returns the version, edition and build
 * texts as a three-item list, which the test compares in that order.
 */
package com.cymelia.docushare.avalon.falcon.admin.server.version.shadow;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdom.Document;
import org.junit.Test;

/**
 * GET /v1/shadow/admin/server/version, answered in-process by the shadow application: the
 * version, edition and build of the install home's config/build.properties.
 */
public class ShadowServerVersionResourceTest {

    @Test
    public void reportsTheInstalledVersion() throws Exception {
        // The edition is expected as empty text, while version and build carry values.
        assertEquals(Arrays.asList("6.05.01", "", "001"), IsolatedWebApp.run(Get.class));
    }

    /**
     * Handed to IsolatedWebApp.run as a class rather than an instance, so it is public and static
     * and carries no state from the test object.
     */
    public static class Get implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                // Only the first document in the shadowGet result is read.
                Document product = IsolatedWebApp.shadowGet(injector, "shadow:/admin/server/version").get(0);
                return Arrays.asList(JDOMUtil.ref(product, "/product/version", null),
                        JDOMUtil.ref(product, "/product/edition", null), JDOMUtil.ref(product, "/product/build", null));
            });
        }
    }
}
