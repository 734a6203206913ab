/*
 * Holds a static table from status code to reason phrase, filled once when the class loads.
 * getMessage looks a code up, giving an empty string when it is missing, and getFullMessage builds
 * an HTTP/1.1 status line from that phrase.
 */
package jp.co.beltelio.docushare.webdav;

import java.util.HashMap;
import java.util.Map;

/**
 * The reason phrases of the HTTP status codes, with those WebDAV adds (RFC 2518) and the ones
 * the DocuShare clients know (199 SWITCHING SCHEMA, 430 quota exceeded).
 */
public class WebdavStatus
{
    /**
     * Written only by the static initializer below, so after class loading every access is a read.
     */
    private static final Map<Integer, String> messages = new HashMap<Integer, String>();

    static
    {
        messages.put(100, "Continue");
        messages.put(101, "Switching Protocols");
        messages.put(102, "Processing");
        messages.put(199, "SWITCHING SCHEMA");
        messages.put(200, "OK");
        messages.put(201, "Created");
        messages.put(202, "Accepted");
        messages.put(203, "Non-Authoritative Information");
        messages.put(204, "No Content");
        messages.put(205, "Reset Content");
        messages.put(206, "Partial Content");
        messages.put(207, "Multi-Status");
        messages.put(300, "Multiple Choices");
        messages.put(301, "Moved Permanently");
        messages.put(302, "Moved Temporarily");
        messages.put(303, "See Other");
        messages.put(304, "Not Modified");
        messages.put(305, "Use Proxy");
        // There is no entry for 306, so getMessage(306) returns an empty string.
        messages.put(307, "Temporary Redirect");
        messages.put(400, "Bad Request");
        messages.put(401, "Unauthorized");
        messages.put(402, "Payment Required");
        messages.put(403, "Forbidden");
        messages.put(404, "Not Found");
        messages.put(405, "Method Not Allowed");
        messages.put(406, "Not Acceptable");
        messages.put(407, "Proxy Authentication Required");
        messages.put(408, "Request Time-out");
        messages.put(409, "Conflict");
        messages.put(410, "Gone");
        messages.put(411, "Length Required");
        messages.put(412, "Precondition Failed");
        messages.put(413, "Request Entity Too Large");
        messages.put(414, "Request-URI Too Large");
        messages.put(415, "Unsupported Media Type");
        messages.put(416, "Requested Range Not Satisfiable");
        messages.put(417, "Expectation Failed");
        // Codes 418 to 421 and 425 to 429 have no entries and fall through to the empty phrase.
        messages.put(422, "Unprocessable Entity");
        messages.put(423, "Locked");
        messages.put(424, "Failed Dependency");
        messages.put(430, "Quota Exceeded");
        messages.put(500, "Internal Server Error");
        messages.put(501, "Not Implemented");
        messages.put(502, "Bad Gateway");
        messages.put(503, "Service Unavailable");
        messages.put(504, "Gateway Time-out");
        messages.put(505, "HTTP Version Not Supported");
        // 506 is not listed, so above 505 only 507 has a phrase.
        messages.put(507, "Insufficient Storage");
    }

    /**
     * The reason phrase of the status code, e.g. "Locked" for 423; empty for an unknown code.
     */
    public static String getMessage(int statusCode)
    {
        // Autoboxing turns statusCode into an Integer key. An unknown code such as 418 maps to
        // null.
        String message = messages.get(statusCode);
        // Null becomes an empty string, so callers such as getFullMessage can concatenate without
        // a null check.
        return (message == null) ? "" : message;
    }

    /**
     * The status line of the code as it goes into a multistatus response, e.g.
     * "HTTP/1.1 423 Locked".
     */
    public static String getFullMessage(int statusCode)
    {
        // For an unknown code the line still ends in a space: getFullMessage(418) gives "HTTP/1.1
        // 418 ".
        return "HTTP/1.1 " + statusCode + " " + getMessage(statusCode);
    }
}
