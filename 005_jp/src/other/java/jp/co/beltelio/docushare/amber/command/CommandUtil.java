package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFUserImpl;

/**
 * A utility class housing static methods common to classes within the command 
 * subpackage. 
 *
 */
public class CommandUtil {
    
    private static boolean debugOut = true;
    
    
    /**
    * Confirm uniqueness of the object name among groups, collections,
    * workspaces and user names.
    *
    * @param dssession - DocuShare session
    * @param propName - one of <code>title</code>, <code>localname</code> or 
    *   <code>externalname</code>
    * @param pval - the property value to look for
    *
    * @return boolean - false if found, true if unique.
    * @exception DSException
    */
    static public boolean isUnique(DSSession dssession,
                                    String propName, Object pval)
          				throws DSException {
        
        // A null pval throws NullPointerException and a non-String one throws ClassCastException
        // here, before the try, so neither becomes DSException(4). An empty value always counts as
        // unique.
        String tmp = "";
        DSObjectIterator iter = null;
        if (((String)pval).length() == 0)
             return true;
        
        // Checks run in the order group, collection, workspace, user, and the first type with a
        // match returns false. Any exception inside, runtime ones included, is rethrown as
        // DSException(4).
        try {
            tmp = "***group***";
            
            try{
                iter = dssession.instances("Group", DSSelectSet.NO_PROPERTIES,
                                       propName, (String)pval);
            }catch(DSException dexp){
                System.out.println("*AR8919**isUnique()group."+propName+" caught "+dexp.toString());
            }
            
            if (iter != null && iter.size() > 0){
                return false;
            }
            
            tmp = "***collection***";
            
            try{
                iter = dssession.instances("Collection", DSSelectSet.NO_PROPERTIES,
                                       propName, (String)pval);
            }catch(DSException dexp){
                System.out.println("isUnique() collection."+propName+" caught "+dexp.toString());
            }
            
            if (iter.size() > 0)
                return false;
            tmp = "***workspace***";
            
            try{
                iter = dssession.instances("Workspace", DSSelectSet.NO_PROPERTIES,
                                       propName, (String)pval);
            }catch(DSException dexp){
                System.out.println("isUnique() workspace."+propName+" caught "+dexp.toString());
            }
            
            if (iter.size() > 0)
                return false;
            tmp = "***user***";
            

            try 
            {
                // Users are matched on username, whatever propName was passed.
                iter = dssession.instances("User", DSSelectSet.NO_PROPERTIES,
                                       "username", (String)pval);
            }catch(DSException dexp){
                System.out.println("*AR8919**isUnique() user.username caught "+dexp.toString());
            }
            
            if(iter != null && iter.size() > 0)
               return false;
        }catch (Exception exp){
            throw new DSException(4);
        }

        return true;
    }
    
    
    /** Local helper method to double-check that a potential email string looks
     *  good by javax.mail.internet.InternetAddress stds but have it return
     *  gracefully and tell us when we hit an exception so we can take any
     *  of our own actions to prevent such an occurrence from escalating upwards. */
    static public boolean isValidEmailForm(Object email, boolean subset) {
    	// An empty string passes as valid. A null or non-String argument throws.
    	String emailString = (String)email;
    	
    	if(emailString.length() == 0)
    		return true;
    	
    	// Reject strings containing any of the following characters
    	if(emailString.indexOf(" ") >= 0)
    		return false;
    	if(emailString.indexOf("@") < 0)
    		return false;
    	
    	if(emailString.indexOf("|") >= 0) //would need to be double-quoted
    		return false;
    	if(emailString.indexOf(">") >= 0)
    		return false;
    	if(emailString.indexOf("<") >= 0)
    		return false;
    	if(emailString.indexOf("(") >= 0)
    		return false;
    	if(emailString.indexOf(")") >= 0)
    		return false;
       	if(emailString.indexOf("`") >= 0)
    		return false;
    	if(emailString.indexOf("'") >= 0)
    		return false;
       	if(emailString.indexOf("\"") >= 0) //need to be escaped as \"
    		return false;
    	    	
    	// With subset set, "!", "#" and "*" are rejected too, for the narrower group email check.
    	if(subset) {
        	if(emailString.indexOf("!") >= 0) //subset for email typing help for group email setup
        		return false;
        	if(emailString.indexOf("#") >= 0) //subset for email typing help for group email setup
        		return false;
        	if(emailString.indexOf("*") >= 0) //subset for email typing help for group email setup
        		return false;
    	}
    	
    	// It passed for each condition above, so add a final check via JavaMail methods
    	try {
    		// A parse failure throws AddressException, which is caught and reported as false.
    		new InternetAddress(emailString);
    		return true;
    	}
    	catch(AddressException ae) { /* catch it so we can mark this as false */
    		System.out.println("+++inside CommandUtil.isValidEmailForm() caught AddressException, "+emailString);
    		return false;
    	}
    }
     
    
    /**
     * decodePassword - gets password if not null else looks for xor encoded password
     *
     * @param request - web request
     * @param parameterName - unencoded password
     * @param responseParameterName - xor encoded password
     *
     */
    public static String decodePassword(WebRequest request, 
                                        String parameterName,
                                        String responseParameterName) {
        // A non-empty plain parameter always wins. Otherwise the XOR pair is decoded only when
        // both login_token and the response are non-empty. If not, the original value (null or "")
        // comes back.
        String value = request.getParameter(parameterName);
        if (value != null && !value.equals("")) {
            return value;
        }
        // only look for encoded response if original parameter is null or "" - JS disabled
        String challenge = request.getParameter("login_token");
        String response = request.getParameter(responseParameterName);
        // This guard matters because an empty challenge would give a modulo by zero in
        // decodeChallengeResponse.
        if (challenge!=null && !challenge.equals("")
            && response!=null && !response.equals("")) {
                value = decodeChallengeResponse(challenge, response);
            }
        return value;
    }
            
                                        
     /**
     * decodeChallengeResponse - decodes challenge-response password
     *
     * @param challengeEncoded - must encode to 8/16/32 bits
     * @param responseEncoded - encoded as a hexadecimal string
     *
     */
     public static String decodeChallengeResponse(String challengeEncoded,
                                                  String responseEncoded) {
        try {
            // The response is hex, two digits per byte, and each byte is XORed with the challenge
            // bytes, cycling through them. ISO-8859-1 gives one byte per challenge char. The
            // result is read as UTF-16, which is big-endian when there is no byte order mark. For
            // challenge "ab" (0x61 0x62) and response "6122", the XOR gives 0x00 0x40, which
            // decodes to "@".
            byte[] rbytes = toByteArrayPacked(responseEncoded);
            byte[] cbytes = challengeEncoded.getBytes("iso-8859-1");
            for (int i=0; i<rbytes.length; i++) {
                rbytes[i] ^= cbytes[i%cbytes.length];
            }
            return new String(rbytes, "UTF-16");
        } catch (UnsupportedEncodingException ex) {
            // Both charsets are required on every Java platform, so this branch is not expected to
            // run.
            throw new RuntimeException("Can't happen: UTF-16", ex);
        }
    }

    
    /**
     * Only a path with a single leading "/" passes. Browsers treat "//host" and "/\host" as links
     * to another host.
     */
    private static boolean isServerPath(String url) {
        return url != null && url.startsWith("/")
            && !url.startsWith("//") && !url.startsWith("/\\");
    }

