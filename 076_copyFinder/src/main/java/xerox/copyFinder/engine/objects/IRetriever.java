package xerox.copyFinder.engine.objects;

import java.io.InputStream;
import java.net.URL;

/**
 * This interface allows to retrieve the content document for one document found by a search engine.
 *
 */
public interface IRetriever {

  /**
   * Return an InputStream on the content of the file.
   *
   * @return InputStream
   */
  public InputStream getContentStream();

  /**
   * Return the content of the file.
   *
   * @return byte array
   */
  public byte[] getContent();

  /**
   * Return the type (format) of the file.
   *
   * @return DocumentFormat
   */
  public DocumentFormat getType();

  /**
   * @param url URL
   * @return InputStream
   */
  public InputStream getImage(URL url);

}
