package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.impl.util.DSFileInfo;
import com.cymelia.docushare.impl.util.DSFileUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.util.DOMUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.Utils;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFRequestImpl;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;
import jp.co.beltelio.docushare.amber.vdf.VDF;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class for one HTTP request, built by createWebRequest from the content type. It holds the
 * DocuShare session and the servlet request and response, and provides parameter parsing,
 * redirects, VDF rendering, byte serving and login.
 */
public abstract class WebRequest
{
  public static final String TRAN_TOKEN = "tran_token";
  public static final String INHERIT = "inherit";
  public static final String CLASSNAME = "class";

  public static final String BOOKMARK = "bookmark";
  public static final String MULTI_PROCESS_BOOKMARK = "multi_process_bookmark";

  public static final String REDIRECT_URL = "full_url_bookmark";
  public static final String REDIRECT_RELATIVE_URL = "relative_url_bookmark";

  public static final String SERVER_URL = "com.cymelia.docushare.serverURL";
  public static final String TOMCAT_PORT = "com.cymelia.docushare.tomcatPort";

  private static final String SCHEMA = "schema";
  private static final String LAST_QUERY_KEY = "last_query";

  private static final String ACCEPTANCE_COOKIE_NAME = "AcceptCookie";

  protected DSServer dsserver;
  protected DSSession dssession;
  private DSUser loginPrincipal;
  private VDFManager vdfManager;
  protected HttpServletRequest request;
  protected HttpServletResponse response;
  private String[] args;
  protected String queryString;
  protected String commandName;
  protected java.util.Locale locale;
  protected String sessionId;
  private VDFSession vdfSession;

  public DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
  public Map sessionMap = null;
  public String externalServerName = null;

  ServletContext servletContext = null;

  /**
   * Creates WebRequest servlet instance or subclass thereof based on the content-type of
   * the HTTP request.
   *
   * @param contentType the content type of the HTTP request, may be null
   * @param sessionId   the session id
   * @param dssession   the DSSession for this request
   * @param request     the HTTP request object
   * @param response    the HTTP response object
   */
  static WebRequest createWebRequest(
    ServletContext servletContext,
    String contentType,
    String sessionId,
    DSSession dssession,
    HttpServletRequest request,
    HttpServletResponse response,
    String commandName,
    String[] commandArgs,
    String queryString,
    VDFManager vdfManager,
    java.util.Locale locale) throws DSException, DSWebException
  {
    if(contentType != null)
    {
        // Lowercasing lets "Multipart/Form-Data" match too. startsWith tolerates parameters after
        // the type, such as a boundary or a charset.
        contentType = contentType.toLowerCase();
    }
    // A request without a Content-Type header is handled the same way as an unknown type.
    if (contentType == null) {
        return new NoContentWebRequest(
              servletContext, sessionId, dssession, request, response,
              commandName, commandArgs, request.getQueryString(), vdfManager, locale);
    }
    else if (contentType.startsWith("multipart/form-data")) {
        return new MultiPartFormDataWebRequest(
                servletContext, sessionId, dssession, request, response,
                commandName, commandArgs, request.getQueryString(), vdfManager, locale);
    }
    else if (contentType.startsWith("multipart/related")) {
      return new MultiPartRelatedWebRequest(
              servletContext, sessionId, dssession, request, response,
              commandName, commandArgs, request.getQueryString(), vdfManager, locale);
    }
    else if (contentType.startsWith("application/x-www-form-urlencoded")) {
      return new URLEncodedWebRequest(
                servletContext, sessionId, dssession, request, response,
                commandName, commandArgs, request.getQueryString(), vdfManager, locale);
    }
    else {
      // Any other content type is handled as a request without form content.
      return new NoContentWebRequest(
                servletContext, sessionId, dssession, request, response,
                commandName, commandArgs, request.getQueryString(), vdfManager, locale);
    }
  }

  /*
   *  Construct an object instance.
   *  The calling object must call the init(...) method
   *  after the object is constructed.
   * (This is intended primarily for use in subclass constructors.)
   *
   */
  protected WebRequest()
  {
  }

  /**
   * Shares the parent's servlet objects, session and arguments. vdfSession, loginPrincipal and the
   * external session settings are not copied, so they are rebuilt or stay unset.
   */
  protected WebRequest(WebRequest parentWebRequest) throws DSException, DSWebException
  {
      this();
      this.init(
              parentWebRequest.servletContext,
              parentWebRequest.sessionId,
              parentWebRequest.dssession,
              parentWebRequest.request,
              parentWebRequest.response,
              parentWebRequest.commandName,
              parentWebRequest.args,
              parentWebRequest.queryString,
              parentWebRequest.vdfManager,
              parentWebRequest.locale);
  }

  /**
   * dssession must not be null here, since its locale becomes the request locale.
   */
  public WebRequest(
    ServletContext servletContext,
    String sessionId,
    DSSession dssession,
    HttpServletRequest request,
    HttpServletResponse response,
    String commandName,
    String[] commandArgs,
    String queryString,
    VDFManager vdfManager) throws DSException, DSWebException
  {
    this();
    this.init(
            servletContext,
            sessionId, dssession, request, response,
            commandName, commandArgs, queryString,  vdfManager,
            dssession.getLocale());
  }

  /*
   *   (Initialization method to be called after calling a constructor method.
   *    The initAuthData method may be called after this init method
   *    to set the 'dssession' and session id from the authentication data.)
   */
  protected void init(
    ServletContext servletContext,
    String sessionId,
    DSSession dssession,
    HttpServletRequest request,
    HttpServletResponse response,
    String commandName,
    String[] commandArgs,
    String queryString,
    VDFManager vdfManager,
    java.util.Locale locale) throws DSException, DSWebException
  {
    // Only assigns fields and checks nothing. dsserver is null whenever dssession is null.
    this.servletContext = servletContext;
    this.sessionId = sessionId;
    this.dssession = dssession;
    this.dsserver = (dssession == null) ? null : dssession.getServer();
    this.locale = locale;
    this.request = request;
    this.response = response;
    this.args = commandArgs;
    this.queryString = queryString;
    this.commandName = commandName;
    this.vdfManager = vdfManager;
  }
  
  /**
   * Replaces the session and session id with those of the authentication data. The session must
   * not be null, because its server is read at once.
   */
  public void initAuthData(HTTPServletDSSessionAuthData authData) throws DSException
  {
      this.dssession = authData.getSession();
      this.sessionId = authData.getSessionId();
      this.dsserver = this.dssession.getServer();
  }

  public DSSession getDSSession() {
      return this.dssession;
  }
  public java.util.Locale getLocale() {
    return locale;
  }

  /**
   * The first command argument is taken as the handle; no arguments gives null. args must have
   * been set by init or resetArguments.
   */
  public DSHandle getHandle() {
    return (args.length > 0) ? new DSHandle(args[0]) : null;
  }

  public DSLogger getLogger()
  {
    return mLogger;
  }

  public String getCommandName()
  {
    return commandName;
  }

  public String[] getArguments() {
    return args;
  }
  /**
   * Replacing the arguments also changes what getHandle returns.
   */
  public void resetArguments(String[] newargs) {
    args = newargs;
  }


  /**
   * Returns the value of the named parameter from the HTTP request
   */
  public abstract String getParameter(String parameterName);

  /**
   * Returns the values of the named parameter from the HTTP request
   */
  public abstract String[] getParameterValues(String parameterName);

  public abstract Map getParameterMap();

  /**
   * Returns the value of the named property from the HTTP request
   * as either a String,String[],Date,Integer,Long,BigDecimal,Float, or Boolean object.
   */
  public Object getParameter(DSPropDesc propDesc,  String asn)
  throws DSWebException
  {
    try {
      //
      // Go to the getXXXParameter method corresponding to the property type.
      //
      String paramName = propDesc.getName();
      // asn is appended as is: name "title" with asn "2" reads the parameter "title2".
      if (asn != null)
        paramName += asn;
      // Each property type number selects one reader. A type not listed falls to the default and
      // comes back as all submitted values in a String[].
      switch (propDesc.getType())
      {
        case 1:
          return getIntegerParameter(paramName);

        case 2:
          return getFloatParameter(paramName);

        case 3:
          return getBooleanParameter(paramName);

        case 4:
          return getDateParameter(paramName);

        // menu and other multi-part property types
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
        case 20:
          // asn goes in separately, because getMenuParameter appends it to the name itself.
          // Passing paramName here would append it twice.
          return getMenuParameter(propDesc, asn);
        case 21:
          return getParameter(paramName);
        case 22:
          return getBigDecimalParameter(paramName);
        case 23:
          return getLongIntegerParameter(paramName);
        default:
          return getParameterValues(paramName);
      }
    }
    catch (DSWebIllegalFormatException wife)
    {
      // The format error is thrown again under the property's label for the request locale, so the
      // message names what the user saw. The property name is used when the label lookup fails or
      // gives null.
      String propLabel = null;
      try
      {
        propLabel = propDesc.getPropLabel(locale);
      }
      catch (Exception e)
      {
      }
      if (propLabel == null)
        propLabel = propDesc.getName();
      throw new DSWebIllegalFormatException(propLabel);
    }
  }

  /**
   * Returns the value of the named property from the HTTP request
   * as either a String,String[],Date,Integer,Long,BigDecimal,Float, or Boolean object.
   */
  public Object getParameter(DSPropDesc propDesc)
  throws DSWebException
  {
    return getParameter(propDesc, null);
  }

  protected Object getMenuParameter(DSPropDesc propDesc)
  throws DSWebException
  {
      return getMenuParameter(propDesc, null);
  }
  
  protected Object getMenuParameter(DSPropDesc propDesc, String asn)
    throws DSWebException
  {
    String paramName = propDesc.getName();
    if (asn != null)
      paramName += asn;

    // An absent parameter gives null, for multi-valued properties as well.
    if (getParameter(paramName) == null)
      return null;
    
    if (propDesc.isMultiValued())
    {
      String[] multiVal = getParameterValues(paramName);
      // Several submitted values are returned unchanged as a String[]. A single value is treated
      // as one menu items string and parsed into its items.
      if(multiVal.length>1)  {
          return multiVal;
      }
      else {
          return DSMenuPropDesc.parseMenuItemsString(multiVal[0]);
      }
    }
    else
      return getParameter(paramName);
  }

  public abstract Iterator getParameterNames();

  protected DSConfig getDSConfig()
  {
  	return  ConfigManager.getInstance().getDSConfig();
  }

