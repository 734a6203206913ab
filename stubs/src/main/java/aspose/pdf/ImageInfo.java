/*
 * Stand-in for aspose.pdf.ImageInfo, part of the document-conversion library Aspose.Pdf (outside
 * code that no registry serves).
 */
package aspose.pdf;

/**
 * Where an Image comes from, and its title (kept as the PDF's document title).
 */
public class ImageInfo {

    private String file;
    private String title;

    ImageInfo() {
    }

    public void setFile(String file) {
        this.file = file;
    }

    String getFile() {
        return file;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }
}
