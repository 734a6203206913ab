package xerox.copyFinder.engine.objects;

/**
 * Global wrapper for the service
 *
 */

public abstract class GlobalServiceWrapper extends ServiceWrapper {

  /**
   * Startup the service
   *
   * @param content content string
   * @param documentList list of found documents
   */
  public abstract void init(String content, FoundDocumentList documentList);

}
