package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.impl.util.DSLogger;

import java.net.URI;
import java.util.Map;

import org.chiba.xml.xforms.exception.XFormsException;

/**
 * Redirects https URIs addressed to the local DocuShare host
 * to plain http on 127.0.0.1.
 *
 */
 public class HTTPSURIResolver
    extends org.chiba.xml.xforms.connector.http.HTTPURIResolver {
    
    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    @Override
    public Object resolve() throws XFormsException {
        try {
            URI uri = new URI(getURI());
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                Map context = getContext();
                String dsHost = (String) context.get("com.cymelia.docushare.serverURL");
                // The port is only used when a rewrite happens. If the context holds no port,
                // port.intValue() below throws and the call fails with an XFormsException.
                Integer port = (Integer) context.get("com.cymelia.docushare.tomcatPort");
                String host = uri.getHost();
                if (!"localhost".equalsIgnoreCase(host) && !host.equalsIgnoreCase(dsHost)) {
                    if(mLogger.isDebugEnabled()) 
                    { 
                      mLogger.debug("HTTPURIResolver wrong host: " + host + 
                        " looking for " + dsHost); 
                    }
                    return super.resolve();
                }
                // switch over to http
                URI httpURI =  new URI("http", uri.getUserInfo(), "127.0.0.1", port.intValue(), uri.getPath(), uri.getQuery(), uri.getFragment()); 
                if(mLogger.isDebugEnabled()) 
                {
                    mLogger.debug("the new URI is " + httpURI.toString());  
                    
                }
                setURI(httpURI.toString());
                return super.resolve();
            } else {
                if (mLogger.isDebugEnabled()) 
                {
                  mLogger.debug("HTTPURIResolver wrong scheme: " + uri.getScheme()); 
                }
                return super.resolve();
            }
        } catch (Exception e) {
            // Malformed URIs, context values of the wrong type and failures from the inherited
            // resolve all surface here as XFormsException.
            throw new XFormsException(e);
        }
    }

}
