/*
 * Stand-in for aspose.pdf.Paragraph, part of the document-conversion library Aspose.Pdf (outside
 * code that no registry serves).
 */
package aspose.pdf;

import java.io.IOException;

/**
 * Something laid out in a section: a Text or an Image.
 */
public abstract class Paragraph {

    abstract void draw(PageWriter writer) throws IOException;
}
