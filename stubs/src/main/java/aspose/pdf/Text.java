/*
 * Stand-in for aspose.pdf.Text, part of the document-conversion library Aspose.Pdf (outside code
 * that no registry serves). The other conversion stand-ins (words, cells, slides) put the text
 * they read from a document into a Pdf as Text paragraphs.
 */
package aspose.pdf;

import java.io.IOException;

/**
 * A paragraph of plain text, wrapped to the page width; line breaks in the text start new lines.
 */
public class Text extends Paragraph {

    private final String content;

    public Text(Section section, String content) {
        this.content = content == null ? "" : content;
    }

    @Override
    void draw(PageWriter writer) throws IOException {
        writer.writeText(content);
    }
}
