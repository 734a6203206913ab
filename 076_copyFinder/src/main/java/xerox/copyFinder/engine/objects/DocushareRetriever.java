package xerox.copyFinder.engine.objects;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Document retrieved from docushare to be parsed
 *
 */
public class DocushareRetriever implements IRetriever {

  private DSDocument dsDocument;
  private byte[] bytes;
  private FoundDocumentFormat type;

  /**
   * Constructs a new DocushareRetriever.
   *
   * @param dsdocument the docushare document
   */
  public DocushareRetriever(DSDocument dsdocument) {
		dsDocument = dsdocument;
  }

  /**
   * Return an InputStream on the content of the file.
   *
   * @return InputStream
   */
  public InputStream getContentStream() {

    // The download runs lazily on first access, and only while no bytes are held.
    if (bytes == null) downloadFile();
    if (bytes == null) return null;
    // A fresh stream is built on each call, so each caller reads from the start.
    return new ByteArrayInputStream(bytes);
  }

  /**
   * Return the content of the file.
   *
   * @return byte array
   */
  public byte[] getContent() {

    // The same array is returned on every call, not a copy.
    if (bytes == null) downloadFile();
    return bytes;
  }

  /**
   * Return the type (format) of the file.
   *
   * @return DocumentFormat
   */
  public DocumentFormat getType() {

    // The type is only set by the download, so it is read after it like the content.
    if (bytes == null) downloadFile();
    return type;
  }

  /**
   * @param url URL
   * @return InputStream
   */
  public InputStream getImage(URL url) {
		return null;
  }

  /**
   * Any exception is swallowed, so bytes and type may stay null and the caller sees that instead
   * of an error.
   */
  private void downloadFile() {

    try {
      // Only the first content element is read.
      DSContentElement content = dsDocument.getContentElements()[0];
      String contentType = dsDocument.getContentType();
      // fall back to the rendition type of the preferred version
      if (contentType == null || contentType.equals("")) {
        DSRendition rend = dsDocument.getPreferredVersion(null).getOriginalRendition(null);
        contentType = rend.getRenditionType();
      }
      // The type is set before the content is read, so a failed read can leave a type with no
      // bytes.
      type = DocumentFormat.convertContentTypeToFoundDocumentFormat(contentType);
      content.open();
      try {
        // The cast to int truncates a content length above Integer.MAX_VALUE.
        bytes = new byte[(int) content.getContentLength()];
        // Reads repeat until the buffer is full or the content ends.
        int off = 0;
        int n;
        while (off < bytes.length && (n = content.read(bytes, off, bytes.length - off)) > 0)
          off += n;
      } finally {
        content.close(false);
      }
    } catch (Exception ex1) {
    }


  }

}
