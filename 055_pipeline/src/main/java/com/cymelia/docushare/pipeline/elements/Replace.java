/*
 * Evaluates the select expression against the current document and the pipeline variables, then
 * turns the single result into a new current document. The new stuple keeps the previous status,
 * cache control and max age, so only the representation changes. An atomic result is parsed as XML
 * text. A node result must wrap a JDOM Document or Element.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.io.IOException;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.data.MediaType;
import org.restlet.resource.ResourceException;

/**
 * Replaces the input document with the part selected by this element's
 * {@code select} attribute e.g. <replace select="$pp/d:result"/>
 */
@PipelineScoped
public class Replace implements PipelineElement {

    /**
     * Read for the previous stuple's metadata, then overwritten with the replacement.
     */
    private final MutableProvider<Stuple> stupleProvider;
    private final StupleConvert stupleConvert;
    private final XPather xpather;

    @Inject
    protected Replace(MutableProvider<Stuple> stuple, StupleConvert stupleConvert, XPather xpather) {
        this.xpather = xpather;
        this.stupleProvider = stuple;
        this.stupleConvert = stupleConvert;
    }

    /**
     * @param replaceElement. {@code select} is required.
     * @param pipeline handle uses getVariableMap() to get the variables available to this pipeline.
     */
    @Override
    public void handle(Element replaceElement, PipelineOps pipeline) throws ResourceException {
        try {
            Stuple stuple = stupleProvider.get();
            Document context = stupleConvert.toDocument();
            String select = replaceElement.getAttributeValue(PipelineConstants.SELECT);
            // The result is null when select matches nothing, and coerceToDocument rejects that
            // case.
            XdmItem xdmItem = xpather.evaluateSingle(replaceElement, select, context, pipeline.getVariableMap());
            Document doc = coerceToDocument(xdmItem, select);
            // Only the representation is replaced; status, cacheControl and maxAge are carried
            // over from the old stuple.
            stupleProvider.set(new Stuple(
                    new BaseJDomRepresentation(MediaType.APPLICATION_XML, doc),
                    stuple.status, stuple.cacheControl, stuple.maxAge));
        } catch (JDOMException | SaxonApiException | IOException e) {
            // Parse, Saxon and I/O failures are all rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Chooses by the kind of item: null is rejected, an atomic value is parsed, a Document is
     * returned as is, an Element is cloned into a new Document, and anything else is rejected.
     */
    private Document coerceToDocument(XdmItem xdmItem, String select) throws JDOMException, IOException {
        if (xdmItem == null) {
            throw new IllegalArgumentException(String.format("Value from select: %s is empty", select));
        } else if (xdmItem.isAtomicValue()) {
            // The atomic value's string is parsed as XML, so a value of "<r/>" yields a document
            // whose root is r; text that is not XML fails with JDOMException.
            return JDOMUtil.jdomParse(xdmItem.getStringValue());
        } else if (! (xdmItem instanceof XdmNode)) {
            throw new IllegalArgumentException(
                    String.format("Cannot coerce %s to a document: %s", xdmItem.getClass().getName(), xdmItem));
        } else {
            // Only nodes that wrap a JDOM object can be used; other nodes return null here.
            Object externalNode = XdmNode.class.cast(xdmItem).getExternalNode();
            if (externalNode == null) {
                throw new IllegalArgumentException(
                        String.format("Cannot coerce %s to a document: %s", xdmItem.getClass().getName(), xdmItem));
            } else if (externalNode instanceof Document) {
                // The wrapped Document is returned directly, without copying.
                return Document.class.cast(externalNode);
            } else if (externalNode instanceof Element) {
                Element e = Element.class.cast(externalNode);
                // Cloning detaches the element from its parent, which JDOM requires before the
                // element can become a new document's root.
                return new Document(Element.class.cast(e.clone()));
            } else {
                throw new IllegalArgumentException(
                        String.format("Cannot coerce %s to a document: %s", xdmItem.getClass().getName(), xdmItem));
            }
        }
    }
}
