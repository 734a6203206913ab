/*
 * Stand-in for aspose.pdf.Section, part of the document-conversion library Aspose.Pdf (outside
 * code that no registry serves).
 */
package aspose.pdf;

/**
 * A part of a Pdf that starts on a new page.
 */
public class Section {

    private final Paragraphs paragraphs = new Paragraphs();

    Section() {
    }

    public Paragraphs getParagraphs() {
        return paragraphs;
    }
}
