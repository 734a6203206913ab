package xerox.copyFinder.engine.objects;

import java.net.URL;

/**
 * List of found documents.
 *
 */

public class FoundDocumentList extends List {

  /**
  * Construct empty FoundDocumentList
  */

  public FoundDocumentList() {
  }

  /**
   * Construct FoundDocumentList
   */

  public FoundDocumentList(List list) {
    super(list);
  }

  /**
   * @param url url of document
   * @return True if this list already contains this document.
   */
  public boolean contains(URL url) {
    // URLs compare as strings ignoring case, so two URLs that differ only in case count as
    // duplicates.
    int size = super.size();
    for (int i = 0; i < size; i++) {
      // An element with a null URL, or a null argument, throws NullPointerException.
      if (((FoundDocument) super.get(i)).getURL().toString().equalsIgnoreCase(url.toString())) {
        return true;
      }
    }

    return false;

  }

  /**
   * @param index index in this list
   * @return Document.
   */
  public FoundDocument getFoundDocument(int index) {
    return (FoundDocument) super.get(index);
  }

  /**
   * @return array of FoundDocument contained in this list.
   */
  public FoundDocument[] documentFounds() {
    // The cast succeeds only if values() really returns a FoundDocument array.
    return (FoundDocument[]) super.values();
  }

}
