package com.cymelia.docushare.shadow.application.asset;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.Test;

/**
 * The content type of an asset, as an application's configuration maps its extension.
 */
public class MimeTyperTest {

    @Test
    public void aMimeMappingOfTheApplicationIsUsed() {
        Element application = new Element("assets").addContent(new Element("mime-mapping")
                .addContent(new Element("extension").setText("js"))
                .addContent(new Element("mime-type").setText("application/x-test")));
        // The MimeTyper gets null, so the type must come from the application's mime-mapping
        // alone, with "js" matched as the extension of a.js.
        assertEquals("application/x-test", new MimeTyper(null).getContentType("a.js", application));
    }
}
