package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.impl.util.DSLogger;

import java.net.URI;
import java.util.Map;

import org.chiba.xml.xforms.core.Submission;
import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Node;

/**
 * Redirects https submissions addressed to the local DocuShare host
 * to plain http on 127.0.0.1.
 *
 */
 public class HTTPSSubmissionHandler
    extends org.chiba.xml.xforms.connector.http.HTTPSubmissionHandler {

    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");


    @Override
    public Map submit(Submission submission, Node instance) throws XFormsException {
        try {
            URI uri = new URI(getURI());
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                Map context = getContext();
                String dsHost = (String) context.get("com.cymelia.docushare.serverURL");
                Integer port = (Integer) context.get("com.cymelia.docushare.tomcatPort");
                String host = uri.getHost();
                // A URI with no host leaves host null, so the second test throws. The catch below
                // turns that into an XFormsException.
                if (!"localhost".equalsIgnoreCase(host) && !host.equalsIgnoreCase(dsHost)) {
                    if(mLogger.isDebugEnabled()) 
                    { 
                      mLogger.debug("HTTPSSubmissionHandler wrong host: " + host + 
                        " looking for " + dsHost); 
                    }
                    return super.submit(submission, instance);
                }
                // switch over to http
                URI httpURI =  new URI("http", uri.getUserInfo(), "127.0.0.1", port.intValue(), uri.getPath(), uri.getQuery(), uri.getFragment()); 
                if(mLogger.isDebugEnabled()) 
                {
                    mLogger.debug("the new URI is " + httpURI.toString());  
                    
                }
                setURI(httpURI.toString());
                return super.submit(submission, instance);
            } else {
                if (mLogger.isDebugEnabled()) 
                {
                  mLogger.debug("HTTPURIResolver wrong scheme: " + uri.getScheme()); 
                }
                return super.submit(submission, instance);
            }
        } catch (Exception e) {
            // Every failure, including one from the inherited submit, comes out as a new
            // XFormsException.
            throw new XFormsException(e);
        }
    }

}
