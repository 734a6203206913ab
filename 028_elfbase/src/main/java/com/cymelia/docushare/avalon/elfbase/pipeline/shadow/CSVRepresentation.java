package com.cymelia.docushare.avalon.elfbase.pipeline.shadow;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.CharacterSet;
import org.restlet.data.Disposition;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;

/**
 * Provides a Restlet representation of CSV content from its backing
 * xml JDOM Document object.
 */
public class CSVRepresentation extends OutputRepresentation {

    // Our backing xml document.
    private final Document document;

    // CSVRepresentation constructor.
    CSVRepresentation(Document document, String filename) {
        super(MediaType.TEXT_CSV);
        this.document = document;

        // Attach a disposition carrying the download filename.
        Disposition disp = new Disposition("filename");
        disp.setFilename(filename);
        this.setDisposition(disp);
    }

    /**
     * Generates CSV content in lieu of its backing xml document.
     */
    @Override
    public void write(OutputStream outputStream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");

        // Each element child of the root becomes one CSV line; the root's own text and attributes
        // are ignored.
        for (Element child: JDOMUtil.getElementChildren(document.getRootElement())) {
            String childCSV = getOne(child);
            // A child that yields no text at all produces no line, so blank rows are never
            // emitted.
            if (!childCSV.isEmpty()) {
                writer.write(childCSV);
                writer.write('\n');
            }
        }

        // Flush without closing, because the underlying stream is owned by the caller and may
        // still be written to.
        writer.flush();
    }

    public CharacterSet getCharacterSet() {
        // Content is encoded as UTF-8
        return CharacterSet.UTF_8;
    }

    /**
     * Identity semantics keep two representations of equal documents distinct in hashed
     * collections.
     */
    @Override
    public int hashCode() {
        // There is no good way to implement this method, so use
        // identity semantics
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(final Object other) {
        // There is no good way to implement this method, so use
        // identity semantics
        return this == other;
    }

    /**
     * The elements of the XML document are not simple keys and value.
     * Some elements in the document do not have text.
     *
     * @return a String containing the comma separated values.
     */
    private String getOne(Element element) {
        // A value containing a comma, quote or line break is quoted, so it stays in its column.
        StringBuilder builder = new StringBuilder();
        // Fill in a comma between elements
        boolean first = false;

        List<Element> children = JDOMUtil.getElementChildren(element);

        for (Element child : children) {
            
            List<Element> grandChildren = JDOMUtil.getElementChildren(child);

            // A child with element children is flattened recursively and its values are spliced
            // into the same row; for <r><a>1</a><b><c>2</c><d>3</d></b></r> the row is "1,2,3",
            // and a grandchild with element children is itself flattened by its own children.
            if (grandChildren != null && !grandChildren.isEmpty()) {
                for (Element grandChild : grandChildren) {
                    if (first) {
                        builder.append(",");
                    } else {
                        first = true;
                    }
                    builder.append(grandChild.getChildren().isEmpty() ? StringEscapeUtils.escapeCsv(grandChild.getText()) : getOne(grandChild));
                }
            } else {
                if (first) {
                    builder.append(",");
                } else {
                    first = true;
                }
                // A leaf child contributes its text, which may be empty, leaving an empty field
                // between commas.
                builder.append(StringEscapeUtils.escapeCsv(child.getText()));
            }
        }

        return builder.toString();
    }
}