  /**
   * Returns a date value from an HTTP parameter.  May throw a
   * <p><table><td width = "10"></td><td><code>
   * DSWebIllegalFormatException()
   * </code></td></table><p>
   * indicating that the date value could not be properly interpreted.
   * <p>The date format strings are taken from form.date.formatter
   * (form.date.formatter_24 when the 24 hour clock is configured), several
   * formats separated by '|'.  If no such format is defined, the medium
   * date/time format of the date format locale is used.
   * Formats are tried in order until one matches.
   * @param paramName The name of the parameter in the web form
   */
  public Date getDateParameter(String paramName)
    throws DSWebIllegalFormatException, DSWebSystemException
  {
    String dateString = getParameter(paramName);
    // A missing or empty parameter gives null, not an error.
    if ((dateString == null) || dateString.equals("")) return null;

    // Date string may come in with white space around it.
    dateString = dateString.trim();

    Date result = null;
    String fmt = null;
    String formats[] = null;
    Locale dateFormatLocale = this.locale;
    try {
    	// The VDF session's date format locale is preferred. If it cannot be read, the request
    	// locale stays in use.
    	dateFormatLocale = getVDFSession().getDateFormatLocale();
    }
    catch(DSException e) {}

    // A yes/no message decides whether the 24 hour clock format is used;
    // otherwise the 12 hour clock format is used.
    boolean im24HourClock = false;
    // Only a "24_hour_clock" message equal to "yes", ignoring case, selects the 24 hour format
    // key. Any other value, or none, keeps the 12 hour key.
    String prefString = MessageDB.get("24_hour_clock", this.locale);

    if ( null != prefString )
    {
        if ( prefString.equalsIgnoreCase("yes")){
            im24HourClock = true;
        }
    }

    try {
    	if ( !im24HourClock ) {
    		fmt = getVDFSession().getDateTimeStringFormat("form.date.formatter");
    	} else {
    		fmt = getVDFSession().getDateTimeStringFormat("form.date.formatter_24");
    	}
    }
    catch(DSException e)
    {
    }
    Locale myLocale = (dateFormatLocale != null) ? dateFormatLocale : this.locale;

    // An undefined format comes back empty or as its own key.
    if (fmt == null || fmt.length() == 0 || fmt.startsWith("form"))
    {
    	// The fallback is the locale's medium date and time pattern, so a date alone does not
    	// match it.
    	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, myLocale);
    	formats = new String[] { ((SimpleDateFormat)df).toLocalizedPattern() };
    }
    else
    {
    	formats = parseDateFormatString(fmt);
    }
    // Parse the String.
    for (int i = 0; i < formats.length; i++)
    {
      // Search through each allowed date format
      DateFormat idf = new SimpleDateFormat(formats[i], myLocale);
      // Strict parsing rejects values such as February 30 instead of rolling them into March.
      idf.setLenient(false);
      try
      { 
        result = idf.parse(dateString);
      }
      catch (ParseException pe)
      { 
        continue;
      }
      catch (IllegalArgumentException iex)
      {
          continue;
      }
      if (result != null)
      {// We have found a date format match, so stop searching
        break;
      }

    }

    // If we cannot decode the date at all, we have a formatting problem.
    if (result == null) {
      // The error carries the parameter name. getParameter(DSPropDesc) replaces it with the
      // property label.
      throw new DSWebIllegalFormatException(paramName);
    }

