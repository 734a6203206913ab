package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebAuthenticationException;
import jp.co.beltelio.docushare.amber.DSWebAuthorizationException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeAuthenticationException;
import jp.co.beltelio.docushare.amber.DSWebOfficeAuthorizationException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFUserImpl;

/**
 * Static helpers shared by web commands.
 */
public class CommandUtil
{
    private static boolean debugOut = true;

    //--------------------------------------------------------------------------
    /**
     *  Checks that a name is not already used by a group, collection,
     *  workspace or user.
     *
     *@param  dssession     session used for the lookups
     *@param  propName      property to compare for groups, collections and workspaces
     *@param  pval          name to test for uniqueness
     *@return               boolean: true if unique, false if not
     *@exception  DSException  if a lookup fails unexpectedly
     */
    public static boolean isUnique(DSSession dssession,
        String propName,
        Object pval) throws DSException
    {
        // pval must be a String. An empty name counts as unique and no lookup is made.
        String tmp = "";
        DSObjectIterator iter = null;
        if (((String) pval).length() == 0) {
            return true;
        }

        // The checks stop at the first match. Groups, collections and workspaces compare propName,
        // and users always compare username.
        try {
            /* is Group.name unique? */
            tmp = "***group***";
            try {
                iter = dssession.instances("Group", DSSelectSet.NO_PROPERTIES,
                    propName, (String) pval);
            }
            catch(DSException dexp) {
                System.out.println("*AR8919**isUnique()" +
                    "group."+ propName +" caught " + dexp.toString());
            }

            if (iter != null) {
                if ((iter.size() > 0))
                {
                    return (false);
                }
            }

            /* is Collection.name unique? */
            tmp = "***collection***";
            try {
                iter = dssession.instances("Collection", DSSelectSet.NO_PROPERTIES,
                    propName, (String) pval);
            }
            catch(DSException dexp) {
                System.out.println("isUnique() " +
                    "collection."+ propName +" caught " + dexp.toString());
            }

            if(iter.size() > 0) {
                return(false);
            }

            /* is Workspace.name unique? */
            tmp = "***workspace***";
            try {
                iter = dssession.instances("Workspace", DSSelectSet.NO_PROPERTIES,
                    propName, (String) pval);
            }
            catch(DSException dexp) {
                System.out.println("isUnique() " +
                    "workspace."+ propName +" caught " + dexp.toString());
            }

            if(iter.size() > 0) {
                return(false);
            }

            /* is User.name unique? */
            tmp = "***user***";
            try {
                iter = dssession.instances("User", DSSelectSet.NO_PROPERTIES,
                    "username", (String) pval);
            }
            catch(DSException dexp) {
                System.out.println("*AR8919**isUnique()" +
                    " user.username caught " + dexp.toString());
            }

            if (iter != null) {
                if ((iter.size() > 0))
                {
                    return (false);
                }
            }
        }
        catch (Exception exp) {
            // Any unexpected exception raised in the checks is reported as ALREADY_EXISTS, so
            // callers see it as a name clash.
            throw new DSException(DSException.ALREADY_EXISTS);
        }

        return(true);
    }

    //--------------------------------------------------------------------------

    /**
     * make sure the email  is two parts separated by "@" sign 
     * we dont check much more key validity, this care left to
     * the obnoxious DSEmailException
     * @param email address to check
     * @param subset also reject the characters ! # *
     * @return true if the address form is acceptable
     */
    public static boolean isValidEmailForm(Object email,boolean subset)
    {
        // email must be a String. An empty address is accepted without further checks.
        String emailString = ((String)email);
        if (emailString.length() == 0) {
            return true;
        }
        // spaces are not allowed even as prefix/suffix
        if ( emailString.indexOf(" ") >= 0 ) {
            return false;
        }
        // an address needs an "@" sign
        if ( emailString.indexOf("@") < 0 ) {
            return false;
        }
        // The characters | > < ( ) ` ' and the double quote are always rejected, whatever the
        // value of subset.
        if ( emailString.indexOf("|") >= 0 ) {
            return false;
        }
        if ( emailString.indexOf(">") >= 0 ) {
            return false;
        }
        if ( emailString.indexOf("<") >= 0 ) {
            return false;
        }
        if ( emailString.indexOf("(") >= 0 ) {
            return false;
        }
        if ( emailString.indexOf(")") >= 0 ) {
            return false;
        }
        if ( emailString.indexOf("`") >= 0 ) {
            return false;
        }
        if ( emailString.indexOf("'") >= 0 ) {
            return false;
        }
        if ( emailString.indexOf("\"") >= 0 ) {
            return false;
        }
        // for subset chars check
        if ( subset ) {
            if ( emailString.indexOf("!") >= 0 ) {
                return false;
            }
            if ( emailString.indexOf("#") >= 0 ) {
                return false;
            }
            if ( emailString.indexOf("*") >= 0 ) {
                return false;
            }
        }

        // let javax.mail.internet parse the address as a final check
        try {
            // Parsing with InternetAddress is the last check. A parse failure is logged and gives
            // false.
            new InternetAddress(emailString);
        }
        catch ( javax.mail.internet.AddressException ae ) {
            System.out.println("+++inside CommandUtil.isValidEmailForm() caught AddressException, "+emailString);
            return false;
        }

        return true;
    }

