/*
 * Serves the web pages and file downloads for scanned documents held in a scan repository, routing
 * each request on the first word of its URL path to a handler. doRequest checks that the request
 * carries both a login session and a scan-admin session and turns away guests. It then reads the
 * path word by word through per-thread cursor state, which resetPathInfo sets up and each handler
 * advances to pick up a document handle, rendition type or file name. Access to a scan is granted
 * by verifyDocSecurity, which compares the passcode kept in the HTTP session with the document's
 * Passcode property and requires the document to be filed only in the scan repository. moveScan
 * files a scan into a chosen collection: it can re-create it in another document class, apply a
 * pending rotation, and reassign ownership and ACLs. error builds the themed HTML page used for
 * every failure.
 */
package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.common.AmberAPI;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSFileInfo;
import com.cymelia.docushare.impl.util.DSFileUtil;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.BigDecimalPropDesc;
import jp.co.beltelio.docushare.amber.BooleanPropDesc;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.FloatPropDesc;
import jp.co.beltelio.docushare.amber.IntegerPropDesc;
import jp.co.beltelio.docushare.amber.LongIntegerPropDesc;
import jp.co.beltelio.docushare.amber.MenuPropDesc;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.PreferencesImpl;
import com.cymelia.docushare.config.ServiceLocator;

public class ScanServlet extends HttpServlet
{
    /**
     * Shared settings object read for the default passcode, whether users may read scans directly,
     * image rotation buffering, file lifetime and the default destination; setDefDestHandle writes
     * to it and stores it.
     */
    private ScanPropsBean spb = ScanPropsBean.getInstance();

    /**
     * Serves as both the HTTP session attribute holding the viewer's passcode and the document
     * property that verifyDocSecurity compares it against.
     */
    public static final String passcodeName="Passcode";

    public void init(ServletConfig config) throws ServletException {
	super.init(config);
    }

    /**
     * GET and POST both go through doRequest, so links and form submissions reach the same
     * dispatch.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	doRequest(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	doRequest(request, response);
    }

    /**
     * Entry point for every request. Both sessions are read from request attributes, so they must
     * already be there when this servlet runs; without them the page tells the user to use the
     * link. A DSException from any handler ends in an error page whose exception text is
     * HTML-escaped; other exceptions propagate to the container.
     */
    private void doRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String pathInfo;

