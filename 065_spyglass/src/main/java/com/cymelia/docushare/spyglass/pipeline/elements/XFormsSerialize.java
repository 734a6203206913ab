/*
 * Validates XForms markup and turns it into the response representation. handle converts the input
 * to a JDOM document and rejects duplicate id values. When control checking is on, it also rejects
 * leftover elements from the controls namespace. After that, the form is either rendered to HTML
 * on the server or prefixed with the XSLTForms processing setup and returned as XHTML. Validation
 * failures throw IllegalArgumentException, which stops serialization.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;
import com.cymelia.docushare.spyglass.controls.ControlCheck;
import com.cymelia.docushare.spyglass.xsltforms.XFormsHTMLRepresentationFactory;
import com.cymelia.docushare.spyglass.xsltforms.XSLTFormsController;
import com.cymelia.docushare.spyglass.xsltforms.XSLTFormsTransform;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public class XFormsSerialize implements Serializing {

    private final JDomRepresentationFactory jdomRepresentationFactory;
    private final RepresentationConvert representationConvert;
    private final XSLTFormsController xsltFormsController;
    private final ControlCheck controlCheck;
    private final XSLTFormsTransform xsltformsTransform;
    private final XFormsHTMLRepresentationFactory htmlRepFactory;

    @Inject
    protected XFormsSerialize(final JDomRepresentationFactory jdomRepresentationFactory,
            final RepresentationConvert representationConvert,
            final XSLTFormsController xsltFormsController, final ControlCheck controlCheck,
            final XSLTFormsTransform xsltformsTransform,
            final XFormsHTMLRepresentationFactory htmlRepFactory) {
        this.jdomRepresentationFactory = jdomRepresentationFactory;
        this.representationConvert = representationConvert;
        this.xsltFormsController = xsltFormsController;
        this.controlCheck = controlCheck;
        this.xsltformsTransform = xsltformsTransform;
        this.htmlRepFactory = htmlRepFactory;
    }

    /**
     * Both checks run before either output path, so server-side and client-side output are built
     * only from validated documents.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Representation handle(final Representation template) throws ResourceException {
        final Document document = representationConvert.toDocument(template);
        checkDuplicateIDs(document);
        if (controlCheck.getCheckingEnabled()) {
            checkUnexpandedControls(document);
        }
        // This branch returns before the processing setup is inserted, so server-rendered output
        // does not carry it.
        if (xsltformsTransform.getServerTransform()) {
            return htmlRepFactory.create(document);
        }
        // Index 0 places the setup content first in the document, ahead of the root element.
        document.addContent(0, xsltFormsController.setupXSLTFormsProcessing());
        return jdomRepresentationFactory.create(MediaType.APPLICATION_XHTML, document);
    }

    /** Check for duplicate XML IDs (id attribute values). */
    @SuppressWarnings("unchecked")
    private void checkDuplicateIDs(final Document document) {
        // "//@id" matches only unnamespaced attributes named id, so xml:id is not checked. Values
        // are compared as exact strings across the whole document.
        final Set<String> ids = new HashSet<String>();
        for (final Attribute attribute : (List<Attribute>) JDOMUtil.selectAttributes(document,
                "//@id")) {
            final String id = attribute.getValue();
            // The first repeat aborts the check: two elements with id="name" raise "XML id name
            // duplicated".
            if (ids.contains(id)) {
                throw new IllegalArgumentException("XML id " + id + " duplicated");
            }
            ids.add(attribute.getValue());
        }
    }

    /** Check for unexpanded controls elements in the spyglass namespace. */
    private void checkUnexpandedControls(final Document document) {
        // Matches elements at any depth whose namespace is the one bound to the ds prefix below.
        final XPath dsXPath = JDOMUtil.newXPathInstance("//ds:*");
        // The prefix is bound only for this query, so matching depends on the namespace URI and
        // not on the prefix the document uses.
        dsXPath.addNamespace("ds", "http://vendor.example/2010/docushare/controls");
        final List<Element> dsList = JDOMUtil.selectElements(document, dsXPath);
        // Only the first match is reported, and by local name alone: a leftover ds:picker is
        // reported as "picker".
        if (!dsList.isEmpty()) {
            throw new IllegalArgumentException(String.format(
                    "The markup contains an element in the http://vendor.example/2010/docushare/controls namespace.  "
                            + "Add a convert element to the pipeline to remove: %s.", dsList
                            .get(0).getName()));
        }
    }
}
