/*
 * Serves a GET at /shadow/object/{handle}/falcon/clipboard/count that reports the clipboard's item
 * count from Clipboard.getCount in a small XML document.
 */
package com.cymelia.docushare.avalon.falcon.clipboard.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.object.BaseObjectResource;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * The Restlet resource interface class.
 */
@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/clipboard/count")
@Documentation("FalconClipboardCount.xml")
public class FalconClipboardCount extends BaseObjectResource {
    private final Clipboard clipboard;
    
    @Inject
    public FalconClipboardCount(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    @Get("xml")
    public Representation represent () throws ResourceException {
        // For example, a count of 3 yields <found><count>3</count></found>; the count is written
        // as decimal text.
        Element found = new Element("found")
            .addContent(new Element("count")
                .addContent(Integer.toString(clipboard.getCount())));

        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(found));
    }
}
