package com.cymelia.docushare.spyglass.pipeline.converters;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.io.OutputStream;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;

/**
 * Serialises a JDOM document as text/html in UTF-8, in a form that HTML parsers read correctly.
 */
public class HTMLRepresentation extends OutputRepresentation {

    private static final String PUBLIC_ID = "-//W3C//DTD XHTML 1.0 Transitional//EN";
    private static final String PUBLIC_URI = "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd";
    private static final Namespace XHTML_NAMESPACE = Namespace.getNamespace("http://www.w3.org/1999/xhtml");

    private final Document document;

    @Inject
    HTMLRepresentation(@Assisted Document document) {
        super(MediaType.TEXT_HTML);
        this.document = document;
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        // Add a DocType if this is an XHTML document.
        if (document.getDocType() == null && "html".equals(document.getRootElement().getName()) && XHTML_NAMESPACE.equals(document.getRootElement().getNamespace())) {
            // The doctype is added to the document itself, so it is only added when the
            // document does not already carry one.
            document.addContent(0, new DocType("html", PUBLIC_ID, PUBLIC_URI));
        }

        Format format = Format.getRawFormat();
        format.setLineSeparator("\n");

        // Serialize empty elements with both a start and end tag.
        format.setExpandEmptyElements(true);     // <area tag -> <area></area>

        // Don't print XML declaration (begins with <?)
        format.setOmitDeclaration(true);

        XMLOutputter outputter = new XMLOutputter(format);

        outputter.output(document, outputStream);
    }

    @Override
    public CharacterSet getCharacterSet() {
        return CharacterSet.UTF_8;
    }

    /**
     * Identity equality: two representations are equal only when they are the same object, even if
     * their documents match.
     */
    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }
}