	try {
	    pathInfo = request.getPathInfo();
	    if (getLoginSession(request) == null || getScanAdminSession(request) == null) {
		error(response,request,
        MessageDB.get("ErrorExceptionTitle",request.getLocale()),
      MessageDB.get("scanservlet_invoke_via_link",request.getLocale()));
		return;
	    }
        // The login session is known to be non-null from here on, so its locale is used for
        // messages instead of the browser's.
        Locale mLocale = getLoginSession(request).getLocale(); 
	    if (pathInfo == null) { 

		error(response,request,
        MessageDB.get("ErrorExceptionTitle",mLocale),
      MessageDB.get("scanservlet_invoke_via_link",mLocale));
		return;
	    }
            DSSession s = getLoginSession(request);
	    DSUser u = null;
            // The login principal is turned into a user object only to ask whether it is the guest
            // account; a guest gets the not-authorised page and no handler runs.
            u = (DSUser) s.makeEmptyObject(s.getLoginPrincipalHandle());
	    if(u.isGuestUser()) {
		error(response,request,
        MessageDB.get("ErrorExceptionTitle",mLocale),
      MessageDB.get("scanservlet_not_authorised",mLocale));
		return;
	    }
	    // Must come before every nextPathWord call: it rewinds this thread's cursor to the start
	    // of the current path, so words left from an earlier request on the same thread are never
	    // read.
	    resetPathInfo(pathInfo);
	    // For a path such as /Get/abc/page.pdf this yields Get, leaving abc and page.pdf for the
	    // handler to read next.
	    String target = nextPathWord();
	    // Exact first-word matches pick a handler. Any other word falls through to substring
	    // checks on the whole path for the property help page and the stylesheet, and finally to
	    // the scan list page.
	    if (target.equals("UpdatePasscode")) updateScanViewPasscode(request,response);
	    else
	        if (target.equals("MoveScan")) moveScan(request,response);
		else
		    if (target.equals("ProcessScan")) processScan(request,response);
		    else
                        if (target.equals("RotateScan")) rotateScan(request,response);
			else
			    if (target.equals("Get")) 
				doScanGet(request, response);
			    else 
				if (target.equals("GetRepr")) 
				    doScanGetRepr(request, response, false);
				else 
				    if (target.equals("GetNewRepr"))
					doScanGetNewRepr(request, response);
				    else 
					if (target.equals("GetThumb"))
					    doScanGetThumb(request, response);
					else
                	         if(target.equals("SelectDest"))
				             SelectDestination(request, response);
					else
		                        if (pathInfo.indexOf("/jsp/common/PropHelp.jsp") != -1) forwardJsp("/jsp/common/PropHelp.jsp", request, response);
		            		else
		                 		if (pathInfo.indexOf("/jsp/common/amber.css") != -1) forwardJsp("/jsp/common/amber.css", request, response);
					else forwardJsp("/jsp/scan/ScanView.jsp",request,response);
	} catch (DSException e) {
	    e.printStackTrace();
        // Read again because mLocale above exists only inside the try block.
        Locale mLocale = getLoginSession(request).getLocale(); 
	    error(response,request, 
        MessageDB.get("ErrorExceptionTitle",mLocale),
      MessageDB.get("scanservlet_internal_exception",mLocale) 
	      + escapeHtml(String.valueOf(e)));
	}
    }

    /**
     * Streams the cached JPEG thumbnail for a scan at a given rotation. The handle is the next
     * path word and the angle comes from the prevDegrees parameter; a missing or non-numeric value
     * throws NumberFormatException. When the passcode/location check fails nothing is written and
     * the response stays empty.
     */
    private void doScanGetThumb(HttpServletRequest request,
    				   HttpServletResponse response)
        throws IOException, ServletException
    {
	String scanId = nextPathWord();

	if (verifyDocSecurity(request, scanId)== true)
	{
	    int prevDegrees = Integer.parseInt(request.getParameter("prevDegrees"));
	    // The name must match the one deleteAllThumbnailFiles builds: scan abc at 90 degrees gives
	    // TmpThumbnail_abc_90 in DocRotate's temp directory.
	    String strThumbName = 
	        DocRotate.STR_JAVAIO_TMPDIR + "TmpThumbnail_" + scanId + "_" + prevDegrees;

	    File theFile = new File(strThumbName);
	    scanSendBinary(theFile, "image/jpeg", response);
	}
    }

    /**
     * Sends a local file with the given content type and returns silently if the file does not
     * exist. Errors while sending are printed and swallowed, so the caller never sees a failure.
     */
    private void scanSendBinary(File theFile, String type, HttpServletResponse response)
    {
        if (!theFile.exists())
	{ 
	    return; 
	}
	
	// wait until the thumbnail file has been written
        while (theFile.length() == 0)
	{
	    // Polls every 100 ms until the file has content; an interrupt is logged and polling
	    // carries on.
	    try { Thread.sleep(100); } catch (InterruptedException e) 
	    {
		e.printStackTrace();
		System.err.println("scanSendBinary(), filelenght=0, Thread.sleep(100) Failed!");
	    }
	}

	try
	{
	    // Wrapping the path as a content element lets the same sendBinary that streams repository
	    // content also stream the temp file.
	    FileContentElement src = new FileContentElement(theFile.getPath(), false);
	    sendBinary(src,type,response);
	}
	catch (DSException e)
	{
	    e.printStackTrace();
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}
    }
    /**
     * Serves a scan's preferred content. When the settings let users read scans, the request is
     * redirected to the general /dsweb/Get/ URL for the handle. Otherwise the passcode/location
     * check runs here and the content is streamed through the admin session.
     */
    private void doScanGet(HttpServletRequest request,
			   HttpServletResponse response)
	throws ServletException, IOException {
	String docHand = nextPathWord();

	boolean secure = !spb.getUserReadScans();
	if (secure && !verifyDocSecurity(request,docHand)) {
		return;
	}

	if (secure) {
		// The optional file name is read only on this branch; an absent word yields an empty
		// string, which scanGet treats as a request for the first content element.
		String fileName = nextPathWord();
		scanGet(request,response,docHand,fileName);
	} else {
		String myPath = request.getContextPath() + "/dsweb/Get/" + docHand;
		response.sendRedirect(myPath);
	}
    }

    /**
     * Path words are read in the order handle, rendition type, file name; /GetRepr/abc/thumb gives
     * handle abc, type thumb and an empty file name. When forceHeaders is true the content is sent
     * from this servlet instead of through a redirect, even if users may read scans.
     */
    private void doScanGetRepr(HttpServletRequest request,
			       HttpServletResponse response,
			       boolean forceHeaders)
	throws ServletException, IOException 
    {
	String docHand = nextPathWord();
	String myType = nextPathWord();

	String fileName = nextPathWord();

	boolean secure = !spb.getUserReadScans();


	if (forceHeaders) { secure = true; }
	if (secure && !verifyDocSecurity(request,docHand)) {
		return;
	}
	
	// Only a non-empty file name adds a segment to the redirect URL, so no trailing slash is
	// produced.
	String maybeFile = "";
	if (!fileName.equals("")) {
		maybeFile = "/" + fileName;
	}
	if (secure) {
		scanGetRendition(request,response, docHand,myType,fileName);
	} else {
		String myPath = request.getContextPath() + "/dsweb/GetRepr/" + docHand + "/" + myType + maybeFile;
		response.sendRedirect(myPath);
	}

    } 

    /**
     * Serves a rendition with an already-expired date and several Cache-Control values, so
     * browsers and proxies fetch it again instead of reusing a stored copy. The content is then
     * served directly instead of through a redirect.
     */
    private void doScanGetNewRepr(HttpServletRequest request,
		   	          HttpServletResponse response)
    	throws ServletException, IOException
    {
	response.setDateHeader("Expires", 0);

	// setHeader replaces any earlier Cache-Control value; the addHeader calls that follow append
	// further values to it.
	response.setHeader("Cache-Control", "no-store");

	response.addHeader("Cache-Control", "no-cache, must-revalidate");
        response.addHeader("Cache-Control", "post-check=0, pre-check=0");

	response.addHeader("Cache-Control", "private");

	doScanGetRepr(request, response, true);
    }

	/**
	 * Forwards to a JSP in this web application. The locale is read before the dispatcher is
	 * checked, so the login session must be present.
	 */
	private void forwardJsp(String url,HttpServletRequest request,
			   HttpServletResponse response) throws IOException, ServletException {
	RequestDispatcher rd = request.getRequestDispatcher(url);
        Locale mLocale = getLoginSession(request).getLocale(); 
	if (rd != null) {
	  rd.forward(request,response);
	} else  {
	    error(response,request, 
        MessageDB.get("ErrorExceptionTitle",mLocale),
      MessageDB.get("scanservlet_no_dispatcher",mLocale)
        + " [" + url + "]");
	}
    }

	/**
	 * Writes a full HTML error page. errorTitle is passed through MessageDB once more and so is
	 * used as a message key, while error is inserted as raw HTML, so callers must escape any user
	 * text they include. With a login session the page also carries the site theme, a navigation
	 * header, a branding footer and any license notice.
	 */
	public void error(HttpServletResponse response, HttpServletRequest request,
              String errorTitle, String error) throws IOException 
      {

        DSSession hLoginSession = getLoginSession(request);
        // Falls back to the browser's locale when the servlet is reached without a login session.
        Locale mLocale = hLoginSession != null ? hLoginSession.getLocale() : request.getLocale();

    

        response.setContentType("text/html; charset=UTF-8");
        // The page is written as UTF-8 through the raw stream so it matches the declared charset;
        // the writer flushes on each println.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8"),true);
        StringBuffer buff = new StringBuffer();

        buff.append("<HEAD><TITLE>"+MessageDB.get(errorTitle,mLocale)+"</TITLE></HEAD>");
        buff.append("<BODY>");
        // reached without the web UI's session (the servlet called directly): the message alone
        if (hLoginSession == null) {
            out.println(buff.toString() + error + "</BODY>");
            return;
        }
        DSUser headerUser = (DSUser) hLoginSession.getLoginPrincipal();
        String  themeApplicationName = "com.cymelia.docushare.theme";
        // The user's layout default names the preference set that themeName is read from. A
        // failure there, or an empty result, falls back to the site's default_theme_name setting.
        String  theme_name = headerUser.getLayoutDefaults();
        PreferencesImpl preferences=null;
        try
        {
          preferences = new PreferencesImpl(themeApplicationName, theme_name);
          theme_name=preferences.getPref("themeName");
        }
        catch (DSWebException ex)
        {
          theme_name = null;
        }
        if( theme_name == null || theme_name.length() == 0)
        {
          DSConfig myconfig = ConfigManager.getInstance().getDSConfig();

          theme_name = (String)myconfig.get("default_theme_name", hLoginSession);
	
        }

        // User level picks the stylesheets: cpx users get the cpx sheet, imageManager users get
        // the cpx sheet plus the image store sheet, and every other user gets the standard sheet.
        if( "cpx".equals(headerUser.getUserLevel()) )
        {
          buff.append( "<link rel=\"stylesheet\" href=\"" + request.getContextPath() + "/themes/" + theme_name + "/docushare_cpx.css\" type=\"text/css\"></link>");
        }
        else
        {
          if( "imageManager".equals(headerUser.getUserLevel()) )
          {
            buff.append( "<link rel=\"stylesheet\" href=\"" + request.getContextPath() + "/themes/" + theme_name + "/docushare_cpx.css\" type=\"text/css\"></link>");
            buff.append( "<link rel=\"stylesheet\" href=\"" + request.getContextPath() + "/themes/" + theme_name + "/docushare_imagestore.css\" type=\"text/css\"></link>");
          }
          else
          {
          buff.append( "<link rel=\"stylesheet\" href=\"" + request.getContextPath() + "/themes/" + theme_name + "/docushare.css\" type=\"text/css\"></link>");
          }
        }

        // Header with a home title link and a fixed navigation list: home, content map, what's new
        // (100 results), users and groups, and help, all relative to the context path.
        buff.append("<a class=\"skipnav\" href=\"#contents\">Skip to Contents</a>");
        buff.append("<div id=\"header\">");
        buff.append("<div id=\"header_inner\">");
        buff.append(
          "<h1><a href=\"" + request.getContextPath() + "/dsweb/Home\"" +
          " Title=\"" +MessageDB.get("docushare.amber.site_navigations.home",mLocale)  + "\"" +
          " >" + MessageDB.get("docushare.amber.site_navigations.home",mLocale) + "</a></h1>"
        );
        buff.append("<ul id=\"header_linksection\">");
        buff.append(
          "<li class=\"first\">" +
          "<a href=\"" + request.getContextPath() + "/dsweb/Home\">" +
          MessageDB.get("docushare.amber.site_navigations.home",mLocale) +
          "</a></li>"
        );
        buff.append(
          "<li>" +
          "<a href=\"" + request.getContextPath() + "/dsweb/Index/Site?init=true\">" +
          MessageDB.get("docushare.amber.site_navigations.ContentMap",mLocale) +
          "</a></li>"
        );
        buff.append(
          "<li>" +
          "<a href=\"" + request.getContextPath() + "/dsweb/ApplyListNew/Site?nresults=100\">" +
          MessageDB.get("docushare.amber.site_navigations.WhatsNew",mLocale) +
          "</a></li>"
        );
        buff.append(
          "<li>" +
          "<a href=\"" + request.getContextPath() + "/dsweb/Registry\">" +
          MessageDB.get("docushare.amber.site_navigations.UsersAndGroups",mLocale) +
          "</a></li>"
        );
        buff.append(
          "<li>" +
          "<a href=\"" + request.getContextPath() + "/dsweb/helpdesk\">" +
          MessageDB.get("docushare.amber.site_navigations.help",mLocale) +
          "</a></li>"
        );

	buff.append("</ul>");
        buff.append(" </div> </div> ");

        buff.append("<A NAME=\"contents\" /><div id=\"error_vdftitle\">");

	buff.append(error);
        
        // Branding defaults to one set of URL, link text and market messages. A companyBrand
        // server property equal to the literal tested below switches all three to the other set.
        // The property is dereferenced directly, so it must be present.
        String companyBrand = (String)hLoginSession.getServerProperty("companyBrand");
        String companyURL = MessageDB.get("scan_xerox_URL", mLocale);
        String companyURLText = MessageDB.get("scan_xerox_URL_text",mLocale);
        String companyBrandString = MessageDB.get("scan_xerox_market",mLocale);
        if( companyBrand.equals("FX") ) {
          companyURL = MessageDB.get("scan_beltelio_URL", mLocale);
          companyURLText = MessageDB.get("scan_beltelio_URL_text",mLocale);
          companyBrandString = MessageDB.get("scan_beltelio_market",mLocale);	    
        }

        buff.append("</div><div id=\"subfooter\"> \t");
        buff.append("<div id=\"subfooter_inner\">");
        buff.append("<div class=\"footerbranding\">");
        buff.append(
          "<a href=\"" + companyURL + "\" class=\"footerbranding\">" +
          "<span>&shy;</span>" + companyURLText + 
          "</a>"
        );
        buff.append("</div>");
        buff.append("<p id=\"copyright_text\">"
          + MessageDB.get("xerox_copyright",mLocale)
          + "</p>"
        );
        buff.append("</div></div>");

	
	// A fresh user object for the login principal is used for the built-in admin comparison and
	// the admin check below.
	DSUser dsUser = null;
	dsUser = (DSUser) hLoginSession.makeEmptyObject
				(hLoginSession.getLoginPrincipalHandle());




	// Days left before the second effective date, rounded to the nearest day by adding half a day
	// before integer division. An end 36 hours ahead gives 48 hours, which is 2 days; an end 6
	// hours past gives 6 hours, which is 0 days; anything more than 12 hours past is clamped to 0.
	// With no effective dates days stays at -1.
	Date[] effectiveDates = hLoginSession.getServer().getEffectiveDate();
	long days = -1L;
	final long MILLIS_PER_DAY = 1000L * 60L * 60L *  24L;
	final long MILLIS_PER_HALFDAY = 1000L * 60L * 60L *  12L;
	if( effectiveDates != null ) {
		long difference = effectiveDates[1].getTime() - System.currentTimeMillis() + MILLIS_PER_HALFDAY;
		if (difference < 0L) {
			days = 0L;
		}
		else {
			days = difference / MILLIS_PER_DAY;
		}
	}
	boolean is_evaluation_license = hLoginSession.isEnabled(33L);
        boolean is_base_admin_user = dsUser.getHandle().equals(DSUser.admin_handle);


	// Amounts to "evaluation license, or fewer than one day left", so the banner also shows when
	// there are no effective dates and days is -1.
	if(!is_evaluation_license && days < 1L || is_evaluation_license) {

		buff.append("<div id=\"licensemessage\"> ");
		buff.append("<div id=\"licensemessage_inner\">");
		// Not-activated notice. The built-in admin account with the admin rights tested here gets
		// the activation text with the context path. The same account without those rights is told
		// the admin's email address. Any other user sees a generic notice.
		if(days<1L && !is_evaluation_license) {
			if(is_base_admin_user) {
				boolean is_admin = dsUser.isAdmin(63);
				if(is_admin) {
					buff.append(MessageDB.get("scan_not_activated_admin",new Object []{companyBrandString,request.getContextPath()},mLocale));
				}
	    			else {
					DSUser base_admin_user = (DSUser)hLoginSession.getObject(DSUser.admin_handle,
                                  			new DSSelectSet("email"));
					buff.append(MessageDB.get("scan_not_activated_user",new Object []{companyBrandString,base_admin_user.getEmail()},mLocale));
		    		}
	    		}
	    		else { buff.append(MessageDB.get("scan_not_activated",mLocale)); }
		}
         	if(is_evaluation_license) {
	    		buff.append("<b>");
	            buff.append(MessageDB.get("scan_limited_license",mLocale) + "</b>");
	            // Only more than one remaining day shows the count; one day or fewer shows the
	            // expired text.
	            if( days > 1L ) {
	                buff.append("<br>" + MessageDB.get("scan_limited_license_days", new Object[] {Long.valueOf(days)}, mLocale));
	            }
		    else {
	               buff.append("<br>" + MessageDB.get("scan_limited_license_expired", mLocale));
		    }
	            buff.append("</b><br>");
		    // The built-in admin account also sees how to obtain a license, with the admin email
		    // fetched by handle.
		    if( is_base_admin_user ) {
			DSUser base_admin_user = (DSUser)hLoginSession.getObject(DSUser.admin_handle,
                                              new DSSelectSet("email"));
			buff.append("<br>" + MessageDB.get("scan_obtain_license",new Object [] {companyBrandString},mLocale));
			buff.append(MessageDB.get("scan_obtain_license2",new Object [] {base_admin_user.getEmail()},mLocale));
		    }
         	}
		buff.append("</div></div>"); 
	}
        out.println(buff.toString());
    } 

    /**
     * Returns the request parameter, or an empty string when either the name or the value is null,
     * so callers can call equals and length on the result directly.
     */
    private String getSafeParameter(HttpServletRequest request, String theParameter){
	if (theParameter == null) return "";
	String result = request.getParameter(theParameter);
	if (result == null) { return ""; }
	else return result;
    }

    /**
     * Null becomes an empty string; a non-null value that is not a String throws
     * ClassCastException.
     */
    public String makeString(Object param) {
	return param == null? "": (String) param;
    }

