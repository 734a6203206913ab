/*
 * An exception that carries a message meant for users, on top of the WebException data. The
 * message is either given directly or looked up in a message bundle through Messages.getMessage.
 * Constructors that take a bundle name, an error key and a message key look the text up once, at
 * construction. They can also fill it from a map of values and carry a cause and a Status.
 * addWebExceptionInfo lets the superclass add its content first, then writes this message, and the
 * status when one is set, into the JDOM element.
 */
package com.cymelia.docushare.shadow.error;

import java.util.Map;

import org.jdom.Element;
import org.restlet.data.Status;

public class WebUserException
		extends WebException
{

	private static final long serialVersionUID = -1L;
	/**
	 * Assigned exactly once in each constructor; the protected no-argument constructor sets it to
	 * null.
	 */
	private final String friendlyMessage;

	protected WebUserException() {
		super();
		friendlyMessage = null;
	}

	public WebUserException(String friendlyMessage) {
		super(friendlyMessage);
	    this.friendlyMessage = friendlyMessage;
	}

	public WebUserException(String friendlyMessage, Status status) {
		super(friendlyMessage, status);
		this.friendlyMessage = friendlyMessage;
		this.status = status;
	}

    /**
     * Key-based constructors without a Status or cause use the superclass's no-argument
     * constructor, so only the friendly message is set here.
     */
    public WebUserException(String baseName, String errorKey, String friendlyMessageKey) {
	    friendlyMessage = getFriendlyMessage(baseName, errorKey, friendlyMessageKey);
	}

    public WebUserException(String baseName, String errorKey, String friendlyMessageKey, Status status) {
	   super(status);
	   friendlyMessage = getFriendlyMessage(baseName, errorKey, friendlyMessageKey);
	}

    public WebUserException(String baseName, String errorKey, String friendlyMessageKey, Map<String, String> msgDictIn) {
	   friendlyMessage = getFriendlyMessage(baseName, errorKey, friendlyMessageKey, msgDictIn);
	}

    public WebUserException(String baseName, String errorKey, String friendlyMessageKey, Map<String, String> msgDictIn, Status status) {
	   super(status);
	   friendlyMessage = getFriendlyMessage(baseName, errorKey, friendlyMessageKey, msgDictIn);
	}

	public WebUserException(String baseName, String errorKey, String friendlyMessageKey, Throwable ex) {
		super(ex);
		friendlyMessage = getFriendlyMessage(baseName, errorKey, friendlyMessageKey);
	}

	public WebUserException(String baseName, String errorKey, String friendlyMessageKey, Throwable ex, Status status) {
		super(ex, status);
		friendlyMessage = getFriendlyMessage(baseName, errorKey, friendlyMessageKey);
	}

	public WebUserException(String baseName, String errorKey, String friendlyMessageKey, Map<String, String> msgDictIn, Throwable ex) {
		super(ex);
		friendlyMessage = getFriendlyMessage(baseName, errorKey, friendlyMessageKey, msgDictIn);
	}

	public WebUserException(String baseName, String errorKey, String friendlyMessageKey, Map<String, String> msgDictIn, Throwable ex, Status status) {
		super(ex, status);
		friendlyMessage = getFriendlyMessage(baseName, errorKey, friendlyMessageKey, msgDictIn);
	}


	public String getFriendlyMessage() {
		return friendlyMessage;
	}

    /**
     * Looks up the text in the named bundle; the overload below also passes the map of values on
     * to Messages.
     */
    private String getFriendlyMessage(String bundleName, String errorKey, String friendlyMessageKey) {
    	return Messages.getMessage(bundleName, errorKey, friendlyMessageKey);
    }


    private String getFriendlyMessage(String bundleName, String errorKey, String friendlyMessageKey, Map<String, String> msgDictIn) {
    	return Messages.getMessage(bundleName, errorKey, friendlyMessageKey, msgDictIn);
    }

	@Override
	public void addWebExceptionInfo(Element root) {
		super.addWebExceptionInfo(root);
	    root.addContent(new Element("friendlyMessage").addContent(getFriendlyMessage()));
	    // The status element is skipped when no Status was given, but friendlyMessage is always
	    // appended.
	    if (getStatus() != null) {
	        root.addContent(new Element("status").addContent(getStatus().toString()));
	    }
	}

}
