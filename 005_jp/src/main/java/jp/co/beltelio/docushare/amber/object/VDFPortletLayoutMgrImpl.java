package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.portlet.XmlUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class VDFPortletLayoutMgrImpl
    extends VDFProxyObjectImpl
    implements VDFPortletLayoutMgr
{
  /** logger variable */
  private static DSLogger mLogger = DSLogger.getInstance(
      "jp.co.beltelio.docushare.amber");
  /** VDFSession object */
  private VDFSession session;
    /** DSSession */
    private DSSession dsSession;
  /** Handle */
  private DSHandle handle = null;
  /** DSObject */
  private DSObject dsObject = null;
  /** Hash-array variable */
  private static Map defaultPortletMap = null;
    /** XML Document variable */
    private static Document defaultRootDoc = null;

  /**
   * 	Constructor.<br>
   *
   * 	If there is no layoutXML, [ConfigLocation]/WorkspacePortal.xml is read.<br>
   * @param session VDFSession
   * @param handle DSHandle
   * @param layoutXML String
   * @exception DSWebException
   * @exception com.cymelia.docushare.DSException
   */
  public VDFPortletLayoutMgrImpl(VDFSession session, DSHandle handle, String layoutXML)
      throws DSWebException, DSException {
    this.dsSession = session.getDSSession();
    this.handle = handle;
      // since we only need construct map of default portlets once, make it static
      if (defaultPortletMap == null) {
          try {
              // The map is assigned before parsing, so if parsing fails it stays non-null and
              // empty and later instances skip loading and return no portlets.
              defaultPortletMap = new HashMap();
              if (layoutXML == null)
              {
                layoutXML="WorkspacePortal.xml";
              }

              String filename = DSUtil.getConfigLocation(layoutXML);
              File file = new File(filename);
              SAXBuilder builder = new SAXBuilder();
              defaultRootDoc = builder.build(file);

              XmlUtil util = new XmlUtil();
              List list = util.selectNodes(defaultRootDoc, "/portal/portlet");

              Iterator i = list.iterator();
              while (i.hasNext())
              {
                  Element portlet = (Element)i.next();
                  String portletName = portlet.getText();
                  // Portlets are keyed by their text, so a repeated name keeps only the last
                  // element.
                  defaultPortletMap.put(portletName, portlet);
                  System.out.println(">>VDFPortletLayoutMgrImpl added the portlet element: "+portletName+"<<");
              }
          }
          catch (Exception e)
          {
              throw new DSWebSystemException(e.getMessage(), e);
          }
      }
  }

    /**
     * 	Creates a list of portlets.
     *
     * @return A List object.
     * @exception DSWebException
     * @exception com.cymelia.docushare.DSException
     */
  public VDFArrayList portletList()
      throws DSWebException, DSException {
      VDFArrayList list = new VDFArrayList();
      // The order comes from a HashMap, so the list order is not the order in the file.
      Iterator iter = defaultPortletMap.entrySet().iterator();
      while (iter.hasNext())
    {
          Map.Entry nextEntry = (Map.Entry) iter.next();
          String className = (String) nextEntry.getKey();
          list.add(className);
      }
      return list;
  }

    /**
     * Get the portlet element at the indicated row and column position.
     *
     * @param argmap java.util.Map
     * @return The portlet (string).
     * @exception DSWebException
     * @exception com.cymelia.docushare.DSException
     */
  public String portlet(Map argmap)
     throws DSWebException, DSException {
    String portletName = null;
          try {
                 String row = (String)argmap.get("row");
                 if (row == null)
                 {
                     throw new VDFInvalidArgumentException("row", "null");
                 }

                 String column = (String)argmap.get("column");
                 if (column == null)
                 {
                     throw new VDFInvalidArgumentException("column", "null");
                 }

                 // quotes would break out of the XPath literals
                 if (row.indexOf('\'') >= 0)
                 {
                     throw new VDFInvalidArgumentException("row", row);
                 }
                 if (column.indexOf('\'') >= 0)
                 {
                     throw new VDFInvalidArgumentException("column", column);
                 }

      // Row and column are inserted as quoted XPath literals, which is why quote characters are
      // rejected above.
      String path = "/portal/portlet[@row='"+row+"' and @column='"+column+"']";
                 XmlUtil util = new XmlUtil();
      Element portlet = util.selectSingleNode(defaultRootDoc, path);
                 // A position with no portlet gives an empty string rather than an error.
                 if (portlet == null)
                     portletName = "";
                 else
                     portletName = portlet.getText();

    } catch (Exception e) {
        // Every failure, including the argument exceptions above, is rethrown wrapped as a system
        // exception.
        throw new DSWebSystemException(e.getMessage(), e);
    }
    return portletName;
  }

 /**
  * Returns a human-readable description of the object.
  *
  * @return The string "Portlet Layout Manager"
  */
   public String toExternalForm(){
       return "Portlet Layout Manager";
    }
}
