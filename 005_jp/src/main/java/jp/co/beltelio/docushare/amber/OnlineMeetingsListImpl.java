/*
 * Builds the online meetings list by posting an XML summary-list request to the meeting service's
 * XML endpoint, authenticated with credentials read from the HTTP session and sent directly or
 * through an HTTP proxy. For each returned meeting hosted by the session's own user, a second
 * request fetches its host URL. That meeting's name, key, start date, time zone and host URL are
 * then packed into one ampersand-joined string. The nested comparator parses the start date and
 * time zone back out of those strings to sort the list latest first. Paging totals are reported as
 * zero.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.command.CommandUtil;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This is the implementation of the list for Online Meetings.
 */
public class OnlineMeetingsListImpl
        extends PagedListImpl
        implements PagedList {

  /** Paging key for the online meetings list */
  public static final String PAGED_OBJECT_KEY = "com.cymelia.docushare.onlineMeetings";

  /**
   * Online Meetings list implementation.
   *
   * @param arg Hash mapped arguments
   * @return ArrayList ArrayList of meeting info strings, latest meeting first
   */
  public ArrayList getList(Map arg) throws DSWebException, DSException {
    // Result list; if any step before or around the loop throws, the outer catch only logs, and
    // whatever was collected so far is still sorted and returned.
    ArrayList handleArrayList = new ArrayList();
    try {
      VDFSession session = (VDFSession) arg.get("VDFSession");
      HttpSession httpSess = session.getHttpSession();
      String webExSiteURL = (String) httpSess.getAttribute("webExSiteURL");
      String siteID = (String) httpSess.getAttribute("webExSiteID");
      String partnerID = (String) httpSess.getAttribute("webExPartnerID");
      String webExID = (String) httpSess.getAttribute("webExID");
      
      String passwordEncode = (String) httpSess.getAttribute("webExPassword");
      String webExpassWordToken = (String) httpSess.getAttribute("webExpassWordToken");
      String passwordDecode = "";
      // The stored password is decoded only when both it and its token are present; otherwise the
      // empty string is sent as the password.
      if (passwordEncode != null && webExpassWordToken != null) {
        passwordDecode = CommandUtil.decodeChallengeResponse(webExpassWordToken, passwordEncode);
      }
      
      String httpProxyPortStr = (String) httpSess.getAttribute("webExHttpProxyPort");
      // Stays 0 unless the proxy branch parses a port from the session string.
      int httpProxyPortInt = 0;
      String httpProxyHost = (String) httpSess.getAttribute("webExHttpProxyHost");
      String meetingUseProxy = (String) httpSess.getAttribute("webExMeetingUseProxy");

      String xmlURL = "WBXService/XMLService";
      // Plain concatenation, so the site URL attribute has to end with a slash for the service
      // path to join onto it correctly.
      String xmlServerURL = webExSiteURL + xmlURL;
      URL urlXMLServer;
      // Any value other than "false", ignoring case, routes through the proxy, which then needs a
      // numeric port attribute and a host attribute.
      if (meetingUseProxy.equalsIgnoreCase("false")) {
        urlXMLServer = new URL(xmlServerURL);
      }
      else {
        httpProxyPortInt = Integer.parseInt(httpProxyPortStr);
        final Proxy httpProxy = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(httpProxyHost, httpProxyPortInt));
        // A custom handler makes every openConnection on this URL object go through the proxy,
        // including the later host-URL requests that reuse urlXMLServer; it rebuilds a plain URL
        // from the external form and opens that with the proxy.
        urlXMLServer = new URL(null, xmlServerURL, new URLStreamHandler() {
          protected URLConnection openConnection(URL u) throws IOException {
            return new URL(u.toExternalForm()).openConnection(httpProxy);
          }
        });
      }
      URLConnection urlConnectionXMLServer = urlXMLServer.openConnection();
      // Output must be enabled before getOutputStream so the request XML can be sent as the
      // request body.
      urlConnectionXMLServer.setDoOutput(true);
      PrintWriter outWriter = new PrintWriter(urlConnectionXMLServer.getOutputStream());
      String reqXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
      reqXML += "<serv:message xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
      reqXML += " xmlns:serv=\"http://www.webex.com/schemas/2002/06/service\"";
      reqXML += " xsi:schemaLocation=\"http://www.webex.com/schemas/2002/06/service\">\r\n";
      reqXML += "<header>\r\n";
      reqXML += "<securityContext>\r\n";
      // Each credential is escaped for &, < and > before embedding; a null value is concatenated
      // as the text null.
      reqXML += "<webExID>" + escapeXml(webExID) + "</webExID>\r\n";
      reqXML += "<password>" + escapeXml(passwordDecode) + "</password>\r\n";
      reqXML += "<siteID>" + escapeXml(siteID) + "</siteID>\r\n";
      reqXML += "<partnerID>" + escapeXml(partnerID) + "</partnerID>\r\n";
      reqXML += "</securityContext>\r\n";
      reqXML += "</header>\r\n";
      reqXML += "<body>\r\n";
      reqXML += "<bodyContent xsi:type=\"java:com.webex.service.binding.meeting.LstsummaryMeeting\">";
      reqXML += "<listControl>";
      // Asks for up to 10000 meetings ordered by start time; the final display order still comes
      // from the comparator sort at the end.
      reqXML += "<maximumNum>10000</maximumNum>";
      reqXML += "</listControl>";
      reqXML += "<order>";
      reqXML += "<orderBy>STARTTIME</orderBy>";
      reqXML += "</order>";
      reqXML += "</bodyContent>\r\n";
      reqXML += "</body>\r\n";
      reqXML += "</serv:message>\r\n";
      outWriter.println(reqXML);
      // Closing the writer flushes the body, which has to be sent before the response stream is
      // read.
      outWriter.close();

      BufferedReader in = new BufferedReader(new InputStreamReader(urlConnectionXMLServer.getInputStream()));
      String line;
      String respXML = "";
      while ((line = in.readLine()) != null) {
        // Lines are joined without separators, so line breaks in the response are dropped.
        respXML += line;
      }
      in.close();
      // The whole response is URL-decoded before parsing, turning + into spaces and %xx sequences
      // into characters.
      respXML = URLDecoder.decode(respXML, "UTF-8");

      DOMParser parser = new DOMParser();
      disableExternalEntities(parser);
      parser.parse(new InputSource(new StringReader(respXML)));
      Document respDoc = parser.getDocument();
      // Matching is by the prefixed tag name, so meeting elements are found only when the response
      // uses the meet prefix.
      NodeList meetingList = respDoc.getElementsByTagName("meet:meeting");
      int meetingCount = meetingList.getLength();
      Node curMeetingNode;
      for (int i = 0; i < meetingCount; i++) {
        curMeetingNode = meetingList.item(i);
        String meetingKey = getChildNodeValue(curMeetingNode, "meet:meetingKey");
        String confName = getChildNodeValue(curMeetingNode, "meet:confName");
        String startDate = getChildNodeValue(curMeetingNode, "meet:startDate");
        String meetHostWebExID = getChildNodeValue(curMeetingNode, "meet:hostWebExID");
        // Only meetings hosted by the logged-in user are listed; others are skipped without a
        // host-URL request.
        if (meetHostWebExID.equals(webExID)) {
          try {
            // One extra round trip per hosted meeting; an exception here or in the steps below
            // drops just this meeting through the inner catch.
            String meetingHostURL = getMeetingHostURL(urlXMLServer, webExID,
                    passwordDecode, siteID, partnerID, meetingKey);
            String timeZone = getChildNodeValue(curMeetingNode, "meet:timeZone");
            // When the meeting has no timeZone element, its timeZoneID is looked up in a
            // properties file at the config location, which is loaded again for each such meeting;
            // an unknown ID leaves timeZone null and it appears as null in the entry.
            if (timeZone == null) {
              String timeZoneID = getChildNodeValue(curMeetingNode, "meet:timeZoneID");
              String timeZoneConfigLocation =
                      DSUtil.getConfigLocation("webexTimeZoneConfig.properties");
              FileInputStream timeZoneIs = new FileInputStream(new File(timeZoneConfigLocation));
              Properties timeZoneValueMap = new Properties();
              timeZoneValueMap.load(timeZoneIs);
              timeZone = timeZoneValueMap.getProperty(timeZoneID);
            }
            // Everything after the first MU= is URL-encoded so that ampersands inside it cannot be
            // mistaken for the entry's own separators; for example ...MU=a&b becomes ...MU=a%26b.
            // If MU= is absent, indexOf gives -1, so the first two characters are kept and the
            // rest is encoded.
            int indexToBeEncode = meetingHostURL.indexOf("MU=");
            String strToBeEncoded = meetingHostURL.substring(indexToBeEncode + 3);
            String strEncoded = URLEncoder.encode(strToBeEncoded, "UTF-8");
            String strNotToBeEncoded = meetingHostURL.substring(0, indexToBeEncode + 3);
            meetingHostURL = strNotToBeEncoded + strEncoded;
            // Entry layout read back by the comparator; hostURL must stay last and timeZone must
            // follow startDate, because the comparator reads each value up to the next key.
            String meetingInfo = "confName=" + confName + "&meetingKey=" + meetingKey
                    + "&startDate=" + startDate + "&timeZone=" + timeZone + "&hostURL=" + meetingHostURL;
            handleArrayList.add(meetingInfo);
          }
          catch (Exception e) {
            // skip meetings whose details could not be fetched
          }
        }
      }

    }
    catch (Exception ex) {
      // Only the message is logged; the list gathered so far is still returned.
      mLogger.error(ex.getMessage());
    }
    Collections.sort(handleArrayList, new OnlineMeetingComparator());
    return handleArrayList;
  }

  /**
   * Scans direct children only, comparing names without case, and returns the text of the first
   * match's first child; returns null when no child matches.
   */
  private String getChildNodeValue(Node parentNode, String childNodeName) {
    for (Node curNode = parentNode.getFirstChild(); curNode != null; curNode = curNode.getNextSibling()) {
      if (curNode.getNodeName().equalsIgnoreCase(childNodeName)) {
        return curNode.getFirstChild().getNodeValue();
      }
    }
    return null;
  }

  /**
   * Both total-count overloads report zero.
   */
  public int getTotalCount(DSPagedObjectBean bean, Map arg) throws DSWebException, DSException {
    return 0;
  }

  /**
   * Page size.
   *
   * @return int Default number of collection items per page
   */
  public int getIncrement() {
    return 5;
  }

  /**
   * Returns the key used to signify the list.
   *
   * @return String The online meetings paging key
   */
  public String getKey() {
    return PAGED_OBJECT_KEY;
  }

  /**
   * There are no prefix view classes for this list.
   *
   * @return ArrayList Always null
   */
  public ArrayList getPrefixList() {
    return null;
  }

  public int getTotalCount(DSExternalPagingImpl ext, Map arg) throws DSWebException, DSException {
    return 0;
  }

  private String getMeetingHostURL(URL urlXMLServer, String webExID, String passwordDecode,
          String siteID, String partnerID, String meetingKey) throws Exception {
    // Opens a new connection on the same URL object, so the proxy handler set up in getList
    // applies here as well.
    URLConnection urlConnectionXMLServer = urlXMLServer.openConnection();
    urlConnectionXMLServer.setDoOutput(true);
    PrintWriter outWriter = new PrintWriter(urlConnectionXMLServer.getOutputStream());
    String reqXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
    reqXML += "<serv:message xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
    reqXML += " xmlns:serv=\"http://www.webex.com/schemas/2002/06/service\"";
    reqXML += " xsi:schemaLocation=\"http://www.webex.com/schemas/2002/06/service\">\r\n";
    reqXML += "<header>\r\n";
    reqXML += "<securityContext>\r\n";
    reqXML += "<webExID>" + escapeXml(webExID) + "</webExID>\r\n";
    reqXML += "<password>" + escapeXml(passwordDecode) + "</password>\r\n";
    reqXML += "<siteID>" + escapeXml(siteID) + "</siteID>\r\n";
    reqXML += "<partnerID>" + escapeXml(partnerID) + "</partnerID>\r\n";
    reqXML += "</securityContext>\r\n";
    reqXML += "</header>\r\n";
    reqXML += "<body>\r\n";
    reqXML += "<bodyContent xsi:type=\"java:com.webex.service.binding.meeting.GethosturlMeeting\">";
    // The meeting key from the summary list is sent as the session key.
    reqXML += "<sessionKey>" + escapeXml(meetingKey) + "</sessionKey>";
    reqXML += "</bodyContent>\r\n";
    reqXML += "</body>\r\n";
    reqXML += "</serv:message>\r\n";
    outWriter.println(reqXML);
    outWriter.close();

    BufferedReader in = new BufferedReader(new InputStreamReader(
            urlConnectionXMLServer.getInputStream()));
    String line;
    String respXML = "";
    while ((line = in.readLine()) != null) {
      respXML += line;
    }
    in.close();
    respXML = URLDecoder.decode(respXML, "UTF-8");
    //To handle meeting URLs that contain a & symbol, we need
    //to replace it with the &amp; html entity before parsing
    //this XML response.
    respXML = respXML.replaceAll("&", "&amp;");
    DOMParser parser = new DOMParser();
    disableExternalEntities(parser);
    parser.parse(new InputSource(new StringReader(respXML)));
    Document doc = parser.getDocument();
    // Takes the text of the first hostMeetingURL element; if the element is missing or empty this
    // throws, and getList then drops the meeting.
    String meetingHostURL = doc.getElementsByTagName("meet:hostMeetingURL").item(0).getFirstChild().getNodeValue();
    return meetingHostURL;
  }

  // Escapes XML markup characters in values placed into request bodies
  private static String escapeXml(String value) {
    // Null passes through unchanged. & is replaced first so the entities added for < and > are not
    // escaped a second time.
    if (value == null) {
      return null;
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  // Keeps the parser from resolving external entities and DTDs in responses
  private static void disableExternalEntities(DOMParser parser) throws Exception {
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }

  /**
   * Orders the meeting strings built in getList by start time, newest first. Entries whose date
   * and zone cannot be parsed go after parsable ones. Among themselves, those entries are ordered
   * by their raw date text.
   */
  private static class OnlineMeetingComparator implements Comparator {
    // compare the meeting time of two meeting 
    public int compare(Object firstMeeting, Object secondMeeting) {
      String firstMeetingDateString = meetingTime((String) firstMeeting);
      String secondMeetingDateString = meetingTime((String) secondMeeting);
      String firstMeetingTimeZone = meetingTimeZone((String) firstMeeting);
      String secondMeetingTimeZone = meetingTimeZone((String) secondMeeting);
      // A new format is built on each compare; the pattern expects month/day/year and
      // hours:minutes:seconds, followed by the zone text that parseMeetingDate appends.
      DateFormat webExformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
      Date firstDate = parseMeetingDate(webExformat, firstMeetingDateString, firstMeetingTimeZone);
      Date secondDate = parseMeetingDate(webExformat, secondMeetingDateString, secondMeetingTimeZone);

      // Notice that the return value is the inverse. 
      // That represents meeting in later time should be in front in the display order.
      if (firstDate != null && secondDate != null) {
        return secondDate.compareTo(firstDate);
      }
      // This situation is possible when we want to compare meeting time with the meeting timeZone which is not recognizable
      if (firstDate == null && secondDate == null) {
        return firstMeetingDateString.compareTo(secondMeetingDateString);
      }
      // Exactly one side failed to parse, so that side sorts later; for example a null first date
      // returns 1.
      return firstDate == null ? 1 : -1;
    }

    // Parses a meeting time with its time zone, or returns null if it is not recognizable
    private static Date parseMeetingDate(DateFormat format, String date, String timeZone) {
      try {
        // Date and zone are joined with a space to match the space before z in the pattern.
        return format.parse(date + " " + timeZone);
      }
      catch (ParseException e) {
        return null;
      }
    }

    public String meetingTime(String meetingInfo) {
      String meetingStartDateIndexStr = "&startDate=";
      String meetingTimeZoneIndexStr = "&timeZone=";
      // Start date is the text between &startDate= and &timeZone=, which relies on the field order
      // fixed in getList.
      int meetingStartDateIndex = meetingInfo.indexOf(meetingStartDateIndexStr) + meetingStartDateIndexStr.length();
      int meetingStartDateEndIndex = meetingInfo.indexOf(meetingTimeZoneIndexStr);
      String meetingStartDate = meetingInfo.substring(meetingStartDateIndex, meetingStartDateEndIndex);
      return meetingStartDate;
    }

    public String meetingTimeZone(String meetingInfo) {
      String meetingTimeZoneIndexStr = "&timeZone=";
      String meetingHostURLIndexStr = "&hostURL=";
      int meetingTimeZoneIndex = meetingInfo.indexOf(meetingTimeZoneIndexStr) + meetingTimeZoneIndexStr.length();
      int meetingTimeZoneEndIndex = meetingInfo.indexOf(meetingHostURLIndexStr);
      String meetingTimeZone = meetingInfo.substring(meetingTimeZoneIndex, meetingTimeZoneEndIndex);
      // Keeps only the text before the first comma, so "X, Y" becomes "X"; a comma at index 0
      // leaves the value unchanged.
      int parseIndex = meetingTimeZone.indexOf(",");
      if (parseIndex > 0) {
        meetingTimeZone = meetingTimeZone.substring(0, parseIndex);
      }
      return meetingTimeZone;
    }
  }
}
