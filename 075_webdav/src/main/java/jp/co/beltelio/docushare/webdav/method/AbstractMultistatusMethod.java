package jp.co.beltelio.docushare.webdav.method;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.WebdavStatus;
import jp.co.beltelio.docushare.webdav.resource.ResourceException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract class AbstractMultistatusMethod extends AbstractWebdavMethod{

    // ------------------------------------------------------------ Constructors

    /**
     * Constructor
     */
    protected AbstractMultistatusMethod( WebdavMethodManager methodManager ){
        super( methodManager );
    }

    // ---------------------------------------------------------------- Methods

    /**
     * Gets destination code from HttpRequest.
     *
     * @param request Request object.
     * @return Destination code string.
     */
    protected String getDestination(HttpServletRequest request) throws DSWebdavException{
        String destURI = request.getHeader("Destination");
        int protocolIndex = destURI.indexOf("://");
        if (protocolIndex >= 0) {
            // Remove host and port
            int firstSeparator = destURI.indexOf("/", protocolIndex + 4);
            if (firstSeparator < 0) {
            	destURI = "/";
            } else {
                destURI = destURI.substring(firstSeparator);
          }
        } else {
            // Remove host (and port)
            String hostName = request.getServerName();
            if (hostName != null && destURI.startsWith(hostName))
                destURI = destURI.substring(hostName.length());
            // Check case that port ":dd" is specified.
            int portIndex = destURI.indexOf(":");
            int firstSlash = destURI.indexOf("/");
            // A colon before the first slash marks the port; from it on is kept, so "host:8080/a" becomes ":8080/a" and the
            // next step drops the port.
            if (portIndex >= 0 && (firstSlash < 0 || portIndex < firstSlash)) {
                destURI = destURI.substring(portIndex);
            }
            if (destURI.startsWith(":")){
                int firstSeparator = destURI.indexOf("/");
                if (firstSeparator < 0) {
                    destURI = "/";
                } else {
                    destURI = destURI.substring(firstSeparator);
                }
            }
        }

        // Decode
        destURI = WebdavUtils.decodeURL(destURI);

        // Cuts context path.
        String contextPath = request.getContextPath();
        if (contextPath != null && destURI.startsWith(contextPath)) {
            destURI = destURI.substring(contextPath.length());
        }

        // Cuts space.
        String spaceName=null;
        spaceName = (String)request.getAttribute("com.cymelia.docushare.SPACE");
        if (spaceName != null && spaceName.length() > 0) {
            String spaceRoot = "/space/" + spaceName;
           // The space prefix is cut by length alone, so the value must start with "/space/" plus
           // the space name; a shorter value makes substring throw.
           destURI = destURI.substring(spaceRoot.length());
        }

        // Cuts servlet name.
        String pathInfo = WebdavUtils.getPathInfo(request);
        // The servlet path is stripped only when the request carries path info.
        if (pathInfo != null){
            String servletPath = request.getServletPath();
            if (servletPath != null && destURI.startsWith(servletPath)) {
                destURI = destURI.substring(servletPath.length());
            }
        }
        return destURI;
    }

    /**
     * Compares two path arrays of equal length element by element; when isLastNode is false the
     * final element is ignored, so "/a/b" and "/a/c" count as equal.
     */
    protected boolean isEquals( String[] src, String[] dest, boolean isLastNode ){

        if( src.length != dest.length ){
            return false;
        }

        int length;
        if( isLastNode ){
            length = src.length;
        } else {
            // Skip the last element.
            length = src.length - 1;
        }

        for( int i = 0; i < length; i++ ){
            if( !src[i].equals(dest[i]) ){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether overwrite should be performed.
     *
     * @param request Request object.
     * @return Overwrite flag.
     */
    protected boolean isOverwrite(HttpServletRequest request) {
        // A missing Overwrite header means overwrite; only "T" (either case) or "1" keeps it true,
        // and any other value turns it off.
        boolean overwrite = true;
        String overwriteHeader = request.getHeader("Overwrite");
        if (overwriteHeader != null) {
            if (overwriteHeader.equalsIgnoreCase("T") ||
                    overwriteHeader.equals("1")) {
                overwrite = true;
            } else {
                overwrite = false;
            }
        }
        return overwrite;
    }

    /**
     * Creates an error response.
     *
     * @param ex Exception holding the resource and status code.
     * @param doc Document object.
     * @param multistatusElement Multi status element.
     */
    protected void createErrorResponse( ResourceException ex, Document doc, Element multistatusElement ){

        // Adds one response entry with the failed resource's URL and the full status line for the
        // exception's code.
        WebdavResource target = ex.getResource();
        int sc = ex.getStatusCode();

        //--------------- response_1 ---------------
        Element responseElement = doc.createElement("response");
        multistatusElement.appendChild(responseElement);

        // ---- response_1.0 ----
        Element hrefElement = doc.createElement("href");
        hrefElement.appendChild( doc.createTextNode(target.getUrl()) );
        responseElement.appendChild(hrefElement);

        // ---- response_1.1 ----
        Element statusElement = doc.createElement("status");
        statusElement.appendChild( doc.createTextNode(WebdavStatus.getFullMessage(sc)) );
        responseElement.appendChild(statusElement);
    }

}
