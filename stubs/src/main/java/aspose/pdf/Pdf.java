/*
 * Stand-in for aspose.pdf.Pdf, part of the document-conversion library Aspose.Pdf (outside code
 * that no registry serves). The PDF is written with Apache PDFBox.
 */
package aspose.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF document built of sections; each section starts on a new page and holds paragraphs
 * (text or images) laid out top to bottom, onto further pages as needed.
 */
public class Pdf {

    private final Sections sections = new Sections();

    public Pdf() {
    }

    public Sections getSections() {
        return sections;
    }

    /**
     * Lays out every section and writes the PDF file.
     */
    public void save(String fileName) throws IOException {
        PDDocument document = new PDDocument();
        try {
            PageWriter writer = new PageWriter(document);
            for (Section section : sections) {
                writer.newPage();
                for (Paragraph paragraph : section.getParagraphs()) {
                    paragraph.draw(writer);
                }
            }
            if (document.getNumberOfPages() == 0) {
                writer.newPage();
            }
            writer.close();
            document.save(new File(fileName));
        } finally {
            document.close();
        }
    }
}