/**
 * Applies one rotation step to a scan and redirects back to ProcessScan with updated counters.
 * visitedTimes counts trips through this page and prevDegrees holds the net angle so far; both
 * travel in the query string, as the servlet keeps no per-scan state. If the check fails the
 * counters stay at 1 and 0, so the redirect carries visitedTimes=2 and prevDegrees=0.
 */
private void rotateScan(HttpServletRequest request,
                        HttpServletResponse response)
    	throws IOException, ServletException
{
    String scanId = nextPathWord();
    int visitedTimes = 1;  // the first time to rotate scan file
    int prevDegrees = 0;
    if (verifyDocSecurity(request, scanId) == true)
    {
	    // Both counters are required once the check passes; a missing or non-numeric value throws
	    // NumberFormatException.
	    visitedTimes = Integer.parseInt(request.getParameter("visitedTimes"));
    	prevDegrees = Integer.parseInt(request.getParameter("prevDegrees"));  
    	System.out.println("rotateScan(), visitedTimes=" + visitedTimes);
    	System.out.println("rotateScan(), prevDegrees=" + prevDegrees);
    	String op =  request.getParameter("rotate");
    	if (op != null)
    	{ 
        	// A bad degrees value becomes 0, which skips the rotation but still redirects.
        	String degreeStr = getSafeParameter(request,"degrees");
        	int degrees = 0;
        	try
        	{
            	degrees = Integer.parseInt(degreeStr);
        	}
        	catch (NumberFormatException ex)
        	{
                	ex.printStackTrace();
                	degrees = 0;
        	}
        	if (degrees != 0)
        	{
            	System.err.println("rotateScan(), degrees: " + degrees);
            	// DocRotate receives the angle reached before this step, the step itself and the
            	// visit count.
            	DocRotate.rotateDocument(getScanAdminSession(request), scanId, prevDegrees, degrees, visitedTimes);

            	// Net angle after this step: 270 then 180 gives 450 % 360 = 90. Java's remainder
            	// keeps the sign, so 0 then -90 stays -90.
            	prevDegrees = (degrees + prevDegrees) % 360; 
        	}
    	}
    }
    // The Save parameter in the redirect sends processScan to the save page.
    visitedTimes++;
    response.sendRedirect(request.getContextPath() + "/dsweb/Scan/ProcessScan/" + scanId + 
                            "?visitedTimes=" + visitedTimes +
                            "&prevDegrees=" +prevDegrees+
                            "&Save=Save...");  
}
/**
 * Handles the scan view's Save and Del buttons. Save forwards to Save.jsp with the handle as the
 * doc attribute. Del deletes the scan through the admin session only when the check passes, and
 * then shows the scan list either way.
 */
private void processScan(HttpServletRequest request,HttpServletResponse response)
    throws IOException, ServletException
{
    String scanId = nextPathWord();
    String op =  request.getParameter("Save");
    String op2 = request.getParameter("Del");

    Locale mLocale = getLoginSession(request).getLocale();

    if (op != null) {
        request.setAttribute("doc",scanId);

        forwardJsp("/jsp/scan/Save.jsp",request, response);
    }
    else if (op2 != null)
    {
	    DSSelectSet selectNull = new DSSelectSet();
	
 	    if (verifyDocSecurity(request, scanId)== true)
        {
		    getScanAdminSession(request).deleteObject(new DSHandle(scanId),selectNull);
        }

        forwardJsp("/jsp/scan/ScanView.jsp", request, response);
    }
    else {
	error(response,request,
        MessageDB.get("ErrorExceptionTitle",mLocale),
      MessageDB.get("scanservlet_unknown_command",mLocale)
      + " [" + escapeHtml(request.getParameter("Save")) + "]");
    }
}

// Passcode
private void updateScanViewPasscode(HttpServletRequest request,
                                 HttpServletResponse response)
    throws ServletException, IOException
{
    // Without a Passcode parameter the configured default is stored in its place.
    String passcode = request.getParameter(passcodeName);

    if (passcode == null)
    {
    	passcode = spb.getDefaultPasscode();
    }
    
    // The passcode is kept in the HTTP session, so it applies to every later request from this
    // browser until it is changed.
    HttpSession hsess = request.getSession();
    hsess.setAttribute(passcodeName,  passcode);

    forwardJsp("/jsp/scan/ScanView.jsp",request, response);
}

/**
 * Loads the handle through the admin session and passes the result to the document overload. Any
 * DSException while loading, such as for an unknown handle, counts as denied. The result is cast
 * to a document, so the handle must name one.
 */
public boolean verifyDocSecurity(HttpServletRequest request,
                                 String docId)
{
    DSHandle myDocHand = new DSHandle(docId);
    DSObject adminObj;
    DSDocument doc;

    try
    {
    	adminObj = getScanAdminSession(request).getObject(myDocHand, new DSSelectSet("title"));
    }
    catch (DSException dse)
    {
    	dse.printStackTrace();
    	return false;
    }

    doc = (DSDocument)adminObj;
    return verifyDocSecurity(request, doc);
}



/**
 * Grants access only when the session passcode equals the document's Passcode property and the
 * document sits in the scan repository with no other collection parent. An empty or absent session
 * passcode is replaced by the default, and a document without the property compares as an empty
 * string. So with a default of x, a scan that has no passcode is refused. Any DSException denies
 * access.
 */
boolean verifyDocSecurity(HttpServletRequest request,
					     DSDocument doc)
{

    HttpSession hsess = request.getSession();
    String sessionPasscode = (String)hsess.getAttribute(passcodeName);
    if ((sessionPasscode == null) || sessionPasscode.equals("")) {
	sessionPasscode = spb.getDefaultPasscode();
    }

    try
    {

        DSCollection scanRepos = getScanRepository(request);
        DSSelectSet mySel = new DSSelectSet("title");
        // Parents are fetched with titles only, and the loop reads as many as the iterator
        // reports.
        DSObjectIterator dsiter = doc.getParents(mySel);

        DSObject obj;

        // true if its parent(s) are in other repositories not scan.
        boolean inOtherRepos = false;

        // true if its parent can be in scan repository.
        boolean inScanRepos = false;


        // first check Scan repository
        for (int i = 0; i < dsiter.size(); i++)
        {
		obj = dsiter.nextObject();
		// The else pairs with the inner if. A collection parent other than the scan repository
		// marks the document as filed elsewhere, while a parent of any other class changes neither
		// flag.
		if (obj.getDSClass().toString().equals("Collection"))
                	if (scanRepos.equals(obj))
			{
                                            inScanRepos = true;
			}
		else
		{
		    inOtherRepos = true;
		}
        }

	// The passcode is compared before the location, so a wrong passcode is refused without the
	// location message being logged.
	Object docPasscode = doc.get(passcodeName);
	if (!sessionPasscode.equals(docPasscode == null ? "" : docPasscode)) return false;

	// A scan with no collection parent at all is refused too, because inScanRepos stays false.
	if (!inOtherRepos && inScanRepos) return true;
	else
	{
	    System.out.println("badparent scan security violation for document="+doc+" title="+ doc.getTitle());
  	    return false;
	}

    }
    catch (DSException dse)
    {
        dse.printStackTrace();
        return false;
    }



}

/**
 * Files a scan when button.save is present; otherwise it handles cancel and the select/save
 * navigation. On save it: validates the destination; checks access; may re-create the document in
 * the chosen class; copies form values into its properties; applies any pending rotation; gives
 * ownership to the login user; moves it into the destination; sets its ACLs. Each validation
 * failure writes an error page and returns at once, and changes made by earlier steps are not
 * undone.
 */
