package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.impl.util.DSLogger;

import java.net.URI;
import java.util.Map;

import org.chiba.xml.xforms.exception.XFormsException;

/**
 * if the file is local force local connections by using
 * ip 127.0.0.1 versus real ip
 *
 */
 public class HTTPURIResolver
    extends org.chiba.xml.xforms.connector.http.HTTPURIResolver {

    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    
    @Override
    public Object resolve() throws XFormsException {
        try {
            URI uri = new URI(getURI());
            if(mLogger.isDebugEnabled()) 
            {
                 mLogger.debug("the old URI is " + uri.toString());
            }
            if ("http".equalsIgnoreCase(uri.getScheme())) {
                Map context = getContext();
                // Both values are read from the resolver's context and cast. A value of another
                // type throws a ClassCastException, which is reported as an XFormsException.
                String dsHost = (String) context.get("com.cymelia.docushare.serverURL");
                Integer port = (Integer) context.get("com.cymelia.docushare.tomcatPort");
                String host = uri.getHost();
                if (!"localhost".equalsIgnoreCase(host) && !host.equalsIgnoreCase(dsHost)) {
                    if(mLogger.isDebugEnabled()) 
                    { 
                      mLogger.debug("HTTPURIResolver did not find host: " + host + " while looking for " + dsHost);
                    }
                    return super.resolve();
                }
                // switch over to the loopback address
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
            // Any failure, including one from the inherited resolve, is rethrown wrapped in a new
            // XFormsException.
            throw new XFormsException(e);
        }
    }

}
