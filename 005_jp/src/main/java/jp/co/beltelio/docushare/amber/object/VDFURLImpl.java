package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSURL;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Implemenation of a VDF URL.
 */
public class VDFURLImpl extends VDFRestfulObjectImpl implements VDFURL, Restful {

	static private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

	private DSURL dsurl;
	
	public VDFURLImpl(DSURL dsurl, VDFSession session) throws DSWebException {
		super(dsurl, session);
		this.dsurl = dsurl;
	}
	
    
    @Override
    public boolean has_size() {
        return false;
    }
    
    
    /**
     * Read-only display_in_new_window property.
     * @return boolean indicating whether to display in a new window.
     */
	@Override
	public boolean getDisplayInNewWindow() {
		boolean isNewWindow;
		
		try {
			isNewWindow = dsurl.getDisplayInNewWindow();
		} catch (DSException ex)  {
			// A failed lookup is treated as "same window" rather than propagated.
			mLogger.error("VDFUrlImpl.displayInNewWindow: ignoring error and returning false", ex);
			isNewWindow = false;
		}
				
		return isNewWindow;	
	}

    /**
     * Return the URL stored in this object as a string.  The base
     * is added or prefix added as appropriate.
     * @return The URL.
     */
	@Override
	public String get_url() {
		String url;
		
		// The checks run in a fixed order and the first match wins. A stored value such as "./a:b"
		// contains a colon, so it is returned as absolute before the dot rule is reached.
		try {
			// Special case for remote references.
			if (handleIsRemote()) {
				// Remote references bypass the stored text entirely.
				return make_remote_url();
			}				
	
			// Get the URL that was entered.
			String dbUrl = dsurl.getURL();
			
			// If it's null, just return "".	
			if (dbUrl == null) {
				// A null stored URL yields "" rather than null, so callers can concatenate the
				// result directly.
				return "";
			}
				
			// If it contains a colon, just return it.
			int colonIx = dbUrl.indexOf(":");
			if (colonIx != -1) {
				return asAbsolute();
			}
				
			// If it starts with a slash, it's relative to the site.
			if (dbUrl.startsWith("/")) {
				return asSitePrefix();
			}
			
			// If it starts with a backslash, it's file:	
			if (dbUrl.startsWith("\\")) {
				return asFile();
			}
			
			// If it starts with a dot, it's relative to the site.
			if (dbUrl.startsWith(".")) {
				return asSitePrefix();
			}
	
			// If it looks like a handle, it's relative to our DSView.
			if (looksLikeHandle(dbUrl)) {
				// This asks the session whether the text names an existing object, so it costs a
				// lookup for every URL that reaches this point.
				return asHandle();
			}
			
			// Otherwise let's assume it's a bare http address with no leading scheme name.
			return asHttp(); 
		}
		catch (DSException ex)  {
			mLogger.error("VDFUrlImpl.get_url: ignoring error and returning empty URL", ex);
			return "";
		}
	}
	
	/**
	 * Return the URL string as soon as we know it.
	 * @return The URL string as it appears in the database.
	 */
	private String asAbsolute() throws DSException {
		return dsurl.getURL();
	}
	
	/**
	 * Return the URL as relative to the site prefix.
	 * @return The site prefix plus the URL.
	 */
	private String asSitePrefix() throws DSException {
		String dburl = dsurl.getURL();
		String prefix = getSitePrefix(dsurl.getHandle());
		// With no site prefix, the relative URL is returned as stored.
		if (prefix != null) {
			return prefix + dburl;
		}
		else {
			return dburl;
		}
	}
	
		
	/**
	 * Return the URL as an absolute file from root.
	 * @return file: followed by the url.
	 */
	private String asFile() throws DSException {
		String dburl = dsurl.getURL();
		return "file:" + dburl.replace('\\', '/');
	}
	

	/**
	 * Return the URL as a bare hostname address.
	 * @return http:// followed by the url.
	 */
	private String asHttp() throws DSException {
		String dburl = dsurl.getURL();
		return "http://" + dburl;
	}
	
	/**
	 * Return the URL as a docushare handle.
	 * @return The object view prefix followed by the url.
	 */
	private String asHandle() throws DSException {
		String dburl = dsurl.getURL();
		return getDsObjectViewPrefix() + dburl;
	}
	
	/**
	 * Return true if the given string looks like a DocuShare handle.
	 * The session is asked for the class name of the handle.  If none
	 * is found for the handle, this method returns false.
	 */
	private boolean looksLikeHandle(String digits) {
		// The result is true only when the session resolves a class name. The DSHandle constructor
		// runs first, so whatever it does with text that is not a handle happens before this
		// check.
		String className = getDSObjectClassName(digits);
		return (className != null);
	}
	
	/**
	 * Get the class name of a handle encoded as a string.
	 */
	private String getDSObjectClassName(String digits) {
		return getSession().getDSObjectClassName(new DSHandle(digits));
	}
	

	/**
	 * Get the view prefix: the session's command base followed by "View/".
	 */
	private String getDsObjectViewPrefix()  {
		return getSession().getCommandBase() + "View/";
	}
	


}
