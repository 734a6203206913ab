/*
 * Shows an error that another request stored in the HTTP session, together with a retry or reset
 * link. process() reads the Throwable and the URLs from the session and turns the Throwable into
 * display text with formatErrorMsg(). It then tries to restore a server session from cookies and
 * appends any failure from that step to the text. formatErrorMsg() also sets the stack-trace,
 * inhibit and login-box fields that the page shows, and cleanup() clears every field afterwards.
 */
package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.amber.util.GenericUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ErrorPage.java
 *
 * Page that shows the error stored in the HTTP session, together with
 * a retry or reset link.
 *
 */
public abstract class ErrorPage extends SessionPage
{
   /**
    * Display text. It starts from the stored Throwable and may have a cookie-restore failure
    * appended to it.
    */
   protected String mError = null;
   protected String mRetryURL = null; 
   protected String mResetURL = null;  
   /**
    * These hold "yes" or null. formatErrorMsg() sets them when the stack trace should be hidden or
    * a login box offered.
    */
   protected String mInhibitStackTrace = null;  
   protected String mOfferLoginBox = null;  
   protected String mStackTrace = null;
   protected String mStackTraceLabel = null;  
   protected String mSorry = null;  
   protected String mPlease = null;  
   protected String mTryAgain = null;  
   protected String mResetMessage = null;
   
   protected Throwable mThrowable = null;  
   
   @Override
   public void process(HttpServletRequest aRequest,
                    HttpServletResponse aResponse) throws ServletException
   {
      mStackTraceLabel = getMessage("stackTraceLabel");
      mSorry = getMessage("requestNotProcessed_label");
      mPlease = getMessage("please");
      mTryAgain = getMessage("tryAgain");
      
      mThrowable = (Throwable) mHttpSession.getAttribute("error");
      String returnURL = (String) mHttpSession.getAttribute("retryURL");
      String resetURL = (String) mHttpSession.getAttribute("resetURL");
      
      // A retry URL takes precedence, and any reset URL is dropped. Without a retry URL, a reset
      // URL is used, with the session's resetMessage or, if that is missing, the localized
      // "please" text.
      if (returnURL != null) {
    	// A retryURL is provided, that's what we'll use
        mRetryURL = returnURL;
        mResetURL = null;
      } else if (resetURL != null) {
    	// No retryURL is provided, there was a resetURL, use it
        mResetURL = resetURL;
        mResetMessage = mHttpSession.getAttribute( "resetMessage" ) == null 
          ? mPlease : ((String) mHttpSession.getAttribute( "resetMessage" ));
      }

      if (mThrowable != null) {
        mError = formatErrorMsg(mThrowable);
      }
      
      try {
        if (mDSSession == null) {
          // A failure here is appended to any error already formatted, or starts a new message
          // when there was no stored Throwable.
          mDSSession = getDSSessionFromCookies();
        }
      } catch (Exception e) {
          mError = (mError == null ? "" : mError) + formatErrorMsg(e);
      }
   }

   @Override
   protected boolean hasURLCheck() {
     return false;
   }


   /**
    * Chooses the text by exception type. Password-policy and license errors use the server's
    * localized code text, filled in with the exception's message. Other DSExceptions get a "code:
    * text" form and their full stack trace. Any other Throwable gets its class name, its message
    * and a printed stack trace.
    */
   private String formatErrorMsg(Throwable e) throws ServletException{

       StringBuffer buf = new StringBuffer();
       
       if (e instanceof DSPasswordPolicyException || e instanceof DSLicenseException) {
    	  String messageStr = ((DSException)e).getMessage();
          if (e instanceof DSLicenseException) {
              try {
                // A license message is parsed as a date and reformatted for mLocale. If parsing
                // fails, the raw message is kept.
                Date date = new Date(e.getMessage());
                messageStr = GenericUtil.dateToString(date, mLocale);
              } catch (Exception ex) {
            	  messageStr = ((DSException)e).getMessage();
              }
          }
          String errorMsg = null;

          try {
              if (mServer != null) {
                  String fmt = mServer.getErrorCodeString(((DSException)e).errorCode, mLocale);
                  Object[] arguments = { messageStr };
                  // For example, a code text of "Limit: {0}" with the message "x" becomes "Limit:
                  // x". The stack trace is hidden only when this lookup succeeds. Otherwise the
                  // exception's own message is used.
                  errorMsg = MessageFormat.format(fmt, arguments);
                  mInhibitStackTrace = "yes";
              }               
          } catch (Exception ex) {

          }
          if (errorMsg == null) {
              errorMsg = e.getMessage();
          }
          buf.append(errorMsg);      
       } else if (e instanceof DSException) {
           mStackTrace = ((DSException) e).getFullStackTraceString();
           
           // A zero code skips the lookup and falls through to the generic class-and-message text.
           if (((DSException) e).errorCode != 0) {               
               try {
                   buf.append(Integer.toString(((DSException)e).errorCode)).append(": ");
                   if (mServer != null) {
                       buf.append(mServer.getErrorCodeString(((DSException)e).errorCode, mLocale));
                   } else {
                       buf.append(e.getMessage());                  
                   }
                   // For code 1710, a localized LDAP connection message is added after a line
                   // break.
                   if (((DSException)e).errorCode == 1710) {
                       buf.append("<br/><br/>");
                       buf.append(getMessage("ldapConnectionFailure"));           
                   }
                   else if (((DSException)e).errorCode == 0x33) {
                       // Don't present the user with a stack trace
                       mInhibitStackTrace = "yes";
                       // Making this error page show the login
                       // link instead of the stack trace
                       mOfferLoginBox = "yes";
                   }
               } catch (Exception ex) {
                   // The code prefix has already been appended at this point. For example, if code
                   // 42's lookup throws a DSException with code 7, the result reads "42: 7: "
                   // followed by the localized format-error text.
                   String error = "";
               	   if (ex instanceof DSException) {
               	   	    error = Integer.toString(((DSException)ex).errorCode)+": ";
               	   }
               	   buf.append(error).append(getMessage("error.formatErrorString"));
               }
           } else {
               buf.append( " Error " + e.getClass().getName() + " with this message: " + e.getMessage() );
           }
       }
       else {
           String trace = null;
           try {
               StringWriter output = new StringWriter();
               // Captures the printed stack trace as a string so the page can show it.
               e.printStackTrace(new PrintWriter(output));
               trace = output.toString();
           } catch (Exception ex) {
               trace = getMessage("noStackTraceMessage");
           }
           
           mStackTrace = trace;
           buf.append( " Error " + e.getClass().getName() + " with this message: " + e.getMessage() );
       }

       return buf.toString();
   }
   
   @Override
   protected void cleanup() {
      // Every field is cleared after the superclass cleanup, so no value from this request stays
      // in the page's fields.
      super.cleanup();
      
      mError = null;
      mRetryURL = null;
      mResetURL = null;
      mStackTrace = null;
      mStackTraceLabel = null;
      mSorry = null;
      mPlease = null;
      mTryAgain = null;
      
      mThrowable = null;
      mInhibitStackTrace = null;  
      mOfferLoginBox = null;
      mResetMessage = null;
   }
}
