/*
 * Stand-in for aspose.pdf.Image, part of the document-conversion library Aspose.Pdf (outside code
 * that no registry serves).
 */
package aspose.pdf;

import java.io.IOException;

/**
 * An image paragraph; its file is named by getImageInfo().setFile. The image is scaled down, never
 * up, to fit the page.
 */
public class Image extends Paragraph {

    private final ImageInfo imageInfo = new ImageInfo();

    public Image(Section section) {
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    @Override
    void draw(PageWriter writer) throws IOException {
        if (imageInfo.getFile() == null) {
            throw new IOException("Image has no file");
        }
        writer.writeImage(imageInfo.getFile(), imageInfo.getTitle());
    }
}
