package jp.co.beltelio.docushare.webdav.util;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMSession;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.webdav.amber.HttpXmlUtil;
import jp.co.beltelio.docushare.webdav.amber.Patch;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * WebdavUtils offers several static methods to commonly performed logic in the 
 * WebdavServlet.
 * 
 */ 
public class WebdavUtils {

    // Class properties
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static DSLogger mAccessLogger = null;

    // Properties    
    private static final String LOG_CLASS_NAME = "WebdavUtils.";

    private static final int DOCUMENT_KEY = 0;
    private static final int COLLECTION_KEY = 1;
    private static final int CALENDAR_KEY = 2;
    private static final int BULLETIN_BOARD_KEY = 3;
    private static final int URL_KEY = 4;
    private static final int USER_KEY = 5;
    private static final int GROUP_KEY = 6;
    private static final int RENDITION_KEY = 7;
    private static final int OBJECT_KEY = 8;
    private static final int MAILMESSAGE_KEY = 9;
    private static final int WORKSPACE_KEY = 10;
    private static final int DSCLASS_COUNT = 11;

	public WebdavUtils() {
	}

    /**
     * Checks the properties contained in the properties map:<br>
     * <ul><li>The name property <b>FlPlnCmpntNm</b> is set to the name of the object if not already set.</li>
     * <li>The title property <b>FlPlnCmpntTtl</b> is set to the title of the object if not already set.</li>
     * <li>If the security descriptor property <b>SecDescLst</b> is not defined,
     * <b>SecDescLst_inherited</b> is set to 'true'.</li>
     * <li>If the display authority property <b>DsplAthrtyID</b> is not defined,
     * <b>DsplAthrtyID_inherited</b> is set to 'true'.</li>
     * </ul>
     * 
     * @param rmSession The DSRMSession to call makeRecordName()
     * @param dsObject The associated DSObject
     * @param properties The java Map.
     */
    public static void addDSDerivedProperties(DSRMSession rmSession, DSObject dsObject, Map properties) {
        final String LOG_HEADER = "WebdavUtils.addDSDerivedProperties: ";
        // Add the name property
        if (!properties.containsKey("FlPlnCmpntNm")) {
            // A failure of makeRecordName is swallowed on purpose. Only the missing name is
            // logged, and processing goes on to the title.
            String name = null;
            try {
                // If makeRecordName() chokes
                // just ignore it.
                name = rmSession.makeRecordName(dsObject.getHandle());
            } catch (Exception ignored) {
            }

            if (name != null) {
                properties.put("FlPlnCmpntNm", name);
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "Added name property: " + name);
                }
            } else {
                _dscLog.error(LOG_HEADER + "Unable to get name for " + dsObject.getHandle());
            }
        }

        // Add the title property
        if (!properties.containsKey("FlPlnCmpntTtl")) {
            String title = null;
            try {
                title = dsObject.getTitle();
            } catch (Exception ignored) {
            }
            
            if (title != null) {
                properties.put("FlPlnCmpntTtl", title);
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "Added title property: " + title);
                }
            } else {
                _dscLog.error(LOG_HEADER + "Unable to get title for " + dsObject.getHandle());
            }
        }

        // Mark the security descriptor as inherited if it is not
        // already set.
        if (!properties.containsKey("SecDescLst")) {
	        // The _inherited flags are added only when the base property is absent, and they are
	        // never removed once added.
	        properties.put("SecDescLst_inherited", Boolean.TRUE);
        }

        // Mark the display authority as inherited if it is not
        // already set.
        if (!properties.containsKey("DsplAthrtyID")) {
	        properties.put("DsplAthrtyID_inherited", Boolean.TRUE);
        }
    }

    /**
     * Convert special event property names to canonical DS representations.
     * @param name a property name
     * @return a canonical DS property name
     */
    public static String convertEventPropName(String name) {
        String s = name;
        
        // Both the "__x__" forms and the short "start"/"end" forms map to the same DS names. Any
        // other name is returned unchanged.
        if ("__year__".equals(name)) {
	        s = "year";

        } else if ("__month__".equals(name)) {
	        s = "month";

        } else if ("__day__".equals(name)) {
	        s = "day";

        } else if ("__start__".equals(name)) {
	        s = "start_time";

        } else if ("__end__".equals(name)) {
	        s = "end_time";

        } else if ("__num_repeat__".equals(name)) {
	        s = "num_repeat";

        } else if ("__repeat__".equals(name)) {
	        s = "repeat";

        } else if ("start".equals(name)) {
	        s = "start_time";

        } else if ("end".equals(name)) {
	        s = "end_time";

        }
        return s;

    }

    /**
     * Convert a WebDAV property name to a DocuShare property name.
     * 
     * @param propname The WebDAV property name.
     * @return The converted property name.
     */
    public static String convertToDsPropname(String propname) {
        if ("displayname".equals(propname)) {
            return "title";

        } else if ("document".equals(propname)) {
            return "original_file_name";

        } else if ("__year__".equals(propname)) {
            return "year";

        } else if ("__month__".equals(propname)) {
            return "month";

        } else if ("__day__".equals(propname)) {
            return "day";

        } else if ("__start__".equals(propname)) {
            return "start_time";

        } else if ("__end__".equals(propname)) {
            return "end_time";

        } else if ("__num_repeat__".equals(propname)) {
            return "num_repeat";

        } else if ("__repeat__".equals(propname)) {
            return "repeat";

        } else if ("start".equals(propname)) {
            return "start_time";

        } else if ("end".equals(propname)) {
            return "end_time";

        } else if ("home_page".equals(propname)) {
            return "home_page";

        } else {
            return propname;
        }
    }

    /**
     * Convert a WebDAV property name to a DocuShare property name.
     * 
     * @param propname The WebDAV property name.
     * @return The converted property name.
     */
    public static String convertToDsPropname2(String propname) {
        // Standard DAV property names are handled first, and the event and title mappings in
        // convertToDsPropname come after them.
        if ("creationdate".equals(propname)) {
            propname = "create_date";

        } else if ("getlastmodified".equals(propname)) {
            propname = "modified_date";

        } else if ("getcontentlength".equals(propname)) {
            propname = "size";

        } else if ("getcontenttype".equals(propname)) {
            propname = "content_type";

        } else if ("content_type".equals(propname)) {
            propname = "content_type";

        } else {
            propname = convertToDsPropname(propname);
        }
        return propname;
    }

    /**
     * Convert a DocuShare property name to a WebDAV property name.
     * 
     * @param propname The DocuShare property name.
     * @return The converted property name.
     */
    public static String convertToWebdavPropname(String propname) {
        // This is the inverse of convertToDsPropname2 for the main names. "owner" becomes
        // "entityowner", which has no forward mapping.
        if ("title".equals(propname)) {
            return "displayname";

        } else if ("create_date".equals(propname)) {
            return "creationdate";

        } else if ("modified_date".equals(propname)) {
            return "getlastmodified";

        } else if ("original_file_name".equals(propname)) {
	        return "document";

        } else if ("content_type".equals(propname)) {
            return "getcontenttype";

        } else if ("size".equals(propname)) {
            return "getcontentlength";

        } else if ("owner".equals(propname)) {
            return "entityowner";

        } else if ("start_time".equals(propname)) {
            return "start";

        } else if ("end_time".equals(propname)) {
            return "end";
        }

        return propname;
    }

    /**
     * Converts a value to a Java object representation. The new object type
     * is determined from the Property Descriptor of the given property. Textual
     * values are returned as a String object.
     * 
     * @param dsobject The DSObject where the propname is used.
     * @param propname The property name.
     * @param value The String representation of the property value.
     * @return The appropriate Java object to use when writing to DS.
     */
    public static Object convertValueToDs(DSObject dsobject, 
                                          String propname, String value) 
        throws DSException {

        if (dsobject == null) {
            return null;
        }
        
        return convertValueToDs(getPropDesc(dsobject, propname), value);
    }

    /**
     * Converts a value to an Java object representation. The new object type
     * is determined from the Property Descriptor of the given property. Textual
     * values are returned as a String object.
     * 
     * @param dsclass The DSClass where the propname is used.
     * @param propname The property name.
     * @param value The String representation of the property value.
     * @return The appropriate Java object to use when writing to DS.
     */
    public static Object convertValueToDs(DSClass dsclass, 
                                          String propname, String value) 
        throws DSException {

        if (dsclass == null) {
            return null;
        }

        DSPropDesc propdesc = dsclass.getPropDesc(propname);
        return convertValueToDs(propdesc, value);
    }


    /**
     * Converts a value to a Java object representation. The new object type
     * is determined from the Property Descriptor. Textual
     * values are returned as a String object.
     * 
     * @param propdesc The property descriptor.
     * @param value The String representation of the property value.
     * @return The appropriate Java object to use when directly setting the
     *   property in DS.
     */
    public static Object convertValueToDs(DSPropDesc propdesc, 
                                          String value) 
        throws DSException {

        if (propdesc == null) {
            return null;
        }

        return convertValueToDs(propdesc.getType(), propdesc, value);
    }

    public static Object convertValueToDs(int type, 
                                          DSPropDesc propdesc,
                                          String value) throws DSException {

        final String LOG_HEADER = "WebdavUtils.convertValueToDs(int, s): ";
        
        if (type == DSPropTypes.STRING) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Value is a string and a string is requested. No conversion needed.");
            }
            return value;
        }

        Object newValue = null;
        switch (type) {
            case DSPropTypes.INTEGER: // int
                // Numeric types parse the value directly. Null or malformed text throws
                // NumberFormatException, and callers must be ready for it.
                newValue = new Integer(value);
                break;

            case DSPropTypes.FLOAT: // float
                newValue = new Float(value);
                break;
                
            case DSPropTypes.BOOLEAN: // boolean
                boolean bValue = false;
                // Only the exact string "1" becomes true. Other values, such as "true", become
                // false.
                if ("1".equals(value)) {
	                bValue = true;
                }

                newValue = new Boolean(bValue);
                break;

            case DSPropTypes.DATE: // date
                try {
                    if (_dscLog.isDebugEnabled()) {
	                    _dscLog.debug(LOG_HEADER + "Converting [" + value + "] to a date");
                    }

                    SimpleDateFormat dateFormatter = null;
                    // The ISO pattern expects a literal trailing 'Z' and a GMT time zone. For
                    // example, "2001-02-03T04:05:06Z" parses to that instant in UTC.
                    dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

                    // The Z format is parsed as GMT
                    dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                    // Try the ISO format first
                    if (_dscLog.isDebugEnabled()) {
	                    _dscLog.debug(LOG_HEADER + "Attempting to parse as a ISO date");
                    }
                    // A ParsePosition is passed, so a failed parse returns null instead of
                    // throwing. That null is what triggers the RFC 1123 fallback.
                    newValue = dateFormatter.parse(value, new ParsePosition(0));
                    if (newValue == null) {
                        // Fall back to the RFC format
                        if (_dscLog.isDebugEnabled()) {
	                        _dscLog.debug(LOG_HEADER + "WARNING: Not an ISO date, attempting to parse as a RFC date");
                        }
                        // Locale.US is needed because the day and month names in this format are
                        // in English whatever the server locale is.
                        dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                        newValue = dateFormatter.parse(value, new ParsePosition(0));
                    }

                    // If neither format matches, null is returned for a date property.
                    if (newValue == null) {
                        if (_dscLog.isDebugEnabled()) {
	                        _dscLog.debug(LOG_HEADER + "WARNING Not a RFC date either...nothing left to try");
                        }
                    } else {
                        if (_dscLog.isDebugEnabled()) {
	                        _dscLog.debug(LOG_HEADER + "INFO: Date object created: " + ((Date) newValue).toString());
                        }
                    }
                } catch (Exception e) {
                    _dscLog.error(LOG_HEADER + "Exception thrown will converting value to a Date object, reason: " + e.getMessage());
                }
                break;

            case DSPropTypes.MENU: // menu
                if (propdesc == null) {
                    _dscLog.error("Must provide a propdesc for menu objects");
                    throw new DSException(DSException.INVALID_DATA, "Must provide a DSPropDesc for menu objects");
                }

                // A menu value given as "key=label" keeps only the text after the first '='.
                // Otherwise the value is read as a zero-based index into the menu items.
                int equalIndex = value.indexOf("=");
                if (equalIndex != -1) {
                    newValue = value.substring(equalIndex + 1);

                } else {
                    // A negative index is not rejected by the range check below.
                    int index = new Integer(value);
                    DSMenuPropDesc menu = (DSMenuPropDesc) propdesc;
                    String[] items =  menu.getMenuItems();

                    if (index >= items.length) {
                        _dscLog.error(LOG_HEADER + "Menu index out of range");
                        throw new DSException(DSException.INVALID_PARAMETER,
                         "Menu index out of range");
                    }

                    newValue = items[index];
                }

                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "Menu ID: " + newValue);
                }
                break;

            case DSPropTypes.BIGDECIMAL: // big decimal
                newValue = new BigDecimal(value);
                break;
                
            case DSPropTypes.LONG: // long
                newValue = new Long(value);
                break;

            default:
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "DSPropType " + type + " not explicitly handled. Returning value string as is.");
                }
                newValue = value;
                break;
        }
        
        return newValue;
    }

    /**
     * Returns a String object that has been encoded so it is satisfactory for
     * sending in an HTTP header. This method will return a TextNode object if
     * possible otherwise a CDATASection object is returned.
     * 
     * @param doc The Document to use a factory
     * @param name The element name.
     * @param value The String value of the element.
     * @return An XML object is returned.
     */
    public static Text createEncodedElement(Document doc, String name, String value) {
        // '#' is included together with the markup characters, so a value that contains '#' is
        // also wrapped in CDATA. Both paths pass the value through cleanNonXML10, which strips
        // characters that are not legal in XML 1.0.
        char cdatachars[] = {'<', '>', '&', '#'};
        // Search for any characters in the value that could be confused
        // for XML markup
        int i = 0;
        for (i = 0; i < cdatachars.length; i++) {
            // a CDATA section cannot hold its own terminator, so such a value stays escaped text
            if (value.indexOf(cdatachars[i]) >= 0 && value.indexOf("]]>") < 0) {
	            return doc.createCDATASection(JDOMUtil.cleanNonXML10(value));
            }
        }
        return doc.createTextNode(JDOMUtil.cleanNonXML10(value));
    }

    /**
     * Copies each character of the string into a byte and decodes the bytes
     * with a guessed charset.
     * @param sourceString the string to duplicate into a byte array
     * @param defaultEncoding if the byte array cannot be guessed, 
     *  use this as the default
     * @return returns Java String object representation of the string passed in.
     */
    public static String decodeStringAsByteArray(String sourceString, 
                                                 String defaultEncoding) {
        if (sourceString == null) {
	        return new String();
        }

        // Each char becomes one byte, so input produced by an ISO-8859-1 style decode gets its
        // original bytes back. Both branches of the loop truncate to the low 8 bits.
        byte[] b = new byte[sourceString.length()];
        for (int i = 0; i < b.length; i++) {
            char c = sourceString.charAt(i);
            if (c <= 0x00FF) {
	            b[i] = (byte) c;
            } else {
                // keep only the low byte
                b[i] = (byte) (c);
            }
        }
        return decode(b, 0, b.length, defaultEncoding);
    }

    private static String decode(byte[] b, int offset, int length, 
	    String defaultEncoding) {
	    if (offset < 0) {
	        throw new IndexOutOfBoundsException("negative offset");
	    }
	    if (length < 0) {
	        throw new IndexOutOfBoundsException("negative length");
	    }
	    // The bounds are checked here in the same way as in guess(), so an invalid range fails
	    // before any charset work is done.
	    if (offset + length > b.length) {
	        throw new IndexOutOfBoundsException("index out of bounds");
	    }
	    if (length == 0) {
	        return new String();
	    }

	    String charset = guess(b, offset, length);
	    if (charset == null) {
	        charset = defaultEncoding;
	    }
	    // If the guessed or default charset name is unknown to the JVM, the platform default
	    // charset is used instead.
	    try {
	        return new String(b, offset, length, charset);
	    } catch (UnsupportedEncodingException e) {
	        return new String(b, offset, length);
	    }
    }

    /**
     * This counts the leading 1 bits of a UTF-8 lead byte, up to 8. For example, 0xE3 gives 3 and
     * 0xC3 gives 2. An ASCII byte gives 0, and a continuation byte such as 0x80 gives 1.
     */
    public static int getHeaderBytes(byte b) {
	    if ((b & 0x80) == 0) {
           return 0;
        }

	    int count = 1;
	    // pos starts at bit 6 because bit 7 has already been counted. The shift is arithmetic, but
	    // the loop bound of count < 8 ends the loop whatever pos holds.
	    byte pos = (byte) 0x40;
	    while ((b & pos) != 0 && count < 8) {
	        count ++;
	        pos >>= 1;
	    }
	    return count;
    }

    /**
     * This returns true only if at least one multi-byte sequence appears and every lead byte with
     * a length from 2 to 6 is followed by that many minus one continuation bytes. Pure ASCII input
     * returns false.
     */
    public static boolean guessUTF8(byte[] ba) {
        boolean hasUTF8 = false;
        for (int i = 0; i < ba.length; i++) {
            int hb = getHeaderBytes(ba[i]);
            if (hb > 1 && hb < 7) {
                int p = 0;
                // test for continuation byte
                while (p < hb - 1 && i + p + 1 < ba.length && ((ba[i + p + 1] & 0x80) == 0x80) && ((ba[i + p + 1] & 0x40) == 0x00)) {
	                p++;
                }
                if (p != hb - 1) {
                    return false;
                }
                hasUTF8 = true;
                // This skips the continuation bytes already checked. The loop's i++ then moves on
                // to the next lead byte.
                i = i + hb - 1;
            }
        }
        
        return hasUTF8;
    }


    /**
     * Returns a byte[] representation of the string passed in.  That is,
     * escaped URLs are converted back into single-byte representations.
     * @param s the string to duplicate into a byte array
     * @return the bytes of the unescaped string.
     */
    public static byte[] parseURLtoByteArray(String s) {
        final String LOG_HEADER = "WebdavUtils.parseURLtoByteArray(s): ";
        // '+' is turned into a space first, following form-URL encoding, before the %XX escapes
        // are processed.
        String str = s.replace('+', ' ');
        int start = 0;
        int i = 0;
        byte[] bytes = null;

        int length = str.length();

        // Each %XX escape shrinks the output by two bytes. For example, "a%41b" has 5 chars and
        // yields a buffer of 3 bytes. This count is only exact when every literal segment encodes
        // to one byte per char under the platform default charset.
        while ((i = str.indexOf('%', start)) >= 0) {
            length -= 2;
            start = i + 3;
        }

        ByteBuffer buf = ByteBuffer.allocate(length);

        start = 0;
        i = 0;

        while ((i = str.indexOf('%', start)) >= 0) {
            try {
                buf.put(str.substring(start, i).getBytes());
            } catch (BufferOverflowException e) {
                _dscLog.error(LOG_HEADER + "Exception thrown when try to put byte into byte buffer");
            }

            // After this point, start points past the two hex digits. If the digits do not parse,
            // a zero byte is written in their place.
            start = i; 
            byte c[] = new byte[1];
            try {
                String sub = str.substring(start + 1, start + 3);
                start += 3;
                int b = Integer.parseInt(sub, 16);
                c[0] = (byte) (b & 0xff);
            } catch (NumberFormatException nfe) {
            }

            try {
	            buf.put(c);
            } catch (BufferOverflowException e) {
                _dscLog.error(LOG_HEADER + "Exception thrown when try to put byte into byte buffer");
            }
        }

        if (start < str.length()) {
            try {
                buf.put(str.substring(start).getBytes());
            } catch (BufferOverflowException e) {
                _dscLog.error(LOG_HEADER + "Exception thrown when try to put byte into byte buffer");
            }

        }

        // The whole backing array is returned, including any unwritten trailing zero bytes. This
        // works because the buffer was sized from the escape count rather than from the bytes
        // actually written.
        bytes = new byte[buf.capacity()];

        if (buf.hasArray()) {
            bytes = buf.array();
        }
        
        return bytes;
    }


    /**
     * Attempts to decode a URL back into a unicode string.
     * Otherwise, try to decode as iso-latin1 characters.
     * @param path the path string to decode.
     * @return the possibly decoded string
     */
    public static String decodeURL(String path) {
        if (path == null) {
            return null;
        }
        
        try {
            // The raw %XX bytes are tested for UTF-8. If they pass, the escapes are decoded as
            // UTF-8; otherwise they are decoded as ISO-8859-1. The charset guess runs on the
            // decoded bytes, not on the escaped text.
            boolean utf8Guessed = guessUTF8(parseURLtoByteArray(path));

            if (utf8Guessed) {
                String news = new String(path.getBytes(), "UTF-8");
                return URLDecoder.decode(news, "UTF-8");
            } else {
                return URLDecoder.decode(path, "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException uee) {
            return path;
        }
    }

    /**
     * Returns this the access logger.
     * 
     * @return Access logger.
     */
    public static DSLogger getAccessLog() {
        return mAccessLogger;
    }

    /** 
     * Translates an acl element from a MKCOL or PROPPATCH request into 
     * an array of one or more DSAclEntry objects.
     *
     * Each ace element holds a principal element whose first child element carries
     * the handle attribute, and permission elements. Only "managers" is
     * supported; "readers" and "writers" raise an exception.
     *
     * @param aclElement &lt;D:acl&gt;
     * @return array of DSAclEntry entries
     * @exception DSAuthorizationException Caller doesn't have input 
     *                                      manager access.
     * @exception DSException Any other DocuShare error.
     */
    public static DSAclEntry[] getAcl(Element aclElement) 
        throws DSAuthorizationException, DSException {

        final String LOG_HEADER = "WebdavUtils.getAcl: ";          
        DSAclEntry results[] = null;
        
        ArrayList dsAclEntries = new ArrayList();

        // Each child of the acl element should be an ace element. Text nodes, such as whitespace
        // between elements, are skipped by the switch below.
        NodeList aceNodes = aclElement.getChildNodes();

        if (aceNodes == null) {
	        return results;
        }

        if (_dscLog.isDebugEnabled()) {
	        _dscLog.debug(LOG_HEADER + "Processing [" + aceNodes.getLength() + "] ace nodes");
        }

        for (int i = 0; i < aceNodes.getLength(); i++) {
            // Reset defaults for each ace
            int permissions = 0;
            DSHandle dshandle = null;

            Node aceNode = aceNodes.item(i);
            NodeList aceChildNodes = null;
            Node aceChildNode = null;
            switch (aceNode.getNodeType()) {

                case Node.ELEMENT_NODE:
                    aceChildNodes = aceNode.getChildNodes();
                    for (int j = 0; j < aceChildNodes.getLength(); j++) {
                        aceChildNode = aceChildNodes.item(j);

                        switch (aceChildNode.getNodeType()) {
                            case Node.ELEMENT_NODE:
                                String aceChildNodetag = XmlUtils.getElementName((Element) aceChildNode);
                                
                                // The principal element's first child element carries the
                                // handle attribute. Whitespace text before it is skipped.
                                if ("principal".equals(aceChildNodetag)) {
                                    Element dsrefElement = null;
                                    Node dsrefNode = aceChildNode.getFirstChild();
                                    while (dsrefNode != null && dsrefNode.getNodeType() != Node.ELEMENT_NODE) {
                                        dsrefNode = dsrefNode.getNextSibling();
                                    }
                                    if (dsrefNode != null) {
                                        dsrefElement = (Element) dsrefNode;
                                        // The handle comes from the dsref element
                                        dshandle = new DSHandle(dsrefElement.getAttribute("handle"));

                                    } else {
                                        // No remote principle name.
                                        _dscLog.debug(LOG_HEADER + "ERROR: Principal element has no dsref element");  
                                        // A principal with no child element aborts the whole ACL and
                                        // returns null, discarding any entries already collected.
                                        return results;
                                    }

                                    break;
                                }
                                
                                // Any child element that is not a principal is treated as a
                                // container of permission elements. Only "managers" sets a bit,
                                // value 1.
                                NodeList permissionNodes = aceChildNode.getChildNodes();
                                for (int k = 0; k < permissionNodes.getLength(); k++) {
                                    Node permissionNode = permissionNodes.item(k);
                                    if (permissionNode.getNodeType() != Node.ELEMENT_NODE) {
                                        continue;
                                    }
                                    String permissionElementTag = XmlUtils.getElementName((Element) permissionNode);

                                    if ("readers".equals(permissionElementTag)) {
                                        throw new DSException(DSException.AUTH_UNSPECIFIED_PROBLEM, "#### Can't handle new read permissions yet");

                                    } else if ("writers".equals(permissionElementTag)) {
                                        throw new DSException(DSException.AUTH_UNSPECIFIED_PROBLEM, "#### Can't handle new write permissions yet");

                                    } else if ("managers".equals(permissionElementTag)) {
                                        permissions |= 1;
                                    }
                                }
                                break;

                            case Node.TEXT_NODE:
                                if (_dscLog.isDebugEnabled()) {
	                                _dscLog.debug(LOG_HEADER + "TEXT NODE: not processing ACL for this node: " + aceChildNode.getLocalName());  
                                }
                                break;
                        }
                    }
                    break;

                case Node.TEXT_NODE:
	                if (_dscLog.isDebugEnabled()) {
		                _dscLog.debug(LOG_HEADER + "TEXT NODE: not processing ACL for this node: " + aceNode.getLocalName());  
	                }
	                break;
            }
            
            // Write access (4) also grants write meta data access (8).
            if ((permissions & 4) == 4) {
                permissions |= 8;
            }

            // An entry is added for every child element. Skipped text nodes add no entry.
            if (aceNode.getNodeType() == Node.ELEMENT_NODE) {
                dsAclEntries.add(new DSAclEntry(dshandle, permissions));
            }
        }
		
        // An acl with no children returns null rather than an empty array.
        if (dsAclEntries.size() > 0) {
            results = (DSAclEntry[]) dsAclEntries.toArray(new DSAclEntry[dsAclEntries.size()]);
        }

        return results;
    }

    /**
     * Get the property value out of the values array. Note that a Java object
     * is returned, not a String object.
     * 
     * @param type The DocuShare type. This mapping is defined in DSPropType.
     * @param values The array of values, obtained from calling DSObject.getPropAsStringArray().
     * @param isMultivalued <b>true</b> if additional processing should be performed
     *   for multivalued String property.
     * @return The appropriate Java object representing the value.
     * @exception DSException
     */
    public static Object getDSProperty(int type, 
                                       String[] values, 
                                       boolean isMultivalued) throws DSException {
        
        final String LOG_HEADER = "WebdavUtils.getDSProperty: ";
        
	    // An absent or empty value gets a type-specific default. For example, an int becomes 0 and
	    // a date becomes the current time. An empty multivalued string becomes a two-element array
	    // of empty strings.
	    if (values == null || values.length == 0) {
	        switch (type) {
                case DSPropTypes.INTEGER:
                    return new Integer(0);
                case DSPropTypes.FLOAT:
                    return new Float(0.0);
                case DSPropTypes.BOOLEAN:
                    return new Boolean(false);
                case DSPropTypes.DATE:
                    return new Date();
                case DSPropTypes.STRING:
                case DSPropTypes.TEXT:
                    if (! isMultivalued) {
                        return new String();
                    } else {
                        String[] nullString = new String[2];
                        nullString[0] = "";
                        nullString[1] = "";
                        return nullString;
                    }
                case DSPropTypes.BIGDECIMAL:
                    return new BigDecimal(0);
                case DSPropTypes.LONG:
                    return new Long(0L);
            }
            
            // Unknown types with no values return an empty string, whereas unknown types with
            // values return null.
            return new String();
        }

        switch (type) {
            case DSPropTypes.INTEGER:
            case DSPropTypes.FLOAT:
            case DSPropTypes.BOOLEAN:
            case DSPropTypes.DATE:
            case DSPropTypes.TEXT:
            case DSPropTypes.BIGDECIMAL:
            case DSPropTypes.LONG:
                // TEXT has no case of its own in convertValueToDs and goes through its default
                // branch, so the string is returned unchanged. MENU is not listed here,
                // because menu conversion requires a DSPropDesc.
                return convertValueToDs(type, null, values[0]);

            case DSPropTypes.STRING:
                if (isMultivalued) {
	                return values;
                } else {
	                return values[0];
                }
        }
        
        _dscLog.debug(LOG_HEADER + "Unsupported property type: " + type);
        return null;
    }

    /**
     * Returns the number of DS classes supported.
     * 
     * @return Number of DS classes supported.
     */
    public static int getDSClassCount() {
        return DSCLASS_COUNT;
    }

    /**
     * Returns the enumerated integer for a DSObject.
     * 
     * @param dsobject The DSObject to determine the enumerated type.
     * @return The enumerated integer representing the DSObject.
     * @exception DSException DSObject is null.
     */
    public static int getDSClassType(DSObject dsobject) throws DSException {
        if (dsobject == null) {
            throw new DSException(DSException.INVALID_PARAMETER, "dsobject can not be null");
        }
        
        // The checks run in this order, and the first class that matches wins. Objects that match
        // none of them fall back to OBJECT_KEY.
        int iType = OBJECT_KEY;
        if (dsobject.isTypeOf("Document")) {
            iType = DOCUMENT_KEY;

        } else if (dsobject.isTypeOf("Collection")) {
            iType = COLLECTION_KEY;

        } else if (dsobject.isTypeOf("Calendar")) {
            iType = CALENDAR_KEY;

        } else if (dsobject.isTypeOf("BulletinBoard")) {
            iType = BULLETIN_BOARD_KEY;

        } else if (dsobject.isTypeOf("URL")) {
            iType = URL_KEY;

        } else if (dsobject.isTypeOf("User")) {
            iType = USER_KEY;

        } else if (dsobject.isTypeOf("Group")) {
            iType = GROUP_KEY;

        } else if (dsobject.isTypeOf("Rendition")) {
            iType = RENDITION_KEY;

        } else if (dsobject.isTypeOf("MailMessage")) {
            iType = MAILMESSAGE_KEY;

        } else if (dsobject.isTypeOf("Workspace")) {
            iType = WORKSPACE_KEY;

        } else {
            iType = OBJECT_KEY;
        }

        return iType;
    }

    /**
     * The entity tag of the document's content, as its getetag property gives it (see
     * DocumentResource): the size and the modification time, "size-time".
     */
    public static String getContentETag(DSDocument doc) throws DSException {
        return doc.getSize() + "-" + doc.getModifiedDate().getTime();
    }

    /**
     * The original class name of the object the path names, found from a handle alone, without
     * access to the object: the handle given, or else the last path segment that is a handle
     * ("Collection-12", "File-12") or ends with one in parentheses ("Report(Document-12)").
     * Null when there is no handle or its class is not known.
     */
    public static String getOriginalClassNameFromPath(DSSession session, DSHandle handle, String[] pathArray) {
        if (handle == null && pathArray != null) {
            for (int i = pathArray.length - 1; i >= 0 && handle == null; i--) {
                String segment = pathArray[i];
                if (segment == null) {
                    continue;
                }
                int open = segment.lastIndexOf('(');
                if (segment.endsWith(")") && open >= 0) {
                    segment = segment.substring(open + 1, segment.length() - 1);
                }
                segment = Patch.toDocumentHandle(segment);
                if (segment.matches("[A-Za-z][A-Za-z0-9_]*-[0-9]+")) {
                    handle = new DSHandle(segment);
                }
            }
        }
        if (handle == null) {
            return null;
        }
        try {
            DSClass dsclass = session.getDSClass(handle.getClassName());
            return (dsclass == null) ? null : dsclass.getOriginalClassName();
        } catch (DSException e) {
            return null;
        }
    }

    /**
     * Returns the DocuShare Common Service configuration setting.
     * 
     * @return DocuShare Common Service configuration setting.
     */
    public static DSCommonPropsBean getDSCommonConfig() {
        final String LOG_HEADER = "WebdavUtils.getDSCommonConfig: ";        
        
        DSCommonPropsBean commonPropsBean = null;
        try {
            // Any failure to connect or read the configuration is logged, and null is returned.
            IConfigurable configurable = (IConfigurable) DSConnect.connect("Common", ServiceLocator.CONFIG);
            commonPropsBean = (DSCommonPropsBean) configurable.getConfig("123");
        } catch (RemoteException e) {
            _dscLog.error(LOG_HEADER + e.getMessage());
        } catch (NotBoundException e) {
            _dscLog.error(LOG_HEADER + e.getMessage());
        } catch (MalformedURLException e) {
            _dscLog.error(LOG_HEADER + e.getMessage());
        } catch (Exception e) {
            _dscLog.error(LOG_HEADER + e.getMessage());
        }
        
        return commonPropsBean;
    }

    /** 
     * Returns the DocuShare server configuration.
     * 
     * @return DocuShare server configuration.
     */
    public static DSServerPropertyBean getDSServerConfig() {
        DSServerPropertyBean serverPropsBean = null;
        
        try {
            // Any failure here yields null. Generic exceptions are swallowed without being logged.
            IConfigurable configurable = (IConfigurable)DSConnect.connect("DSServer", ServiceLocator.CONFIG);
            serverPropsBean = (DSServerPropertyBean) configurable.getConfig("123");

        } catch (RemoteException re) {
            _dscLog.debug(re.getLocalizedMessage());

        } catch (NotBoundException nbe) {
            _dscLog.debug(nbe.getLocalizedMessage());

        } catch (java.net.MalformedURLException murle) {
            _dscLog.debug(murle.getLocalizedMessage());

        } catch (Exception e) {
        }
        
        return serverPropsBean;
    }

    /**
     * Convert a webdav property type to a DocuShare property type.
     * 
     * @param webdavType The webdav type; e.g. 'text', 'string'.
     * @return The equivalent DocuShare property type, or -1 if unknown.
     */
    public static int getDSPropType(String webdavType) {
        if (webdavType == null) {
            return -1;

        } else if (webdavType.equalsIgnoreCase("text")) {
            return 11;

        } else if (webdavType.equalsIgnoreCase("string")) {
            return 10;

        } else if (webdavType.equalsIgnoreCase("integer")) {
            return 1;

        } else if (webdavType.equalsIgnoreCase("date")) {
            return 4;

        } else if (webdavType.equalsIgnoreCase("boolean")) {
            return 3;

        } else if (webdavType.equalsIgnoreCase("float")) {
            return 2;

        } else if (webdavType.equalsIgnoreCase("bigDecimal")) {
            return 22;

        } else if (webdavType.equalsIgnoreCase("long")) {
            return 23;

        } else {
	        return -1;
        }
    }

    /**
     * Get a DSHandle from the pathInfo entry.
     * 
     * @param pathInfo Unencoded pathInfo array from parsePathInfo().
     * @return The DSHandle from the pathInfo or null if not found.
     * @exception DSException Invalid pathInfo is passed.
     */
    public static DSHandle getHandle(String[] pathInfo) 
        throws DSException  {
        // pathInfo[0] is the handle type and pathInfo[1] is the handle, so at least two entries
        // are required.
        if (pathInfo == null || pathInfo.length < 2) {
	        throw new DSException(DSException.INVALID_PARAMETER, "pathInfo needs to have 2 or more entries");
        }

        String handle = pathInfo[1];
        // A segment with no '-' is not treated as a handle, and null is returned rather than an
        // exception being thrown.
        if (handle == null || handle.indexOf('-') == -1) {
	        return null;
        } else {
	        return new DSHandle(handle);
        }
    }

    /**
     * Returns the link type for the specified source to destination relationship.
     * 
     * @param src The source object.
     * @param dest The destion class object.
     * @param destObjectType for a mail message, the type of resource to create
     * rep, attachment.
     * @return The link type.
     * @exception DSException
     */
    public static String getLinkType(DSObject src, DSClass dest, 
                                     String destObjectType) throws DSException {

        String linkType = null;
        // These class checks come before the container lookup. A mail message, group, document or
        // version always gets its fixed link type, whatever dest is.
        if (src.isTypeOf("MailMessage")) {
            if (destObjectType == null) {
                // default is attachment
                linkType = "attachment";
            } else if ("nativemessage".equalsIgnoreCase(destObjectType)) {
                linkType = "nativeMessage";
            } else {
                linkType = "attachment";
            }
        } else if (src.isTypeOf("Group")) {
            linkType = "membership";
        } else if (src.isTypeOf("Document")) {
            linkType = "version";
        } else if (src.isTypeOf("Version")) {
            linkType = "rendition";
        } else {
            linkType = getContainerLinkType(src.getDSClass(), dest);
        }

        return linkType;
    }

    /**
     * Returns an iterator of children ObjectResources. The ObjectResource is used
     * to represent a child of the webdav resource passed in. If <b>enableBulkData</b> is
     * true, the resources are set up for bulk data retrieval.
     * 
     * @param target The parent resource.
     * @param dsobject The parent object; required when doClassScope is true.
     * @param children Links of objects contained within the target.
     * @param otherChildren Additional child objects, may be null.
     * @param selectList Selection list of API properties.
     * @param classScope String array of DocuShare classes to filter.
     * @param doClassScope If true, classScope is applied to the collection.
     * @param enableBulkData If true, selectList is applied to the resources
     *   in the bulk data.
     * @param manager The ResourceManager to use.
     * @param baseUrl The baseUrl for all resources.
     * @return An object resource iterator, or null if there are no children.
     * @exception DSException
     */
    public static ObjectResourceIterator getChildrenBulkData(WebdavResource target,
                                                             DSObject dsobject,
                                                             DSObjectIterator children,
                                                             List otherChildren,
                                                             DSSelectSet selectList, 
                                                             String[] classScope, 
                                                             boolean doClassScope, 
                                                             boolean enableBulkData, 
                                                             ResourceManager manager, 
                                                             String baseUrl) throws DSException {
        final String LOG_HEADER = "WebdavUtils.getChildrenBulkData(): ";
        ObjectResourceIterator results = null;
        
        if (_dscLog.isDebugEnabled()) {
            if (dsobject != null) {
                _dscLog.debug(LOG_HEADER + "Processing children for " + dsobject.getHandle());
            } else {
                _dscLog.debug(LOG_HEADER + "Processing children for " + target.getBaseClassname());
            }
            _dscLog.debug(LOG_HEADER + "Do class scoping: " + doClassScope + ", Enable bulkdata: " + enableBulkData);
        }

        ArrayList dsobjects = new ArrayList();

        boolean getDSObjectsFromChildren = true;
        
        // With class scoping, the children are fetched again from the session using classScope.
        // The children and otherChildren arguments are then ignored completely.
        if (doClassScope) {
            // Get the children from the session using the source types
            // so the class scope can be applied.

            if (dsobject == null) {
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "No dsobject provided. Unable to create object resource iterator with class scope.");
                }
                throw new DSException(DSException.INVALID_DATA, "No dsobject provided. Unable to create object resource iterator with class scope.");
            }

            DSLinkIterator iterator = null;
            String[] destTypes = dsobject.getDSClass().getContainerSourceFor();
            DSHandle[] handle = {dsobject.getHandle()};
            
            if (destTypes != null && destTypes.length != 0) {
                // The literal 1 is passed unchanged to getDestinationsLinkPairs, along with the
                // source handle, its container link types, the class scope and the select set.
                iterator = dsobject.getSession().getDestinationsLinkPairs(handle, destTypes,
                        1, classScope, selectList);
            }

            // If the parent's class is not a container source for any type, no query is made and
            // null is returned.
            if (iterator == null) {
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "No children for this collection for given class scope");
                }
                return null;
            }

            while (iterator.hasNext()) {
                DSLinkItem linkItem = iterator.nextObject();
                dsobjects.add(linkItem.getLinkedObject());
            }
            
            // The children iterator is not needed.
            getDSObjectsFromChildren = false;
        }
        
        if (getDSObjectsFromChildren) {
            if (children == null) {
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.warn(LOG_HEADER + "This " + target.getBaseClassname() + " has no children");
                }
                return null;
            }

            while (children.hasNext()) {
                dsobjects.add(children.nextObject());
            }

            // Add on the other children.
    		if (otherChildren != null) {
        	    for (int i = 0; i < otherChildren.size(); i++) {
            		dsobjects.add((DSObject) otherChildren.get(i));
        	    }
    		}
        }
        
        int numberOfDSObjects = dsobjects.size();
        Iterator iterator = dsobjects.iterator();

        if (enableBulkData) {
            if (_dscLog.isTraceEnabled()) {
                _dscLog.trace(LOG_HEADER + "BULK DATA MODE IS ENABLED");
            }

            // Process bulk data request
            DSHandle[] dshaBulkHandles = new DSHandle[numberOfDSObjects];
            
            // These sets belong to target. The additions below change them in place, and the
            // setters then store them back.
            HashSet hsDestLinkTypes = target.getDestLinkTypes();
            HashSet hsDestCountTypes = target.getDestCountTypes();
            HashSet hsLinkProps = target.getLinkProps();

            // hsLinkProps contains properties requested by the client.
            // These two properties need special processing.

            boolean doChildren = hsLinkProps.contains("children");
            boolean doMemberLength = hsLinkProps.contains("memberlength");

            if (_dscLog.isDebugEnabled()) {
                if (doChildren) {
	                _dscLog.debug(LOG_HEADER + "Adding Dest Link Types for children");
                }
                if (doMemberLength) {
	                _dscLog.debug(LOG_HEADER + "Adding Dest Count Types for memberlength");
                }
            }

            int index = 0;
            while (iterator.hasNext()) {
                DSObject childObject = (DSObject) iterator.next();
                // dshaBulkHandles holds the handles in the same order as dsobjects, one for each
                // child.
                dshaBulkHandles[index++] = childObject.getHandle();

                DSClass dsclass = childObject.getDSClass();

                // Documents are skipped. For every other child, its container link types are added
                // so that the children and memberlength properties can be answered from the same
                // bulk request.
                if (!"Document".equals(dsclass.getName())) {
                    String[] saDestTypes = dsclass.getContainerSourceFor();
                    if (saDestTypes.length > 0) {
                        // Processing the children property only if this is a child
                        // and they have requested the children property
                        for (int i = 0; i < saDestTypes.length; i++) {
                            if (doChildren) {
                               hsDestLinkTypes.add(saDestTypes[i]);
                            }

                            if (doMemberLength) {
                                hsDestCountTypes.add(saDestTypes[i]);
                            }
                        }
                    }
                }
            }

            if (doChildren) {
	            target.setDestLinkTypes(hsDestLinkTypes);
            }

            if (doMemberLength) {
	            target.setDestCountTypes(hsDestCountTypes);
            }
            
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Number of bulk handles: " + dshaBulkHandles.length);
            }    

            results = new ObjectResourceIterator(dsobjects, baseUrl, manager, dshaBulkHandles,
                    hsLinkProps, hsDestLinkTypes, hsDestCountTypes);

        } else {
            if (_dscLog.isEnabledFor(DSLevel.WARN)) {
                _dscLog.warn(LOG_HEADER + "WARNING: BULK DATA MODE IS DISABLED");
            }
            
            results = new ObjectResourceIterator(dsobjects, baseUrl, manager);
        }

        return results;
    }

    /**
     * Get the container link type to use.
     * 
     * @param src The source class
     * @param dest The destination class
     * @return The container link type or null.
     */
    public static String getContainerLinkType(DSClass src, DSClass dest) throws DSException {
        String linkType = null;
        
        String[] sourceLinkTypes = src.getContainerSourceFor();
        
        if (sourceLinkTypes == null || sourceLinkTypes.length < 1) {
	        throw new com.cymelia.docushare.DSException(DSException.INVALID_LINK_SOURCE, "The specified handle is not a valid source for a collection");
        }
        
        String[] destinationLinkTypes = dest.getContainerDestinationFor();
        boolean found = false;
        // The first destination type, in the destination's order, that also appears among the
        // source types is chosen. If the two share no type, null is returned.
        for (int d = 0; d < destinationLinkTypes.length; d++) {
            for (int s = 0; s < sourceLinkTypes.length; s++) {
                if (destinationLinkTypes[d].equals(sourceLinkTypes[s])) {
                    linkType = destinationLinkTypes[d];
                    found = true;
                    break;
                }
            }
            
            if (found) {
	            break;
            }
        }
        
        return linkType;
    }
    
    /**
     * Returns the classification data elements. The classifcation elements
     * are based on either the specified DSObject if it is not a DSUser or it
     * is based on the DSObject's groups. A DSHandle,
     * name and a URL is supplied for a DSUser and DSGroup objects.
     * 
     * @param dsobject The DSObject to use for retrieving the data.
     * @param doc The Document for appending this object
     * @param processed <b>true</b> if the presets should be returned. User presets
     *   are returned as single entries of <code>DSUser</code> if set. Group presets
     *   are not processed. The DSHandle, name and URL of the principle is returned.
     *   Set to <b>false</b> to get preset names. 
     * @return The classification data list elements. The root is "getclassificationdatalist".
     * @exception DSAuthorizationException
     * @exception DSException
     */
    public static Element getClassificationDataList(DSObject dsobject,
                                                    org.w3c.dom.Document doc, 
                                                    boolean processed) 
        throws DSAuthorizationException, DSException {

        if (dsobject == null) {
	        throw new DSException(DSException.INVALID_DATA, "No dsobject provided.");
        }
        
        if (doc == null) {
	        throw new DSException(DSException.INVALID_DATA, "No XML Document provided.");
        }

        try {
            Element classificationDataList = doc.createElement("getclassificationdatalist");

            // In unprocessed mode, the object's own preset names are listed, each with a dsref to
            // the object itself.
            if (! processed) {
		        // Get the presets
		        DSRMSession rmSession = dsobject.getSession().getRMSession();
		        DSClassificationHelper helper = rmSession.makeClassificationHelper(dsobject.getHandle());
		
		        if (helper != null) {
		            String[] classificationDataNames = helper.getClassificationNames();
		            
		            if (classificationDataNames != null) {
		                for (int i = 0; i < classificationDataNames.length; i++) {
		                    Element classificationDataListItem = doc.createElement("classificationdatalistitem");
		                    
		                    // Create <D:name>
		                    Element n = doc.createElement("name");
		                    n.appendChild(doc.createTextNode(classificationDataNames[i]));
		                    classificationDataListItem.appendChild(n);
		                    
		                    // Create <D:dsref>
		                    Element dsref = HttpXmlUtil.createDSRef(dsobject, doc);
		                    classificationDataListItem.appendChild(dsref);
		                    
		                    classificationDataList.appendChild(classificationDataListItem);
		                }
		            }
		        }
		        
		        return classificationDataList;
            }
            
            DSClassificationHelper helper;
            
            // Get the user and group presets
            if (dsobject.isTypeOf("User")) {
                DSUser user = (DSUser) dsobject;
    	        
                // Check to see if user has presets
    	        DSRMSession rmSession = dsobject.getSession().getRMSession();
    	        DSClassificationHelper userHelper = rmSession.makeClassificationHelper(user.getHandle());
    	        String[] userClassificationDataNames = userHelper.getClassificationNames();
            
                // Get user's group presets
                DSObjectIterator groups = user.getGroups(DSSelectSet.NO_PROPERTIES);
        
                boolean hasGroupPresets = false;
                // Group presets take priority. A hasuserpresets marker is appended once for each
                // group that has presets whenever the user also has presets, so several markers
                // can appear.
                while (groups.hasNext()) {
                    DSGroup group = (DSGroup) groups.nextObject();
                    helper = dsobject.getSession().getRMSession().makeClassificationHelper(group.getHandle());
                    
                    if (helper == null) {
	                    continue;
                    }
                    
                    String[] classificationDataNames = helper.getClassificationNames();
                    
                    if (classificationDataNames == null || classificationDataNames.length <= 0) {
	                    continue;
                    }
                    
                    hasGroupPresets = true;
                    
                    for (int i = 0; i < classificationDataNames.length; i++) {
                        Element classificationDataListItem = doc.createElement("classificationdatalistitem");
                        
                        // Create <D:name>
                        Element n = doc.createElement("name");
                        n.appendChild(doc.createTextNode(classificationDataNames[i]));
                        classificationDataListItem.appendChild(n);
                                
                        // Create <D:dsref>
                        Element dsref = HttpXmlUtil.createDSRef(group, doc);
                        classificationDataListItem.appendChild(dsref);
                                
                        classificationDataList.appendChild(classificationDataListItem);
                    }
                    
                    // Flag user presets
                    if (userClassificationDataNames != null && userClassificationDataNames.length > 0) {
                        Element hasUserPresets = doc.createElement("hasuserpresets");
                        classificationDataList.appendChild(hasUserPresets);
                    }
                }
                
                // If no group presets, add user presets if exist
                if (!hasGroupPresets && userClassificationDataNames != null) {
                    for (int i = 0; i < userClassificationDataNames.length; i++) {
                        Element classificationDataListItem = doc.createElement("classificationdatalistitem");
                                
                        // Create <D:name>
                        Element n = doc.createElement("name");
                        n.appendChild(doc.createTextNode(userClassificationDataNames[i]));
                        classificationDataListItem.appendChild(n);
                                
                        // Create <D:dsref>
                        Element dsref = HttpXmlUtil.createDSRef(user, doc);
                        classificationDataListItem.appendChild(dsref);
                                
                        classificationDataList.appendChild(classificationDataListItem);
                    }
                }
            }
            
            return classificationDataList;
                    
        } catch (DSInvalidLicenseException ex) {
            // Just ignore this
            if (_dscLog.isDebugEnabled()) {
	            _dscLog.debug("getClassificationDataList: " + ex.getMessage());
            }
    
            return null;
        }
    }

    /**
     * Parse the "Operational-Directives" http header. The header holds
     * name=value pairs separated by semicolons.
     * 
     * @param request The servlet request
     * @return On return of this method, the names of the properties
     *   and their corresponding values are contained in the return
     *   Map. If no directives are found, an empty map is returned.
     */
    public static Map getOperationalDirectives(HttpServletRequest request) {
        Map directives = new HashMap();

        String s = request.getHeader("Operational-Directives");
        if (s != null) {
            int index = 0;
            // Each ';'-separated part is split at its first '='. For example, "a=1;b=x=y" gives a
            // to 1 and b to x=y. Duplicate names keep the last value.
            String[] sa = s.split(";");
            if (sa != null) {
                for (int i = 0; i < sa.length; i++) {
                    index = sa[i].indexOf("=");
                    directives.put(sa[i].substring(0, index), sa[i].substring(index + 1));
                }
            }
        }

        return directives;
    }

    /**
     * Get the decoded path info from the http servlet request.
     * 
     * @param request The servlet request.
     * @return The decoded path info.
     */
    public static String getPathInfo(HttpServletRequest request) {
        String rawpath = request.getRequestURI();
        // The URI is decoded before the context and servlet paths are removed, so those paths are
        // compared in decoded form.
        String pathInfo = decodeURL(rawpath);
        
        // Strip out the context path
        String contextPath = request.getContextPath();

        // Strip out the servlet path. It starts with the leading forward slash.
        String servletPath = request.getServletPath();

        // Strip off the context and servlet paths
        pathInfo = pathInfo.replaceFirst(contextPath, "");
        pathInfo = pathInfo.replaceFirst(servletPath, "");

        if (pathInfo == null) {
            return new String();
        } else {
            // Filter out /dscgi/ds.py if present.
            int dscgiIndex = pathInfo.indexOf("/dscgi/ds.py");
            if (dscgiIndex > -1) {
                pathInfo = pathInfo.substring(dscgiIndex + "/dscgi/ds.py".length(), pathInfo.length());
            }
            return pathInfo;
        }
    }
    
    /**
     * Get the property description for the specified propname.
     * 
     * @param obj DSObject to get the PropDesc.
     * @param name Name of the DSPropDesc to get.
     * @return The DSPropDesc for the specified propname or null
     *   if not defined for this DSObject.
     * @exception DSException Generic DocuShare exception
     */
    public static DSPropDesc getPropDesc(DSObject obj, String name) 
        throws DSException {

        // The names are compared exactly, and the first descriptor with that name is returned.
        DSPropDesc[] ps = obj.getPropDescs();
        DSPropDesc p;
        
        for (int i = 0; i < ps.length; i++) {
            p = ps[i];
            if (p.getName().equals(name)) {
	            return p;
            }
        }

        return null;
    }

    /**
     * Return the specified propname from the list of property descriptions.
     *
     * @param ps List of property descriptions to scanned for the specified name.
     * @param name name of the DSPropDesc to get.
     * @return The DSPropDesc for the specified propname or null
     *   if not found in specified array.
     * @exception DSException Generic DocuShare exception
     */
    public static DSPropDesc getPropDesc(DSPropDesc[] ps, String name) 
        throws DSException {

        DSPropDesc p;
        
        for (int i = 0; i < ps.length; i++) {
            p = ps[i];
            if (p.getName().equals(name)) {
	            return p;
            }
        }

        return null;
    }

    /**
     * Return the WebDAV property type for the associated DocuShare property
     * type value.
     *  <pre>
     *  DocuShare Property Type             WebDav Type
     *  -----------------------             -----------
     *  string                              string
     *  text                                text
     *  date                                date
     *  int                                 integer
     *  boolean                             boolean
     *  float                               float
     *  long                                long
     *  big decimal                         bigDecimal
     *  </pre>
     *  
     * @param dsType The DocuShare property type.
     * @return The equlivant WebDAV property type as a String object name.
     *   Null is returned if the supplied DocuShare property type isN't
     *   found.
     */
    public static String getWebDAVPropType(int dsType) {
        // Negative types and any unlisted type both return null.
        if (dsType < 0) {
            return null;

        } else {
            switch (dsType) {
                case DSPropTypes.STRING:
                    return "string";

                case DSPropTypes.DATE:
                    return "date";

                case DSPropTypes.INTEGER:
                    return "integer";

                case DSPropTypes.BOOLEAN:
                    return "boolean";

                case DSPropTypes.FLOAT:
                    return "float";

                case DSPropTypes.TEXT:
                    return "text";
                    
                case DSPropTypes.LONG:
                    return "long";

                case DSPropTypes.BIGDECIMAL:
                    return "bigDecimal";
            }
        }
        
        return null;
    }
    
    /**
	 * Return true if rm licensed.  Return false if not and indicate whether problem on server side or client side.
     * @param dsobject the object that we are checking if RM is licensed
     * @return true/false if the object has rm licensed
     */
	public static boolean isRMLicensed(DSObject dsobject) {
		final String LOG_HEADER = "WebdavUtils.isRMLicensed(dsobject): ";
	    boolean isRMLicensed = false;

	    try {
	        // If the object has no session, the result is false.
	        isRMLicensed = isRMLicensed(dsobject.getSession());
	        
	    } catch (DSException ex) {
	        _dscLog.error(LOG_HEADER + "DSException while checking if RM is licensed. Reason: " + ex.getMessage());
	        isRMLicensed = false;
        } 
   
        return isRMLicensed;
	}

    /**
	 * Return true if rm licensed.  Return false if not and indicate whether problem on server side or client side.
     * @param session the session that has knowledge if RM is licensed
     * @return true/false if the session has rm licensed
     */
	public static boolean isRMLicensed(DSSession session) {
		final String LOG_HEADER = "WebdavUtils.isRMLicensed: ";
	    boolean isRMLicensed = false;

	    try {
            if (session != null) {
                // If the check fails, false is returned, so callers treat an error as unlicensed.
                isRMLicensed = session.getServer().isLicensed(34L);
            } else {
                _dscLog.error(LOG_HEADER + "Null dsobject. Unable to determine license. Assuming it is not licensed.");
            }

        } catch (DSException ex) {
            // we had a serious problem, lets treat it like we are not licensed 
            // so no changes occur
            _dscLog.error(LOG_HEADER + "Exception while checking if RM is licensed. Assuming it is not licensed.");
	        isRMLicensed = false;
        } 

        return isRMLicensed;
	}

	/**
	 * Return true if spaces licensed.  Return false if not and indicate whether problem on server side or client side.
     * @param session the session that has knowledge if spaces is licensed
     * @return true/false if the session has spaces licensed
     */
	public static boolean isSpacesLicensed(DSSession session) {
		final String LOG_HEADER = "WebdavUtils.isSpacesLicensed: ";
	    boolean isSpacesLicensed = false;

        try {
            if (session != null) {
                isSpacesLicensed = session.getServer().isLicensed(67L);
            } else {
                _dscLog.error(LOG_HEADER + "Null dsobject. Unable to determine license. Assuming it is not licensed.");
            }

        } catch (DSException ex) {
            // we had a serious problem, lets treat it like we are not licensed 
            // so no changes occur
            _dscLog.error(LOG_HEADER + "Exception while checking if Spaces is licensed. Assuming it is not licensed.");
            isSpacesLicensed = false;
        } 

        return isSpacesLicensed;
	}

	/**
	 * Return true if I'm an rm user.  Return false if not and indicate whether problem on server side or client 
     * side.  This is checking whether the login user is rm user, not the current user for which the transaction is
     * take place.
     * @param dsobject the object that we are checking if a login user is rm
     * @return true/false if the dsobject's login user has an RM user
     */
	public static boolean isRMUser(DSObject dsobject) {
		final String LOG_HEADER = "WebdavUtils.isRMUser: ";
	    boolean isRMUser = false;

	    try {
	        isRMUser = isRMUser(dsobject.getSession());

	    } catch (DSException ex) {
	        _dscLog.error(LOG_HEADER + "DSException while checking if RM is licensed. Reason: " + ex.getMessage());
	        isRMUser = false;
        } 
        
        return isRMUser;
	}

	/**
	 * Return true if I'm an rm user.  Return false if not and indicate whether problem on server side or client 
     * side.  This is checking whether the login user is rm user, not the current user for which the transaction 
     * is take place.
     * @param session the session that is checking to see if the login user is rm
     * @return true/false if session's login user has an RM user
     */
	public static boolean isRMUser(DSSession session) {
		final String LOG_HEADER = "WebdavUtils.isRMUser: ";
	    boolean isRMUser = false;

        try {
            if (session != null) {
                // check the rm admin, rm contributor, rm coordinator properties of the login user
                DSHandle h = session.getLoginPrincipalHandle();
                String propnames[] = {"isRMAdminEnabled", "isRMContributorEnabled", "isRMCoordinatorEnabled"};
                DSSelectSet ss = new DSSelectSet(propnames);
                DSUser user = (DSUser) session.getObject(h, ss);
                if (user != null) {
                    // Any one of the three records-management roles counts. The lookup reads just
                    // those three properties of the login principal, not those of the object's
                    // owner.
                    isRMUser = user.getIsRMAdminEnabled() || user.getIsRMContributorEnabled() | user.getIsRMCoordinatorEnabled();
                } else {
                    _dscLog.error(LOG_HEADER + "Unable to get login user: " + h + " from session. Assuming user in not RM to be safe.");
                }
            } else {
                _dscLog.error(LOG_HEADER + "Null dsobject. Unable to determine login" 
                    +" user. Assuming user in not RM to be safe.");
            }
            
        } catch (DSException ex) {
            // we had a serious problem, lets treat it like we are not rm so no changes occur
            _dscLog.error(LOG_HEADER + "Exception while checking if user is an RM user. Assuming user in not RM to be safe.");
            isRMUser = false;
        } 

        return isRMUser;
	}

    /**
     * Returns an array of parsed handles from DSRefList element.
     * 
     * @param dsRefList DSRefList element.
     * @return An array of parsed handles.
     */
    public static String[] parseDSRefList(Node dsRefList) {
        List<String> handles = new ArrayList<String>();
        NodeList dsRefNodes = dsRefList.getChildNodes();

        // whitespace between the dsref elements is skipped
        for (int j = 0; j < dsRefNodes.getLength(); j++) {
            if (dsRefNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                handles.add(((org.w3c.dom.Element) dsRefNodes.item(j)).getAttribute("handle"));
            }
        }

        return handles.toArray(new String[handles.size()]);
    }

    /** 
     * Converts the specified pathInfo into an array of string elements.
     *
     * Format of the pathInfo: HandleType/Handle/PathInfo
     * 
     * @param pathInfo in the format HandleType/Handle/PathInfo
     * @return String array containing all of the decoded handle info
     */
    public static String[] parsePathInfo(String pathInfo) {
        
        final String LOG_HEADER = "WebdavUtils.parsePathInfo: ";
        
        String[] saPathInfo = splitPath(pathInfo);
        
        if (saPathInfo == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "PathInfo[] is null");
            }
            return saPathInfo;
        }
        
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "PathInfo length: " + saPathInfo.length);
            for (int i = 0; i < saPathInfo.length; i++) {
                _dscLog.debug(LOG_HEADER + "PathInfo[" + i + "]: " + saPathInfo[i]);
            }
        }
        
        return saPathInfo;
    }

    /**
     * Converts the list of request properties from WebDAV name to DS names.
     * 
     * @param target The target resource
     * @param session The DSSession
     * @param requestPropNames List of request property names.
     * @param createSelectSet If true, a standard DS SelectSet is to be created.
     * @param propQualifier The PropertyQualifier object
     * @return A DS SelectSet, corresponding to the request
     * @exception DSException If session if closed.
     */
    public static DSSelectSet processRequestList(WebdavResource target,
                                                 DSSession session,
                                                 List requestPropNames,
                                                 boolean createSelectSet,
                                                 PropertyQualifier propQualifier) throws DSException {

        long startTime = System.currentTimeMillis();
        final String LOG_HEADER = "WebdavUtils.processRequestList: ";
        
        HashSet hsLinkProps = target.getLinkProps();
        HashSet hsDestLinkTypes = target.getDestLinkTypes();

        // A null list means all properties were requested. Every link-derived property and its
        // link types are registered, and no selective set is built.
        if (requestPropNames == null) {
            if (_dscLog.isDebugEnabled()) {
	            _dscLog.debug(LOG_HEADER + "Processing for ALL props");
            }
            hsLinkProps.add("entityowner");
            hsLinkProps.add("lockdiscovery");
            hsLinkProps.add("modified_by");
            hsLinkProps.add("children");
            hsLinkProps.add("parents");
            target.setLinkProps(hsLinkProps);

            hsDestLinkTypes.add("owner");

            hsDestLinkTypes.add("lockedBy");
            hsDestLinkTypes.add("modifiedBy");
            target.setDestLinkTypes(hsDestLinkTypes);

            return (DSSelectSet.ALL_PROPERTIES);
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Processing the request list");
        }

        HashSet hsPropNames = null;        
        Iterator iPropNames = requestPropNames.iterator();

        hsPropNames = new HashSet(requestPropNames.size());

        while (iPropNames.hasNext()) {
            String webdavName = (String) iPropNames.next();

            // Link-derived names are not added to hsPropNames. They are answered from links, so
            // they never reach the select set.
            String dsName = webdavName;
            if ("entityowner".equals(webdavName)) {
                hsLinkProps.add("entityowner");
                hsDestLinkTypes.add("owner");

            } else if ("lockdiscovery".equals(webdavName)) {
                hsLinkProps.add("lockdiscovery");
                hsDestLinkTypes.add("lockedBy");

            } else if ("modified_by".equals(webdavName)) {
                hsLinkProps.add("modified_by");
                hsDestLinkTypes.add("modifiedBy");

            } else if ("children".equals(webdavName)) {
                hsLinkProps.add("children");

            } else if ("parents".equals(webdavName)) {
                hsLinkProps.add("parents");

            } else if ("paths_to_root".equals(webdavName)) {
                hsLinkProps.add("paths_to_root");

            } else if ("memberlength".equals(webdavName)) {
                hsLinkProps.add("memberlength");

            } else {
                dsName = convertToDsPropname2(webdavName);
                hsPropNames.add(dsName);
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "Adding " + dsName + " to the converted request props list");
                }
            }
        }
        
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Link Prop size: " + hsLinkProps.size()
                + ", Dest Link type size: " + hsDestLinkTypes.size());
        }
        
        if (hsLinkProps.size() > 0) {
            target.setLinkProps(hsLinkProps);
        }
        
        if (hsDestLinkTypes.size() > 0) {
            target.setDestLinkTypes(hsDestLinkTypes);
        }
        
        if (_dscLog.isDebugEnabled()) {
                Iterator iter = hsPropNames.iterator();
            while (iter.hasNext()) {
                _dscLog.debug(LOG_HEADER + "hsPropNames Property: " + iter.next());
            }
        }

        // The class and instance properties are only processed when a select set is created.
        DSSelectSet dsSelectSet = DSSelectSet.ALL_PROPERTIES;
        if (createSelectSet) {
            dsSelectSet = new DSSelectSet();
            // isRoot is always requested whenever a selective set is built.
            dsSelectSet.add("isRoot");
            
            DSClass[] dscaClasses = session.getDSClasses();
            for (int i = 0; i < dscaClasses.length; i++) {
                DSClass dsClass = dscaClasses[i];
                String[] saPropNames = dsClass.getPropNames();
                for (int j = 0; j < saPropNames.length; j++) {
                    // Each name matched against a class property moves from hsPropNames into the
                    // select set. Only names that no class knows are left over for the instance
                    // pass below.
                    if (hsPropNames.contains(saPropNames[j])) {
                        if (_dscLog.isDebugEnabled()) {
	                        _dscLog.debug(LOG_HEADER + "Adding " + saPropNames[j] + " to the Select Set");
                        }
                        dsSelectSet.add(saPropNames[j]);
                        hsPropNames.remove(saPropNames[j]);
                    }
                }
            }
            
            if (propQualifier != null && hsPropNames.size() > 0) {
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "Processing instance properties into select set");
                }
                
                // Remaining requested names that are not HttpXml properties are
                // added to the select set as instance properties.
                iPropNames = requestPropNames.iterator();
                while (iPropNames.hasNext()) {
                    String webdavName = (String) iPropNames.next();
                    String dsName = convertToDsPropname2(webdavName);

                    if (hsPropNames.contains(dsName)) {
                        // -- Instance
                        if (!propQualifier.isHttpXmlProperty(webdavName)) {
                            if (_dscLog.isDebugEnabled()) {
	                            _dscLog.debug(LOG_HEADER + "Adding " + dsName + " to the Select Set");
                            }

                            dsSelectSet.add(dsName);
                            hsPropNames.remove(dsName);
                        }
                    }
                }
            } else {
                if (_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "Not processing instance properties, if any, into the select set");
                }
            }
        }

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = (System.currentTimeMillis() - startTime);
            if (elapsedTime > 0) { 
                _dscLog.trace(LOG_HEADER + "Total time to process the request list is " + elapsedTime);
            }
        }
        
        return dsSelectSet;
    }

    /**
     * Sets the access logger.
     * 
     * @param logger The access logger for the webdav service.
     */
    public static void setAccessLog(DSLogger logger) {
        mAccessLogger = logger;
    }

    /**
     * Return a String array containing the component parts of a
     * '/' separated path.
     * 
     * @param path String '/' separated path String to split.
     * @return String array containing all of the component parts of the path.
     */
    private static String[] splitPath(String path) {
        if (path == null) {
	        return new String[0];
        }
        
        // Empty segments are dropped. For example, "/Collection//1-2/" gives ["Collection",
        // "1-2"].
        StringTokenizer st = new StringTokenizer(path, "/");
        int length = st.countTokens();
        String pathArray[] = new String[length];
        for (int i = 0; i < length; i++) {
            pathArray[i] =  st.nextToken();
        }
        
        return pathArray;
    }

    /**
     * Guesses the charset of the given bytes: ISO-2022-JP, Shift_JIS, EUC-JP,
     * UTF-8, ISO-8859-1 or US-ASCII. Returns null if it cannot be decided.
     */
    private static String guess(byte[] b, int offset, int length) {
        if (offset < 0) {
            throw new IndexOutOfBoundsException("negative offset");

        } else if (length < 0) {
            throw new IndexOutOfBoundsException("negative length");

        } else if (offset + length > b.length) {
            throw new IndexOutOfBoundsException("index out of bounds");
        }

        // Every scan below stays inside the half-open range [offset, limit). For example, offset 2
        // and length 3 examine indexes 2, 3 and 4 only.
        final int limit = offset + length; // exclusive
        final byte ESC  = (byte) 0x1b;
        boolean has_8bit = false;
        // Each of these tracks one candidate encoding. 1 means the candidate is still possible and
        // no multi-byte sequence is open. 2 means a lead byte was seen and a trail byte is
        // expected. 0 means the candidate is ruled out. A candidate never comes back once it
        // reaches 0.
        int max_sjis_len     = 1;
        int max_euc_len      = 1;
        int max_utf8_len     = 1;

        // check for 8-bit and sequence-dependent characters.
        scan:
        for (int i = offset; i < limit; i++) {
            int c = b[i] & 0xff;
            // check for escape sequence.
            while (c == ESC) {
                if (++i >= limit) {
                    break scan;
                }
                c = b[i] & 0xff;
                // if escape sequence exists, then this is ISO-2022-JP.
                if (c == '(' || c == '$') {
	                return "ISO-2022-JP";
                }
            }
            // This check runs before the per-encoding switches so that the verdict already reached
            // by earlier bytes is returned as soon as another high byte arrives. When only one
            // candidate is still alive, it wins without examining the rest of the input.
            if (c >= 0x80) {
                has_8bit = true;
	            if (max_sjis_len != 0) {
                    if (max_euc_len == 0 && max_utf8_len == 0) {
                        return "Shift_JIS";
                    }
	            } 
                else if (max_euc_len == 0) {
	                if (max_utf8_len != 0) {
	                    return "UTF-8";
	                } else {
	                    return "ISO-8859-1";
                    }
                }            
                else if (max_utf8_len == 0) {
	                return "EUC-JP";
                }
            }
            // EUC-JP accepts A1-FE, 8E or 8F as a lead byte. After 8E, one trail byte in A1-DF
            // completes the character.
            switch (max_euc_len) {
            case 1:
                if (c >= 0x80) {
                    if ((0xa1 <= c && c <= 0xfe) || c == 0x8e || c == 0x8f) {
	                    max_euc_len = 2;
                    }
                    else {
                        max_euc_len = 0;
                        if (has_8bit) {
                            if (max_sjis_len != 0) {
                                if (max_utf8_len == 0) {
	                                return "Shift_JIS";
                                }
                            } else if (max_utf8_len != 0) {
	                            return "UTF-8";
                            } else {
	                            return "ISO-8859-1";
                            }
                        }
                    }
                }
                break;
            case 2:
                // b[i - 1] is always inside the range here. State 2 is only reached after a lead
                // byte at an earlier index, so i is greater than offset.
                if ((b[i - 1] & 0xff) == 0x8e) {
                    if (0xa1 <= c && c <= 0xdf) {
	                    max_euc_len = 1;
                    } else {
                        max_euc_len = 0;
                        if (has_8bit) {
                            if (max_sjis_len != 0) {
                                if (max_utf8_len == 0) {
	                                return "Shift_JIS";
                                }
                            } else if (max_utf8_len != 0) {
	                            return "UTF-8";
                            } else {
	                            return "ISO-8859-1";
                            }
                        }
                    }
                } else {
                    if (0xa1 <= c && c <= 0xfe) {
                        // After an 8F lead, the state stays at 2 so that a second A1-FE trail byte
                        // is also accepted. For example, 8F A1 A1 keeps EUC-JP alive.
                        if ((b[i - 1] & 0xff) != 0x8f) {
	                        max_euc_len = 1;
                        }
                    } else {
                        max_euc_len = 0;
                        if (has_8bit) {
                            if (max_sjis_len != 0) {
                                if (max_utf8_len == 0) {
	                                return "Shift_JIS";
                                }
                            } else if (max_utf8_len != 0) {
	                            return "UTF-8";
                            } else {
	                            return "ISO-8859-1";
                            }
                        }
                    }    
                }              
                break;
            }
            // Shift_JIS treats A1-DF as a complete single-byte character. 81-9F and E0-FC open a
            // two-byte character whose trail byte must be in 40-7E or 80-FC.
            switch (max_sjis_len) {
            case 1:
                if (c >= 0x80) {
                    if (0xa1 <= c && c <= 0xdf) {
	                    ;
                    } else if ((0x81 <= c && c <= 0x9f) || 
                        (0xe0 <= c && c <= 0xfc)) {
                        max_sjis_len = 2;
                    } else {
                        max_sjis_len = 0;
                        if (has_8bit) {
                            if (max_euc_len != 0) {
                                if (max_utf8_len == 0) {
	                                return "EUC-JP";
                                }
                            } else if (max_utf8_len != 0) {
	                            return "UTF-8";
                            } else {
	                            return "ISO-8859-1";
                            }
                        }
                    }
                }
                break;
            case 2:
                if ((0x40 <= c && c <= 0x7e) || (0x80 <= c && c <= 0xfc)) {
                    max_sjis_len = 1;
                } else {
                    max_sjis_len = 0;
                    if (has_8bit) {
                        if (max_euc_len != 0) {
                            if (max_utf8_len == 0) {
	                            return "EUC-JP";
	                        }
                        } else if (max_utf8_len != 0) {
	                        return "UTF-8";
                        } else {
	                        return "ISO-8859-1";
                        }
                    }
                }            
                break;
            }
            switch (max_utf8_len) {
            case 1:
                if (c >= 0x80) {
                    // Only the 2-byte (110xxxxx) and 3-byte (1110xxxx) UTF-8 leads are accepted.
                    // Any other byte of 80 or above rules UTF-8 out, including 4-byte leads.
                    if ((c & 0xe0) == 0xc0 || (c & 0xf0) == 0xe0) {
	                    max_utf8_len = 2;
                    } else {
                        max_utf8_len = 0;
                        if (has_8bit) {
                            if (max_sjis_len != 0) {
                                if (max_euc_len == 0) {
                                    return "Shift_JIS";
	                            }
                            } else if (max_euc_len != 0) {
	                            return "EUC-JP";
                            } else {
	                            return "ISO-8859-1";
                            }
                        }
                    }
                }
                break;
            case 2:
                // After a 2-byte lead, one 10xxxxxx byte closes the character. After a 3-byte
                // lead, the state stays at 2 while the previous byte is still the lead. Once the
                // middle continuation has been read, the next continuation returns the state to 1.
                if ((b[i - 1] & 0xff & 0xe0) == 0xc0) {
                    if ((c & 0xc0) == 0x80) {
	                    max_utf8_len = 1;
                    } else {
                        max_utf8_len = 0;
                        if (has_8bit) {
                            if (max_sjis_len != 0) {
                                if (max_euc_len == 0) {
                                    return "Shift_JIS";
	                            }
                            } else if (max_euc_len != 0) {
	                            return "EUC-JP";
                            } else {
	                            return "ISO-8859-1";
                            }
                        }
                    }
                    
                } else {
                    if ((c & 0xc0) == 0x80) {
	                    if ((b[i - 1] & 0xff & 0xf0) == 0xe0) {
	                        ;
	                    } else {
	                        max_utf8_len = 1;
	                    }
                    }
                    else {
                        max_utf8_len = 0;
                        if (has_8bit) {
                            if (max_sjis_len != 0) {
                                if (max_euc_len == 0) {
                                    return "Shift_JIS";
	                            }
                            } else if (max_euc_len != 0) {
	                            return "EUC-JP";
                            } else {
	                            return "ISO-8859-1";
                            }
                        }
                    }
                }
                break;
            }
        }
        // Input with no byte of 80 or above is reported as US-ASCII, even though every other
        // candidate would also accept it.
        if (!has_8bit) {
	        return "US-ASCII";
        }
        // At the end, only candidates resting in state 1 count, meaning they were still possible
        // and had no sequence left open. A null result means more than one candidate is still
        // possible, or the decision is otherwise unclear, and the caller then falls back to its
        // default encoding.
        if (max_sjis_len == 1) {
            if (max_euc_len != 1 && max_utf8_len != 1) {
                  return "Shift_JIS";
            }    
        } else if (max_euc_len != 1) {
	            if (max_utf8_len == 1) {
	                return "UTF-8";
	            } else {
	                return "ISO-8859-1";
	            }
        } else if (max_utf8_len != 1) {
	        return "EUC-JP";
        }
        return null;
    }
}