    return result;
  }
  public static String[] parseDateFormatString(String date)
  {
  	// Splits on '|' and drops empty tokens: "yyyy/MM/dd HH:mm||yyyy/MM/dd" gives two formats, and
  	// an empty string gives an empty array.
  	StringTokenizer st = new StringTokenizer(date, "|", false);
  	List a = new ArrayList();
  	while(st.hasMoreTokens())
  	{
  		a.add(st.nextToken());
  	}
  	return (String[])a.toArray(new String[a.size()]);

  }


  /**
   * Combines the _hour, _minute and optional _second fields into seconds since midnight.
   */
  public Integer getTimeParameter(String paramName)
    throws DSWebIllegalFormatException
  {
    // First we need to construct the hours, minutes, seconds parameter names.
    try
    {
      String pname1 = paramName + "_hour";
      String pstring = getParameter(pname1);
      if (pstring == null) return null;
      int phour = Integer.parseInt(pstring);

      pname1 = paramName + "_minute";
      pstring = getParameter(pname1);
      if (pstring == null) return null;
      int pminute = Integer.parseInt(pstring);

      pname1 = paramName + "_second";
      pstring = getParameter(pname1);
      int psecond = (pstring != null) ? Integer.parseInt(pstring) : 0;
      // Hour 1, minute 30 and no second field give 1 * 3600 + 30 * 60 + 0 = 5400. A missing hour
      // or minute gives null instead.
      return new Integer(phour * 3600 + pminute * 60 + psecond);
    }
    catch (NumberFormatException nfe)
    {
      throw new DSWebIllegalFormatException(paramName);
    }
  }

  /**
   * Returns an Integer value from an HTTP parameter, possibly
   * throwing a <p><table><td width = "10"><code>
   * DSWebIllegalFormatException()
   * </code></td></table><p>
   * @param paramName The name of the parameter in the web form
   */
  public Integer getIntegerParameter(String paramName)
    throws DSWebIllegalFormatException
  {
    String ps = getParameter(paramName); 
    try
    {
      // An empty value gives null rather than zero. Text that is not a number becomes
      // DSWebIllegalFormatException with the parameter name.
      if ( (ps == null) || (ps.length() == 0)) return null;

      return new Integer(ps);
    }
    catch (NumberFormatException nfe)
    {
      throw new DSWebIllegalFormatException(paramName);
    }
  }

  /**
   * Returns a Long value from an HTTP parameter, possibly
   * throwing a <p><table><td width = "10"><code>
   * DSWebIllegalFormatException()
   * </code></td></table><p>
   * @param paramName The name of the parameter in the web form
   */
  public Long getLongIntegerParameter(String paramName)
  throws DSWebIllegalFormatException
  {
      String ps = getParameter(paramName);
      try
      {
          if ( (ps == null) || (ps.length() == 0)) return null;

          return new Long(ps);
      }
      catch (NumberFormatException nfe)
      {
          throw new DSWebIllegalFormatException(paramName);
      }
  }

  /**
   * Returns a BigDecimal value from an HTTP parameter, possibly
   * throwing a <p><table><td width = "10"><code>
   * DSWebIllegalFormatException()
   * </code></td></table><p>
   * @param paramName The name of the parameter in the web form
   */
  public BigDecimal getBigDecimalParameter(String paramName)
  throws DSWebIllegalFormatException
  {
      String ps = getParameter(paramName);
      try
      {
          if ( (ps == null) || (ps.length() == 0)) return null;

          return new BigDecimal(ps);
      }
      catch (NumberFormatException nfe)
      {
          throw new DSWebIllegalFormatException(paramName);
      }
  }

  /**
   * Returns a Float value from an HTTP parameter.
   * @param paramName The name of the parameter in the web form
   */
  public Float getFloatParameter(String paramName)
  throws DSWebIllegalFormatException
  {
    String ps = getParameter(paramName);
    try
    {
      if ( (ps == null) || (ps.length() == 0)) return null;
  
      return new Float(ps);
    }
    catch (NumberFormatException nfe)
    {
      throw new DSWebIllegalFormatException(paramName);
    }
  }

  /**
   * Returns a Boolean value from an HTTP parameter, or null if the
   * parameter is missing or empty.
   * @param paramName The name of the parameter in the web form
   */
  public Boolean getBooleanParameter(String paramName)
  {
    String ps = getParameter(paramName);
    if ( (ps == null) || (ps.length() == 0)) return null;
    // Only "true", ignoring case, gives TRUE. Any other text gives FALSE and never throws.
    return Boolean.valueOf(ps);
  }


  public String getId() {
    return sessionId;
  }


  public long getTransactionToken()
  {
      return parseTransactionToken(getParameter(TRAN_TOKEN));
  }

  /**
   * @param date token value string from request parameter
   *
   * @return 0 if null or not a number, otherwise the parsed long value.
   *
   * A value that cannot be parsed is logged and treated as 0 rather than
   * thrown, so that the application can still recover.
   */
  protected long parseTransactionToken(String date)
  {
      // 0 stands for "no token": a missing token and an unparsable one look the same to callers.
      if(date==null) return 0;
      try {
          return Long.parseLong(date);
      }
      catch(NumberFormatException e)
      {
          mLogger.error("Unable to parse TRAN_TOKEN " + date + " as long "+e);
          return 0;
      }
  }

  public String getInherit()
  {
    return getParameter(INHERIT);
  }

  public String getClassname()
  {
    return getParameter(CLASSNAME);
  }

  public String getQueryString()
  {
    return queryString;
  }

  public String getRequestURI() {
    return request.getRequestURI();
  }


  public void setLastQuery(String qs)
  {
      // getSession() creates an HTTP session if the request has none.
      HttpSession hs = request.getSession();
      hs.setAttribute(LAST_QUERY_KEY, qs);
  }

  public String getLastQuery()
  {
      HttpSession hs = request.getSession();
      return (String)hs.getAttribute(LAST_QUERY_KEY);
  }

  public String getBookmark() {
      HttpSession hs = request.getSession();
      return (String) hs.getAttribute(BOOKMARK);
  }

  public void setResponseStatus(int status) {
      response.setStatus(status);
  }

  /**
   * Redirect using parameter "vdf_results", else the given location, else the
   * specified default vdf, else the context path.  A vdf result page is
   * prefixed with the DocuShare command base and followed by the default arguments.
   *
   * @param vdfName location to redirect to, if vdf_results is null
   * @param defaultVdfName URI suffix for the default vdf result page, if vdf_results and vdfName are null
   * @param defaultArgs URI suffix for default arguments
   */
  public void redirectTo(String vdfName, String defaultVdfName, String defaultArgs)
    throws DSWebException
  {
    // Precedence: the vdf_results parameter, then vdfName, then defaultVdfName, then the context
    // path.
    String suffix = getParameter("vdf_results");

    StringBuffer p = null;
    if (suffix == null)
    {
      if (vdfName != null)
      {
        // vdfName is sent as given, without the command base or the default arguments.
        safeSendRedirectNoFunnyBusiness(vdfName);
        return;
      }
      if (defaultVdfName == null)
      {
        safeSendRedirectNoFunnyBusiness(
                request.getContextPath()
                );
        return;
      }
      // With defaultVdfName "Home" and defaultArgs "a", the target is the command base followed by
      // "Home/a".
      suffix = defaultVdfName;
    }

    // build URI from prefix & suffix
    p = new StringBuffer(getCommandBase());
    p.append(suffix);

    // append default args if specified
    if (defaultArgs != null)
    {
      p.append("/");
      p.append(defaultArgs);
    }

    safeSendRedirectNoFunnyBusiness(p.toString());
  }

  /**
   * Redirect to specified VDF page, using parameter "vdf_results" if available
   * and the specified argument.
   *
   * <p>Equivalent to redirectTo( vdfName, new String[] { arg } );
   */
  public void redirectTo(String vdfName, String arg)
    throws DSWebException
  {
    redirectTo(vdfName, new String[] { arg });
  }

  /**
   * Redirect to specified VDF page, using parameter "vdf_results" if available
   * and using the specified arguments.
   *
   * <p>redirectTo("xyz", new String[] {"abc", "def"}) => someAmberBase/xyz/abc/def
   *
   * @param vdfName vdf name
   * @param args args to be append to vdf name, '/' delimited
   */
  public void redirectTo(String vdfName, String[] args)
    throws DSWebException
  {
    String userRequestedVDF = getParameter("vdf_results");
    if (userRequestedVDF == null && vdfName == null) {
        safeSendRedirectNoFunnyBusiness(request.getContextPath());
        return;
    }

    StringBuffer p = new StringBuffer(getCommandBase());

    if (userRequestedVDF != null) {
        p.append(userRequestedVDF);
    }
    else {
        // A leading slash is stripped only from vdfName, because the command base is joined
        // directly. vdf_results is appended unchanged.
        if (vdfName != null && vdfName.startsWith("/")) {
            p.append(vdfName.substring(1));
        } else {
            p.append(vdfName);
        }
    }

    if (args != null)
    {
      for (int i=0; i < args.length; i++)
      {
        p.append("/");
        p.append(args[i]);
      }
    }

    safeSendRedirectNoFunnyBusiness(p.toString());
  }

  private void safeSendRedirectNoFunnyBusiness(String url)
          throws DSWebSystemException
  {
      try {
          // Callers pass unencoded paths; the URL is percent-encoded as UTF-8 here, just before
          // sendRedirect.
          response.sendRedirect(Utils.UTF8PercentEncode(url));
      }
      catch(IOException ioe) {
          throw new DSWebSystemException(url,ioe);
      }
  }

  public void redirectToBookmarkedPage()
    throws DSWebException
  {
    String bookmark = (String) getHttpSession().getAttribute(WebRequest.BOOKMARK);

    // The leading slash is removed because the bookmark is joined directly to the command base.
    if (bookmark != null && bookmark.startsWith("/")) {
        bookmark = bookmark.substring(1, bookmark.length());
    }

    // redirectTo(null, null, null) would return to whatever vdf_results
    // was set to, not to the bookmarked page.
    sendRedirect(getCommandBase() + bookmark);

  }

  public void sendRedirect(String path)
    throws DSWebException
  {
    // A null path redirects to the context path.
    if (path == null)
    {
      path = request.getContextPath();
    }
    safeSendRedirectNoFunnyBusiness(path);
  }

  public void realForward(String path)
    throws ServletException, IOException
  {
    // Dispatches on the server side within the same request. forward below sends a client redirect
    // instead.
    servletContext.getRequestDispatcher(path).forward(request,response);
  }
  /**
   * forward to another page within this same servlet.
   */
  public void forward(String path)
    throws ServletException, DSWebException
  {
    // Sends a client redirect to the command URL followed by path, under the context path.
    safeSendRedirectNoFunnyBusiness(request.getContextPath() + "/" + getCommandUrl() + path);
  }

  /**
   * Print a VDF file as the response to the URL, so the result of the URL
   * is a dynamic page.
   *
   * @param name The name of the VDF file
   */
  public void forwardTo(String name, VDFSimpleObject o)
    throws DSWebException, DSException
  {
    // An unknown VDF name is thrown as VDFNotFoundException before anything is written.
    VDF vdf = getVDFSession().lookupVDF(name);
    if(vdf == null)
    {
        throw new VDFNotFoundException(name);
    }
    forwardTo(vdf, o);
  }

  /**
   * Print a VDF file as the response to the URL, so the result of the URL
   * is a dynamic page.
   *
   * @param vdf The VDF object
   */
  public void forwardTo(VDF vdf, VDFSimpleObject o)
    throws DSWebException, DSException
  {
    forwardTo(vdf,o,true);
  }
  private void forwardTo(VDF vdf, VDFSimpleObject o, boolean isValidUser) throws DSWebException, DSException
  {
    VDFSession vsession = getVDFSession();
    VDFRequestImpl vdfRequest =  null;
    // A null object renders the page with no bound object.
    if(o == null)
    {
        vdfRequest = new VDFRequestImpl(vsession);
    }
    else
    {
        HashMap map = new HashMap();
        // The object is asked for its "handle" key. When it has one, the request is bound to that
        // handle as well as to the object.
        map.put("key","handle");
        String handle = (String)o.get(map);
        if(handle !=null)
        {
            vdfRequest = new VDFRequestImpl(vsession,o,handle);
        }
        else
        {
            vdfRequest = new VDFRequestImpl(vsession,o);
        }

    }
    printVDF(vdf,vdfRequest,isValidUser);
  }

  public void forwardTo(String name, VDFSimpleObject o, Map argsMap)
    throws DSWebException, DSException
  {
      VDF vdf = getVDFSession().lookupVDF(name);
      if(vdf==null)
      {
          throw new VDFNotFoundException(name);
      }
      forwardTo(vdf,o,argsMap);

  }

  public void forwardTo(VDF vdf, VDFSimpleObject o, Map argsMap)
    throws DSWebException, DSException
  {
      forwardTo(vdf,o,true,argsMap);
  }
  public void forwardTo(VDF vdf, VDFSimpleObject o, boolean isValidUser, Map argsMap)
  throws DSWebException, DSException
  {
    VDFSession vsession = getVDFSession();
    VDFRequestImpl vdfRequest =  null;
    if(o == null)
    {
        vdfRequest = new VDFRequestImpl(vsession);
    }
    else
    {
        HashMap map = new HashMap();
        map.put("key","handle");
        String handle = (String)o.get(map);
        if(handle !=null)
        {
            vdfRequest = new VDFRequestImpl(vsession,o,handle);
        }
        else
        {
            vdfRequest = new VDFRequestImpl(vsession,o);
        }

    }
    // The given map replaces the command arguments the page sees.
    vdfRequest.reset_cmd_args(argsMap);
    printVDF(vdf,vdfRequest,isValidUser);
  }
  
  /**
   * Gets the parent handle from the most recent breadcrumb.
   *
   */
  public DSHandle getParentHandleFromBreadcrumb(DSHandle srcHandle) throws DSWebException, DSException {
	  
	  DSHandle parentHandle = null;
	  try {
		  // Reading the breadcrumb removes it from the session queue, so each call sees the next
		  // older breadcrumb.
		  ArrayList<DSObject>recentBreadcrumb = this.getMostRecentPreferredBreadcrumb();
		  if (null != recentBreadcrumb) {
			  int k = 0;
			  if (k < recentBreadcrumb.size()) {
				  // if the breadcrumb starts with the source handle, take the next entry
				  DSObject dsObj = recentBreadcrumb.get(k);
				  
				  if (dsObj.getHandle().equals(srcHandle)) {
					  // When the breadcrumb starts with the source handle, its second entry is
					  // taken as the parent. With no second entry the exception is swallowed and
					  // null is returned.
					  parentHandle = recentBreadcrumb.get(k+1).getHandle();
				  } else {
					  parentHandle= recentBreadcrumb.get(k).getHandle();
				  }  
			  }
		  }
	  } catch (Exception e) {
	  }
	  
	  return parentHandle;
  }
  
  /**
   * Gets the handle of the first entry of the most recent breadcrumb
   * 
   */
  public DSHandle getHandleFromBreadcrumb() throws DSWebException, DSException {

	  DSHandle handle = null;
	  try {
		  ArrayList<DSObject>recentBreadcrumb = this.getMostRecentPreferredBreadcrumb();
		  if (null != recentBreadcrumb) {
			  int k = 0;
			  if (k < recentBreadcrumb.size()) {
				  DSObject dsObj = recentBreadcrumb.get(k);
				  handle = dsObj.getHandle();
			  }
		  }
	  } catch (Exception e) {
	  }
	  
	  return handle;
  }

  /**
  *
  * Removes and returns the most recent breadcrumb from the breadcrumb queue
  * kept in the HTTP session, or null if there is none.
  */
  private ArrayList<DSObject> getMostRecentPreferredBreadcrumb() {
	  
	  Queue theQueue = null;
	  ArrayList<DSObject>breadcrumbPartsList = null;
	  
	  try {
		  HttpSession httpSession = this.getVDFSession().getHttpSession();
		  if (null == httpSession) return null;
		  // The queue is kept in the HTTP session under this attribute. Any failure reading it
		  // gives null.
		  theQueue = (Queue)httpSession.getAttribute("docushare.breadcrumbCircularQueue");
		  if (null != theQueue) {
			  breadcrumbPartsList = (ArrayList<DSObject>) theQueue.queueRemoveMostRecent();
		  }
	  } catch(Exception e) {}
	  
	  return breadcrumbPartsList;
  }

  public void printVDF(
    VDF vdf,
    VDFRequestImpl vdfRequest,
    boolean isValidUser)
    throws DSWebException, DSException
  {
    // A page rendered for a user who is not valid is marked as a temporary admin login.
    if(! isValidUser)
    {
        vdfRequest.setIsTempLoginAdmin(true);
    }
    VDFSession vSession =  getVDFSession();
    ConfigManager.getInstance().getDSConfig();
    OutputStreamWriter osw = null;
    try
    {
        // The page is rendered into memory first, because the content type, the disposition and
        // the XForms decision are read from the session only after rendering.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        osw = new OutputStreamWriter(baos,"UTF-8");
        vdf.print(osw, vSession, vdfRequest);
        osw.flush();

        if(!  maybeDoXFormsGet(baos,request,response) )
        {
            // A page that sets no content type is sent as UTF-8 HTML.
            String contentType = vSession.getContentType();
            if (contentType == null) {
                contentType = "text/html; charset=UTF-8";
            }
            String contentDisposition = vSession.getContentDisposition();
            OutputStream out = outputPreamble(contentType,contentDisposition, vSession);
            // The preamble must already be on the stream before the buffered page is copied after
            // it.
            baos.writeTo(out);
            out.flush();
        }
    }
    catch(SAXException e)
    {
        throw new DSWebSystemException(e);
    }
    catch(IOException e)
    {
        throw new DSWebSystemException(e);
    }
    catch(URISyntaxException e)
    {
        throw new DSWebSystemException(e);
    }
  }

   /**
    * Only do an XForms GET if the VDF being processed has xforms elements.
    */
   private boolean maybeDoXFormsGet(
                                    ByteArrayOutputStream baos,
                                    HttpServletRequest request,
                                    HttpServletResponse response
                                    )
   throws  DSWebSystemException, DSException, IOException, URISyntaxException, SAXException
   {
       VDFSession vSession = getVDFSession();
       boolean isXFormsRequired = vSession.getXFormsPostProcesssingRequired();
       if(!isXFormsRequired)
       {
           return false;                 //Don't need Xforms because there are no forms in the page
       }
       // A browser with native XForms gets the page as is. Only other browsers may be sent the
       // XSLTForms wrapper.
       if(xformsNegotiated())
       {
           return false;                  //This browser can handle XForms
       }
       String xformsProcessorRequested = vSession.getXFormsProcessorRequested();

       // The usexsltforms parameter wins over viewsource, and both override the processor chosen
       // by the session.
       if (request.getParameter("usexsltforms") != null)
       {
           xformsProcessorRequested = "xsltforms";
       }
       else if (request.getParameter("viewsource") != null)
       {
         xformsProcessorRequested = "none";
       }
       // No processor chosen means the page is sent unwrapped.
       if(xformsProcessorRequested == null)
       {
           xformsProcessorRequested = "none";
           return false;
       }
       if(xformsProcessorRequested.equals("none"))
       {
           return false;
       }
       doXSLTFormsGet(baos,request,response);
       return true;
   }

  private OutputStream outputPreamble(String contentType, String contentDisposition, VDFSession vdfSession) throws IOException
  {
      // UTF-8 is added when no charset was given, because the page was rendered as UTF-8.
      if (contentType.indexOf("charset=") == -1)
      {
          contentType += ";charset=UTF-8";
      }

      boolean wouldLikeXMLDeclaration = false;
      boolean forceXMLDeclaration = false;

      if (xformsNegotiated()
                  ||
            "true".equals(request.getParameter("viewsource"))
                  )
      {
        if  (contentType == null)
                contentType = "application/xhtml+xml";

          if (isXmlContentType(contentType))  {
            forceXMLDeclaration = true;
          }
      }
      else
      {
          if ( contentType.startsWith("application/xhtml+xml") )
          {
              // Browsers without XForms support get XHTML as text/html.
              contentType = "text/html";
              wouldLikeXMLDeclaration = true;

          } else if(isXmlContentType(contentType) ) {
              forceXMLDeclaration = true;
            }
      }

      if (contentType.indexOf("charset=") == -1)
          contentType += ";charset=UTF-8";
      response.setContentType(contentType);
      if (contentDisposition != null)
          response.setHeader("Content-Disposition", contentDisposition);

      OutputStream out = response.getOutputStream();
      OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
      // Any other XML content type always gets the declaration. A doctype marked ill-defined
      // suppresses it in every case.
      if (forceXMLDeclaration || (wouldLikeXMLDeclaration && !omitXMLDeclaration())) {
          if(! vdfSession.isIllDefinedDoctype()) {
              osw.write("<?xml version=\"1.0\"?>\n");
          }
      }

      // A DOCTYPE is written only when a public id is set; the system id is optional.
      if (!vdfSession.isIllDefinedDoctype() && (vdfSession.getDoctypePublic() != null)) {
          osw.write("<!DOCTYPE html PUBLIC \"");
          osw.write(vdfSession.getDoctypePublic());
          osw.write("\"");
          if (vdfSession.getDoctypeSystem() != null) {
              osw.write(" \"");
              osw.write(vdfSession.getDoctypeSystem());
              osw.write("\"\n");
          }
          osw.write(">\n");
      }
      // The writer is flushed and not closed, so the caller can still write the page bytes to the
      // same stream after the preamble.
      osw.flush();
      return out;
  }


  public void printException(DSWebException e, boolean wantXMLErrors)
  {
    DSSession localSession = null;
    boolean isValidUser = true;
    try {
        if(dssession != null)
        {
            vdfSession = new VDFSession(dssession,vdfManager, request);
            vdfSession.setWebRequest(this);
            // A request still running on the admin session counts as not logged in, and the error
            // page is rendered as for a temporary admin.
            if(dssession.equals(getAdminSession()))
            {
                isValidUser = false;
            }
        }
        else
        {

            // Without a session the admin session is adopted for this request, using the request
            // locale.
            localSession = getAdminSession();
            localSession.setLocale(this.locale);
            vdfSession = new VDFSession(localSession,vdfManager,request);
            this.dssession = localSession;
            isValidUser = false;
            vdfSession.setWebRequest(this);
        }
        if(wantXMLErrors)
        {
            Element errorElement = new Element("error");
            errorElement.setAttribute("name",e.getClass().getName());
            if(this.getHandle()!=null)
            {
                errorElement.setAttribute("handle", this.getHandle().toString());
            }
            if( (e.detail!=null) && (e.detail instanceof DSException))
            {
                // errorCode holds the string form of the detail exception.
                errorElement.setAttribute("errorCode",
                                          String.valueOf((DSException) e.detail) );
            }
            String vdfName = e.getErrorPageName();
            if(vdfName!=null)
            {
                errorElement.setAttribute("vdfName", vdfName);
            }
            String message = e.getLocalizedMessage(this.locale);
            if(message!=null)
            {
                errorElement.addContent(
                        new Element("message").addContent(message));
            }
            // Each parameter becomes a child element named after its key, holding the value's
            // toString(). A key that is not a valid XML name makes JDOM throw, and that is handled
            // by the catch below.
            Map parameterMap = e.getParameterMap(this.locale);
            if(parameterMap!=null)
            {
                Element parametersElement = new Element("parameters");
                Iterator it = parameterMap.keySet().iterator();
                while(it.hasNext())
                {
                    String parameterName = (String)it.next();
                    String parameterValue = parameterMap.get(parameterName).toString();
                    parametersElement.addContent
                        (new Element(parameterName).addContent(parameterValue));
                }
                errorElement.addContent(parametersElement);
            }
            Document d = new Document(errorElement);
            respondXMLDocument(d);
        }
        else
        {
            String vdfName = e.getErrorPageName();
            VDF vdf = vdfSession.lookupVDF(vdfName);
            // A missing error page throws Error, which the catches below do not take, so it leaves
            // this method.
            if(vdf ==null)
            {
                // the error page named for this exception does not exist
                throw new Error("Error in error handler: VDF for exception "+e.getClass().getName()
                        +" does not exist: "+vdfName);
            }
            Map parameterMap = e.getParameterMap(this.locale);

            // On a portal page an authorization error also passes the path info as jsr168BookMark.
            if (vdfName.equalsIgnoreCase("AuthorizationError")) {
                HttpSession httpSess = vdfSession.getHttpSession();
                String portalStyleStr = (String) httpSess.getAttribute("portalStyle");
                if (portalStyleStr != null && portalStyleStr.length() > 0) {
                    // Portal Page
                    if (parameterMap == null)
                        parameterMap = new HashMap();
                    parameterMap.put("jsr168BookMark", request.getPathInfo());
                }
            }
            if(parameterMap != null)
            {
                forwardTo(vdf,new VDFSimpleObject(parameterMap),isValidUser);
            }
            else
            {
                forwardTo(vdf, new VDFSimpleObject(),isValidUser);
            }
        }
    }
    catch(DSWebException wex)
    {
        // If the error page itself fails, the original error is logged and a plain text report is
        // sent.
        mLogger.error("Unable to report exception: exception: "
                        + e.getClass().getName()
                        + " with this message: " + e.getMessage(), e);
        carefullyReportErrorInPrintVDF(wex);

    }
    catch (DSException dsex) {
        mLogger.error("Unable to report exception: exception: "
                        + e.getClass().getName()
                        + " with this message: " + e.getMessage(), e);
        carefullyReportErrorInPrintVDF(dsex);
    }
    catch (Exception ex)
    {
        mLogger.error("Unable to report exception: exception: "
                        + e.getClass().getName()
                        + " with this message: " + e.getMessage(), e);

        ex.printStackTrace();
        mLogger.error("printError cannot print VDF: got this exception: "
                        + ex.getClass().getName()
                        + " with this message: " + ex.getMessage(), ex);
        carefullyReportErrorInPrintVDF(ex);
    }
  }

  /**
   * The VDF session's date format locale is used, or the request locale when it is missing or
   * cannot be read.
   */
  private Locale getDateFormatLocale() {
      Locale vdfSessionDateLocale = null;
      try {
          vdfSessionDateLocale = getVDFSession().getDateFormatLocale();
      }
      catch(DSException e) {
      }
      if(vdfSessionDateLocale==null) {
          return this.locale;
      }
      return vdfSessionDateLocale;
  }
  void doXSLTFormsGet(
         ByteArrayOutputStream baos,
         HttpServletRequest request,
         HttpServletResponse response
         )
  throws  DSWebSystemException, DSException, IOException, URISyntaxException, SAXException
  {
    // The XSLTForms reply is always application/xml in UTF-8, whatever content type the page set.
    response.setContentType("application/xml; charset=UTF-8");
    OutputStream out = response.getOutputStream();
    OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");

    DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
    String base = dsConfig.getUrlAmberBase();
    osw.write("<?xml version=\"1.0\"?>\n");
    // The stylesheet is loaded from the xsltforms folder under the configured base URL.
    osw.write(String.format("<?xml-stylesheet href=\"%sxsltforms/xsltforms.xsl\" type=\"text/xsl\"?>\n",
                           base
                           ));
    osw.write("<?css-conversion no?>\n");
    // The locale string, such as "ja_JP", becomes the XSLTForms language option.
    String localeString = getDateFormatLocale().toString();
    if (request.getParameter("xsltformsdebug") != null)
    {
        osw.write(String.format("<?xsltforms-options debug=\"yes\" lang=\"%s\" css=\"no\"?>\n",localeString));
    }
    else
    {
        osw.write(String.format("<?xsltforms-options debug=\"no\" lang=\"%s\" css=\"no\"?>\n",localeString));
    }

    // The processing instructions must be flushed before the buffered page is written to the same
    // stream.
    osw.flush();
    baos.writeTo(out);
    out.flush();

    return;
  }
  /**
   * Stores the absolute base URI of the web application as a request
   * attribute, unless it has already been set.
   */
  private void addBaseURI(HttpServletRequest request)
  {
    // A base URI already stored in the request is kept as is.
    String baseURI = (String) request.getAttribute(SERVER_URL);
    if ((baseURI != null) && (baseURI.length() > 0)) {
        // Base URI has already been set, does not need to be set again
        return;
    }
    StringBuffer baseURIBuf  = new StringBuffer();
    String  serverName = request.getServerName();
    String  scheme = request.getScheme();
    baseURIBuf.append(scheme);
    baseURIBuf.append("://").append(serverName);

    int port = request.getServerPort();
    if ( ( port != 80 && "http".equalsIgnoreCase(scheme) ) ||
         ( port != 443 && "https".equalsIgnoreCase(scheme) ) ) {
      baseURIBuf.append(":").append(port);
    }
    baseURIBuf.append(getDSConfig().getUrlAmberBase());
    baseURI = baseURIBuf.toString();
    request.setAttribute(SERVER_URL, baseURI);
  }

  private boolean omitXMLDeclaration()
  {
      String userAgent = request.getHeader("User-Agent");
      // Opera and Gecko are tested before MSIE, so a user agent naming several of them keeps the
      // declaration.
      if (userAgent == null) { return false; }

      // Opera and Gecko based browsers keep the XML declaration.
      if (userAgent.indexOf("Opera") != -1) { return false; }

      if (userAgent.indexOf("Gecko") != -1) { return false; }

      // Internet Explorer gets no XML declaration.
      if (userAgent.indexOf("MSIE") != -1) { return true; }

      return false;
  }


  protected boolean isXmlContentType(String contentType) {
      // Check for "/xml" (e.g., text/xml  and application/xml), and "+xml" (e.g., application/xhtml+xml)
      return (contentType != null ) &&
          (
           (contentType.indexOf("/xml") != -1) ||
           (contentType.indexOf("+xml") != -1)
          );
  }




  public boolean xformsNegotiated()
  {
    // There is no content negotiation for XForms, so the decision is made
    // from the user agent: only browsers known to support XForms return true.

    String userAgent = request.getHeader("User-Agent");
    if ( userAgent == null) return false;

    // Mainstream browser names are tested first, so a user agent that also names PicoForms or
    // X-Smiles still gets false.
    if (userAgent.indexOf("Opera") != -1) return false;

    if (userAgent.indexOf("Gecko") != -1) return false;

    if (userAgent.indexOf("MSIE") != -1) return false;

    if (userAgent.indexOf("PicoForms") != -1) return true;

    if (userAgent.indexOf("X-Smiles") != -1) return true;

    return false;
  }


  /**
   * Print an error message to the HTTP client.
   *
   * @param e The HTTP exception which occurred when trying to "printVDF", or
   * an exception which occurred when trying to report a HTTP exception.
   */
  private void carefullyReportErrorInPrintVDF(Exception e)
  {
  	mLogger.error("WebRequest.forwardTo", e);
  	// Plain text with the message and stack trace. If the response can no longer supply a writer,
  	// the failure is only logged.
  	response.setContentType("text/plain");
  	try {
  	  PrintWriter out = response.getWriter();
  	  out.println(e.getMessage());
  	  e.printStackTrace(out);
  	  out.flush();
  	} catch (Exception e2) {
  	  mLogger.error("WebRequest.forwardTo: error reporting error to " +
  	  "HTTP client", e2);
  	}
  }

  public void respondXMLDocument(Document document)
          throws IOException
  {
      HttpServletResponse r = getHttpResponse();
      r.setContentType("application/xml; charset=UTF-8");
      OutputStream os = r.getOutputStream();

      XMLOutputter outputter = null;
      // Raw format with "\n" line endings. The stream is closed afterwards, so nothing more can be
      // written to the response.
      Format format = Format.getRawFormat();
      format.setLineSeparator("\n");
      outputter = new XMLOutputter(format);


      outputter.output(document, os);
      os.close();

  }

  /**
   * Stream the specified DSContentElement as the response to the
   * URL, or the byte ranges asked for in the Range header.
   *
   * @param src The content element
   * @param type The content type of the response
   */
  public void sendBinary(DSContentElement src, String type)
    throws DSWebException
  {
    if (src == null)
      throw new NullPointerException();

    String range = request.getHeader("Range"); 
    
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("WebRequest.sendBinary: here's range: " + request.getHeader("Range"));
    }

    byteRange[] ranges = null;
    if (range != null)
    {
      try
      {
        ranges = getByteServingRanges(range);
      }
      catch (NumberFormatException nfe)
      {
        // an unusable Range header is ignored and the whole content is sent
        range = null;
      }
    }
    try
    {
      if (range == null)
      {
        // Whole-content reply: the Content-Length header comes from the element's content length,
        // and Accept-ranges tells the client it may ask for byte ranges next time.
        src.open();
        long size = src.getContentLength();
        response.setContentType(type);
        response.addHeader("Content-Length", Long.toString(size));
        response.addHeader("Accept-ranges", "bytes");

        OutputStream out = null;
        InputStream in = null;
        try
        {
          int bufLen = 32768;
          byte[] buf = new byte[bufLen];
          int actuallyRead = 0;
          int bytesWritten = 0;
          // if the content has a local file, close the element and read
          // the file directly
          if (src.getLocalFileName() == null) {
        	  in = new BufferedInputStream(src);
          }
          else {
        	  src.close(false);
        	  in = new BufferedInputStream(new FileInputStream(new File(src.getLocalFileName())));
          }
          try {
        	  out = response.getOutputStream();
              response.setBufferSize(bufLen);

              while ((actuallyRead = in.read(buf, 0, bufLen)) != -1) {
                out.write(buf, 0, actuallyRead);
              }
              out.flush();
          }
          catch (Exception e)
          {
            // Failures while copying are logged and not rethrown, so the response ends where the
            // copy stopped.
            mLogger.info("WebRequest.sendBinary: got this exception: "
            		+ e.getClass().getName() + " with this message: '"
            		+ e.getMessage() + "', while doing normal writes," +
            		" having done " + bytesWritten + " bytes ");
          }
        }
        finally
        {
          try {
            // out is closed before in. A failure in either is logged and the method returns
            // without rethrowing.
            if (out != null) { out.close(); }
            if (in != null) { in.close(); }
          }
          catch (Exception e)
          {
            mLogger.info("WebRequest.sendBinary: got this exception: "
            		+ e.getClass().getName() + " with this message: '"
            		+ e.getMessage() + "', while doing normal cleanup");
            return;
          }
        }
      }
      else
      {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("WebRequest.sendBinary: about to send a range of " +
                        "bytes of type " + type);
        }

        // This is not a request for the entire contents of the object,
        // so send a range of bytes instead.

        // use the HTTP byte serving response code and headers
        response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        response.addHeader("Accept-ranges", "bytes");
        // A range reply uses status 206 and a multipart body. The boundary named here must match
        // the separator written before each part and the closing one below.
        response.setContentType("multipart/x-byteranges; boundary=multipart-boundary");

        OutputStream out = null;
        InputStream in = null;
        try
        {
          String crlf = "\r\n";
          String boundary = null;
          String range_data = null;
          src.open();
          long size = src.getContentLength();
          // keep track of the current position within the content
          long pos = 0;

          String part_content = null;
          try
          {
        	out = new BufferedOutputStream(response.getOutputStream());
            for (int i = 0; i < ranges.length; i++) {
              long start_range = ranges[i].start;
              long end_range = ranges[i].end;

              // A missing end comes from an open range such as "200-": with a size of 1000 it
              // becomes bytes 200 to 999. A missing start comes from a suffix range such as
              // "-500", which becomes bytes 500 to 999 of a 1000-byte content.
              if (end_range == -1)
                      end_range = size - 1;
              else if (start_range == -1) {
                // we got something like -500 which means 500 from the end of
                // the file
                start_range = size - end_range;
                end_range = size - 1;
              }
              // Each part is written as CRLF, "--multipart-boundary", CRLF, its Content-type line,
              // then a Content-Range line such as "bytes 0-99/1000" and a blank line before the
              // data.
              boundary = "--multipart-boundary";
              boundary = crlf + boundary + crlf;
              part_content = "Content-type: " + type + crlf;
              range_data = "Content-Range: bytes " + Long.toString(start_range)
                      + "-" + Long.toString(end_range) + "/" + Long.toString(size)
                      + crlf + crlf;
              out.write(boundary.getBytes());
              out.write(part_content.getBytes());
              out.write(range_data.getBytes());

              // Both ends are inclusive, so bytes 0 to 99 give a part of 100 bytes.
              long our_size = end_range - start_range + 1;
              if (mLogger.isDebugEnabled()) {
                mLogger.debug("At pos=" + pos + ".  Want size = " + our_size +
                              ".  Doing range: " + range_data);
              }

              // A range starting before the current position needs the
              // content to be reopened and skipped from the beginning.
              if (pos > start_range)
              {
            	  // The content is read only forward. A range that starts before the current
            	  // position, as the second range of "500-599,0-99" does, reopens the content and
            	  // counts again from position 0.
            	  src.close(false);
                  src.open();
                  pos = 0;
              }

              // skip to the desired starting position
              if ((start_range - pos) != 0)
              {
                // skip may move fewer bytes than asked, so it is repeated until the gap is closed.
                // A skip of zero or less ends the loop instead of spinning on it.
                long toSkip = start_range - pos;
                while(toSkip !=0)
                {
                  long skipped = src.skip(toSkip);
                  if (skipped <= 0)
                    break;
                  toSkip-=skipped;
                  if(toSkip!=0)
                    mLogger.debug("FOUND THE byte serving 'skip' BUG!!!: " +
                                  "wanted to skip " + (start_range - pos) +
                                  " but skipped " + skipped + " instead");
                }
              }

              // the real 'new' starting position after the skip
              pos += (start_range - pos);
              copyBytes(src, out, our_size);
              pos += our_size;
            }

            // The closing boundary ends with two extra dashes, which marks the last part of the
            // multipart body.
            String end_boundary = crlf + "--multipart-boundary--" + crlf;
            out.write(end_boundary.getBytes());
            out.flush();
          }
          catch (Exception e)
          {
            mLogger.info("WebRequest.sendBinary: got this exception: "
            		+ e.getClass().getName() + " with this message: '"
            		+ e.getMessage() + "', while doing range " + range_data);
          }
        }
        finally
        {
          try {
            if (out != null) { out.close(); }
            if (in != null) { in.close(); }
            src.close(false);
          }
          catch (Exception e)
          {
            mLogger.info("WebRequest.sendBinary: got this exception: "
            		+ e.getClass().getName() + " with this message: '"
            		+ e.getMessage() + "', while cleaning up byte serving output");
            return;
          }
        }
      }
    }
    // I/O errors are reported as a system error
    catch (IOException ioe)
    {
      throw new DSWebSystemException("sendBinary", ioe);
    }
  }

  private void copyBytes(DSContentElement src, OutputStream out, long amount)
          throws IOException
  {
    int bufLen = 32 * 1024;
    byte[] buf = new byte[bufLen];
    int actuallyRead = 0;

    // Copies at most amount bytes from the current position. It stops early when the content ends,
    // so a range past the end yields fewer bytes than its Content-Range line states.
    while (actuallyRead < amount)
    {
      // The cast to int holds because the value is never above bufLen. With an amount of 100000
      // the reads ask for 32768, 32768, 32768 and then 1696 bytes.
      int bytesToRead = (int)Math.min(bufLen, amount - actuallyRead);
      int justRead = src.read(buf, 0, bytesToRead);
      if (justRead == -1)
          break;

      out.write(buf, 0, justRead);

      actuallyRead += justRead;
    }

    out.flush();
  }

  /**
   * One parsed range. A side that was missing in the header is kept as -1 until sendBinary
   * resolves it against the content size.
   */
  private class byteRange
  {
    public long start;
    public long end;

    public byteRange(long start, long end)
    {
      this.start = start;
      this.end = end;
    }
  }

  /**
   * Parse the range of bytes, given on the request header as 'Range'.  This
   * string may just be a single range or multiple ones, separated by commas
   * or spaces.
   */
  private byteRange[] getByteServingRanges(String r)
    throws NumberFormatException
  {
    // Accept the value with or without the 'bytes=' prefix.
    int equalsIdx = -1;
    // The "bytes=" prefix is six characters long. Without it the whole header value is parsed as
    // the range list.
    if (r.startsWith("bytes=")) {
      equalsIdx = 6;
    } else {
      equalsIdx = 0;
    }

    r = r.substring(equalsIdx);

    // Ranges are split on commas and spaces, so "bytes=0-99, 200-" gives the tokens "0-99" and
    // "200-"; empty tokens are dropped.
    StringTokenizer st = new StringTokenizer(r, ", ", false);
    ArrayList tokens = new ArrayList();
    while(st.hasMoreTokens())
    {
      tokens.add(st.nextToken());
    }

    byteRange[] rc = new byteRange[tokens.size()];
    for (int i = 0; i < tokens.size(); i++)
    {
      long start = -1;
      long end = -1;
      String s1 = (String)tokens.get(i);
      // A token without '-', or with a side that is not a number, throws NumberFormatException.
      // sendBinary catches it and sends the whole content instead.
      if (s1.indexOf("-") < 0)
        throw new NumberFormatException(s1);

      // it could be in the form '-99' to signify the last 99 bytes
      // of the content - a missing value is kept as -1
      String first = s1.substring(0, s1.indexOf("-"));
      String second = s1.substring(s1.indexOf("-") + 1, s1.length());
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("First string: " + first + ", second: " + second);
      }
      if (first != null && first.length() > 0)
        start = Long.parseLong(first);
      if (second != null && second.length() > 0)
        end = Long.parseLong(second);
      rc[i] = new byteRange(start, end);
    }

    return rc;
  }

  public String getMimeType(DSContentElement contentElement) throws DSException {
      String filename = contentElement.getPreferredFileName();
      // No preferred file name means no way to choose a type, so the generic binary type is used.
      if( filename == null ) {
          return "application/octet-stream";
      }

      // If mime type guessing is enabled, use the mime type determined
      // from the file content, if any.
      DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
      // When guessing is enabled, a type found from the content wins over the file name extension.
      if(dsConfig.enableGuessMimetype(dssession)) {
         DSFileInfo dsFileInfo = DSFileUtil.getFileInfo(contentElement);
         if(dsFileInfo != null) {
            String guessedMimeType = dsFileInfo.getMimeType();
            if(guessedMimeType != null) {
               return guessedMimeType;
            }
         }
      }

      // Otherwise determine the mime type from the file name extension.

      String s = filename.trim();
      // Only the text after the last File.pathSeparator is kept, and a name ending in that
      // separator gets the generic type.
      int ind = s.lastIndexOf(File.pathSeparator);
      if( s.endsWith(File.pathSeparator) ) {
          return "application/octet-stream";
      }
      if( ind > 0 ) {
          s = s.substring(ind + 1);
      }

      ind = s.lastIndexOf(".");
      if( s.endsWith(".") ) {
          return "application/octet-stream";
      }
      // "report.PDF" gives "PDF". A name ending in '.' gets the generic type, and a dot at the
      // first character is kept in the name.
      if( ind > 0 ) {
          s = s.substring(ind + 1);
      }


      DSMimeType[] types = (DSMimeType[])dssession.getServerProperty("mimeTypes");
      for( int i=0; i<types.length; i++ ) {
          String[] extensions = types[i].getExtensions();
          if( extensions == null ) {
              continue;
          }
          for( int j=0; j<extensions.length; j++ ) {
              // Extensions are compared ignoring case, and the first type that lists the extension
              // wins.
              if( s.toLowerCase().equals(extensions[j].toLowerCase()) )
                  return types[i].getType();
          }
      }

      return "application/octet-stream";
  }

  public HTTPServletDSSessionAuthData login(
      String domain, String loginName, String password, boolean isPersistent)
  throws DSWebException, DSException
  {
      DSSession newSession = null;
      return this.login(domain,loginName,password,isPersistent,null,newSession);
  }
  /**
   * Login to the DocuShare Server with the given username and password.
   * <p>
   * @param domain    The login domain to be used for the login.
   * @param loginName The username to be used for the login.
   * @param password  The password to be used for the login.
   * @param isPersistent    Whether the login session is persistent.
   * @param theCredential Allow a previously obtained credential.
   *
   * <p>@throws DSWebAuthorizationException if the specified user does not have
   * authorization to login.
   * <p>@throws DSWebAuthenticationException if the username / password are not
   * authenticated.
   * <p>@throws DSWebInvalidLicenseException if the server license does not allow the user
   * to access the server.
   */
  public HTTPServletDSSessionAuthData login(
    String domain, String loginName, String password, boolean isPersistent,
    DSCredential theCredential, DSSession dssession)
          throws DSWebException
  {
    boolean createdNewSession = false;
    HTTPServletDSSessionAuthData authenticationData = null;
    try
    {
        // With no session given, the request's own session is used.
        if (dssession == null)
        {
            // While the request still holds the admin session, a new session is created from the
            // request. Otherwise the login of the current session is changed.
            if(this.dssession.equals(getAdminSession())) // not logged in yet
            {
                authenticationData = DSSessionManager.getInstance().createSessionFromRequest(
                        request,response, domain, loginName, password, isPersistent,false);
                if(authenticationData!=null)
                {
                    this.dssession = authenticationData.getSession();
                }
                // A failed login that yields no session is reported as an authentication error.
                if (this.dssession == null)
                {
                    throw new DSAuthenticationException("");
                }
            }
            else
            {
                authenticationData = DSSessionManager.getInstance().changeSessionLogin(
                request, response,
                domain, loginName, password, isPersistent, this.dssession);
            }
            dssession = this.dssession;
            createdNewSession = false;
        }

        DSCredential credential = theCredential;
        if (credential == null)
            credential = dssession.getCredential();

        // When the login gives a new session id, the data and credential stored under the old id
        // are removed before the id is switched.
        if (authenticationData != null && !sessionId.equals(authenticationData.getSessionId()))
        {
            // drop the data kept for the previous session id
            SessionDataManager.getInstance().removeAll(sessionId);
            DSSessionManager op = DSSessionManager.getInstance();
            op.removeCredential(sessionId);
            sessionId = authenticationData.getSessionId();
        }
    }
    catch (AuthenticationException ae)
    {
        mLogger.error("WebRequest.login AuthenticationException for "
                                     + loginName + ": with this message: "
                                     + ae.getMessage());
        throw new DSWebAuthenticationException( ae.getMessage(), ae);
    }
    catch (DirectoryException derr)
    {
        mLogger.error("WebRequest.login DirectoryException for "
                                     + loginName + ": with this message: "
                                     + derr.getMessage());
        throw new DSWebAuthorizationException(derr.getMessage(), derr);
    }
    catch (DSAuthorizationException ae)
    {
        mLogger.error("WebRequest.login DSAuthorizationException for "
                + loginName + ": with this message: "
                + ae.getMessage());
        throw new DSWebAuthorizationException(ae.getMessage(), ae);
    }
    catch (DSAuthenticationException dse)
    {
        mLogger.error("WebRequest.login DSAuthenticationException for "
                                        + loginName + ": with this message: "
                                        + dse.getMessage());
        boolean isInactiveAccount = isInactiveAccount(dse);
        throw new DSWebAuthenticationException(dse.getMessage(), dse,
                isInactiveAccount);
    }
    catch (DSInvalidLicenseException le) {
        mLogger.error("WebRequest.login DSInvalidLicenseException for " + loginName +
                      ": with this message: " + le.getMessage());
        throw new DSWebInvalidLicenseException(le.getMessage(), le);
    }
    catch(DSLicenseException dsle) {
        mLogger.error("WebRequest.login DSLicenseException for " + loginName +
                      ": with this message: " + dsle.getMessage());
        throw new DSWebInvalidLicenseException(dsle.getMessage(), dsle);
    }
    catch (DSException dse)
    {
        mLogger.error("WebRequest.login DSException for " + loginName +
                    ": with this message: " + dse.getMessage());
        // Server error codes map to specific web exceptions; any other code becomes a system
        // error.
        if (dse.errorCode == 5)
            throw new DSWebAccessPolicyException(dse.getMessage(), dse);
        else if (dse.errorCode == 34) {
          throw new DSWebInvalidLicenseException(dse.getMessage(), dse);
        }
        else if (dse.errorCode == 37) {
            // Password expired; thrown as a DSWebException.
            // The stack trace helps finding the cause of the error.
            new Throwable("WebRequest throws PASSWORD_EXPIRED error").printStackTrace();
            throw new DSWebPasswordExpiredException();
        }
        else if (dse.errorCode == 36) {
            // Too many failed logins.
            new Throwable("WebRequest throws TOO_MANY_FAILED_LOGINS error").printStackTrace();
            throw new DSWebTooManyFailedLoginsException();
        }
        else
            throw new DSWebSystemException(dse.getMessage(), dse);
    }
    catch (Exception e)
    {
        mLogger.error("WebRequest.login Exception for " + loginName +
                        ": with this message: " + e.getMessage());
        throw new DSWebSystemException(e.getMessage(), e);
    }
    finally
    {
    	// Closes the session only when createdNewSession is set, and ignores failures while
    	// closing.
    	if (createdNewSession) {
    	    try {
    	    	dssession.close();
    	    }
    	    catch(DSException dsex) {
    	    }
    	}
    }

    return authenticationData;
  }


  /**
   * Check if an inactive account DSException was thrown.
   *
   * @param dse        DSException from login attempt.
   * @return boolean   true if this exception is for an inactive account
   */
  private boolean isInactiveAccount(DSException dse){
      boolean isInactiveAccountErr = false;
      // Walks the chain of detail exceptions and stops at the first one that is not a DSException.
      // An inactive account code anywhere along that chain gives true.
      for(Throwable currException = dse; (currException != null); ){
          if(currException instanceof DSException){
              if(((DSException)currException).getErrorCode() == 505){
                  isInactiveAccountErr = true;
                  break;
              }
              currException = ((DSException)currException).detail;
          }else{
              break;
          }
      }
      return isInactiveAccountErr;
  }
  public void logout()
  {
    HttpSession hs = request.getSession();
    // The HTTP session is invalidated first, then the data and credential stored under the session
    // id are removed.
    hs.invalidate();
    SessionDataManager.getInstance().removeAll(sessionId);
    DSSessionManager.getInstance().removeCredential(sessionId);
    Cookie authCookie = new Cookie("AmberUser", "0");

    // The cookie path must equal the path it was set with, or the browser keeps the cookie. The
    // configured base is used when the context path is empty.
    if (request.getContextPath().trim().length() ==  0) {
        authCookie.setPath(getDSConfig().getUrlAmberBase());
    }
    else{
        authCookie.setPath(request.getContextPath());
    }

    authCookie.setMaxAge(0); // makes the browser delete this cookie
    authCookie.setVersion(0);
    response.addCookie(authCookie);
    try{
        // record the logout in the access log
        dssession.addAccessEntry(
                500, dssession.getLoginPrincipalHandle(),
                null,null);
    }catch(Exception e){
    }
  }

  /**
   * Close this web request.  Note:  This does not close the session context.
   */
  public abstract void close();

  public String getCommandBase()  {
    try {
        // Any failure to get the command base falls back to the configured command URL.
        return getVDFSession().getCommandBase();
    }
    catch(Exception e) {
       return getCommandUrl();
    }
  }

  public String getCommandBase(DSObject o) throws DSException, DSAuthorizationException {
    try {
        return getVDFSession().getCommandBase(o);
    }
    catch(Exception e) {
       return getCommandUrl();
    }
  }

  public String getCommandBase(String str) throws DSException, DSAuthorizationException {
    try {
        return getVDFSession().getCommandBase(str);
    }
    catch(Exception e) {
       return getCommandUrl();
    }
  }
  protected String getCommandUrl()
  {
  	return getDSConfig().getUrlAmberCommand();
  }

  /**
   * Sets the VDFSession for this web request.
   * @param vdfSession
   */
  public void setVDFSession(VDFSession vdfSession) {
    this.vdfSession = vdfSession;
  }
  /**
   * Return the VDFSession of this WebRequest, creating it from the
   * DSSession on first use.
   */
  public VDFSession getVDFSession()
          throws DSException
  {
    // Created on first use. request.getSession() creates an HTTP session if there is none.
    if(vdfSession==null)
    {
        vdfSession = new VDFSession(
                dssession,vdfManager,sessionId,null,request.getSession(),request,response);
        vdfSession.setWebRequest(this);
    }
    return vdfSession;
  }

  /**
   * Return a VDF view of the DSObject
   * @param o the DSObject for which to return a VDF view
   * @returns the VDF object for o
   */
  public VDFObject getVDFObject(DSObject o)
           throws DSException, DSWebException
  {
    return getVDFSession().getVDFObject(o);
  }

  public VDFObject getVDFObject(DSHandle h)
            throws DSException, DSWebException
  {
    return getVDFSession().getVDFObject(h);
  }

  public VDFObject getVDFObject(DSHandle o, DSSelectSet selectSet)
    throws DSException, DSWebException
  {
    return getVDFSession().getVDFObject(o, selectSet);
  }
  public HttpSession getHttpSession() {
      // Always returns a session, creating one when needed.
      return request.getSession(true);
  }
  public HttpServletRequest getHttpRequest() {
      return request;
  }
  public HttpServletResponse getHttpResponse() {
      return response;
  }
  public DSSession getAdminSession() {
      // Set as a request attribute before this object is used; null when it is absent.
      return (DSSession)request.getAttribute("AdminSession");
  }

  // Setting the full URL bookmark
  public void setRedirectUrl(String uriRefernece) {
      HttpSession hs = request.getSession();
      hs.setAttribute(REDIRECT_URL, uriRefernece);
  }

  // Getting the full URL bookmark
  public String getRedirectUrl() {
      HttpSession hs = request.getSession();
      String path = (String) hs.getAttribute(REDIRECT_URL);
      return path;
  }

  // Setting the relative URL bookmark
  public void setRedirectRelativeUrl(String uriRefernece) {
      HttpSession hs = request.getSession();
      hs.setAttribute(REDIRECT_RELATIVE_URL, uriRefernece);
  }

  // Getting the relative URL bookmark
  public String getRedirectRelativeUrl() {
      HttpSession hs = request.getSession();
      String path = (String) hs.getAttribute(REDIRECT_RELATIVE_URL);
      return path;
  }


  public void log(String message) {
    if (mLogger.isDebugEnabled())
      mLogger.debug(message);
  }

  public DSSortSpec[] getSortSpec(String sortKey)
    throws DSWebException
  {
    return getSortSpec(sortKey, null);
  }

  public static final String ASCENDING = "ascending";
  public static final String DESCENDING = "descending";
  
  public DSSortSpec[] getSortSpec(String sortKey, String order)
    throws DSWebException
   {
     DSSortSpec[] sortSpec = null;

     // The date sort key defaults to descending order,
     // all other sort keys default to ascending order.
     if ((order == null) || (order.length() == 0)) {
        if ("date".equalsIgnoreCase(sortKey)) {
            order = DESCENDING;
        }
        else {
            order = "ascending";
        }
     }

     // sort direction: 0 ascending, 1 descending
     int iorder = 0;
     // The comparison is case-sensitive: any order other than exactly "descending" sorts
     // ascending.
     if (DESCENDING.equals(order)) {
        iorder = 1;
     }

     if (sortKey != null) {
        if (sortKey.equals("title")) {
            sortSpec = new DSSortSpec[] {
                new DSSortSpec("Object.title", iorder) };
        }
        else if (sortKey.equals("date")) {
            sortSpec = new DSSortSpec[] {
                new DSSortSpec("Object.modified_date", iorder) };
        }
        else if (sortKey.equals("date_ascending")) {
            // date_ascending, type_and_date and title_reversed use a fixed direction whatever
            // order says.
            sortSpec = new DSSortSpec[] {
                new DSSortSpec("Object.modified_date", 0) };
        }
        else if (sortKey.equals("type_and_title")) {
            sortSpec = new DSSortSpec[] {
                new DSSortSpec("classname"),
                new DSSortSpec("Object.title", iorder) };
        }
        else if (sortKey.equals("type_and_date")) {
            sortSpec = new DSSortSpec[] {
                new DSSortSpec("classname"), new DSSortSpec("Object.modified_date", 1) };
        }
        else if (sortKey.equals("title_reversed")) {
            sortSpec = new DSSortSpec[] {
                new DSSortSpec("Object.title", 1) };
        }
        else if (sortKey.equals("owner")) {
            sortSpec = new DSSortSpec[] {
                new DSSortSpec("owner", iorder) };
        }
        else if (sortKey.equals("space")) {
            sortSpec = new DSSortSpec[] {
                new DSSortSpec("Object.space", iorder) };
        }
        else {
            try {
              // "Document.title" is split at the first dot into class "Document" and property
              // "title". The key is used only when both exist; otherwise the result is null.
              int classDotPropertyIndex = sortKey.indexOf(".");
              if(classDotPropertyIndex>-1)
              {
                String classname = sortKey.substring(0, sortKey.indexOf("."));
                String propname = sortKey.substring(sortKey.indexOf(".")+1);
                DSClass theClass = this.dssession.getDSClass(classname);
                if(theClass != null)
                {
                  DSPropDesc propDesc = theClass.getPropDesc(propname);
                  if(propDesc != null)
                  {
                      sortSpec = new DSSortSpec[] {
                      new DSSortSpec(sortKey, iorder) };
                  }
                }
              }
            }
            catch (DSException dse) {
               // an unknown class or property gives no sort spec
            }

        }
     }
     return sortSpec;
   }

  public void setExternalSession(Map sessionMap)
  {
      this.sessionMap = sessionMap;
  }

  public DSSession getExternalSession(String instance)
  {
      // setExternalSession must have been called first, or sessionMap is null.
      return (DSSession)sessionMap.get(instance);
  }

  public void setExternalServerName(String externalServerName) {
      this.externalServerName = externalServerName;
  }

  public String getExternalServerName() {
      return this.externalServerName;
  }

  public DSUser getLoginPrincipal()
  throws DSException
  {
      if(loginPrincipal==null)
      {
          // Only these properties are loaded. The user is then cached for the rest of the request.
          String[] props = new String[] {
                  "isRMContributorEnabled",
                  "isRMCoordinatorEnabled",
                  "canDeclareIfContributor",
                  "isRMAdminEnabled",
                  "javascriptOn",
                  "layoutDefaults",
                  "userLevel",
                  "username",
                  "last_name",
                  "first_name",
                  "domain",
                  "title",
                  "last_whats_new",
                  "pagingIncrement",
                  "useRichTextEdit",
          };
          DSSelectSet selectSet = new DSSelectSet(props);
          loginPrincipal = (DSUser)
              dssession.getObject(dssession.getLoginPrincipalHandle(),
                                           selectSet);

      }
      return loginPrincipal;
  }

  public DSHandle getLoginPrincipalHandle()
  throws DSException
  {
      // Without a cached user, the handle comes from the session, so no user object is fetched.
      if(loginPrincipal!=null) {
          return getLoginPrincipal().getHandle();
      }
      else {
          return dssession.getLoginPrincipalHandle();
      }
  }

  public boolean is_licensed(Map args) throws DSException, VDFInvalidArgumentException {
      String key = (String) args.get("key");
      // For "class", checks whether that class is among the classes returned by
      // getDSClasses(true). Any other key goes to the key table.
      if( key.equals("class") ) {
          DSClass c = this.dssession.getDSClass(Utils.getStringArg(args, "class"));
          return Arrays.asList(this.dssession.getDSClasses(true)).contains(c);
      } else {
          return is_licensed(key);
      }
  }
  public boolean is_licensed(String key) throws DSException {
      return is_licensed(this.dssession, key);
  }
  /**
   * Maps each key name to a server feature number. An unknown key gives false.
   */
  public static boolean is_licensed(DSSession dsession, String key) throws DSException {

          if( key.equals("full_subscription_service") ) {
              return dsession.isEnabled(23L);
          }
          else if( key.equals("basic_workflow_service") ) {
              return dsession.isEnabled(28L);
          }
          else if( key.equals("full_workflow_service") ) {
              return dsession.isEnabled(29L);
          }
          else if( key.equals("evaluation_key") ) {
              return dsession.isEnabled(33L);
          }
          else if( key.equals("outlook_client") ) {
              return dsession.isEnabled(54L);
          }
          else if( key.equals("sparrow_service") ) {
              return dsession.isEnabled(32L);
          }
          else if( key.equals("email_integration") ) {
              return dsession.isEnabled(36L);
          }
          else if( key.equals("archive_server") ) {
              return dsession.isEnabled(48L);
          }
          else if( key.equals("archive_client") ) {
              // archive_client also needs the enableArchiving server property to be true.
              return dsession.isEnabled(64L)
                     && ((Boolean)dsession.getServerProperty("enableArchiving")).booleanValue();
          }
          else if( key.equals("hosted_service") ) {
              return dsession.isEnabled(41L);
          }
          else if( key.equals("full_text_search") ) {
              return dsession.isEnabled(129L);
          }
          else if( key.equals("records_management") ) {
              return dsession.isEnabled(34L);
          }
          else if( key.equals("nx") ) {
              return dsession.isEnabled(46L);
          }
          else if( key.equals("dsupload_tool") ) {
              return dsession.isEnabled(37L);
          }
          else if( key.equals("content_encryption") ) {
              return dsession.isEnabled(43L);
          }
          else if( key.equals("file_cabinet_replacement") ) {
              return dsession.isEnabled(74L);
          }
          else if( key.equals("spaces_enabled") ) {
              return dsession.isEnabled(67L);
          }
          else if( key.equals("partitioned_content_stores") ) {
              return dsession.isEnabled(82L);
          }
          else if( key.equals("site_document_count_quota") ) {
              return dsession.isEnabled(103L);
          }
          else if( key.equals("cpx_document_count_quota") ) {
              return dsession.isEnabled(105L);
          }
          else if( key.equals("docushare_document_count_quota") ) {
              return dsession.isEnabled(106L);
          }
          else if( key.equals("education_edition") ) {
              return dsession.isEnabled(88L);
          }
          else if( key.equals("enterprise_edition") ) {
              return dsession.isEnabled(107L);
          }
          else if( key.equals("policy_manager") ) {
              return dsession.isEnabled(84L);
          }
          else if( key.equals("document_connector") ) {
              return dsession.isEnabled(125L);
          }
          else if( key.equals("connectkey") ) {
              return dsession.isEnabled(70L);
          }
          else if( key.equals("print_and_email") ) {
              return dsession.isEnabled(107L);
          }
          else if( key.equals("mobile_client") ) {
              return dsession.isEnabled(108L);
          }
          else if( key.equals("basic_cmis") ) {
              return dsession.isEnabled(109L);
          }
          else if( key.equals("advanced_cmis") ) {
              return dsession.isEnabled(110L);
          }
          else if( key.equals("custom_solution_1") ) {
              return dsession.isEnabled(111L);
          } 
          else if( key.equals("custom_solution_2") ) {
              return dsession.isEnabled(112L);
          } 
          else if( key.equals("custom_solution_3") ) {
              return dsession.isEnabled(113L);
          } 
          else if( key.equals("custom_solution_4") ) {
              return dsession.isEnabled(114L);
          } 
          else if( key.equals("custom_solution_5") ) {
              return dsession.isEnabled(115L);
          } 
          else if( key.equals("custom_solution_6") ) {
              return dsession.isEnabled(116L);
          } 
          else if( key.equals("custom_solution_7") ) {
              return dsession.isEnabled(117L);
          } 
          else if( key.equals("custom_solution_8") ) {
              return dsession.isEnabled(118L);
          } 
          else if( key.equals("custom_solution_9") ) {
              return dsession.isEnabled(119L);
          } 
          else if( key.equals("custom_solution_10") ) {
              return dsession.isEnabled(120L);
          } 
          else if( key.equals("connectkey") ) {
              return dsession.isEnabled(70L);
          } 
          else if( key.equals("export_to_sharepoint") ) {
              return dsession.isEnabled(121L);
          } 
          else if( key.equals("report_generator") ) {
              return dsession.isEnabled(127L);
          } 
          else if( key.equals("content_rule_management") ) {
              return dsession.isEnabled(77L);
          }
      else {
          // unknown license key
          return false;
      }
  }

  /**
   * A DocumentBuilder is not thread-safe, so each thread keeps its own.
   */
  private static final ThreadLocal<DocumentBuilder> threadDocumentBuilder = new ThreadLocal<DocumentBuilder>();
  private static DocumentBuilder getPrivateDocumentBuilder()
  {
      DocumentBuilder privateDocumentBuilder = threadDocumentBuilder.get();
      if(privateDocumentBuilder==null)
      {
        try {
          privateDocumentBuilder = DOMUtil.getDocumentBuilderFactory().newDocumentBuilder();
          threadDocumentBuilder.set(privateDocumentBuilder);
        }
        catch(ParserConfigurationException pex)
        {
          pex.printStackTrace(System.out);
          System.out.println(pex.getMessage());
          throw new RuntimeException(pex.getMessage());
        }
      }
      else
      {
          // A reused builder is reset so no settings carry over from its previous parse.
          privateDocumentBuilder.reset();
      }
      return privateDocumentBuilder;
  }

  public org.w3c.dom.Document newDocument()
  {
      return getPrivateDocumentBuilder().newDocument();
  }

  public org.w3c.dom.Document domParse(InputSource source)
  throws SAXException, IOException
  {
      return getPrivateDocumentBuilder().parse(source);
  }
  public org.w3c.dom.Document domParse(InputStream stream)
  throws SAXException, IOException
  {
      return getPrivateDocumentBuilder().parse(stream);
  }
  public org.w3c.dom.Document domParse(String uri)
  throws SAXException, IOException
  {
    return getPrivateDocumentBuilder().parse(uri);
  }
  public org.w3c.dom.Document domParse(File file)
  throws SAXException, IOException
  {
      return getPrivateDocumentBuilder().parse(file);
  }
  public void setCookieAcceptance(){
      Cookie acceptanceCookie = new Cookie (ACCEPTANCE_COOKIE_NAME, "true");
      // 1826 days * 86400 seconds = 157766400, which is five years of 365 days plus one leap day.
      int fiveYearsInSeconds = 157766400;
      acceptanceCookie.setMaxAge(fiveYearsInSeconds);

      DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
      /**
       * If this request is an SSL session, and our configuration does not allow non-
       * secure cookies, then create this cookie as a secure cookie.
       */
      if ("https".equalsIgnoreCase(request.getScheme()) &&
              !dsConfig.getHttpsAllowInsecureCookies()) {
          acceptanceCookie.setSecure(true);
      }

      // Same path rule as the logout cookie: the configured base is used when the context path is
      // empty.
      if (request.getContextPath().trim().length() ==  0) {
          acceptanceCookie.setPath(dsConfig.getUrlAmberBase());
      }
      else{
          acceptanceCookie.setPath(request.getContextPath());
      }

      acceptanceCookie.setVersion(0);
      response.addCookie(acceptanceCookie);
  }

  public boolean checkCookieAcceptance(){
      //
      // Sharepoint integration doesn't use cookies - so return true.
      //
      if(isSharePointWebpart()) {
          return true;
      }
      Cookie[] cookies = request.getCookies();
      if (cookies != null){
          for (int x=0;x<cookies.length;x++){
              if (cookies[x].getName().equals(ACCEPTANCE_COOKIE_NAME)){
                  // Only a cookie with this name whose value is "true", ignoring case, counts as
                  // acceptance.
                  if (cookies[x].getValue().equalsIgnoreCase("true"))
                      return true;
              }

          }
      }
      return false;
  }

  public boolean isSharePointWebpart()
  {
      int index = -1;
      String portalType = request.getParameter("portalType");
      if(portalType != null)
      {
          // Any portalType containing "sharepointWP" counts as a SharePoint web part.
          index = portalType.indexOf("sharepointWP");
      }
      return index != -1;
  }
  
  public String uri_encode(String value) throws DSWebOfficeException {
      String retVal = "";
      try {
	      // null and empty input both give an empty string.
	      if(value!=null && value.length()>0) {
	          String replacedValue = value.replace("/","_").replace("\\", "_").replace("+", "_");
	          // '/', '\' and '+' become '_' before encoding, and the '+' that URLEncoder uses for
	          // spaces becomes "%20". For example, "a b/c+d" gives "a%20b_c_d".
	          retVal = URLEncoder.encode(replacedValue, "utf-8").replace("+", "%20");
	      }
      } catch (UnsupportedEncodingException e) {
    	  throw new DSWebOfficeException(e.getMessage(), e.getCause());
      }
      return retVal;
  }
}
