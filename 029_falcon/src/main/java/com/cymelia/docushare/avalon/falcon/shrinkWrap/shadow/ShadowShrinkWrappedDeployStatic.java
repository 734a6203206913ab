/*
 * Holds the state built up during a deploy in one Guice singleton. This covers a status with an
 * optional error, three XML object lists keyed by old handle, a per-service table of user access
 * tokens, reference handles, a public-read ACL, the zip file system and a list of reference XML
 * properties. Objects are added with an empty newHandle, which the Map methods later fill by old
 * handle. The document getters return clones.
 */
package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.util.JDOMUtil;

import java.nio.file.FileSystem;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

// Holds the data structures built up during a deploy
// Holds the deploy status
@Singleton
public class ShadowShrinkWrappedDeployStatic {

	public static enum STATUS { 
		IDLE,
		TABLE_CREATED,
		OBJECT_LOADED,
		READY,
		IN_PROGRESS,
		DONE,
		ERROR
	};

	/**
	 * Set through setPathBase; null until then.
	 */
	private FileSystem zipBase = null;
	private STATUS status = null;
	private Exception errorException = null;
	private Document systemObjects = null;
	private Document userObjects = null;
	private Set<String> referenceHandles = null;
	private String publicReadACL = null;
	private Document accessTokens = null;
	private Document placeHolderObjects = null;
	/**
	 * Kept across cleanUp. Only resetStatus replaces it, and loadRefXMLPropertiesFromPref appends
	 * to it.
	 */
	private ArrayList<String> alRefXMLProperties = new ArrayList<String>();

	@Inject
	public ShadowShrinkWrappedDeployStatic ()
	{
		init();
		resetStatus();
	}

	/**
	 * Replaces the object and token documents and the reference set. Status, error, ACL, zip base
	 * and reference properties are left untouched.
	 */
	private void init() {
		systemObjects = new Document(new Element("objects"));
		userObjects = new Document(new Element("objects"));
		placeHolderObjects = new Document(new Element("objects"));
		accessTokens = new Document(new Element("accessTokens"));
		referenceHandles = new HashSet<String>();
	}

	protected void setPathBase(FileSystem zipBase){
		this.zipBase = zipBase;
	}

	protected void setStatus(STATUS status){
		this.status = status;
	}

	protected FileSystem getPathBase(){
		return this.zipBase;
	}

	protected boolean checkStatus(STATUS status){
		if (this.status.equals(status))
			return true;
		else
			return false;
	}

	protected STATUS getStatus() {
		return this.status;
	}

	protected void setPublicReadACL(String val) {
		this.publicReadACL = val;
	}

	protected void addSystemObject(Element eObject) {
		// Set new handle values as empty to begin with
		eObject.setAttribute("newHandle", "");
		// JDOM refuses an element that already has a parent, so callers must pass a detached one.
		systemObjects.getRootElement().addContent(eObject);
	}

	protected void addUserObject(Element eObject) {
		// Set new handle values as empty to begin with
		eObject.setAttribute("newHandle", "");
		userObjects.getRootElement().addContent(eObject);
	}

	protected void addPlaceHolderObject(Element eObject) {
		// Set new handle values as empty to begin with
		eObject.setAttribute("newHandle", "");
		placeHolderObjects.getRootElement().addContent(eObject);
	}

	protected void addReferenceHandle(String handle) {
		referenceHandles.add(handle);
	}

	protected void MapSystemObject(String oldHandle, String newHandle) {
		// Matches on the handle attribute, and an unmatched old handle is silently ignored; for
		// example, mapping a handle that was never added changes nothing.
		Element eObject = JDOMUtil.selectElement(systemObjects, String.format("/objects/object[@handle='%s']", oldHandle));
		if (eObject != null)
			eObject.setAttribute("newHandle", newHandle);
	}

	protected void cleanSystemObjects() {
		// Clears only the system objects; user and placeholder objects and tokens stay.
		systemObjects = new Document(new Element("objects"));
	}

	protected void removeUserObject(String oldHandle) {
		Element eObject = JDOMUtil.selectElement(userObjects, String.format("/objects/object[@handle='%s']", oldHandle));
		// detach removes the object from userObjects, so later MapUserObject calls for that handle
		// find nothing.
		if (eObject != null)
			eObject.detach();
	}
	
	protected void MapUserObject(String oldHandle, String newHandle) {
		Element eObject = JDOMUtil.selectElement(userObjects, String.format("/objects/object[@handle='%s']", oldHandle));
		if (eObject != null)
			eObject.setAttribute("newHandle", newHandle);
	}

	protected void MapPlaceHolderObject(String oldHandle, String newHandle) {
		Element eObject = JDOMUtil.selectElement(placeHolderObjects, String.format("/objects/object[@handle='%s']", oldHandle));
		if (eObject != null)
			eObject.setAttribute("newHandle", newHandle);
	}

