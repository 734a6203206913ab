package com.cymelia.docushare.db;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.cymelia.docushare.DSException;

/** Result of an XDB search: the matching objects, each a DbXDBResultItem
*   holding its hit strings.
*/
public class DbXDBResultIterator implements Serializable {
  static final long serialVersionUID = 32043743080329L;

  private ArrayList items;
  /**
   * Index of the next item to return; it is never reset.
   */
  private int position = 0;

  /** Constructor.
  */
  public DbXDBResultIterator(ArrayList items) {
    // A null list becomes an empty one, so size and hasNext need no null check.
    this.items = (items == null) ? new ArrayList() : items;
  }

  public int size() {
    return items.size();
  }

  public boolean hasNext() {
    return position < items.size();
  }

  public DbXDBResultItem next() throws DatabaseException {
    // Past the last item, next throws ITERATOR_CLOSED_OR_EMPTY instead of an index error.
    if (!hasNext())
      throw new DatabaseException(DSException.ITERATOR_CLOSED_OR_EMPTY, "XDB result iterator is closed or empty");
    return (DbXDBResultItem) items.get(position++);
  }

  /** Returns the hits of all items as one xml string, or null if it cannot
   *  be built.
   */
  public String toHitStrings() {
    Document doc = new DocumentImpl();
    Element resultElement = doc.createElement("resultset");
    doc.appendChild(resultElement);
    try {
      // Node attributes are left out of the hit string.
      toDOM(resultElement, false);
      OutputFormat format = new OutputFormat(doc);
      StringWriter stringOut = new StringWriter();
      XMLSerializer serial = new XMLSerializer(stringOut, format);
      serial.serialize(resultElement);
      return stringOut.toString();
    }
    catch (Exception e) {
      // Any failure while building or serializing prints the stack trace and yields null.
      e.printStackTrace();
      return null;
    }
  }

  public String toAscii(String url) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < items.size(); i++)
      buf.append(((DbXDBResultItem) items.get(i)).toAscii(url));
    return buf.toString();
  }

  public void toDOM(Element resultsetElement) {
    toDOM(resultsetElement, false);
  }

  /** Adds one "document" element per item below resultsetElement, holding
   *  the item's hits; showXDBAttributes adds the node attributes to them.
   */
  public void toDOM(Element resultsetElement, boolean showXDBAttributes) {
    Document doc = resultsetElement.getOwnerDocument();
    for (int i = 0; i < items.size(); i++) {
      DbXDBResultItem item = (DbXDBResultItem) items.get(i);
      Element documentElement = doc.createElement("document");
      // The title and uri attributes are set only when the item has a title property or a WebDAV
      // path.
      documentElement.setAttribute("handle", item.getHandle().toString());
      Object title = item.getDbResultItem().getProperties().get("title");
      if (title != null)
        documentElement.setAttribute("title", title.toString());
      if (item.getWebdavPath() != null)
        documentElement.setAttribute("uri", item.getWebdavPath());
      resultsetElement.appendChild(documentElement);
      item.toHitElement(documentElement, showXDBAttributes);
    }
  }
}
