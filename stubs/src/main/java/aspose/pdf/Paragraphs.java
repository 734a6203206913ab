/*
 * Stand-in for aspose.pdf.Paragraphs, part of the document-conversion library Aspose.Pdf (outside
 * code that no registry serves).
 */
package aspose.pdf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The paragraphs of a section, in order.
 */
public class Paragraphs implements Iterable<Paragraph> {

    private final List<Paragraph> paragraphs = new ArrayList<Paragraph>();

    Paragraphs() {
    }

    public void add(Paragraph paragraph) {
        paragraphs.add(paragraph);
    }

    @Override
    public Iterator<Paragraph> iterator() {
        return paragraphs.iterator();
    }
}