	/**
	 * Finds or creates the service element and, below it, the token element for the user. Repeated
	 * calls therefore return the same element rather than adding duplicates.
	 */
	protected Element addAccessToken(String serviceName, String userHandle) {
		Element eService = JDOMUtil.selectElement(accessTokens, String.format("/accessTokens/service[@name='%s']", serviceName));
		if (eService == null) {
			eService = new Element("service");
			eService.setAttribute("name", serviceName);
			accessTokens.getRootElement().addContent(eService);
		}

		Element eToken = JDOMUtil.selectElement(eService, String.format("token[@userHandle='%s']", userHandle));
		if (eToken == null) {
			eToken = new Element("token");
			eToken.setAttribute("userHandle", userHandle);
			eService.addContent(eToken);
		}
		return eToken;
	}
	
	protected boolean isUserOwnAccessToken(String userHandle) {
		// True if the user has a token element under any service, even one with empty text.
		Element eToken = JDOMUtil.selectElement(accessTokens, String.format("/accessTokens/service/token[@userHandle='%s']", userHandle));
		if (eToken != null)
			return true;
		else
			return false;
	}
	
	protected ArrayList<String> getTokenServices(String userHandle) {
		ArrayList<String> alServiceNames = new ArrayList<String>();
		// Lists the services in the order their service elements were first created.
		List<Element> eServices = JDOMUtil.selectElements(accessTokens, String.format("/accessTokens/service[token/@userHandle='%s']", userHandle));
		for (Element eService : eServices) {
			alServiceNames.add(eService.getAttributeValue("name"));
		}
		return alServiceNames;
	}
	
	protected void addAccessToken(String serviceName, String userHandle, String token) {
		Element eToken = addAccessToken(serviceName, userHandle);
		// setText replaces any token stored earlier for this service and user.
		eToken.setText(token);
	}

	protected String getAccessToken(String serviceName, String userHandle) {
		Element eToken = JDOMUtil.selectElement(accessTokens, String.format("/accessTokens/service[@name='%s']/token[@userHandle='%s']", serviceName, userHandle));
		// An empty token, as left by the two-argument addAccessToken, is reported as null, the
		// same as a missing one.
		if (eToken != null && !eToken.getText().isEmpty())
			return eToken.getText();
		else
			return null;
	}

	protected Document getAccessTokenDoc() {
		return (Document)accessTokens.clone();
	}

	protected Document getSystemObjects() {
		return (Document)systemObjects.clone();
	}

	protected String getPublicReadACL() {
		return publicReadACL;
	}

	protected Document getUserObjects() {
		return (Document)userObjects.clone();
	}
	
	protected Document getPlaceHolderObjects() {
		return (Document)placeHolderObjects.clone();
	}

	protected Set<String> getReferenceHandles() {
		// Unlike the document getters, this returns the live set, so a caller's changes affect the
		// deploy state.
		return referenceHandles;
	}

	protected void removeReferenceHandles(List<String> removeThese) {
		referenceHandles.removeAll(removeThese);
	}

	protected void loadRefXMLPropertiesFromPref(Document refXMLPropPref) {
		// Appends each trimmed property text; duplicates are kept and earlier loads are not
		// cleared.
		List<Element> lsProperties = JDOMUtil.selectElements(refXMLPropPref,  "/preferences/properties/property");
		for (Element eProperty : lsProperties) {
			alRefXMLProperties.add(eProperty.getTextTrim());
		}
	}
	
	protected List<String> getRefXMLProperties() {
		return alRefXMLProperties; 
	}
	
	protected void cleanUp() {
		// Clears the collected objects, tokens and reference handles but not the status;
		// resetStatus handles that separately.
		init();
	}

	protected void resetStatus() {
		status = STATUS.IDLE;
		errorException = null;
		alRefXMLProperties = new ArrayList<String>();
	}

	protected void setError(Exception e) {
		status = STATUS.ERROR;
		errorException = e;
	}

	/**
	 * Returns an empty string when there is no error. The walk stops at the first cause whose
	 * class name is exactly WebUserException, ignoring case, and returns its friendly message;
	 * subclasses do not match. Otherwise the messages are joined by ": ", so an exception "deploy
	 * failed" caused by one with "disk full" gives "deploy failed: disk full". Any exception
	 * during the walk falls back to the top message.
	 */
	protected String getErrorMsg() {
		try { 
			if (errorException == null)
				return "";
			// Report the friendly message of the first WebUserException in the cause chain,
			// otherwise join all messages of the chain
			Throwable t = errorException;
			StringBuilder sb = new StringBuilder();
			// No separator before the first message
			boolean inner = false;
			do {
				if ( t.getClass().getName().equalsIgnoreCase(WebUserException.class.getName()))
					return ((WebUserException)t).getFriendlyMessage();
				if (inner)
					sb.append(": ");
				else
					inner = true;
				sb.append(t.getMessage());
				t = t.getCause();
			} while (t != null);
			return sb.toString();
		} catch (Exception e) {
			return errorException.getMessage();
		}
	}
}
