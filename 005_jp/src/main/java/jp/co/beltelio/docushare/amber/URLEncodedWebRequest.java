/*
 * Wraps a servlet request whose parameters are copied once at init into a map from name to
 * String[] values, and answers parameter queries from that map instead of the request. The public
 * constructor runs init; a subclass using the protected no-argument constructor must call init
 * itself before the getters are used.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

public class URLEncodedWebRequest extends WebRequest {

    private Map params;

    protected URLEncodedWebRequest() { }

    public URLEncodedWebRequest
        (ServletContext servletContext,
         String sessionId,
         DSSession dssession,
         HttpServletRequest request,
         HttpServletResponse response,
         String commandName, 
         String[] args,
         String queryString,
         VDFManager vdfManager,
         java.util.Locale locale)
          throws DSException, DSWebException {

        init(servletContext, sessionId, dssession, request, response,
             commandName, args, queryString, vdfManager, locale);
    }

    protected void init
        (ServletContext servletContext,
         String sessionId,
         DSSession dssession,
         HttpServletRequest request,
         HttpServletResponse response,
         String commandName,
         String[] args,
         String queryString,
         VDFManager vdfManager,
         java.util.Locale locale)
          throws DSException, DSWebException {

        super.init(servletContext, sessionId, dssession, request, response,
                   commandName, args, queryString, vdfManager, locale);

        // Filled after super.init as a snapshot, so later changes to the request's parameters are
        // not seen.
        params = createParameterMap(request, locale);
    }

    // Create a Map of name->value-array pairs
    protected Map createParameterMap
        (HttpServletRequest request, java.util.Locale locale)
          throws DSWebException {
	Map paramMap = new HashMap();
	Enumeration e = request.getParameterNames();
	while (e.hasMoreElements()) {
	    String key = (String) e.nextElement();
	    String[] values = request.getParameterValues(key);
	    // Names with a null values array are left out, so getParameterNames and getParameterMap
	    // omit them.
	    if (values != null) {
		paramMap.put(key, values);
	    }
	}
        return paramMap;
    }

    /**
     * Look up first parameter by name
     */
    public String getParameter( String name ){

 	String[] val = (String[]) params.get( name );
	if ( val != null ){ 
	    // Only the first value is returned, e.g. "1" for "?a=1&a=2".
	    return val[0];
	} 
	return null ;
    }

    /**
     * Get all values by name; equivalent to HttpServletRequest
     * getParameterValues
     */
    public String[] getParameterValues( String name ){ 
	return (String[]) params.get( name ); 
    }
    
    /**
     * Get map of parameter names to String array values
     */
    public Map getParameterMap(){ 
	// Returns the internal map itself, so changes made through it change what getParameter
	// returns.
	return params ; 
    }

    /**
     * Get an Iterator with all known parameter name keys
     */
    public Iterator getParameterNames(){
	// Iteration follows HashMap order, which is not the order of the request.
	return params.keySet().iterator();
    }
    
    /**
     * Nothing to close
     */
    public void close(){ }

} // end of URLEncodedWebRequest