private void moveScan(HttpServletRequest request,
		      HttpServletResponse response)
    throws ServletException, IOException
{
    HttpSession sess = request.getSession();
    String op =  request.getParameter("button.save");	
    String docType = request.getParameter("documentType");
    // The chosen class is remembered in the HTTP session for the form. Without the parameter the
    // plain Document class is used and no conversion happens.
    if (docType != null)  {
        request.getSession().setAttribute("docType",docType);

    } else {
        docType = "Document";
    }
    System.out.println("Document Type docType =" + docType);

    String scanId = nextPathWord();   // get the handle from the URL of the request.

    DSSession adminSession=getScanAdminSession(request);

    // session of current user
    DSSession loginSession=getLoginSession(request);

    Locale mLocale = getLoginSession(request).getLocale();

    DSCollection dest = null;

    // myNewDocHand starts equal to the scan's handle and changes only when the document is
    // re-created in another class. It is later used to reload the document through the login
    // session and as prevSavedDoc.
    DSHandle myOldDocHand = new DSHandle(scanId);
    DSHandle myNewDocHand = myOldDocHand;


    if (op != null)
    {

        // The destination field holds either a bare handle or display text that ends with a handle
        // in parentheses.
        String str_dest = getSafeParameter(request,"destination");


	// 1. validate destination handle
	dest = isValidCollectionHandle(adminSession, str_dest);
	// The accepted handle is kept in the HTTP session so the destination field can show it again.
	if (dest != null)
	{
	    sess.setAttribute("destHandle", str_dest);
	}
	else
	{
	    /*
	    If str_dest has the following format...
	      		current folder name (current folder handle )

	      we retrieve current folder handle from str_dest,
	       then validate current folder handle again.
	     */
	    if ((str_dest.lastIndexOf('(') == -1 ) || (str_dest.lastIndexOf(')') == -1))
	    {
	        // Without both parentheses there is no handle to extract, so the stored handle is
	        // cleared and the incomplete-destination page is shown.
	        sess.setAttribute("destHandle", null);
	        showDestEmptyMsg(response, request, mLocale);
	        return;
	    }

		// The text between the last '(' and the last ')' is tried as a handle, so Reports (abc)
		// yields abc; if that fails too, the same incomplete-destination page follows.
		String strTmp = str_dest.substring (str_dest.lastIndexOf('(') + 1, str_dest.lastIndexOf(')'));
		dest = isValidCollectionHandle(adminSession, strTmp);
		if (dest==null) 
		{
	    	sess.setAttribute("destHandle", null);
	    	showDestEmptyMsg(response, request, mLocale);
            return;
	    }

	    sess.setAttribute("destHandle", strTmp);
	}

	// 2. verify document permission
	DSSelectSet selectSet = new DSSelectSet("title");
	// Access is checked on the scan as it stands, before any conversion; a refused check returns
	// without writing to the response.
	DSObject dsObj = adminSession.getObject(myOldDocHand, selectSet);
	if( !verifyDocSecurity(request, (DSDocument)dsObj) ) { return; }

	// 3. thumbnail file and documment type
	int visitedTimes = 1;  // the first time to rotate scan file
	int prevDegrees = 0;
	// Rotation counters come from hidden form fields and must be numeric here, unlike the select
	// and save branches below, which supply defaults.
	visitedTimes = Integer.parseInt(request.getParameter("visitedTimes"));
	prevDegrees = Integer.parseInt(request.getParameter("prevDegrees"));
	// The target class's property descriptors drive both the prototype built for conversion and
	// the values set in step 4.
	DSClass docClass = adminSession.getDSClass(docType);
	DSPropDesc[] propDesc = docClass.getPropDescs();

	// Conversion path: the form values for the new class are gathered into a prototype, and
	// changeDocumentObjectClass re-creates the document with them.
	if (!docType.equals("Document"))
	{
	   DSProperties dsp = docClass.createPrototype();
	   for(int i=0;i<propDesc.length;i++) {
	       DSPropDesc pd = propDesc[i];
	       // Read-only properties and content_type are never taken from the form.
	       if(pd.isReadOnly() || pd.getName().equals("content_type")) {
	            // do nothing
	       } else {
		 int pt = pd.getType();
		 String myval = getSafeParameter(request,pd.getName());
		 // With JavaScript off the browser has not checked required fields, so an empty required
		 // value stops here with an error page.
		 if ( !getEnableJavascript(request) ) {
					if ( !checkRequiredPropEmpty(response,request,pd,myval,mLocale) ) { return; }	
		 }
		 if (!myval.equals("")) {
		     try {
			if (DSPropTypes.isValidStringType(pt)) {
			    // A multi-valued string property receives the single form value as a one-element
			    // array. A value that fails isValidValue is only logged and left unset.
			    if (pd.isMultiValued()) 
			    {
				String []mvValue = { myval };
				if (pd.isValidValue(mvValue)) 
				{
					dsp.setPropValue(pd.getName(),mvValue);
				} 
				else 
				{ 
				    System.out.println("problem (mv) string prop type=" + pd.getType() + " name=" + pd.getName() + " val=" + myval);
				}
			    } 
				else 
			    {
			    	if (pd.isValidValue(myval)) {
					dsp.setPropValue(pd.getName(),myval);
			    	} 
					else 
				{ 
					System.out.println("problem string prop type=" + pd.getType() + " name=" +pd.getName() + " val=" + myval);
			    }
			}
			} 
			else if (pt == 3) 
		    {
                    // Property types are told apart by number, and each is parsed with the
                    // matching descriptor parser: 3 as boolean, 1 as integer, 2 as float, 23 as
                    // long, 22 as decimal, 4 as date, 20 as menu.
                    dsp.setPropValue(pd.getName(),
                                     new Boolean(BooleanPropDesc.parseBoolean(myval)));
			} 
			else if (pt == 1) 
		    {
			dsp.setPropValue(pd.getName(), new Integer(IntegerPropDesc.parseInt(myval)));
			} 
			else if (pt == 2) 
		    {
                  	dsp.setPropValue(pd.getName(), new Float(FloatPropDesc.parseFloat(myval)));
			} 
			else if (pt == 23) 
		    {
			dsp.setPropValue(pd.getName(), new Long(LongIntegerPropDesc.parseLong(myval)));
			} 
			else if (pt == 22) 
			{
				dsp.setPropValue(pd.getName(),BigDecimalPropDesc.parseBigDecimal(myval));
			} 
			else if (pt == 4) 
			{
				if (pd.getName().equals("expiration_date"))
		    	{   
		   			// Dates are parsed with the pattern from the date_short_4 message in the
		   			// user's locale; an unparseable value shows the illegal-format page.
		   			SimpleDateFormat df = new SimpleDateFormat(MessageDB.get("date_short_4",mLocale),mLocale);
					try {
		      			dsp.setPropValue(pd.getName(), df.parse(myval));
		    		}
		    		catch (ParseException e)
		    		{
		       			System.out.println("moveScan: " + e.getMessage());
		       			e.printStackTrace();
		       			showIllegalFormatMsg(response, request, pd, myval, mLocale);
		       			return;
		    		}
				} 
				else
                                {
				     try {
                                           SimpleDateFormat df = new SimpleDateFormat(MessageDB.get("date_short_4",mLocale),mLocale);
                                           dsp.setPropValue(pd.getName(), df.parse(myval));
                                     }
                                     catch (ParseException e)
                                     {
					System.out.println("problem date prop name=" + pd.getName()+ " myval=" + myval);
                                        showIllegalFormatMsg(response, request, pd, myval, mLocale);
                                        return;
                                     }
                                }
			} 
			else if (pt == 20) 
			{
				// A menu value may hold several items; only the first parsed item is stored.
				String []strArray = MenuPropDesc.parseItems(myval);
				dsp.setPropValue(pd.getName(), strArray[0]);
			} 
			else {
                          System.out.println("unknow_type: prop type=" + pd.getType() + " name=" +  pd.getName() + " pt=" + pt);
			}
		    }
		    catch (IllegalArgumentException e)
		    {	
		        // Any IllegalArgumentException from a parser or setter (NumberFormatException is a
		        // subclass) ends the request with the illegal-format page for that property.
		        System.out.println("illarg: prop type=" + pd.getType() + " name=" +  pd.getName() + " myval=" + myval);
		    	showIllegalFormatMsg(response, request, pd, myval, mLocale);
		    	return;
		    }
		}
	    }
	}
	// create new document with the newly defined class.
	myNewDocHand = changeDocumentObjectClass(adminSession, myOldDocHand, dsp);
	dsObj = adminSession.getObject(myNewDocHand);
	}
	// 4. extract doc info
	for(int i=0;i<propDesc.length;i++) {
	    // Sets each writable form value on the document, converted or not, with the same type
	    // rules as the prototype. The expiration date goes through setExpirationDate instead of a
	    // plain set. Strings are set as single values here, and invalid ones are logged and
	    // skipped.
	    DSPropDesc pd = propDesc[i];
	    if(pd.isReadOnly() || pd.getName().equals("content_type")) {
	    // do nothing
	    } else {
	        int pt = pd.getType();
	        String myval = getSafeParameter(request,pd.getName());
	        if ( !getEnableJavascript(request) ) {
				if ( !checkRequiredPropEmpty(response,request,pd,myval,mLocale) ) { return; }
		}
	        if (!myval.equals("")) {
        	    try {
			if (DSPropTypes.isValidStringType(pt)) {
			if (pd.isValidValue(myval)) {
				dsObj.set(pd.getName(),myval);
			} else { 
			    System.out.println("problem string prop type=" + pd.getType() + " name=" +pd.getName() + " val=" + myval);
			}
		    } else if (pt == 3) {
			dsObj.set(pd.getName(),new Boolean(BooleanPropDesc.parseBoolean(myval)));
		    } else if (pt == 1) {
			dsObj.set(pd.getName(), new Integer(IntegerPropDesc.parseInt(myval)));
		    } else if (pt == 2) {
                  	dsObj.set(pd.getName(), new Float(FloatPropDesc.parseFloat(myval)));
		    } else if (pt == 23) {
			dsObj.set(pd.getName(), new Long(LongIntegerPropDesc.parseLong(myval)));
		    } else if (pt == 22) {
			dsObj.set(pd.getName(),BigDecimalPropDesc.parseBigDecimal(myval));
		    } else if (pt == 4) {
			if (pd.getName().equals("expiration_date")) {
		    	    SimpleDateFormat df = new SimpleDateFormat(MessageDB.get("date_short_4",mLocale),mLocale);
		      	    try {
		          	dsObj.setExpirationDate(df.parse(myval));
		    	    } catch (ParseException e) {
		       		System.out.println("moveScan: " + e.getMessage());
		       		e.printStackTrace();
		       		showIllegalFormatMsg(response, request, pd, myval, mLocale);
		       		return;
		        
		    	    }
			} else {
					try {
					    SimpleDateFormat df = new SimpleDateFormat(MessageDB.get("date_short_4",mLocale),mLocale);
	                                    dsObj.set(pd.getName(), df.parse(myval));
					} catch (ParseException e)			    {
					    System.out.println("problem date prop name=" + pd.getName()+ " myval=" + myval);
	                                    showIllegalFormatMsg(response, request, pd, myval, mLocale);
	                                    return;
					}
		    	    }
		    	} else if (pt == 20) {
				String []strArray = MenuPropDesc.parseItems(myval);
				dsObj.set(pd.getName(), strArray[0]);
		    	} else {
		            System.out.println("unknow_type: prop type=" + pd.getType() + " name=" +  pd.getName() + " pt=" + pt);
		    	}
		    } catch (IllegalArgumentException e) {
		        System.out.println("illarg: prop type=" + pd.getType() + " name=" +  pd.getName() + " myval=" + myval);
		    	showIllegalFormatMsg(response, request, pd, myval, mLocale);
		    	return;
		    }
		}
            }
     	 }

	DSDocument doc = (DSDocument) dsObj;


	// 5. rotate scan file
	if (getRotateImageBuffer() && visitedTimes > 1)
	{
	    // Rotation of the stored file happens only when image buffering is on and the user has
	    // been through the rotate page at least once (visitedTimes above 1).
	    File fileToRotate = null;
	    File rotatedFile = null;
	    String rendType = null;
	
	    // A net angle of 0, 360 or -360 leaves the file untouched.
	    if (prevDegrees % 360 != 0)
	    {
		DSVersion ver = null;
	   	DSRendition rendition = null;
		try
		{
		    // The file rotated is the preferred rendition of the preferred version. If either
		    // cannot be reached, the method logs and returns before the ownership, move and save
		    // steps.
		    ver = doc.getPreferredVersion(new DSSelectSet());
		    rendition = ver.getPreferredRendition(new DSSelectSet());
		}
		catch (DSException ex)
		{
		    ex.printStackTrace();
		    return;
		}

		try
		{
		    rendType = rendition.getRenditionType();
		}
		catch (DSException ex)
		{
		    ex.printStackTrace();
		    return;
		}  
    
		try
		{
		    // The rendition is copied to a temp file named from the scan id and rotated into a
		    // second temp file, and that result becomes a new rendition created through the login
		    // session. The finally block removes both temp files whether or not this worked.
		    fileToRotate = DocRotate.copyRendition(rendition, scanId);
		    
		    String rotatedFileName =
			DocRotate.STR_JAVAIO_TMPDIR + "TmpFile_" + scanId + "_" + fileToRotate.getName();
	    
		    rotatedFile = DocRotate.rotateFile(fileToRotate, rendType, prevDegrees%360, rotatedFileName);
		    
		    DocRotate.makeNewRendition(loginSession, rotatedFile, doc, rendition);
		}
		catch (IOException ex)
		{
		    ex.printStackTrace();
		    return;
		}
		finally
		{
		    DocRotate.deleteFile(fileToRotate, "originalFile");
		    DocRotate.deleteFile(rotatedFile, "rotatedFile");
		}
	    
	    }

	    // Cached thumbnails are removed whenever this block runs, even when the net angle was
	    // zero.
	    deleteAllThumbnailFiles(scanId);
	}






	// 6. Miscellaneous.
	String docTitle = doc.getTitle();

	// Ownership of the document, every version and every rendition passes to the login user, and
	// versions and renditions take the document's title. Each rendition is saved before its
	// version.
	DSUser newowner = (DSUser) loginSession.makeEmptyObject(loginSession.getLoginPrincipalHandle());
	doc.setOwner(newowner);

	DSSelectSet selectNull = new DSSelectSet();
	DSObjectIterator versIter = doc.getVersions(selectNull);
	while (versIter.hasNext()) 
	{
	    DSVersion vers = (DSVersion) versIter.nextObject();
	    vers.setOwner(newowner);
	    vers.setTitle(docTitle);
	
	    DSSelectSet mySelectNull = new DSSelectSet();
	    DSObjectIterator rendIter = vers.getRenditions(mySelectNull);
	    while (rendIter.hasNext())
	    {
		DSRendition rend = (DSRendition) rendIter.nextObject();
		rend.setOwner(newowner);
		rend.setTitle(docTitle);
		rend.save();
	    }
	    vers.save();
	}


	// 7. make sure to keep destionation 
	String destSpace = dest.getSpace();
	// A destination without a space value is moved with a single-space space, the same value
	// getPersonalCollection looks for on a personal collection. The link type comes from the login
	// session, while the move itself runs under the admin session.
	if (destSpace == null)
		destSpace = " ";

	String containerLink = loginSession.getContainerLinkType(dest.getHandle(), doc.getHandle());
	adminSession.changeSpace(new DSHandle[]{doc.getHandle()}, destSpace, dest.getHandle(), containerLink);

        // 8. save document
	doc.save();

	// The document is reloaded through the login session by its possibly new handle, then retitled
	// and saved as that user.
	DSObject userObj = loginSession.getObject(myNewDocHand, new DSSelectSet("title"));

	DSDocument userDoc = (DSDocument) userObj;
	userDoc.setTitle(docTitle);
	userDoc.save();

	// 9. adjust ACLs.
	try
	{
	     // The ACL source is the destination's entries. inherit=owner gives an empty list.
	     // inherit=restrictWrite clears the masked bits on every entry except those for the
	     // account admin group, the content admin group and the login user. Any other value keeps
	     // the destination's entries as they are. A DSException here is logged and the save still
	     // completes.
	     DSAclEntry[] parentAcl;
	     parentAcl = dest.getAclEntries();
             DSAclEntry[] aclEntries = parentAcl;
	     String inherit = getSafeParameter(request,"inherit");
             if (inherit.equals("owner"))
             {
                     aclEntries = new DSAclEntry[0];
             }
             else if (inherit.equals("restrictWrite"))
             {
                     if (parentAcl==null) { }
		     else
		     {
			  for (int i=0;i<parentAcl.length;i++)
			  {
			       if (   (!parentAcl[i].principal.equals(DSGroup.account_admin_handle))
				 	  && (!parentAcl[i].principal.equals(DSGroup.content_admin_handle))
				 	  && (!parentAcl[i].principal.equals(loginSession.getLoginPrincipalHandle())))
			       {
					// ~1 & ~18 equals ~19, so bits 1, 2 and 16 are cleared together on the entry,
					// in place.
					parentAcl[i].permissions &= ~1 & ~18;
	        	       }
			  }
                  	 aclEntries = parentAcl; }
     	     }
	     userDoc.replaceAclEntries(aclEntries, true, true);
	}
	catch (DSException dse)
	{
	     System.out.println("problem adjusting ACLs, proceeding...");
	     dse.printStackTrace();
	}
	// A ticked email box posts on, which sends mail about the document through the login session.
	if (getSafeParameter(request,"email").equals("on"))
	{
		SendMail.sendDocMail(loginSession, doc);

	}
    }
    else {

	// Cancel discards the cached rotated thumbnails when image buffering is on and leaves the scan
	// as it was.
	op = request.getParameter("button.cancel");
	if (op != null) {
	    if (getRotateImageBuffer())
	        deleteAllThumbnailFiles(scanId);
	}

    }

    // The email checkbox state is remembered for the next form; an unticked box is stored as an
    // empty string.
    sess.setAttribute("email", getSafeParameter(request,"email"));

    // Here is for going to ScanView if button.save is pressed.
    if ((request.getParameter("button.save") == null) && (request.getParameter("button.cancel")==null))
    {
	  /* Here is for a 'sequential' workflow, if a 'Select' 
	    button is pushed, forward to SelectDest.jsp
	   */
	    if(request.getParameter("select") != null) {
		// The Select button forwards to the destination picker with the handle and rotation
		// counters, using 1 and 0 when the counters are absent.
		request.setAttribute("doc", scanId);

		String visitedTimes = "1", prevDegrees = "0";

		if (request.getParameter("visitedTimes") != null)
		    visitedTimes = request.getParameter("visitedTimes");

		if (request.getParameter("prevDegrees") != null)
		    prevDegrees = request.getParameter("prevDegrees");

		request.setAttribute("visitedTimes", visitedTimes);

		request.setAttribute("prevDegrees", prevDegrees);

        	forwardJsp("/jsp/scan/SelectDest.jsp",request,response);

	    } else {
		/*
		  The Save (property page) button from the index page lands
		  here.  It needs to go to
		  /jsp/scan/Save.jsp.  But in order for Save.jsp to do all
		  it neads, it need to have the value or 
		  request.getHidden("doc");
		  set as part of the request attributes.
		 */
		String visitedTimes = "1", prevDegrees = "0";

		if (request.getParameter("visitedTimes") != null)
		    visitedTimes = request.getParameter("visitedTimes");

		if (request.getParameter("prevDegrees") != null)
		    prevDegrees = request.getParameter("prevDegrees");

		request.setAttribute("visitedTimes", visitedTimes);

		request.setAttribute("prevDegrees", prevDegrees);
		request.setAttribute("doc", scanId);

                forwardJsp("/jsp/scan/Save.jsp",request,response);

	    }
    }
    else {

      // After save or cancel the scan list is told which document was last saved; on cancel this
      // is the unchanged scan's handle.
      request.setAttribute("prevSavedDoc", myNewDocHand.toString());
        /* don't enable routing when JavaScript is disabled
           run a dialog box to ask to whether or not should route the document when 'Apply' or 'Save' is clicked.
           then request.getParameter("route_document")'s value will be "publish". Else value will be "false".
         */
        if ( getEnableJavascript(request) && getEnableRouting(request) ) {
          // Only the value publish requests routing, and the parameter must be present whenever
          // this branch runs.
          if ( request.getParameter("route_document").equals("publish") ) 
              request.setAttribute("routeNeeded", "true"); 
          else
              request.setAttribute("routeNeeded", "false");
        }
        
	forwardJsp("/jsp/scan/ScanView.jsp",request, response);
    }
}

    /**
     * Re-creates a document as another class. Versions are sorted by number; the lowest creates
     * the new document under the first parent with the old ACLs, and the rest are added in order.
     * Any remaining parents are linked as extra containment sources. Success expunges the old
     * document and returns the new handle. Any failure, including one in a later version, expunges
     * the partly built new document and returns null, leaving the old one in place.
     */
    private DSHandle changeDocumentObjectClass(DSSession dssession, DSHandle myOldDocHand, DSProperties docProp) {
       	DSHandle NewDocHandle = null;
       	boolean status = true;

	try {
	    // Group all the code island in try, so the status will be changed
	    // when any exception happened, status will be false and Old ojects
	    // will not be touch. And for new object it will be delete.

            DSClass versionClass =dssession.getDSClass("Version");
            DSProperties versionProp = versionClass.createPrototype();
            DSClass renditionClass =dssession.getDSClass("Rendition");
            DSProperties renditionProp = renditionClass.createPrototype();

	    DSDocument srcObj= (DSDocument) dssession.getObject(myOldDocHand);	 

	    // Get parent
	    DSCollection parent = null;
	    // The first parent becomes the containment parent at creation, and with n parents the
	    // other n-1 go into otherPar; three parents give one direct parent and two added sources.
	    DSObjectIterator iterPar = srcObj.getParents(DSSelectSet.ALL_PROPERTIES);
	    DSObject [] otherPar = null;
	    if(iterPar.size()>1) 
		otherPar = new DSObject [iterPar.size() -1];

	    int parCount = 0;
	    while (iterPar.hasNext()) {
		if (parCount == 0) {
		    parent = (DSCollection) iterPar.nextObject();
		}
		else {
		    otherPar[parCount-1] = iterPar.nextObject();
		}
		parCount ++;
	    }

	    // Set main version information
	    DSObjectIterator theVerIt = srcObj.getVersions(DSSelectSet.NO_PROPERTIES);
	    
	    // Sort Version according version number
	    ArrayList sortedVersionAL = new ArrayList();
	    while (theVerIt.hasNext()) {
		DSVersion curVer = (DSVersion) theVerIt.nextObject();
		sortedVersionAL.add(new Object[] {new Integer(curVer.getVersionNumber()), curVer});
	    }

	    // Sorts ascending by version number through subtraction: versions 3, 1, 2 are processed as
	    // 1, 2, 3, so version 1 seeds the new document.
	    Collections.sort(sortedVersionAL, new Comparator() {
	        public int compare(Object o1, Object o2) {
		    Object [] ao1 = (Object [])o1;
		    Object [] ao2 = (Object [])o2;
		
		    return ((Integer)ao1[0]).intValue() - ((Integer)ao2[0]).intValue();
		}
	    });

	    // An empty version list makes get(0) throw, which the outer catch turns into a null
	    // result.
	    DSVersion firstVersion = (DSVersion)((Object [])sortedVersionAL.get(0))[1];

	    // Set version Prop.
	    versionProp.setPropValue("title", firstVersion.getTitle());
	    // Only title, description and revision comments carry over to each version, and only the
	    // title to each rendition; content comes from each version's original rendition.
	    versionProp.setPropValue("description", firstVersion.getDescription());
	    versionProp.setPropValue("revision_comments", firstVersion.getRevisionComments());

	    // Set rendition Prop.
	    renditionProp.setPropValue("title", firstVersion.getTitle());
	
	    //  Create document with main version
	    NewDocHandle = dssession.createDocument(docProp,
							versionProp, 
							renditionProp,
							firstVersion.getOriginalRendition(DSSelectSet.NO_PROPERTIES).getContentElements(),
							null,
							"containment", 
							parent, null, srcObj.getAclEntries());
	    DSDocument customClassDoc = (DSDocument)dssession.getObject(NewDocHandle);
	    if(otherPar != null)
		customClassDoc.addSources("containment", otherPar);

	    // Add other versions
	    if(sortedVersionAL.size() > 1) {
	    for(int i=1;i<sortedVersionAL.size();i++) {
		DSVersion verObj = (DSVersion)((Object [])sortedVersionAL.get(i))[1];
	        // A failing version is logged and the loop continues, but the resulting false status
	        // later discards the whole new document.
	        try {
		    DSProperties verprops = versionClass.createPrototype();
		    verprops.setPropValue("title", verObj.getTitle());
		    verprops.setPropValue("description", verObj.getDescription());
		    verprops.setPropValue("revision_comments", verObj.getRevisionComments());

		    DSProperties renprops = renditionClass.createPrototype();
		    renprops.setPropValue("title", verObj.getTitle());
	            customClassDoc.addVersion(verprops, 
						renprops, 
						verObj.getOriginalRendition(DSSelectSet.NO_PROPERTIES).getContentElements());
		}
		catch (Exception e) {
		    System.out.println("changeDocumentObjectClass: Meet exception in multipule version process " +
					e.getMessage() + " when process ["
					+ verObj.getHandle().toExternalForm().toString() + "].");
		    status = false;
		}
	    }	
	    }
	}
	catch(Exception e) {
	    System.out.println("changeDocumentObjectClass: Meet exception "+ e.getMessage() + " when process [" + myOldDocHand.toString() + "].");
	    status = false;
	}

	// A failure to expunge the old document is only logged, and the new handle is still returned.
	if(status) {
	    // Kill and forget old Object
            try {
	      dssession.expungeObject(myOldDocHand, DSSelectSet.NO_PROPERTIES);
	    }
	    catch (DSException ex) {
		System.out.println("changeDocumentObjectClass: During expunge " + myOldDocHand.toString() +
		" Meet exception" + ex.getMessage() + " when process [" + myOldDocHand.toString() + "].");
	    }
	    return NewDocHandle;
	}
	else if(NewDocHandle != null) {
	    // Delete new Obj.
            try {
              dssession.expungeObject(NewDocHandle, DSSelectSet.NO_PROPERTIES);
            }
            catch (DSException ex1) {}
	    
	    return null;
	}
	else 
	    return null;
    }

    // the path being read and the position in it, per request thread: one servlet serves all requests
    private final ThreadLocal<String> pathInfoS = new ThreadLocal<String>();
    /**
     * Holds the index of the slash before the next word, or -1 once the last word has been read.
     */
    private final ThreadLocal<Integer> piIndex = new ThreadLocal<Integer>();
    
    private void resetPathInfo(String pathInfo) {
        piIndex.set(0);
	this.pathInfoS.set(pathInfo);
    }
    
    /**
     * Returns the text between the slash at the cursor and the next slash, then moves the cursor
     * to that next slash. /Get/abc/f.pdf yields Get, abc and f.pdf, then empty strings. If the
     * cursor is not on a slash, which can only happen at the start of a path with no leading
     * slash, err is returned and the cursor stays where it is.
     */
    private String nextPathWord() {
        String pathInfoS = this.pathInfoS.get();
        int piIndex = this.piIndex.get();
        // no more words once the last one has been read
        if (piIndex < 0) { return ""; }
        if (pathInfoS.charAt(piIndex) != '/') { return "err"; }
        int nextIndex = pathInfoS.indexOf('/',piIndex+1);
	String result;
	if (nextIndex == -1) {
	    result = pathInfoS.substring(piIndex + 1);
	} else {
	    result =  pathInfoS.substring(piIndex + 1,nextIndex);
	}
	this.piIndex.set(nextIndex);
	return result;
    }

    /**
     * Returns the requesting user's session from the DSSession request attribute, or null when it
     * is absent.
     */
    public  DSSession getLoginSession(HttpServletRequest request){
        DSSession dsSession = (DSSession) request.getAttribute("DSSession");
	return dsSession;
    }

    /**
     * Asks ScanUtil about the login session; SelectDestination uses this to guard setting the
     * default destination.
     */
    public boolean loginIsAdmin(HttpServletRequest request){
	return ScanUtil.isScanAdmin(getLoginSession(request));
    }

    public int getFileLifetime(){
        return spb.getFileExpire();
    }

    /**
     * Returns the session under which scans are read, converted, moved and deleted, taken from the
     * AdminSession request attribute.
     */
    public  DSSession getScanAdminSession(HttpServletRequest request)
    {
	return (DSSession) request.getAttribute("AdminSession");
    }

    /**
     * Returns the scan repository as seen through the admin session; verifyDocSecurity compares
     * each document's parents against it.
     */
    public DSCollection getScanRepository(HttpServletRequest request)
   {
	DSSession mySession = getScanAdminSession(request);
        return ScanUtil.getScanRepository(mySession,false);
   }


    /**
     * Streams one content element of the preferred rendition of the preferred version. An empty
     * file name selects the first element; otherwise the last element whose preferred file name
     * matches is used. A single-element rendition is sent with the rendition type as its content
     * type; otherwise the type comes from getMimeType.
     */
    private void scanGet(HttpServletRequest request,
			 HttpServletResponse response,
			 String docHand,
			 String fileName)
	throws ServletException, IOException {

	DSHandle handle = new DSHandle(docHand);
        if (handle == null) throw new ServletException("handle");

	DSSession adminSession = getScanAdminSession(request);
	DSObject dsobj = adminSession.getObject(handle,new DSSelectSet());

	System.out.println("scanGet: it wasn't a mime type. It was a file name: " + fileName);


	// Anything that is not a Document is rejected before any content is read.
	if ( !dsobj.isTypeOf("Document") ) throw new ServletException("not proper object");
	
	
	DSVersion theVersion = ((DSDocument) dsobj).getPreferredVersion(DSSelectSet.NO_PROPERTIES);
	DSRendition targetRendition = theVersion.getPreferredRendition(DSSelectSet.NO_PROPERTIES);


	DSContentElement [] ces = targetRendition.getContentElements();

	DSContentElement ce = null;

	if (fileName.equals(""))
	{
	    ce = ces[0];
	}
	else
	{
	    for (int i=0;i<ces.length;i++)
	    {
		if (ces [i].getPreferredFileName().equals(fileName)) {
		    ce = ces[i];
		}
	    }
	    System.out.println("scanGet: tried to find the file named " + fileName + " and came up with this: " + ce);
	}

	String componentMimeType = null;


	if (ces.length==1)
            componentMimeType = targetRendition.getRenditionType();
	else
	{
	    componentMimeType = getMimeType(ce, adminSession);
	}

	System.out.println("scanGet: going to send the content element formerly known as " + ce.getPreferredFileName() + " with a mime type of " + componentMimeType);

	if( ce != null ) {
            sendBinary(ce,componentMimeType,response);
	} else {
            throw new ServletException("no content");
	}
    }

    /**
     * Streams a named rendition of a scan. First it checks that the handle's class is Document or
     * cloned from it, and it runs the passcode/location check again. The rendition is requested
     * from the admin's copy of the version, using properties copied from the original rendition
     * with the wanted rendition_type.
     */
    private void scanGetRendition(HttpServletRequest request,HttpServletResponse response,String docHand,String myType,String fileName)
	throws ServletException, IOException {

	DSHandle handle = new DSHandle(docHand);
	// Short names from the URL, such as html or thumb, are expanded to full rendition types; any
	// other value is used as given.
	String type = getRenditionType(myType);

        DSSession adminSession = getScanAdminSession(request);

        String classname = handle.getClassName();

        if (!classname.equals("Document"))
        {
	    DSClass dsclass = adminSession.getDSClass(classname);
	    DSClass docclass = adminSession.getDSClass("Document");
	    if (!dsclass.isClonedFrom(docclass))
	    {
	        throw new ServletException("Not proper object");
	    }
	}
	DSDocument dsdoc = (DSDocument) adminSession.getObject(handle, new DSSelectSet("title"));
    if (verifyDocSecurity(request,dsdoc) == false)
	return;

	DSVersion dsVersion = dsdoc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);

	if (dsVersion == null) { throw new ServletException("no version"); }
	// The thumbnail rendition type is requested as image/jpeg.
	if (type.equals("docushare/thumbnail")) {
            type = "image/jpeg";
	}

	DSRendition dsren=null;

	DSProperties props=null;

        //~ Get original rendition
	DSRendition original = dsVersion.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
        props = original.toProperties(true);
        props.setPropValue("rendition_type",type);

        // sometimes, dsVersion has access restrictions.
	// Use the admin as a "back door" to find the version.
	DSVersion adminsVersionObject = (DSVersion) adminSession.getObject(dsVersion.getHandle(),DSSelectSet.NO_PROPERTIES);

        //~ Get desired rendition
	dsren = adminsVersionObject.getRendition(type,  DSSelectSet.NO_PROPERTIES, true, props);


	if (dsren == null) {  throw new ServletException("no rendition");  }

	DSContentElement[] ces = dsren.getContentElements();

        System.out.println("scanGetRendition: I've just gotten the content elements from " + dsren.getHandle());

        DSContentElement content = null;
	// With one element that element is used whatever the file name. With several, an empty name
	// takes the first and a given name takes the first match.
	if (ces.length == 1) {
	    content = ces[0];
	} else {
	    if (fileName == null || fileName.equals("")) {
		content = ces[0];
	    } else {
		for (int i = 0;i<ces.length;i++) {
		    if (ces[i].getPreferredFileName().equals(fileName)) {
			content = ces[i];
			System.out.println("scanGetRendition: Just found the one who's preferred file name is " + fileName);

			// The matching element is read to the end once only to log its length, then closed
			// before sendBinary opens it again.
			int length = 0;
			byte[] b = new byte[1024];

    			content.open();


			int actual;
			while ((actual = content.read(b)) != -1) {
			    length += actual;
			}

			content.close(false);

			System.out.println("scanGetRendition: It's length in bytes is " + length);


			break;
		    }
		}
	    }
	}

	if( content != null ) {
		String componentMimeType = null;
		if (ces.length==1)
                	componentMimeType = dsren.getRenditionType();
		else
		{
	   		componentMimeType = getMimeType(content,adminSession);
		}
    		// The thumbnail type is sent as image/jpeg however the type was found.
    		if(componentMimeType.equals("docushare/thumbnail")) {
			componentMimeType = "image/jpeg";
    		}

		System.out.println("scanGetRendition: going to send the content element formerly known as " + content.getPreferredFileName() + " with a mime type of " + componentMimeType);
            sendBinary(content,componentMimeType,response);
	} else {
            throw new ServletException("no content");
	}
    }

    // Maps the short rendition names used in URLs to rendition types.
    private String getRenditionType(String type) {


	// Unknown names pass through unchanged, so a full MIME type can be given directly in the URL.
	if (type.equals("html")) return "text/html";
	else if (type.equals("text")) return "text/plain";
	else if (type.equals("thumb")) return "docushare/thumbnail";
	else if (type.equals("abstract")) return "docushare/abstract";
	else return type;
    }

    /**
     * Streams a content element to the response with the given type and its length, cast to int,
     * as Content-Length. When the element has a local file name that file is read directly;
     * otherwise the element itself is read as a stream. A write failure is logged and ends the
     * copy. The finally block still closes output, input and element, and errors during that
     * cleanup are only logged.
     */
    public void sendBinary(DSContentElement src, String type, HttpServletResponse response) throws IOException{
	    if (src == null) 
		throw new NullPointerException();

	    src.open();
	    long contentLength = src.getContentLength();
	    response.setContentType(type);
        response.setContentLength((int)contentLength);
	    OutputStream out = null;
	    InputStream in = null;
	    int bytesWritten = 0;
	try {
	    // Copies in 32 KB chunks, and the same size is requested for the response buffer.
	    int bufLen = 32768;
	    byte buf[] = new byte[bufLen];
	    int actuallyRead = 0;	
	    out = response.getOutputStream();
	    response.setBufferSize(bufLen);
        if (src.getLocalFileName() == null) {
            in = new BufferedInputStream(src);
        } else {
            in = new BufferedInputStream(new FileInputStream(new File(src.getLocalFileName())));
        }
	    while((actuallyRead = in.read(buf,0,bufLen)) != -1) {
		try {
		    out.write(buf, 0, actuallyRead);
		} catch (Exception e) { 
		    System.out.println("ScanServlet.sendBinary: got this exception: " + e.getClass().getName() + " with this message: '" + e.getMessage() + "', while doing normal writes, having done " + bytesWritten + " bytes ");
		    return;
		}
	    }
	    
	    out.flush();
	} finally { 
	    try { 
		if (out != null) { out.close(); }
		if (in != null) { in.close(); }
		src.close(); 
	    }
	    catch (Exception e2) { 
		System.out.println("ScanServlet.sendBinary: got this exception: " + e2.getClass().getName() + " with this message: '" + e2.getMessage() + "', while doing normal cleanup");
		return;
	    }
	}
    }


    /**
     * Finds a content type for an element. An empty name gives application/octet-stream; otherwise
     * the file-info type is used when known. Failing that, the name's extension is matched
     * case-insensitively against the server's mimeTypes list. With / as separator, dir/page.TIF
     * reduces to TIF and matches an entry listing tif. A name ending in a separator or a dot, or
     * one with no match, gives application/octet-stream.
     */
    private String getMimeType(DSContentElement contentElement, DSSession dssession)
    	 throws DSException
    { 
        String filename = contentElement.getPreferredFileName();
        if (filename == null || filename.equals("")) return "application/octet-stream";

	DSFileInfo info = DSFileUtil.getFileInfo(contentElement);
	String mimeType = info.getMimeType();
	if( mimeType != null ) { return mimeType; }

	String suffix = filename.trim();

	int separatorLastIndex = suffix.lastIndexOf(File.separator);
	if( suffix.endsWith(File.separator) ) {
		return "application/octet-stream";
	}

	// A separator or dot at position 0 is not stripped, so a name like .tif is compared with its
	// dot still attached; a name without a dot is compared whole.
	if( separatorLastIndex > 0 ) {
		suffix = suffix.substring(separatorLastIndex+1);
	}

	int pointLastIndex = suffix.lastIndexOf(".");
	if( suffix.endsWith(".") ) {
		return "application/octet-stream";
	}

	if( pointLastIndex > 0 ) {
		suffix = suffix.substring(pointLastIndex+1);
	}

	DSMimeType[] mimeTypes = (DSMimeType[]) dssession.getServerProperty("mimeTypes");
	for (int i = 0; i < mimeTypes.length; i++) {
	    String[] exts = mimeTypes[i].getExtensions();
	    if (exts != null) {
		for(int j = 0; j < exts.length; j++)
		     if (suffix.toLowerCase().equals(exts[j].toLowerCase()))
		    	 return mimeTypes[i].getType();
	    }
	}
	return "application/octet-stream";
    }

