/*
 * Collects problems reported during one transform. Each error, fatal error or warning replaces the
 * stored exception and appends its message and location, plus any Saxon extra location text, to a
 * newline-separated log. Warnings are also written to the logger with the info set by
 * setTransformInfo. Callers read getException and getMessages afterwards; both stay null until
 * something is reported.
 */
package com.cymelia.docushare.pipeline.transforms;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import net.sf.saxon.trans.XPathException;

import org.apache.log4j.Logger;

/**
 * Basic TransformScoped <code>ErrorListener</code> that stores exceptions and logs warnings.
 * 
 */
@TransformScoped
public class TransformScopedErrorListener implements ErrorListener {
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");

    /**
     * Only the latest reported exception is kept; earlier ones survive only as text in messages.
     */
    private TransformerException exception = null;
    private String info = "";
    private StringBuilder messages = null;

    public String getMessages() {
        if (messages == null) {
            return null;
        }
        return messages.toString();
    }

    public TransformerException getException() {
        return exception;
    }

    /** 
     * Set transform-specifc info for error logging.
     * @param info any relevant transform-specific info to be included with error messages.
     */
    public void setTransformInfo(String info) {
        this.info = info;
    }

    /**
     * The buffer is created lazily so getMessages can return null when nothing was reported, and
     * newlines go only between messages, e.g. reports "a" then "b" give "a\nb".
     */
    private void addMessage(String message) {
        if (messages == null) {
            messages = new StringBuilder();
        } else {
            messages.append("\n");
        }
        messages.append(message);
    }

    @Override
    public void error(TransformerException e) {
        exception = e;
        addMessage(e.getMessageAndLocation());
        //Check for Saxon Exception
        if (e instanceof XPathException) {
            String text = ((XPathException) e).getAdditionalLocationText(); //Saxon extra location info
            if (text != null) {
                addMessage(text);
            }
        }
    }

    @Override
    public void fatalError(TransformerException e) {
        error(e);
    }

    @Override
    public void warning(TransformerException e) {
        error(e);
        // Logs the exception that error just stored, which is this warning.
        logger.warn(String.format("TransformerException %s", info), exception);
    }
}
