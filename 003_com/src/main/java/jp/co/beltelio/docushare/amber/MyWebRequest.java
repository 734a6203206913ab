/*
 * Static pass-through factory whose one method forwards all eleven arguments, in the same order,
 * to WebRequest.createWebRequest. It returns that result unchanged, and DSException or
 * DSWebException from it reach the caller directly.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * Creates WebRequest instances by delegating to WebRequest.createWebRequest.
 */
public class MyWebRequest {
    public static WebRequest createWebRequest(ServletContext servletContext, String contentType, String sessionId, DSSession dssession, HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, String queryString, VDFManager vdfManager, Locale locale) throws DSException, DSWebException {
        // A change to the parameter list of WebRequest.createWebRequest needs the same change to
        // this signature.
        return WebRequest.createWebRequest(servletContext, contentType, sessionId, dssession, request, response, commandName, commandArgs, queryString, vdfManager, locale);
    }
}
