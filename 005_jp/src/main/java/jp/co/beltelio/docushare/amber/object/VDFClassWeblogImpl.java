package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * The VDF implementation of a weblog class data object
 */
public class VDFClassWeblogImpl extends VDFClassImpl
{
    private static final String ATOM_NS = "http://www.w3.org/2005/Atom";

    protected VDFClassWeblogImpl(DSClass dsclass, VDFSession session)
        throws DSWebException
    {
        super(dsclass, session);
    }

    /**
     * Validate input before committing an add 
     */
    public Document validateAdd( VDFObject parent, Document doc, String command, String resource ) throws VDFEvaluateException, DSWebException
    {
        // Before an add, any atom:id in the posted feed is replaced by a tag URI built for this
        // server.
        try
        {
          // construct the atom xpath to replace the id
          String locationpath = "/object/xmlFields/atom:feed/atom:id"; 
          
          // build the complete xpath
          XPath  xpath = XPath.newInstance(locationpath);
          
          // set the namespace for use in the query
          xpath.addNamespace("atom", ATOM_NS);
          
          // A document without the feed id node is passed on unchanged.
          Element element = (Element)xpath.selectSingleNode(doc);
          if (element != null)
          {
              element.removeContent();
              String tag = getTag( "WeblogEntry-" + UUID.randomUUID() );
              element.addContent(tag);
          }
          
          //do default validation behavior
          return super.validateAdd(parent,doc,command,resource);
        }
        catch( DSWebException dswe )
        {
            // DSWebException is rethrown as it is, while every other failure is wrapped in
            // VDFEvaluateException.
            throw dswe;
        }
        catch( Exception e )
        {
            throw new VDFEvaluateException( e );
        }
    }

    /**
     * Validate input before committing a set of properties 
     */
    public Document validateProps(VDFObject parent, Document doc, String mediatype, String resource) throws VDFEvaluateException, DSWebException, DSException
    {
        //do default validation behavior
        return super.validateProps(parent,doc,mediatype,resource);
    }
    
    /**
     * get a tag uri id
     */
    private String getTag( String entryURLTail )
        throws DSException, VDFEvaluateException
    {
        // Builds a tag URI of the form tag:host[:port],yyyy-MM-dd:base/View/tail.
        StringBuffer sb = new StringBuffer();
        URL baseUrl = null;
        
        //get the server name and port of the current request
        String serverName = getSession().getWebRequest().getHttpRequest().getServerName();
        int serverPort = getSession().getWebRequest().getHttpRequest().getServerPort();
        
        //create the tag
        sb.append( "tag:" );
        sb.append( serverName );
        
        // Port 80 is left out, so a request on port 8080 gives "tag:host:8080,...".
        if (serverPort != 80) {
        sb.append( ":" );
        sb.append( String.valueOf(serverPort) );
        }
        
        sb.append( "," );
        // The current date is formatted in the default time zone, so the same entry gives a
        // different tag on another day.
        sb.append( new SimpleDateFormat( "yyyy-MM-dd" ).format( new Date() ) );
        sb.append( ":" );
        // Any '#' in the configured base or in the tail is turned into '/'.
        sb.append( getConfig().getUrlAmberBase().replace('#','/') );
        sb.append( "View/".replace('#','/') );
        sb.append( entryURLTail.replace('#','/') );
        return sb.toString();
    }
}