/**
 * Removes the cached thumbnails for a scan at the four right angles, using the names
 * doScanGetThumb reads; files that do not exist are skipped.
 */
private void deleteAllThumbnailFiles( String scanId )  {
    int []arrDegrees = {0, 90, 180, 270};

    String strFileName = null;
    for (int i=0; i<4; i++)
    {
	strFileName = DocRotate.STR_JAVAIO_TMPDIR + "TmpThumbnail_" + scanId + "_" + arrDegrees[i];

	File theFile = new File(strFileName);
	if (theFile.exists()) DocRotate.deleteFile(theFile,
						   "rotatedThumbnail");
    }
}

    public boolean getRotateImageBuffer() {
	return spb.getRotateImageBuffer();
    }

/**
 * Drives the destination picker. The path word is a scan handle, or def when the default
 * destination is being set. Rotation counters, filter and sort are copied into request attributes.
 * The first button found among showAll, showFavorites, showPersonalCollection, filter,
 * button.apply, go_sort and button.cancel decides the view; if there is none, the previous action
 * and sort are replayed.
 */
private void SelectDestination(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
{
    String visitedTimes = "1", prevDegrees = "0";

    if (request.getParameter("visitedTimes") != null)
        visitedTimes = request.getParameter("visitedTimes");

    if (request.getParameter("prevDegrees") != null)
        prevDegrees = request.getParameter("prevDegrees");

    request.setAttribute("visitedTimes", visitedTimes);

    request.setAttribute("prevDegrees", prevDegrees);

    String strDoc = nextPathWord();

    request.setAttribute("doc", strDoc);

    request.setAttribute("prevFilter",  request.getParameter("prevFilter"));

    request.setAttribute("sortBy", request.getParameter("sortBy"));

    HttpSession httpSession = request.getSession();

    if (request.getParameter("showAll") != null) {
        request.setAttribute("currAction", "showAll");
        request.setAttribute("prevAction", "showAll");
        forwardJsp("/jsp/scan/SelectDest.jsp", request,response);
    }
    else if (request.getParameter("showFavorites")  != null ) {
        request.setAttribute("currAction", "showFavorites");
        request.setAttribute("prevAction", "showFavorites");
        forwardJsp("/jsp/scan/SelectDest.jsp", request,response);
    }
    else if (request.getParameter("showPersonalCollection") != null) {
        request.setAttribute("currAction", "showPersonalCollection");
        request.setAttribute("prevAction", "showPersonalCollection");
        forwardJsp("/jsp/scan/SelectDest.jsp", request,response);
    }
    else if ( request.getParameter("filter")  != null ) {
        request.setAttribute("currAction", "search");
        request.setAttribute("prevAction", "search");
        request.setAttribute("prevFilter", request.getParameter("string_value1"));
        forwardJsp("/jsp/scan/SelectDest.jsp", request,response);
    } 
    else 
    if ( (request.getParameter("button.apply") != null) ) {
        // Apply stores the chosen destination in the HTTP session for Save.jsp, and this happens
        // before the admin check. For def, only a scan admin may also make it the stored default;
        // anyone else gets an error page.
        httpSession.setAttribute("destHandle",request.getParameter("selected_dest"));
        if (strDoc.equals("def"))
        {  // setting the default destination
            if (!loginIsAdmin(request)) {
                error(response,request,
                    MessageDB.get("ErrorExceptionTitle",request.getLocale()),
                    MessageDB.get("scanservlet_not_authorised",request.getLocale()));
                return;
            }
            setDefDestHandle(request.getParameter("selected_dest"));
            forwardJsp("/jsp/scan/ScanView.jsp", request, response);
        }
        else
            forwardJsp("/jsp/scan/Save.jsp", request, response);   // resume save in progress
    }
    else
    if (request.getParameter("go_sort") != null) {
        // got sort specifications
        request.setAttribute("sortBy", request.getParameter("sortBy"));
        request.setAttribute("currAction", "go_sort");
        request.setAttribute("prevAction", request.getParameter("prevAction"));
        forwardJsp("/jsp/scan/SelectDest.jsp", request, response);       
    }
    else
    if (request.getParameter("button.cancel") != null) {
        if ( strDoc.equals("def") )
            forwardJsp("/jsp/scan/ScanView.jsp", request,response);
        else
            forwardJsp("/jsp/scan/Save.jsp", request, response);
    }
    else
    {
        request.setAttribute("sortBy", request.getParameter("sortBy"));
        request.setAttribute("prevAction", request.getParameter("prevAction"));
        request.setAttribute("currAction", request.getParameter("currAction"));

        forwardJsp("/jsp/scan/SelectDest.jsp", request, response);
    }
}

/**
 * Returns the object for the handle as a collection, or null when the lookup throws DSException.
 */
private DSCollection isValidCollectionHandle(DSSession adminSession, String strHandle)
{
    // validate the strHandle on the destionation page

    try
    {
	DSCollection dsObj = (DSCollection) adminSession.getObject(new DSHandle(strHandle));
	return dsObj;
    }
    catch (DSException ex)
    {
	System.err.println("in isValidCollectionHandle(), strHandle is NOT a valid collection handle");
	return null;
    }
}

/**
 * Lists collections whose titles match the filter and that pass the permission check with flag 16.
 * The search runs as the login user over Collection and every class cloned from it. Asterisks are
 * added where missing, so proj becomes *proj*, and an empty filter becomes *. The collection
 * passed as tempRepos is left out.
 */
public ArrayList getPossibleLocations(HttpServletRequest request,String filter,DSCollection tempRepos)
    throws DSException
{
    ArrayList alLocations = new ArrayList();

    // session of current user
    DSSession loginSession=getLoginSession(request);

    // admin session
    DSSession adminSession=getScanAdminSession(request);

    DSUser dsUser =  (DSUser) loginSession.makeEmptyObject(loginSession.getLoginPrincipalHandle());

    //	Find the Collections according to match filter
    StringBuffer bufFilter = new StringBuffer();
    if(0 == filter.length()) {
	    filter = "*";
    }
    if(!filter.startsWith("*")) { bufFilter.append("*"); }
    bufFilter.append(filter);
    if(!filter.endsWith("*")) { bufFilter.append("*"); }
    ArrayList alClassnames = new ArrayList();
    alClassnames.add(new String("Collection"));
    DSClass[] theDSClasses = adminSession.getDSClasses();
    for(int i=0;i<theDSClasses.length;i++) {
	    if(theDSClasses[i].isClonedFrom(adminSession.getDSClass("Collection"))) {
		    alClassnames.add(new String(theDSClasses[i].getName()));
	    }
    }

    String [] classnames = (String[]) alClassnames.toArray(new String[alClassnames.size()]);
    DSSelectSet selectSet = new DSSelectSet(new String[] {"title"});
    DSSortSpec[] sortSpecs = null;
    // Results are capped at 100000 and carry titles only; hits that are not collections are logged
    // and skipped.
    DSQuery dsquery = new DSQuery(DSQuery.matches("Object.title", bufFilter.toString()), selectSet, null, classnames, sortSpecs, 100000);

    DSSearchResultSet rs = loginSession.search(dsquery);
    DSResultIterator iter = rs.iterator();

    while (iter.hasNext())
    {
       DSObject dsObj = iter.nextObject().getObject();

	if (!(dsObj instanceof DSCollection))
	{
	    System.out.println("ScanServlet.getPossibleLocations(), skip non-collection search result object " + dsObj.getHandle());
	    continue;
	}

	DSCollection dsColl = (DSCollection) dsObj;

	if (tempRepos == null || !tempRepos.getHandle().equals(dsColl.getHandle()))
        {
	    if (dsColl.checkPermissions(dsUser, 16))
		alLocations.add(dsObj);
        }
    }

    iter.close();
    rs.close();

    return alLocations;
}

/**
 * Lists the login user's favorites whose class is exactly Collection (not a subclass), that pass
 * the same permission check and that are not tempRepos.
 */
public ArrayList getFavoriteLocations(HttpServletRequest request,DSCollection tempRepos)
throws DSException
{
    ArrayList alLocations = new ArrayList();

    // session of current user
    DSSession loginSession=getLoginSession(request);

    DSUser dsUser =  (DSUser) loginSession.makeEmptyObject(loginSession.getLoginPrincipalHandle());

    //  get user's favorite locations
    DSSelectSet sel = new DSSelectSet("title");
    DSObjectIterator i = dsUser.getFavorites(sel);
    while(i.hasNext()==true) {
	DSObject dsObj = i.nextObject();

	if (!dsObj.getDSClass().getName().equals("Collection")) continue;

	DSCollection dsColl = (DSCollection) dsObj;

	if (tempRepos == null || !tempRepos.getHandle().equals(dsColl.getHandle()))
        {
	    if (dsColl.checkPermissions(dsUser, 16))
		alLocations.add(dsObj);
        }
    }
    return alLocations;
}

/**
 * The personal collection is the user's associated collection whose space is a single space. When
 * there is none, one is created through the remote AssociatedCollectionBean, and a failed creation
 * is only logged. The returned list holds at most that one collection, subject to the permission
 * check and the tempRepos exclusion.
 */
public ArrayList getPersonalCollection(HttpServletRequest request, DSCollection tempRepos)
throws DSException
{
    ArrayList alLocations = new ArrayList();

    // session of current user
    DSSession loginSession=getLoginSession(request);
    DSUser dsUser =  (DSUser) loginSession.makeEmptyObject(loginSession.getLoginPrincipalHandle());

    // get user's personal collection
    DSSelectSet selectSet = new DSSelectSet("title");
    DSCollection dsColl = null;

    DSObjectIterator iter = dsUser.getAssociatedCollections(new DSSelectSet("space"));
    while (iter.hasNext())
    {
        DSObject nextObject = iter.nextObject();
        if (((String)nextObject.get("space")).equals(" "))
            dsColl = (DSCollection)nextObject;
    }

    if (dsColl == null)
    {
        try
        {
            System.out.println("getPersonalCollection(), Creating personal collections for " + dsUser.getName());
            AmberAPI amberAPI = (AmberAPI) DSConnect.connect("AssociatedCollectionBean", ServiceLocator.INTERFACE);
            DSHandle personalCollectionHandle = amberAPI.createAssociatedCollection(loginSession.getCredential(), " ");
            if (personalCollectionHandle != null)
                dsColl = (DSCollection) loginSession.getObject(personalCollectionHandle, DSSelectSet.NO_PROPERTIES);
        }
        catch(Exception e)
        {
            System.err.println("getPersonalCollection(), Exception thrown while trying to create personal collection. Reason: " + e.getMessage());
        }
    }

    if (dsColl != null &&
        dsColl.checkPermissions(dsUser, 16) &&
        (  tempRepos == null || !tempRepos.getHandle().equals(dsColl.getHandle()) ))
	    alLocations.add(dsColl);
    return alLocations;
}

public String getDefDestHandle()
{
    return spb.getDefDestHandle();
}

/**
 * Updates the shared settings and persists them. A failed store is only logged, and the value
 * already set in the settings object stays.
 */
public void setDefDestHandle(String strHandle)
{
    spb.setDefDestHandle(strHandle);

    try
    {
	spb.store();
    }
    catch (Exception e)
    {
	System.err.println("Error while trying to save default destination handle.");
	e.printStackTrace();
    }
}

/**
 * JavaScript counts as enabled only when both the site setting and the user's javascriptOn
 * preference allow it. The site setting comes from the configuration service when it connects,
 * otherwise from amber.properties. There enable_javascript defaults to 1, and only true or 1, in
 * any case, enable it. Any exception, including a missing user preference, yields true.
 */
public boolean getEnableJavascript(HttpServletRequest request) {
  
  try {
    boolean enableConfigJS = true;

      IConfigurable amberConfigurable = (IConfigurable) DSConnect.connect("Amber", ServiceLocator.CONFIG);

      if (amberConfigurable != null) {
        AmberSettingsBean abean = (AmberSettingsBean) amberConfigurable.getConfig("123");
        enableConfigJS = abean.getEnableJavaScript();

      } else {
          String configFileName = DSUtil.getConfigLocation("amber.properties");
          FileInputStream istream = new FileInputStream(new File(configFileName));
          Properties bean = new Properties();

          bean.load(istream);
          istream.close();

          String res = bean.getProperty("enable_javascript","1");
          if ( !res.equalsIgnoreCase("true") && !res.equalsIgnoreCase("1") )
              enableConfigJS = false;
          else
              enableConfigJS = true;
      }

      // check user preference.
      DSSession loginSession=getLoginSession(request);
      DSUser dsUser =  (DSUser) loginSession.getLoginPrincipal();
      boolean enableUserJS = (Boolean)dsUser.get("javascriptOn");

      return (enableConfigJS && enableUserJS);

  } catch (Exception e) {
    System.err.println("getEnableJavascript(), error:" + e.getMessage());
    e.printStackTrace();
    return true;
  }
}


    /**
     * Uses the same lookup as getEnableJavascript for the enable_routing setting, without a user
     * preference; any exception yields true.
     */
    public boolean getEnableRouting(HttpServletRequest request) {
        
	try {
			boolean enableRouting = true;

			IConfigurable amberConfigurable = (IConfigurable) DSConnect.connect("Amber", ServiceLocator.CONFIG);

			if (amberConfigurable != null) {
			    AmberSettingsBean abean = (AmberSettingsBean) amberConfigurable.getConfig("123");
			    enableRouting = abean.getEnableRouting();
			    
			} else {
			    String configFileName = DSUtil.getConfigLocation("amber.properties");
				FileInputStream istream = new FileInputStream(new File(configFileName));
				Properties bean = new Properties();
				
				bean.load(istream);
				istream.close();
				
				String res = bean.getProperty("enable_routing","1");
				if ( !res.equalsIgnoreCase("true") && !res.equalsIgnoreCase("1") ) {
				    enableRouting = false;
				    
				} else {
					enableRouting = true;
				}
			}
	
			return enableRouting;
			
    } catch (Exception e) {
        System.err.println("getEnableRouting(), error:" + e.getMessage());
        e.printStackTrace();
        return true;
    }
    	
    }

    /**
     * When a required property is empty, writes the incomplete-information page and returns false;
     * the three flag properties named here are never reported. Callers must return at once on
     * false, since the response already holds the page.
     */
    private boolean checkRequiredPropEmpty(HttpServletResponse response, HttpServletRequest request, DSPropDesc pd,
							String myval, Locale mLocale) throws IOException {
	if ( pd.isRequired() && (myval.length() == 0) && !(pd.getName().equals("add_as_draft") ||
							   pd.getName().equals("isInteract") ||
							   pd.getName().equals("autoMovePreferredVersion")) ) {

      	    String errStr = incompleteInfoMsg( pd.getPropLabel(mLocale), mLocale );
	    error(response,request, 
        	MessageDB.get("DocuShareIncompleteErrorTile",mLocale),
      		errStr);
	    return false;
	}
	
	return true;
    }

    /**
     * Reports the destination as the missing field, labelled with the collection label message.
     */
    private void showDestEmptyMsg(HttpServletResponse response, HttpServletRequest request, Locale mLocale) throws IOException {
	String errStr = incompleteInfoMsg( MessageDB.get("scan_collection_label", mLocale), mLocale );
	error(response,request, 
		  MessageDB.get("DocuShareIncompleteErrorTile",mLocale),
		  errStr);
    }

    /**
     * Builds the body shared by incomplete-information pages: a banner naming the problem, then
     * the missing field's label in a list.
     */
    private String incompleteInfoMsg(String label, Locale mLocale) {
	String [] args = {MessageDB.get("incomplete",mLocale)};
	StringBuffer buff = new StringBuffer();
	buff.append("<h2><font color=\"#339933\">"+
          MessageDB.get("InfoExceptionBanner",args,mLocale)+"</font></h2>");
	buff.append("<p>" + MessageDB.get("IncompleteExceptionBody",mLocale)
    	        + "<br><ul><li>" + label + "</ul></li></p>");
	
	return buff.toString();
    }

    /**
     * The user's value is escaped before it goes into the message, because error inserts the body
     * as HTML.
     */
    private void showIllegalFormatMsg(HttpServletResponse response, HttpServletRequest request,
					 DSPropDesc pd,
                                         String myval, Locale mLocale) throws IOException {
	String [] args = {MessageDB.get("illegal_format",mLocale)};
        StringBuffer buff = new StringBuffer();
        buff.append("<h2><font color=\"#339933\">"+MessageDB.get("InfoExceptionBanner",args,mLocale)+"</font></h2>");
        buff.append("<p>" + MessageDB.get("info.detail.illegal_format",new String [] {escapeHtml(myval),pd.getPropLabel(mLocale)},mLocale) + "</p>");
	
        error(response,request, 
        	MessageDB.get("DocuShareIllegalFormatErrorTile",mLocale),
      		buff.toString());
    }

    // Escapes user input before it is written into an HTML page.
    private static String escapeHtml(String value) {
	// Replaces the five characters that can end HTML text or a quoted attribute. Null is returned
	// as null, which string concatenation prints as the word null.
	if (value == null) return null;
	StringBuffer sb = new StringBuffer(value.length());
	for (int i = 0; i < value.length(); i++) {
	    char c = value.charAt(i);
	    switch (c) {
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(c);
	    }
	}
	return sb.toString();
    }

}
