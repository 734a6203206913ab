/*
 * Part of the stand-in for the document-conversion library Aspose.Pdf (outside code that no
 * registry serves): lays paragraphs out on pages with Apache PDFBox.
 */
package aspose.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Writes text lines and images from the top of a page down, starting a new page when one is full.
 */
class PageWriter {

    private static final PDRectangle PAGE_SIZE = PDRectangle.LETTER;
    private static final float MARGIN = 54;
    private static final float FONT_SIZE = 11;
    private static final float LEADING = 14;

    private final PDDocument document;
    private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private PDPageContentStream stream;
    private float y;

    PageWriter(PDDocument document) {
        this.document = document;
    }

    void newPage() throws IOException {
        close();
        PDPage page = new PDPage(PAGE_SIZE);
        document.addPage(page);
        stream = new PDPageContentStream(document, page);
        y = PAGE_SIZE.getHeight() - MARGIN;
    }

    void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    private float width() {
        return PAGE_SIZE.getWidth() - 2 * MARGIN;
    }

    /**
     * Writes the text, wrapped at spaces to the page width; each line break starts a new line and
     * an empty line leaves a blank one.
     */
    void writeText(String text) throws IOException {
        for (String line : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
            String printable = printable(line);
            StringBuilder current = new StringBuilder();
            for (String word : printable.split(" ", -1)) {
                String candidate = current.length() == 0 ? word : current + " " + word;
                if (current.length() > 0 && textWidth(candidate) > width()) {
                    writeLine(current.toString());
                    current.setLength(0);
                    candidate = word;
                }
                while (textWidth(candidate) > width()) {
                    int cut = fittingLength(candidate);
                    writeLine(candidate.substring(0, cut));
                    candidate = candidate.substring(cut);
                }
                current.setLength(0);
                current.append(candidate);
            }
            writeLine(current.toString());
        }
    }

    private void writeLine(String line) throws IOException {
        if (y - LEADING < MARGIN) {
            newPage();
        }
        y -= LEADING;
        if (!line.isEmpty()) {
            stream.beginText();
            stream.setFont(font, FONT_SIZE);
            stream.newLineAtOffset(MARGIN, y);
            stream.showText(line);
            stream.endText();
        }
    }

    private float textWidth(String s) throws IOException {
        return font.getStringWidth(s) / 1000 * FONT_SIZE;
    }

    /** The length of the longest start of s that fits the width, at least one character. */
    private int fittingLength(String s) throws IOException {
        int n = 1;
        while (n < s.length() && textWidth(s.substring(0, n + 1)) <= width()) {
            n++;
        }
        return n;
    }

    /**
     * Tabs become spaces; characters the standard font cannot show become '?', control
     * characters are left out.
     */
    private String printable(String line) throws IOException {
        StringBuilder sb = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\t') {
                sb.append("    ");
            } else if (Character.isISOControl(c)) {
                continue;
            } else {
                try {
                    font.encode(String.valueOf(c));
                    sb.append(c);
                } catch (IllegalArgumentException e) {
                    sb.append('?');
                }
            }
        }
        return sb.toString();
    }

    /**
     * Draws the image below what is on the page, scaled down to fit the page, on a new page when
     * it does not fit the space left. The title becomes the document's title unless it has one.
     */
    void writeImage(String fileName, String title) throws IOException {
        BufferedImage buffered = ImageIO.read(new File(fileName));
        if (buffered == null) {
            throw new IOException("Unsupported image format: " + fileName);
        }
        PDImageXObject image = LosslessFactory.createFromImage(document, buffered);
        float maxHeight = PAGE_SIZE.getHeight() - 2 * MARGIN;
        float scale = Math.min(1f, Math.min(width() / image.getWidth(), maxHeight / image.getHeight()));
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        if (y - h < MARGIN) {
            newPage();
        }
        y -= h;
        stream.drawImage(image, MARGIN, y, w, h);
        if (title != null && document.getDocumentInformation().getTitle() == null) {
            document.getDocumentInformation().setTitle(title);
        }
    }
}
