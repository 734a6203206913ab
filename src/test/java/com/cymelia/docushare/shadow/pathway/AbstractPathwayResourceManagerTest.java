/*
 * Checks that a pathway manager set up from one pathway element returns a pipeline for a request
 * whose method and accepted types fit.
 */
package com.cymelia.docushare.shadow.pathway;

import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;
import org.restlet.data.MediaType;
import org.restlet.data.Preference;

/**
 * The pipeline of a pathway chosen for a request's method and accepted media types.
 */
public class AbstractPathwayResourceManagerTest {

    @Test
    public void aRequestAcceptingAnythingGetsAPipeline() {
        // One pipeline, declared for the lowercase method get and answering application/json.
        Element pathway = new Element("pathway").addContent(new Element("pipeline")
                .setAttribute("methods", "get").setAttribute("response", "application/json"));
        ShadowPathwayResourceManagerImpl manager = new ShadowPathwayResourceManagerImpl();
        // The pathway element serves both as the root of the document and as the element passed
        // alongside it.
        manager.init("p", null, "p", new Document(pathway), pathway);
        assertNotNull(manager.getPipeline("GET",
                Collections.singletonList(new Preference<MediaType>(MediaType.ALL))));
    }
}
