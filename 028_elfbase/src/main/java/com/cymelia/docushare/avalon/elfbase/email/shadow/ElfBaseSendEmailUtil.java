/*
 * Turns a caught throwable into a JDOM error element for a response. It first picks the most
 * telling cause in the chain. It then records that cause's class name, the session UID given at
 * construction when asked, the resource reference, the message, extra detail from WebException, an
 * error code from KVException and finally the stack trace.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import com.cymelia.docushare.shadow.error.WebException;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.elf.kolvir.KVException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jdom.Element;
import org.restlet.resource.ResourceException;

public class ElfBaseSendEmailUtil {
    /**
     * Fixed for the instance; written out only when toElement is called with
     * includeShadowSessionUID set.
     */
    private final String shadowSessionUID;

    public ElfBaseSendEmailUtil(String shadowSessionUID) {
        this.shadowSessionUID = shadowSessionUID;
    }

    private void addKVExceptionInfo(Element errorElement, KVException e) {
        int errorCode = e.getErrorCode();
        errorElement.setAttribute("errorCode", String.valueOf(errorCode));
    }

    /**
     * Children are added in a fixed order: resourceRef, then message, then whatever WebException
     * adds, then stackTrace. resourceRef and message are left out when they are null.
     */
    public Element toElement(Throwable t, boolean includeShadowSessionUID, String resourceRef, String rootName) {

        Throwable cause = getRootCause(t);

        Element errorElement = new Element(rootName);

        errorElement.setAttribute("name", cause.getClass().getName());
        if (includeShadowSessionUID) {
            errorElement.setAttribute("shadowSessionUID", shadowSessionUID);
        }

        if (resourceRef != null) {
            errorElement.addContent(new Element("resourceRef").addContent(resourceRef));
        }

        String message = cause.getMessage();
        if (message != null) {
            errorElement.addContent(new Element("message").addContent(message));
        }

        if (cause instanceof WebException) {
            WebException.class.cast(cause).addWebExceptionInfo(errorElement);
            // Only the cause directly wrapped by the WebException is checked, so a KVException
            // nested two levels down adds no errorCode.
            Throwable wrappedException = cause.getCause();
            if (wrappedException instanceof KVException) {
                addKVExceptionInfo(errorElement, (KVException) wrappedException);
            }
        } else if (cause instanceof KVException) {
            addKVExceptionInfo(errorElement, (KVException) cause);
        }

        String stackTrace = getStackTrace(cause);
        if (stackTrace != null) {
            errorElement.addContent(new Element("stackTrace").addContent(stackTrace));
        }

        return errorElement;
    }

    /**
     * Walks the cause chain outward from t and returns at once on the first WebUserException or
     * KVException. Otherwise it returns the first link that is neither a ResourceException nor a
     * WebSystemException, falling back to t when every link is one of those. Example: a
     * ResourceException wrapping an IOException wrapping a KVException gives the KVException,
     * while a ResourceException wrapping only an IOException gives the IOException.
     */
    protected Throwable getRootCause(Throwable t)
    {
       Throwable nonWrappingException = null;
       for (Throwable cause = t; cause != null; cause = cause.getCause())
       {
           if (cause instanceof WebUserException)
               return cause;
           if (cause instanceof KVException)
               return cause;

           if (nonWrappingException == null &&
              !(cause instanceof ResourceException ||
                cause instanceof WebSystemException))
           {
               nonWrappingException = cause;
           }
       }
       return (nonWrappingException == null) ? t : nonWrappingException;
    }

    /**
     * Any failure while printing is caught and replaced by fixed text, so the error element is
     * still built.
     */
    private static String getStackTrace(Throwable t) {
        try {
            StringWriter output = new StringWriter();
            t.printStackTrace(new PrintWriter(output));
            return output.toString();
        }
        catch (Throwable tr)
        {
            return "Failed to get stack trace";
        }    
    }
}