    /**
     * Relative URLs have no host, so they and unparsable URLs give false. The host is compared
     * case-insensitively and the port is not compared.
     */
    private static boolean isSameServer(WebRequest request, String url) {
        try {
            String host = new URI(url).getHost();
            return host != null
                && host.equalsIgnoreCase(request.getHttpRequest().getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public static byte hex2byte(StringBuffer hex) 
    {
    	// Only the first two characters are read. For example, "7f" gives 0x7f, "ff" gives the
    	// byte -1, and a non-hex digit throws NumberFormatException.
    	int high = Integer.parseInt(hex.substring(0, 1), 16);
    	int low = Integer.parseInt(hex.substring(1, 2), 16);
    	Integer i  = new Integer(((high & 0x0f) << 4)|(low & 0x0f));
    	return i.byteValue();	
    }
    
    public static byte[] toByteArrayPacked(String hexStr)
    { 
    	// An odd trailing character is ignored: "0aff1" gives {0x0a, (byte)0xff}.
    	int n = hexStr.length() / 2;
    	byte[] bytes = new byte[n];
    	if(bytes.length == 0) {
    		return bytes;
    	}
    	for (int i=0, k=0; i<bytes.length; i++, k+=2) {
    		bytes[i] = (byte)hex2byte(new StringBuffer(hexStr.substring(k, k+2)));
    	}
        return bytes;
    }
    
    
    /**
     * login
     *
     * @param request - web request
     * @param username
     * @param domain
     * @param password
     * @param doRedirect
     *
     */
     public static void login(WebRequest request, String username, 
                             String domain, String password, boolean doRedirect) 
                             throws DSWebException, DSException {

          boolean passwordExpired = false;
          HTTPServletDSSessionAuthData authData = null;
          // get bookmark
          String bookmark = request.getBookmark();          
          // The bookmark sources are applied in order (Referer after AcceptCookie, then the
          // bookmark parameter, then the request's relative redirect), and each later non-empty
          // one overrides the earlier.
          if (bookmark != null && bookmark.endsWith("/AcceptCookie")) {
            String landing_url = request.getHttpRequest().getHeader("Referer");
            if (landing_url != null) {
              String base_url = request.getCommandBase();
              if (base_url != null) {
                int index = landing_url.indexOf(base_url);
                if (index != -1) {
                  int base_length = base_url.length();
                  if (index + base_length <= landing_url.length()) {
                    // Keeps the part of the Referer after the first occurrence of the command
                    // base.
                    bookmark = landing_url.substring(index + base_length);
                  }
                }
              }
            }
          }
          String override_bookmark = request.getParameter("bookmark");
          if (override_bookmark != null && !override_bookmark.equals("")) {
              bookmark = override_bookmark;
          }
          // Get redirect url
          override_bookmark = request.getRedirectRelativeUrl();
          if (override_bookmark != null && !override_bookmark.equals("")) {
              bookmark = override_bookmark;
          }

          // If bookmark is ChangeExpiredPassword, then set to default relative url
          if (bookmark != null && bookmark.contains("ChangeExpiredPassword")) {
            // A ChangeExpiredPassword target is replaced so a login does not lead back to that
            // page.
            bookmark = "HomePage";
          }

          // Get DocushareRedirectUrl
          String redirect = request.getParameter("DocushareRedirectUrl");
          // An explicit DocushareRedirectUrl parameter, even an empty one, takes precedence over
          // the request's stored redirect.
          if (redirect==null) redirect = request.getRedirectUrl();
          // If redirect is ChangeExpiredPassword, then set to default relative url
          if (redirect != null && redirect.contains("ChangeExpiredPassword")) {
            redirect = "HomePage";
          }

          //check username/password
          if((username == null) || (username.equals(""))) {
              throw new DSWebIncompleteException("Username");
          }
          if((password == null) || (password.equals(""))) {
              throw new DSWebIncompleteException("Password");
          }
          
          boolean isPersistent = false;
          String keep = request.getParameter("keep");
          // Any "keep" parameter, even an empty one, asks for a persistent login.
          if(keep != null) isPersistent = true;
          try {
            // login returns auth data so that the expired password case
            // can be handled
            authData = request.login(domain, username, password, isPersistent);
          }
          catch (DSWebException e) {
            // Before rethrowing, the target is stored on the request. A server-path redirect is
            // preferred over the bookmark, and other redirect values are never stored.
            if (isServerPath(redirect)) {
              request.setRedirectUrl(redirect);
            }
            else if (bookmark != null) {
              request.setRedirectRelativeUrl(bookmark);
            }
            throw e;
          }

          // If getSession is instance of DSChangePasswordSession, then create
          //  a DSChangePasswordSession and continue
          if (authData != null && authData.getSession() != null && authData.getSession() instanceof DSChangePasswordSession) {
            
            if (isServerPath(redirect)) {
              request.setRedirectUrl(redirect);
            }
            else if (bookmark != null) {
              request.setRedirectRelativeUrl(bookmark);
            }

            // Create a change-password session for the user's credentials
            DSChangePasswordSession cpSession = request.getAdminSession().getServer().createChangePasswordSession(
                domain, username, password);
            // Redirect to ChangeExpiredPassword for the login principal
            request.redirectTo("ChangeExpiredPassword", cpSession.getLoginPrincipal().getHandle().toExternalForm());
            cpSession.close();
          }
          else {
          
            // TODO: check for password close to expiring, and warn!
            if (authData != null) {
                // With doRedirect false, nothing is sent after a successful login.
                if (doRedirect) {
                    // Otherwise, redirect to specified bookmark
                    boolean doSpaces = false;
                    String homeSpace = "";
                    DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
                    DSSession dssession = authData.getSession();
                    VDFSession vdfSession = new VDFSession(dssession, null);
                    vdfSession.setWebRequest(request);
                    VDFUserImpl vdfUser = (VDFUserImpl)vdfSession.loginUser();
                    String homepage = vdfUser.get_homepage_url();
                    // The user's own homepage replaces a missing bookmark or the exact
                    // "/HomePage". Otherwise the configured home page decides, and quickSearch is
                    // used only when the server reports the license.
                    if(bookmark == null || ((homepage != null) && (bookmark.compareTo("/HomePage")==0)))
                    {
                        if(homepage != null) {
                            bookmark = homepage;
                        } else {
                            String whichHomePage = dsConfig.getHomePage(dssession);
                            if ("myDS".equals(whichHomePage)) {
                                bookmark = "MyHomePage";             
                            } else if ("quickSearch".equals(whichHomePage) &&
                                       dssession.getServer().isLicensed(74L)) {
                                bookmark = "QuickSearchHome";
                            } else {
                                bookmark = "ClassicHome";
                            }
                            homeSpace = vdfUser.getHomeSpace();
                            // A home space of a single blank means none. Only this branch can
                            // route through a space.
                            doSpaces = !homeSpace.equals(" ");
                        }
                    }
                    if (isServerPath(redirect)) {
                        request.sendRedirect(redirect);
                        return;
                    }
                    else if(bookmark != null &&
                        (bookmark.indexOf("earch") == -1 ||
                        bookmark.indexOf("About") == -1 ||
                        bookmark.indexOf("ogin") == -1 ||
                        bookmark.indexOf("ChangeExpiredPassword") == -1))
                    {
                        // Absolute http(s) bookmarks are followed only when they point to this
                        // server. Other ones fall through and get the command base prepended.
                        if ((bookmark.startsWith("http://") ||
                            bookmark.startsWith("https://")) &&
                            isSameServer(request, bookmark)) {
                            request.sendRedirect(bookmark);
                            return;
                        }
                    } else {
                        request.sendRedirect(null);
                        return;
                    }
                    
                    // Strip off a leading "/" from the bookmark if present.
                    try {
                        // The leading "/" is stripped because the command base is prepended below:
                        // "/View/X" becomes "View/X".
                        if ((bookmark != null) && (bookmark.startsWith("/"))) {
                            bookmark = bookmark.substring ( 1 ) ;
                        }
                    } catch(Exception e) {
                    }
                
                    if(doSpaces) {
                        // redirect thru spaces library
                        request.sendRedirect(request.getCommandBase(homeSpace)+bookmark);    
                    }
                    else {
                        // A bookmark that already starts with the command base is sent unchanged,
                        // so the base is not doubled.
                        if (bookmark.startsWith(request.getCommandBase())) {
                          request.sendRedirect(bookmark);
                        }
                        else {
                          request.sendRedirect(
                                  request.getCommandBase()+bookmark);
                        }
                    }
                }
            }
          } /* if DSChangePasswordSession is not instance */
    } /* login() method definition */    
}
