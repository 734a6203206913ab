/*
 * Checks the uploader list by running Get through IsolatedWebApp.run, which hands it an injector.
 * Get reads the first document that shadowGet answers for shadow:/cim/uploaders and turns each
 * /uploaders/uploader element into a "name=label" string. The test then sorts those strings and
 * compares them with the four expected formats.
 */
package com.cymelia.raptor.kite.shadow;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * GET /v1/shadow/cim/uploaders, answered in-process by the shadow application: the intake
 * formats that KiteModule registers, each with its label from the intake's messages.
 */
public class UploaderTypesTest {

    @Test
    public void listsTheRegisteredIntakeFormats() throws Exception {
        List<String> uploaders = IsolatedWebApp.run(Get.class);
        // sort(null) uses the strings' natural order, so the check does not depend on the order of
        // the answer's elements; for example "csv=…" sorts before "email=…".
        uploaders.sort(null);
        assertEquals(Arrays.asList("csv=CSV metadata files", "email=E-mail messages", "xml=XML metadata files",
                "xpim=XPIM metadata files"), uploaders);
    }

    public static class Get implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                Document answer = IsolatedWebApp.shadowGet(injector, "shadow:/cim/uploaders").get(0);
                List<String> uploaders = new ArrayList<String>();
                for (Element uploader : JDOMUtil.selectElements(answer, "/uploaders/uploader")) {
                    uploaders.add(uploader.getAttributeValue("name") + "=" + uploader.getText());
                }
                return uploaders;
            });
        }
    }
}