    /**
     * Decode the challenge/response password into a plain text password.
     */
    public static String decodePassword(WebRequest request, String parameterName,
        String responseParameterName)
    {
        // See if the password was passed in clear text first
        String value = request.getParameter(parameterName);
        // A clear text password takes precedence. Challenge and response are decoded only when
        // both are non-empty, so the result can be null or empty.
        if ((value == null) || value.equals("")) {
            // Clear text password not supplied, we want challenge and response
            String challenge = request.getParameter("login_token");
            String response = request.getParameter(responseParameterName);

            if ((challenge != null) && !challenge.equals("")
                    && (response != null) && !response.equals("")) {
                value = decodeChallengeResponse(challenge, response);
            }
        }
        return value;
    }

    /*
     * Decode the challenge/response password into a plain text password.
     */
    public static String decodeChallengeResponse(String challengeEncoded, String responseEncoded)
    {
        try {
            // The response is hex text, with each pair of digits giving one byte.
            byte[] rbytes = toByteArrayPacked(responseEncoded);
            byte[] cbytes = challengeEncoded.getBytes("iso-8859-1");
            // The challenge bytes repeat as an XOR key. A 4 byte response with a 3 byte challenge
            // uses challenge bytes 0, 1, 2, 0. An empty challenge makes i % 0 throw
            // ArithmeticException.
            for (int i = 0; i < rbytes.length; i++) {
                rbytes[i] ^= cbytes[i % cbytes.length];
            }
            /* Decoded as UTF-16, which without a byte order mark is read
             * as Big Endian.
             */
            return(new String(rbytes, "UTF-16"));
        }
        catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-16 and ISO-8859-1, so this is not reached in
            // practice.
            throw new RuntimeException("Can't happen: UTF-16", ex);
        }
    }

    //--------------------------------------------------------------------------
    /*
     * for decodeChallengeResponse()
     */
    public static byte hex2byte(StringBuffer hex) {
        // At least two characters are needed, and a non-hex digit throws NumberFormatException.
        // For example, "3f" gives high 3 and low 15, which is 0x3F or 63. "ff" gives 255, which
        // byteValue turns into -1.
        int high = Integer.parseInt(hex.substring(0, 1), 16);
        int low  = Integer.parseInt(hex.substring(1, 2), 16);

        Integer i = new Integer((high & 0xF) << 4 | (low & 0xF));

        return i.byteValue();
    }
    //--------------------------------------------------------------------------

    /*
     * for decodeChallengeResponse()
     */
    public static byte[] toByteArrayPacked( String hexStr ) {
        // An odd length drops the last digit, so "abc" yields one byte from "ab". A string of zero
        // or one characters yields an empty array.
        byte[] bytes = new byte[(hexStr.length() / 2)];
        if (bytes.length == 0) {
            return bytes;
        }
        int k = 0;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = hex2byte(new StringBuffer(hexStr.substring(k, k+2)));
            k += 2;
        }
        return bytes;
    }

    //--------------------------------------------------------------------------
    /*
     * Login method
     * 
     * @param request the user request
     * @param username the user's login
     * @param domain the user's domain
     * @param password the user's password
     * @param doRedirect flag if redirect should take place
     * @throws DSWebException
     * @throws DSException
     */
    public static void login(WebRequest request,
        String username,
        String domain,
        String password,
        boolean doRedirect)
        throws DSWebException, DSException
    {
        HTTPServletDSSessionAuthData authData = null;

        // Save the current URL for redirect
        String bookmark = request.getBookmark();
        
        /**
         * Use the referer when the bookmark points to AcceptCookie.
         */
        if (bookmark != null && bookmark.endsWith("/AcceptCookie")) {
            
            // When the bookmark is AcceptCookie, the part of the Referer after the first
            // occurrence of the command base is used instead. With base "/dsweb/" and a Referer
            // path "/dsweb/View/Collection-1", the bookmark becomes "View/Collection-1".
            String landing_url = request.getHttpRequest().getHeader("Referer");
	        
	        if ( landing_url != null ) {
		        String base_url = request.getCommandBase();
		        
		        if (base_url != null)  {
	                int index = landing_url.indexOf(base_url);
	                
	                if ( index != -1 ) {
	                    int base_length = base_url.length();
	                    
	                    if (index + base_length <= landing_url.length() ) {	                    
	                        bookmark = landing_url.substring(index+base_length);	                    
	                    }    	                }
		        }
	        }
        }

        // See if we are being passed an override bookmark from login form
        String override_bookmark = request.getParameter("bookmark");
        // The bookmark form parameter replaces the bookmark only when it is non-empty and not an
        // absolute http or https URL.
        if (override_bookmark != null && !override_bookmark.equals("")
                && !override_bookmark.startsWith("http://")
                && !override_bookmark.startsWith("https://")) {
            bookmark = override_bookmark;
        }

        // See if we are being passed a bookmark for a specific page
        override_bookmark = request.getRedirectRelativeUrl();
        // A stored relative redirect takes precedence over both earlier bookmarks.
        if (override_bookmark != null && !override_bookmark.equals("")) {
            bookmark = override_bookmark;
        }

        // Never return to ChangeExpiredPassword; use HomePage instead
        if ((bookmark != null) && bookmark.contains("ChangeExpiredPassword")) {
        	bookmark = "HomePage";
        }
        
        // Save the redirectUrl for redirect
        String redirect = request.getParameter("DocushareRedirectUrl");
        
        // The DocushareRedirectUrl parameter takes precedence over the redirect URL stored on the
        // request.
        if (redirect == null) {
        	redirect = request.getRedirectUrl();
        }
        
        // Never return to ChangeExpiredPassword; use HomePage instead
        if ((redirect != null) && redirect.contains("ChangeExpiredPassword")) {
        	redirect = "HomePage";
        }
        
        if ( username == null || username.equals( "" ) )
        {
            throw new DSWebIncompleteException( "username" );
        }

        if ( password == null || password.equals( "" ) )
        {
            throw new DSWebIncompleteException( "password" );
        }

        boolean isPersistent = false;
        String keep = request.getParameter( "keep" );
        // The presence of keep, with any value including an empty one, makes the login persistent.
        if ( keep != null )
        {
            isPersistent = true;
        }

        try {
            authData = request.login( domain,
            		username,
            		password,
            		isPersistent
            );
        }
        catch (DSWebException e) {
            // On a failed login, the target is saved on the request for the next attempt. The
            // redirect is saved only when it is a local path, otherwise the bookmark is saved.
            if (isLocalPath(redirect)) {
            	request.setRedirectUrl(redirect);
            }
            else if (bookmark != null) {
            	request.setRedirectRelativeUrl(bookmark);
            }
            
            // For file picker redirects the exception is converted to its Office type, keeping the
            // authentication and authorization distinction and the cause.
            if ((redirect != null) && redirect.contains("filepicker")) {
                if (e instanceof DSWebAuthenticationException) {
                    throw new DSWebOfficeAuthenticationException(
                            e.getMessage(),
                            e.getCause()
                    );
                }
                else if (e instanceof DSWebAuthorizationException ) {
                    throw new DSWebOfficeAuthorizationException(
                            e.getMessage(),
                            e.getCause()
                    );
                }
                else {
                    throw new DSWebOfficeException(
                            e.getMessage(),
                            e.getCause()
                    );
                }
            }
            else {
                throw e;
            }
        }
        
        // Check for if user needs to change their password
        if ((authData != null) && (authData.getSession() != null) &&
        		(authData.getSession() instanceof DSChangePasswordSession)) {
        	// The login returned a DSChangePasswordSession, so the user
        	// has to change their password before going on.

            // Get the original referring URL and remember it.
            if (isLocalPath(redirect)) {
            	request.setRedirectUrl(redirect);
            }
            else if (bookmark != null) {
            	request.setRedirectRelativeUrl(bookmark);
            }
            
            // A separate session is used for the redirect to ChangeExpiredPassword.
        	DSChangePasswordSession cpSession = request.getAdminSession().getServer().
    				createChangePasswordSession(domain, username, password);
            	
    		// The change password page receives the principal's handle in external form. The
    		// separate session is closed once the redirect has been set.
    		request.redirectTo("ChangeExpiredPassword", 
    				cpSession.getLoginPrincipal().getHandle().toExternalForm());
        		
    		cpSession.close();
        }
        else if (authData != null && doRedirect) {
            // doSpaces becomes true only when the configured home page is chosen and the user's
            // home space is not the single space " ".
            boolean doSpaces = false;
            String homeSpace = "";
            DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
            DSSession dssession = authData.getSession();

            VDFSession vdfSession = new VDFSession(dssession,null);

            vdfSession.setWebRequest(request);

            VDFUserImpl vdfUser = (VDFUserImpl)vdfSession.loginUser();
            String homepage = vdfUser.get_homepage_url();
            // if bookmark is null, or is /HomePage and the user has a homepage_url, pick the home page
            if ((bookmark == null) ||
                    (((homepage != null) &&
                            (bookmark.compareTo("/HomePage") == 0)))) {
                // The user's homepage_url takes precedence over the configured home page.
                if (homepage != null) {
                    bookmark = homepage;
                }
                else {
                    String whichHomePage = dsConfig.getHomePage( dssession );

                    if ( "myDS".equals(whichHomePage)) {
                        bookmark = "MyHomePage";
                    }
                    else if ("quickSearch".equals(whichHomePage) && dssession.getServer().isLicensed( 74L )) {
                        bookmark = "QuickSearchHome";
                    }
                    else { // default to classic
                        bookmark = "ClassicHome";
                    }

                    homeSpace = vdfUser.getHomeSpace();

                    if (!homeSpace.equals(" "))
                        doSpaces = true;
                }
            }

            // A local redirect URL takes precedence over any bookmark.
            if (isLocalPath(redirect)) {
            	request.sendRedirect(redirect);
            	return;
            }
            else if ((bookmark != null) && ((bookmark.indexOf("earch") == -1) ||
                    (bookmark.indexOf("About") == -1) ||
                    (bookmark.indexOf("ogin") == -1) ||
                    (bookmark.indexOf("ChangeExpiredPassword") == -1)) ) {
                // Absolute bookmarks, such as a homepage_url or an http bookmark, are sent
                // unchanged.
                if (bookmark.startsWith("http://") || bookmark.startsWith("https://")) {
                    request.sendRedirect( bookmark );
                    return;
                }
                else {
                    try {
                        if ((bookmark != null) &&
                            bookmark.startsWith("/")) {
                            // The leading slash is removed so that the bookmark can be appended to
                            // a command base.
                            bookmark = bookmark.substring(1);
                        }
                    }
                    catch (Exception e) {
                    }

                    // if we are redirected to space, we use different context path
                    if (doSpaces) {
                        String basePath = request.getCommandBase(homeSpace);

                        request.sendRedirect( basePath + bookmark );
                        return;
                    }

                    // A bookmark that already starts with the command base is sent as is.
                    // Otherwise the base is prefixed.
                    if (bookmark.startsWith( request.getCommandBase() )) {
                        request.sendRedirect( bookmark );
                        return;
                    }
                    else {
                        request.sendRedirect( request.getCommandBase() + bookmark );
                        return;
                    }
                } 
            }
            else {
                request.sendRedirect( null );
                return;
            }
        }
    }

    /*
     * True for a path on this server, such as "/dsweb/HomePage".
     */
    private static boolean isLocalPath(String url)
    {
        // "//" starts a scheme relative URL naming another host, and browsers read "/\" the same
        // way, so neither counts as local.
        return (url != null) && url.startsWith("/")
            && !url.startsWith("//") && !url.startsWith("/\\");
    }

    //--------------------------------------------------------------------------
}
