/*
 * Converts an XML representation into HTML text with an XSLT stylesheet. A full XHTML document,
 * meaning an html root in the XHTML namespace, uses XHTML.xsl. Anything else uses
 * XHTMLFragment.xsl. Both stylesheets are loaded as class-relative resources. The transform runs
 * without parameters, and the output is returned as a text/html string representation.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.transforms.TransformConstants;
import com.cymelia.docushare.pipeline.transforms.TransformUtil;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Namespace;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ResourceException;

public class XHTMLSerialize implements Serializing {

    private final TransformUtil transformUtil;
    private final RepresentationConvert representationConvert;
    /**
     * Together with the root name "html", this identifies a complete XHTML document.
     */
    private static final Namespace XHTML_NAMESPACE =
        Namespace.getNamespace("http://www.w3.org/1999/xhtml");

    @Inject
    protected XHTMLSerialize(final TransformUtil transformUtil,
            final RepresentationConvert representationConvert) {
        this.transformUtil = transformUtil;
        this.representationConvert = representationConvert;

    }

    @SuppressWarnings("unchecked")
    @Override
    public Representation handle(final Representation template) throws ResourceException {
        try {
            // An empty map, so neither stylesheet receives any parameters.
            final Map<String, String> transformVars = Collections.emptyMap();
            final Document input = representationConvert.toDocument(template);
            final URL transform;

            // Full XHTML documents and fragments use different stylesheets
            if ("html".equals(input.getRootElement().getName())
                    && XHTML_NAMESPACE.equals(input.getRootElement().getNamespace())) {
                // A relative resource name resolves in the package of the runtime class.
                transform = getClass().getResource("XHTML.xsl");
            } else {
                transform = getClass().getResource("XHTMLFragment.xsl");
            }
            final String html = transformUtil.applyTransformText(input, transform,
                    TransformConstants.APPLICATION_XSLT_XML, transformVars);
            return new StringRepresentation(html, MediaType.TEXT_HTML);
        } catch (final TransformerException e) {
            // Transform failures are rethrown as ResourceException for the Restlet layer.
            throw new ResourceException(e);
        }
    }
}
