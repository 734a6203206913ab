/*
 * Serves HTTPXML reads and writes for a user object, answering user-specific properties itself and
 * passing every other property name to the superclass. get builds a DOM element for the requested
 * property: RM role flags, a display name, workflow task data fetched through a lazily created
 * DSRouting, or quota and owned-content figures from the session. The per-task properties read
 * task IDs from the request's property attributes and call one helper per ID, and each helper
 * appends a task element to one shared container. set changes the local password or username,
 * removes tasks, or sets task comments. The username and password values stay in fields across set
 * calls, so the pair can be applied in either order; makePropNames reports only the local names
 * when the instance was built by the protected constructor.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.routing.DSRouting;
import com.cymelia.docushare.routing.TaskBean;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Class to handle HTTPXML requests for "user" objects
 */
public class HttpXmlUserResource extends HttpXmlObjectResource {
	
	/**
	 * Holds the last password value set on this instance. It is kept across set calls so that a
	 * later username change can be sent together with it through changeLocalUsername.
	 */
	private String passwordValue = null;
	/**
	 * Holds the last username value. When set receives a username before any password, the value
	 * waits here and the next password call applies both.
	 */
	private String usernameValue = null;
	/**
	 * The wrapped user, assigned only by the public constructor. The protected constructor leaves
	 * it null, so on such an instance getrmrole yields null and set returns false.
	 */
	private DSUser user = null;
	/**
	 * Created on first use by setDSRouting and then reused by every task helper of this instance.
	 */
	private DSRouting dsrouting = null;
	/**
	 * Shared by all instances. Most debug output is guarded by isDebugEnabled, so the message
	 * strings are not built when debugging is off.
	 */
	private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
	/**
	 * Each method appends its own name to this prefix to build its log header.
	 */
	private static final String LOG_CLASS_NAME = "HttpXmlUserResource.";
	
	// True if making propertySet of local properties only
	private boolean doLocalPropnamesOnly = false;
	/**
	 * Constructor
	 * 
	 * @param dsUser   the DSUser to wrap
	 * @param baseHref  the HTTP href
	 * @param resourceManager  the ResourceManager
	 */
	public HttpXmlUserResource(DSUser dsUser, String baseHref, 
			ResourceManager resourceManager) {
		// The same DSUser goes to the superclass and to the user field, so the RM role checks and
		// set can use the typed reference without a cast.
		super(dsUser, baseHref, resourceManager);
		user = dsUser;
	}
	
	/**
	 * Constructor, for creating a dummy instance of this class with only a few local properties
	 * @param dummyObject
	 * @param baseHref
	 * @param resourceManager
	 */
	protected HttpXmlUserResource(DSObject dummyObject, String baseHref, 
			ResourceManager resourceManager) {
		// The two true flags are passed to the superclass as given. This instance exists only to
		// report the local property names.
		super(dummyObject, baseHref, resourceManager, true, true);
		// Makes makePropNames skip the superclass property set and return only this class's names.
		doLocalPropnamesOnly = true;
	}

	
	/**
	 * Get the base classname of this object 
	 * This is used to get Supported HTTPXML OPTIONs for this type
	 * 
	 * @return the classname of the objects this class supports
	 */
	@Override
	public String getBaseClassname() {
		return "User";
	}

	/**
	 * Get HTTPXML data from the server about a specific object.
	 */
	@Override
	public org.w3c.dom.Element get(String property, org.w3c.dom.Document doc)
			throws DSAuthorizationException, DSException {
		
		String LOG_HEADER = LOG_CLASS_NAME + "get: ";
		Element element = null;
		// Most branches below read from this inner object; getrmrole reads the user field instead.
		// displayname and getownedcontent cast the inner object to DSUser.
		DSObject dsobject = ((ObjectResource)webdavResource).getInnerObject();
		
		// Properties are matched by exact, case-sensitive name, and the first matching branch
		// builds and returns its element.
		if ("getclassificationdatalist".equals(property)) {
			boolean processed = false;
			Map propertyAttributes = this.getPropertyAttributes();
			if (propertyAttributes != null && propertyAttributes.containsKey("getclassificationdatalist")) {
				// The processed flag is true whenever the request gave this property a "processed"
				// attribute, whatever its value. A missing attribute map or a missing entry for
				// the property leaves it false.
				processed = ((Map)propertyAttributes.get("getclassificationdatalist")).containsKey("processed");
			}
			return WebdavUtils.getClassificationDataList(dsobject, doc, processed);
		}else if ("getrmrole".equals(property)) {
			// Without a wrapped user (the dummy instance), or on a server without an RM licence,
			// the property is left out by returning null.
			if(user == null)
				return null;
			if(!isRMLicensed())
				return null;
			// The role flags are appended independently, so a user can get several children or
			// none at all. For example, a contributor who can declare and is also a coordinator
			// yields isrmcontributorplusdeclare followed by isrmcoordinator.
			element = doc.createElement("getrmrole");
			// The two contributor markers exclude each other: the declare variant replaces the
			// plain one rather than being added to it.
			if(user.getIsRMContributorEnabled()) {
				if(user.getCanDeclareIfContributor())
					element.appendChild(doc.createElement("isrmcontributorplusdeclare"));
				else
					element.appendChild(doc.createElement("isrmcontributor"));
			}
			if(user.getIsRMCoordinatorEnabled())
				element.appendChild(doc.createElement("isrmcoordinator"));
			if(user.getIsRMAdminEnabled())
				element.appendChild(doc.createElement("isrmadministrator"));
			return element;
		}else if("displayname".equals(property)) {
			// This local cast shadows the user field and reads from the inner object instead.
			DSUser user = (DSUser) dsobject;
			Element displaynameElement = doc.createElement("displayname");
			// A null first name is treated as empty, so the length check below cannot throw.
			String firstname = (user.getFirstName() == null ? "" : user.getFirstName());
			String lastname = user.getLastName();
			
			String displayname;
			// With a first name the result is "first last"; for example, "Taro" and "Yamada" give
			// "Taro Yamada". Without a first name only the last name is used, with no leading
			// space.
			if(firstname.length() > 0)
				displayname = firstname + " " + user.getLastName();
			else 
				displayname = user.getLastName();
			
			// The encoded value goes inside an outer displayname element, so the returned element
			// wraps the element built by createEncodedElement.
			displaynameElement.appendChild(createEncodedElement(doc, "displayname", displayname));
			return displaynameElement;
		}else if("gettasks".equals(property)) {
			element = doc.createElement("gettasks");
			_dscLog.debug(LOG_HEADER + "gettasks called");
			// The user's own handle string selects the tasks for which this user is the recipient.
			return getTasks(doc, element, dsobject.getHandle().toString());
		}else if("gettaskdocuments".equals(property)) {
			// Task IDs come from the "taskids" attribute of this property in the request. A null
			// array and an empty array both give an empty gettaskdocuments element.
			String taskids[] = getAttributeValues("gettaskdocuments", "taskids");
			element = doc.createElement("gettaskdocuments");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettaskdocuments called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettaskdocuments called, task id: " + taskids[i]);
					}
				}
			}
			// Each helper appends its task element to the container and returns that same
			// container, so the reassignment always points at one element. A task whose lookup
			// fails is logged and skipped while later IDs continue. A non-numeric ID reaches
			// Integer.parseInt inside the helpers, and the resulting NumberFormatException is not
			// caught there.
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getDocuments(doc, element, taskids[i]);
			}
			return element;
		}else if("gettaskactions".equals(property)) {
			// Follows the gettaskdocuments pattern: one task element per ID, holding the workflow
			// action of that task.
			String taskids[] = getAttributeValues("gettaskactions", "taskids");
			element = doc.createElement("gettaskactions");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettaskactions called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettaskactions called, task id: " + taskids[i]);
					}
				}
			}
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getAction(doc, element, taskids[i]);
			}
			return element;
		}else if("gettaskcomments".equals(property)) {
			// Comments are stored per recipient, so the user's handle is passed along with each
			// task ID.
			String taskids[] = getAttributeValues("gettaskcomments", "taskids");
			element = doc.createElement("gettaskcomments");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettaskcomments called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettaskcomments called, task id: " + taskids[i]);
					}
				}
			}
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getComments(doc, element, taskids[i], dsobject.getHandle().toString());
			}
			return element;
		}else if("gettaskdescriptions".equals(property)) {
			// One task element per ID, carrying the task's description text.
			String taskids[] = getAttributeValues("gettaskdescriptions", "taskids");
			element = doc.createElement("gettaskdescriptions");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettaskdescriptions called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettaskdescriptions called, task id: " + taskids[i]);
					}
				}
			}
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getDescription(doc, element, taskids[i]);
			}
			return element;
		}else if("gettasktypes".equals(property)) {
			// Each task element carries both the request type and the task type of its ID.
			String taskids[] = getAttributeValues("gettasktypes", "taskids");
			element = doc.createElement("gettasktypes");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettasktypes called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettasktypes called, task id: " + taskids[i]);
					}
				}
			}
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getTypes(doc, element, taskids[i]);
			}
			return element;
		}else if("gettaskstatus".equals(property)) {
			// The status includes this user's recipient status, so the user handle is passed
			// alongside each ID.
			String taskids[] = getAttributeValues("gettaskstatus", "taskids");
			element = doc.createElement("gettaskstatus");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettaskstatus called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettaskstatus called, task id: " + taskids[i]);
					}
				}
			}
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getStatus(doc, element, taskids[i], dsobject.getHandle().toString());
			}
			return element;
		}else if("gettaskowners".equals(property)) {
			// One task element per ID, holding a reference to the owner of the task's workflow.
			String taskids[] = getAttributeValues("gettaskowners", "taskids");
			element = doc.createElement("gettaskowners");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettaskowner called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettaskowner called, task id: " + taskids[i]);
					}
				}
			}
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getOwner(doc, element, taskids[i]);
			}
			return element;
		}else if("gettaskduedates".equals(property)) {
			// One task element per ID, holding the ISO-formatted by-date of the task's workflow.
			String taskids[] = getAttributeValues("gettaskduedates", "taskids");
			element = doc.createElement("gettaskduedates");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettaskduedate called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettaskduedate called, task id: " + taskids[i]);
					}
				}
			}
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getDueDate(doc, element, taskids[i]);
			}
			return element;
		}else if("gettaskbodies".equals(property)) {
			// One task element per ID, holding the body text of the task's workflow.
			String taskids[] = getAttributeValues("gettaskbodies", "taskids");
			element = doc.createElement("gettaskbodies");
			if (_dscLog.isDebugEnabled()) {
				if (taskids == null || taskids.length == 0) {
					_dscLog.debug(LOG_HEADER + "gettaskbodies called, no tasks IDs");
				} else {
					for (int i = 0; i < taskids.length; i++) {
						_dscLog.debug(LOG_HEADER + "gettaskbodies called, task id: " + taskids[i]);
					}
				}
			}
			for (int i = 0; taskids != null && i < taskids.length; i++) {
				element = getBody(doc, element, taskids[i]);
			}
			return element;
		}else if("geteffectivequota".equals(property)) {
			// Get doc count effective quota
			element = doc.createElement("geteffectivequota");
			long start = System.currentTimeMillis();
			// The session computes the effective quota for this object's handle. The elapsed time
			// is logged only in debug mode.
			long docCount = dsobject.getSession().getEffectiveDocCountQuota(dsobject.getHandle());
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "Time to get effective doc count quotas (ms): " + (System.currentTimeMillis() - start) );
			}
			// add doc count quota element
			Element docCountElement = doc.createElement("doccountquota");
			String docCountStr = null;
			String docCountValue = null;
			// -1 is reported as unlimitedquota and -2 as noquota, both with no text. Any other
			// value is limitedquota with the number as text; for example, 500 gives doccountquota
			// with quotavalue="limitedquota" and text 500.
			if (docCount == -1) {
				docCountValue = "unlimitedquota";
			} else if (docCount == -2) {
				docCountValue = "noquota";
			} else {
				docCountValue = "limitedquota";
				docCountStr = Long.toString(docCount);
			}
			docCountElement.setAttribute("quotavalue", docCountValue);
			if (docCountStr != null) {
				docCountElement.appendChild(doc.createTextNode(docCountStr));
			}
			element.appendChild(docCountElement);
			// Get content size effective quota
			start = System.currentTimeMillis();
			// The content size quota follows the same -1, -2 or other mapping as the document
			// count above.
			long contentSizeMB = dsobject.getSession().getEffectiveContentSizeMBQuota(dsobject.getHandle());
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "Time to get effective content size quotas (ms): " + (System.currentTimeMillis() - start) );
			}
			// add content size quota element
			Element contentSizeMBElement = doc.createElement("contentsizembquota");
			String contentSizeMBStr = null;
			String contentSizeMBValue = null;
			if (contentSizeMB == -1) {
				contentSizeMBValue = "unlimitedquota";
			} else if (contentSizeMB == -2) {
				contentSizeMBValue = "noquota";
			} else {
				contentSizeMBValue = "limitedquota";
				contentSizeMBStr = Long.toString(contentSizeMB);
			}
			contentSizeMBElement.setAttribute("quotavalue", contentSizeMBValue);
			if (contentSizeMBStr != null) {
				contentSizeMBElement.appendChild(doc.createTextNode(contentSizeMBStr));
			}
			element.appendChild(contentSizeMBElement);
			return element;
		}else if("getownedcontent".equals(property)) {
			// Get owned content
			element = doc.createElement("getownedcontent");
			long start = System.currentTimeMillis();
			// ownedContent is read once, and both counts below come from that one item.
			DSOwnedContentItem ownedContent = ((DSUser)dsobject).ownedContent();
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "Time to get owned content (ms): " + (System.currentTimeMillis() - start) );
			}
			// add byte count
			Element byteCountElement = doc.createElement("ownedcontentbytecount");
			// The byte count is a long and the file count an int; both are written as decimal
			// text.
			byteCountElement.appendChild(doc.createTextNode(Long.toString(ownedContent.getByteCount())));
			element.appendChild(byteCountElement);
			// add file count
			Element fileCountElement = doc.createElement("ownedcontentfilecount");
			fileCountElement.appendChild(doc.createTextNode(Integer.toString(ownedContent.getFileCount())));
			element.appendChild(fileCountElement);
			return element;
		}else if("getremainingquota".equals(property)) {
			element = doc.createElement("getremainingquota");
			// Get doc count effective quota
			long start = System.currentTimeMillis();
			// Both quotas are fetched first, because the decision below on whether to read owned
			// content depends on both of them.
			long docCount = dsobject.getSession().getEffectiveDocCountQuota(dsobject.getHandle());
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "Time to get effective doc count quotas (ms): " + (System.currentTimeMillis() - start) );
			}
			// Get content size effective quota
			start = System.currentTimeMillis();
			long contentSizeMB = dsobject.getSession().getEffectiveContentSizeMBQuota(dsobject.getHandle());
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "Time to get effective content size quotas (ms): " + (System.currentTimeMillis() - start) );
			}
			// determine remaining quotas
			DSOwnedContentItem ownedContent = null;
			// "nolimit" remains the text for any quota that is -1 or -2.
			String remainingByteCount = "nolimit";
			String remainingFileCount = "nolimit";
			// Owned content is read only when at least one quota is a plain number. With both
			// quotas at -1 or -2 the call is skipped and both results stay nolimit; with the
			// document quota at -1 and the size quota at 200, the content is read but the file
			// count stays nolimit.
			if ((docCount != -2 && docCount != -1) || (contentSizeMB != -2 && contentSizeMB != -1)) {
				// if there are any limited quotas then get owned content
				start = System.currentTimeMillis();
				ownedContent = ((DSUser)dsobject).ownedContent();
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(LOG_HEADER + "Time to get owned content (ms): " + (System.currentTimeMillis() - start) );
				}
				// compute byte limit if necessary
				if (contentSizeMB != -2 && contentSizeMB != -1) {
					// The owned byte count is subtracted from the content size quota figure
					// exactly as returned, with no conversion and no clamping.
					remainingByteCount = Long.toString(contentSizeMB - ownedContent.getByteCount());
				}
				// compute file count limit if necessary
				if (docCount != -2 && docCount != -1) {
					// Remaining files are the quota minus the owned files. A quota of 100 with 40
					// owned files gives "60", and 120 owned files gives "-20", since nothing stops
					// the result at zero.
					remainingFileCount = Long.toString(docCount - ownedContent.getFileCount());
				}
			}
			// add byte count
			Element byteCountElement = doc.createElement("remainingquotabytecount");
			byteCountElement.appendChild(doc.createTextNode(remainingByteCount));
			element.appendChild(byteCountElement);
			// add file count
			Element fileCountElement = doc.createElement("remainingquotafilecount");
			fileCountElement.appendChild(doc.createTextNode(remainingFileCount));
			element.appendChild(fileCountElement);
			return element;
		}
		
		// Any property name not matched above, including removetask and settaskcomment, is passed
		// to the superclass get.
		return super.get(property, doc);
	}
	
	/**
	 * Get set of HTTPXML property names.
	 */
	@Override
	public Set makePropNames(boolean excludeInstanceProperties) {
		// Left null on the local-only instance, so the superclass set is not consulted there.
		Set propNameSet = null;
		if (!doLocalPropnamesOnly) {
			propNameSet = super.makePropNames(excludeInstanceProperties);
		}

		// Also covers a superclass that returns null, giving a fresh set to add the local names
		// to.
		if (propNameSet == null) {
			propNameSet = new HashSet();
		}
		//If doLocalPropnamesOnly is true, this is an instance of 
		// HttpXmlUserResource created only to get properties unique to
		// this class. Only need to add those properties that are local
		// to this class
		final String localProperties[] = {"getrmrole", "gettasks", "gettaskdocuments",
				"gettaskactions", "gettasktypes", "gettaskdescriptions",
				"gettaskcomments", "gettaskstatus", "gettaskowners", 
				"gettaskduedates", "gettaskbodies", "removetask", "settaskcomment", 
				"geteffectivequota", "getownedcontent", "getremainingquota"};
		
		//Only add getrmrole if this is an RM licensed server
		if (isRMLicensed() || doLocalPropnamesOnly)
			propNameSet.add(localProperties[0]);

		// The loop starts at index 1 because getrmrole at index 0 is added separately above, and
		// only when the server is RM licensed or this is the local-only instance. Every other
		// local name is always added, so the local-only instance reports all 16 names. Names the
		// superclass already supplied collapse in the set.
		for(int i=1; i<localProperties.length; i++) {
			propNameSet.add(localProperties[i]);
		}

		return propNameSet;
	}



	/**
	 * Set data on a property in the server.
	 */
	@Override
	public boolean set(org.w3c.dom.Element property) throws DSAuthorizationException,
			IllegalArgumentException, DSException {
		String LOG_HEADER = LOG_CLASS_NAME + "set: ";
		
		// Without a wrapped user (the instance from the protected constructor) nothing can be
		// changed, so every set call is refused.
		if (user == null)
			return false;
		
		//Get the property name
		String name = property.getLocalName();
		// getLocalName returns null for DOM elements created without namespace support, so the tag
		// name is used in that case.
		if (name == null)
			name = property.getTagName();

		if(_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Attempting to set: " + name);
		}

		//See if the property is password
		if ("password".equals(name)) {
			
			NodeList valueNodes = property.getChildNodes();

			// The element must hold exactly one child, and that child must be a Text node, which
			// in DOM includes CDATA sections. An empty password element, or content split over
			// several nodes, raises IllegalArgumentException.
			if (valueNodes.getLength() != 1) {
				throw new IllegalArgumentException();
			}

			Node valueNode = property.getFirstChild();

			if (!(valueNode instanceof Text)) {
				throw new IllegalArgumentException();
			}

			Text text = (Text) valueNode;
			// The value is stored before it is used, so a later username call can send it again.
			passwordValue = text.getData();
			// If a username arrived earlier on this instance, both are applied together through
			// changeLocalUsername; otherwise only the password changes.
			if(usernameValue != null){
				user.changeLocalUsername(usernameValue, passwordValue);
			} else {
				user.changeLocalPassword(passwordValue);
			}
			return true;
		}else if ("username".equals(name)) {
			//Get the property value
			NodeList valueNodes = property.getChildNodes();

			// The same single-Text-child rule as for password applies.
			if (valueNodes.getLength() != 1) {
				throw new IllegalArgumentException();
			}

			Node valueNode = property.getFirstChild();

			if (!(valueNode instanceof Text)) {
				throw new IllegalArgumentException();
			}

			Text text = (Text) valueNode;
			usernameValue = text.getData();
			// A username change needs the password too. With no stored password the username is
			// only remembered and false is returned, and a later password call applies both. If a
			// password was set earlier, the change happens now.
			if(passwordValue != null){
				user.changeLocalUsername(usernameValue, passwordValue);
			} else {
				return false;
			}
			return true;
		}else if ("removetask".equals(name)) {
			// removetask and settaskcomment carry task child elements, and each is handed to its
			// own parser below.
			return removeTask(property);
		}else if ("settaskcomment".equals(name)) {
			return setComment(property);
		}else {
			// Any other property name is passed to the superclass set.
			return super.set(property);
		}

	}

	/**
	 * Get the values of the named attribute of a property element.
	 * @return values of the attribute of property, 
	 * null if there is no such attribute or values
	 */
	private String[] getAttributeValues(String property, String attrName) {
		String LOG_HEADER = LOG_CLASS_NAME + "getAttributeValue: ";
		String values[] = null;
		// getPropertyAttributes maps property names to attribute maps, and each attribute value is
		// stored as a String array. The stored array itself is returned.
		Map properties = getPropertyAttributes();
		if (properties != null && properties.containsKey(property)) {
			//property exists and has attributes
			Map attributes = (Map)properties.get(property);
			// A null attribute map or a missing attribute leaves the result null, and callers
			// treat that like an empty list.
			if (attributes != null && attributes.containsKey(attrName)) {
				//atribute exists, get value
				values = (String[])(String[])attributes.get(attrName);
			}
		}
		return values;
	}
	/**
	 * Append a task element for each task of the given user.
	 */
	private Element getTasks(Document doc, Element taskElement, String userHandle) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getTasks: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	Get number of tasks for user
			int count = dsrouting.getTaskBeanForRecipientCount(userHandle);
			// The count is fetched first, so the full list is requested only when the user has at
			// least one task.
			if(_dscLog.isDebugEnabled()){
				_dscLog.debug(LOG_HEADER +"Task Count: "+count);
			}
			
			//	Create attributes and start and end int for getTaskBeanForRecipient call
			String[] properties = new String[4];
			// These property names are passed to getTaskBeanForRecipient as the fields to load for
			// each task bean, and the range 1 to Integer.MAX_VALUE asks for every task.
			properties[0] = "subject";
			properties[1] = "requestType";
			properties[2] = "workflowDate_byMe";
			properties[3] = "taskId";
			if(count > 0) {
				//	There is at least one task

				ArrayList taskbeans = dsrouting.getTaskBeanForRecipient(userHandle,properties,1,Integer.MAX_VALUE);

				//	loop through each task bean and create a new element for each task
				for(int i=0; i<taskbeans.size(); i++){
					// Each task bean becomes one task element with taskid, subject, requesttype
					// and taskDate_toMe children, in that order.
					Element task = doc.createElement("task");
					TaskBean taskbean = (TaskBean)taskbeans.get(i);

					//	add task id element
					String taskID = ((Integer)taskbean.get("taskId")).toString();
					if(_dscLog.isDebugEnabled()){
						_dscLog.debug(LOG_HEADER +"Task ID: "+taskID);
					}
					Element id = doc.createElement("taskid");
					id.appendChild(doc.createTextNode(taskID));
					task.appendChild(id);

					//	add subject element
					String subject = (String)taskbean.get("subject");
					if(_dscLog.isDebugEnabled()){
						_dscLog.debug(LOG_HEADER +"Task Subject: "+subject);
					}
					Element s = doc.createElement("subject");
					s.appendChild(doc.createTextNode(subject));
					task.appendChild(s);

					//	add request type element
					String type = (String)taskbean.get("requestType");
					if(_dscLog.isDebugEnabled()){
						_dscLog.debug(LOG_HEADER +"Task Type: "+type);
					}
					Element rt = doc.createElement("requesttype");
					rt.appendChild(doc.createTextNode(type));
					task.appendChild(rt);

					//	add task date element
					String date = null;
					Date d = null;
					// A failure to read the date is logged and the date is treated as missing,
					// rather than ending the task list.
					try{
						d = (Date)taskbean.get("taskDate_toMe");
					}catch(Exception e){
						_dscLog.error(LOG_HEADER +"Exception while getting tasktomedate.");
					}
					// The date is formatted with the inherited ISO formatter only when one was
					// read.
					if(d != null) {
						date = isoDateFormatter.format(d);
					}
					if(_dscLog.isDebugEnabled()){
						_dscLog.debug(LOG_HEADER +"Task Date: "+date);
					}
					// The taskDate_toMe element is always appended, empty when no date was
					// available, so every task has the same four children.
					Element ttmd = doc.createElement("taskDate_toMe");
					if(date != null)
						ttmd.appendChild(doc.createTextNode(date));
					task.appendChild(ttmd);

					//	append task element to taskelement
					taskElement.appendChild(task);
				}
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		// The same container is returned whether or not tasks were added, so a user with no tasks
		// yields an empty gettasks element.
		return taskElement;
	}
	/**
	 * Append a task element with references to the documents of the given task.
	 */
	private Element getDocuments(Document doc, Element docElement, String taskID) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getDocuments: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get workflow id
			DSObject obj;
			try {
				// The task ID is mapped to its workflow, and the document list belongs to that
				// workflow rather than to the task.
				int workflowID = dsrouting.getWorkFlowForWorkFlowTask(Integer.parseInt(taskID));
				ArrayList documents = dsrouting.getDocuments(workflowID);
				// A workflow with no documents adds nothing, so the container holds task elements
				// only for tasks that have documents.
				if(documents.size() > 0){
					//	get session
					DSSession session = ((ObjectResource)webdavResource).getInnerObject().getSession();

					//	create new task element with correct id
					Element task = doc.createElement("task");
					Element id = doc.createElement("taskid");
					id.appendChild(doc.createTextNode(taskID));
					task.appendChild(id);

					//	get doc refs
					for(int i=0; i<documents.size(); i++){
						// Each entry is a handle string. The object is loaded with only title in
						// the select set and then turned into a reference by createDSRef.
						String docHandle = (String)documents.get(i);
						if(_dscLog.isDebugEnabled()){
							_dscLog.debug(LOG_HEADER +"Document: "+docHandle);
						}
						try{
							obj = session.getObject(new DSHandle(docHandle),new DSSelectSet("title"));
							task.appendChild(createDSRef(obj,doc));
						}catch(DSException e){
							// A document that cannot be loaded is skipped, and the remaining
							// references for the task are still added.
							_dscLog.error(LOG_HEADER +"DSException while getting document object from session. Skipping document.");
						}
					}

					//	append task element to taskelement
					docElement.appendChild(task);
				}
			} catch (RemoteException e) {
				// A remote failure for this task is logged and the task is left out, while the
				// loop in get goes on with later IDs.
				_dscLog.error(LOG_HEADER +"RemoteException while getting documents for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting documents for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return docElement;
	}
	
	/**
	 * Appends one task element holding the workflow action of the given task. On RemoteException
	 * or DSException nothing is appended for that ID, and the container is returned unchanged.
	 */
	private Element getAction(Document doc, Element actionElement, String taskID) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getAction: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get workflow id
			String action;
			try {
				int workflowID = dsrouting.getWorkFlowForWorkFlowTask(Integer.parseInt(taskID));
				action = dsrouting.getWorkFlowAction(workflowID);
				
				if(_dscLog.isDebugEnabled()){
					_dscLog.debug(LOG_HEADER +"Action: "+action);
				}
				
				//	create new task element with correct id
				Element task = doc.createElement("task");
				Element id = doc.createElement("taskid");
				id.appendChild(doc.createTextNode(taskID));
				task.appendChild(id);

				//	append action to task
				Element a = doc.createElement("action");
				// A null or empty action still produces an empty action element, so the task is
				// listed with no value.
				if(action != null && action.length() > 0)
					a.appendChild(doc.createTextNode(action));
				task.appendChild(a);

				//	append task element to actionelement
				actionElement.appendChild(task);
			} catch (RemoteException e) {
				_dscLog.error(LOG_HEADER +"RemoteException while getting action for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting action for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return actionElement;
	}
	/**
	 * Appends a task element holding this recipient's comment on the task. Unlike the
	 * workflow-based helpers, the comment is looked up directly by task ID and user handle.
	 */
	private Element getComments(Document doc, Element commentElement, String taskID, String userHandle) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getComments: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get comment
			String comment;
			try {
				
				comment = dsrouting.getRecipientComment(Integer.parseInt(taskID), userHandle);
				
				if(_dscLog.isDebugEnabled()){
					_dscLog.debug(LOG_HEADER +"Comment: "+comment);
				}
				
				//	create new task element with correct id
				Element task = doc.createElement("task");
				Element id = doc.createElement("taskid");
				id.appendChild(doc.createTextNode(taskID));
				task.appendChild(id);

				//	append comment to task
				Element c = doc.createElement("comment");
				// A null or empty comment leaves the comment element empty, but the task is still
				// listed.
				if(comment != null && comment.length() > 0)
					c.appendChild(doc.createTextNode(comment));
				task.appendChild(c);

				//	append task element to commentelement
				commentElement.appendChild(task);
			} catch (RemoteException e) {
				_dscLog.error(LOG_HEADER +"RemoteException while getting action for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting action for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return commentElement;
	}
	
	/**
	 * Looks up the description directly by task ID and appends it under a task element. An error
	 * leaves the container unchanged for that ID.
	 */
	private Element getDescription(Document doc, Element descriptionElement, String taskID) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getDescription: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get description
			String description;
			try {
				
				description = dsrouting.getTaskDescription(Integer.parseInt(taskID));
				
				if(_dscLog.isDebugEnabled()){
					_dscLog.debug(LOG_HEADER +"Description: "+description);
				}
				
				//	create new task element with correct id
				Element task = doc.createElement("task");
				Element id = doc.createElement("taskid");
				id.appendChild(doc.createTextNode(taskID));
				task.appendChild(id);

				//	append description to task
				Element d = doc.createElement("description");
				if(description != null && description.length() > 0)
					d.appendChild(doc.createTextNode(description));
				task.appendChild(d);

				//	append task element to descriptionelement
				descriptionElement.appendChild(task);
			} catch (RemoteException e) {
				_dscLog.error(LOG_HEADER +"RemoteException while getting description for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting description for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return descriptionElement;
	}
	
	/**
	 * Makes two lookups for one ID, the request type and the task type. Each becomes its own
	 * child, which is empty when the value is null or empty.
	 */
	private Element getTypes(Document doc, Element typesElement, String taskID) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getTypes: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get types
			String requestType;
			String type;
			try {
				
				requestType = dsrouting.getTaskRequestType(Integer.parseInt(taskID));
				type = dsrouting.getTaskType(Integer.parseInt(taskID));
				
				if(_dscLog.isDebugEnabled()){
					_dscLog.debug(LOG_HEADER +"Request Type: "+requestType);
					_dscLog.debug(LOG_HEADER +"Type: "+type);
				}
				
				//	create new task element with correct id
				Element task = doc.createElement("task");
				Element id = doc.createElement("taskid");
				id.appendChild(doc.createTextNode(taskID));
				task.appendChild(id);

				//	append request type to task
				Element rt = doc.createElement("taskrequesttype");
				if(requestType != null && requestType.length() > 0)
					rt.appendChild(doc.createTextNode(requestType));
				task.appendChild(rt);
				
				//	append type to task
				Element t = doc.createElement("tasktype");
				if(type != null && type.length() > 0)
					t.appendChild(doc.createTextNode(type));
				task.appendChild(t);

				//	append task element to typeselement
				typesElement.appendChild(task);
			} catch (RemoteException e) {
				_dscLog.error(LOG_HEADER +"RemoteException while getting types for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting types for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return typesElement;
	}
	
	/**
	 * Builds one task element with the routing status, the recipient status and the recipient
	 * status time, all resolved through the task's workflow.
	 */
	private Element getStatus(Document doc, Element statusElement, String taskID, String userHandle) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getStatus: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get status
			String recipientStatus;
			String routingStatus;
			String recipientStatusTime = null;
			Date d = null;
			try {
				
				int workflowID = dsrouting.getWorkFlowForWorkFlowTask(Integer.parseInt(taskID));
				// getRoutingStatus is called statically on DSRouting, while the recipient lookups
				// use the instance.
				routingStatus = DSRouting.getRoutingStatus(workflowID);
				recipientStatus = dsrouting.getRecipientStatus(workflowID, userHandle);
				// A failure reading the status time is caught on its own, so both statuses are
				// still reported with an empty time element.
				try{
					d = dsrouting.getRecipientStatusTime(workflowID, userHandle);
				}catch(Exception e){
					_dscLog.error(LOG_HEADER +"Exception while getting recipient status time.");
				}
				if(d != null)
					recipientStatusTime = isoDateFormatter.format(d);
				
				if(_dscLog.isDebugEnabled()){
					_dscLog.debug(LOG_HEADER +"Routing Status: "+routingStatus);
					_dscLog.debug(LOG_HEADER +"Recipient Status: "+recipientStatus);
					_dscLog.debug(LOG_HEADER +"Recipient Status Time: "+recipientStatusTime);
				}
				
				//	create new task element with correct id
				Element task = doc.createElement("task");
				Element id = doc.createElement("taskid");
				id.appendChild(doc.createTextNode(taskID));
				task.appendChild(id);

				//	append routing status to task
				Element rout = doc.createElement("routingstatus");
				if(routingStatus != null && routingStatus.length() > 0)
					rout.appendChild(doc.createTextNode(routingStatus));
				task.appendChild(rout);
				
				//	append recipient status to task
				Element recip = doc.createElement("recipientstatus");
				if(recipientStatus != null && recipientStatus.length() > 0)
					recip.appendChild(doc.createTextNode(recipientStatus));
				task.appendChild(recip);
				
				//	append recipient status time to task
				Element recipTime = doc.createElement("recipientstatustime");
				if(recipientStatusTime != null && recipientStatusTime.length() > 0)
					recipTime.appendChild(doc.createTextNode(recipientStatusTime));
				task.appendChild(recipTime);

				//	append task element to statuselement
				statusElement.appendChild(task);
			} catch (RemoteException e) {
				_dscLog.error(LOG_HEADER +"RemoteException while getting status for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting status for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return statusElement;
	}
	/**
	 * Resolves the owner of the task's workflow into a reference placed under an owner element.
	 */
	private Element getOwner(Document doc, Element ownerElement, String taskID) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getOwner: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get workflow id
			String ownerHandle;
			try {
				int workflowID = dsrouting.getWorkFlowForWorkFlowTask(Integer.parseInt(taskID));
				ownerHandle = dsrouting.getWorkFlowOwner(workflowID);
				if(_dscLog.isDebugEnabled()){
					_dscLog.debug(LOG_HEADER +"Owner: "+ownerHandle);
				}
				//	create new task element with correct id
				Element task = doc.createElement("task");
				Element id = doc.createElement("taskid");
				id.appendChild(doc.createTextNode(taskID));
				task.appendChild(id);

				//	append owner ref
				Element o = doc.createElement("owner");
				// A null or empty owner handle skips the lookup and leaves the owner element
				// empty.
				if(ownerHandle != null && ownerHandle.length() > 0){
					try{
						//	get session
						DSSession session = ((ObjectResource)webdavResource).getInnerObject().getSession();

						//	get user ref
						DSSelectSet ss = new DSSelectSet(new String[] {"title", "first_name", "last_name", "username"});
						// The owner is loaded with title, first and last name, and username
						// selected. This local variable shadows the user field.
						DSUser user = (DSUser)session.getObject(new DSHandle(ownerHandle),ss);
						o.appendChild(createDSRef(user,doc));

					}catch(DSException e){
						// If the owner cannot be loaded, the owner element is appended empty and
						// the task is still listed.
						_dscLog.error(LOG_HEADER +"DSException while getting document object from session. Skipping document.");
					}
				}
				task.appendChild(o);

				//	append task element to ownerelement
				ownerElement.appendChild(task);
			} catch (RemoteException e) {
				_dscLog.error(LOG_HEADER +"RemoteException while getting documents for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting documents for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return ownerElement;
	}
	/**
	 * Uses the by-date of the task's workflow as the task's due date.
	 */
	private Element getDueDate(Document doc, Element dueDateElement, String taskID) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getDueDate: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get duedate
			String dueDate = null;
			Date d = null;
			try {
				
				int workflowID = dsrouting.getWorkFlowForWorkFlowTask(Integer.parseInt(taskID));
				try{
					 // Any exception from the date lookup is logged and leaves the due date empty,
					 // rather than dropping the task.
					 d = dsrouting.getWorkFlowByDate(workflowID);
				}catch(Exception e){
					_dscLog.error(LOG_HEADER +"Exception while getting due date.");
				}
				
				if(d != null)
					dueDate = isoDateFormatter.format(d);
				
				if(_dscLog.isDebugEnabled()){
					_dscLog.debug(LOG_HEADER +"Due Date: "+dueDate);
				}
				
				//	create new task element with correct id
				Element task = doc.createElement("task");
				Element id = doc.createElement("taskid");
				id.appendChild(doc.createTextNode(taskID));
				task.appendChild(id);

				//	append duedate to task
				Element dd = doc.createElement("duedate");
				if(dueDate != null && dueDate.length() > 0)
					dd.appendChild(doc.createTextNode(dueDate));
				task.appendChild(dd);

				//	append task element to duedateelement
				dueDateElement.appendChild(task);
			} catch (RemoteException e) {
				_dscLog.error(LOG_HEADER +"RemoteException while getting due date for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting due date for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return dueDateElement;
	}
	
	/**
	 * Fetches the body text of the task's workflow and appends it under a task element. A null or
	 * empty body gives an empty body element.
	 */
	private Element getBody(Document doc, Element bodyElement, String taskID) {
		
		String LOG_HEADER = LOG_CLASS_NAME + "getBody: ";
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	get body
			String body;
			try {
				
				int workflowID = dsrouting.getWorkFlowForWorkFlowTask(Integer.parseInt(taskID));
				body = dsrouting.getBody(workflowID);
				
				if(_dscLog.isDebugEnabled()){
					_dscLog.debug(LOG_HEADER +"Body: "+body);
				}
				
				//	create new task element with correct id
				Element task = doc.createElement("task");
				Element id = doc.createElement("taskid");
				id.appendChild(doc.createTextNode(taskID));
				task.appendChild(id);

				//	append body to task
				Element b = doc.createElement("body");
				if(body != null && body.length() > 0)
					b.appendChild(doc.createTextNode(body));
				task.appendChild(b);

				//	append task element to bodyelement
				bodyElement.appendChild(task);
			} catch (RemoteException e) {
				_dscLog.error(LOG_HEADER +"RemoteException while getting body for taskid: "+taskID);
			} catch (DSException e) {
				_dscLog.error(LOG_HEADER +"DSException while getting body for taskid: "+taskID);
				e.printStackTrace();
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
		}
		return bodyElement;
	}
	
	/**
	 * Processes each task child of the removetask element in document order. For each task it
	 * records the comment, marks it private if asked, then removes the task for this user with the
	 * given status. It returns true once any task has been processed and false when there are no
	 * task children. A missing taskid or status throws a DSException with INVALID_REQUEST, and a
	 * RemoteException becomes a REMOTE_INTERFACE_PROBLEM DSException; either one stops the loop,
	 * and tasks handled earlier stay handled.
	 */
	private boolean removeTask(Element removetask) throws DSException {
		
		String LOG_HEADER = LOG_CLASS_NAME + "removeTask: ";
		boolean result = false;
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	Get user handle
			String userHandle = ((ObjectResource)webdavResource).getInnerObject().getHandle().toString();
			
			//	Get all the task to remove off the removetask node
			NodeList nodes = removetask.getChildNodes();

			// Only element children named task are acted on. Text such as indentation whitespace,
			// and every other node type, is skipped.
			for(int i=0; i<nodes.getLength(); i++){
				Node node = nodes.item(i);
				switch (node.getNodeType()) {

					case Node.ELEMENT_NODE: {

						String nodeTag = XmlUtils.getElementName((Element)node);

						if ("task".equals(nodeTag)) {
							//	Get task attributes
							String taskID = null;
							String status = null;
							String comment = null;
							boolean isPrivate = false;
							NodeList taskChildNodes = node.getChildNodes();

							//	loop through each node and get task attributes
							for(int j=0; j<taskChildNodes.getLength(); j++){
								Node taskChildNode = taskChildNodes.item(j);
								switch (taskChildNode.getNodeType()) {

									case Node.ELEMENT_NODE: {
										String taskChildNodetag = XmlUtils.getElementName((Element)taskChildNode);
										// If a child element appears more than once, the last
										// occurrence wins, because each match overwrites the
										// earlier value.
										if ("taskid".equals(taskChildNodetag)) {
											taskID = XmlUtils.getFirstValue((Element) taskChildNode);
										}
										if ("status".equals(taskChildNodetag)) {
											status = XmlUtils.getFirstValue((Element) taskChildNode);
										}
										if ("comment".equals(taskChildNodetag)) {
											comment = XmlUtils.getFirstValue((Element) taskChildNode);
										}
										if ("isprivate".equals(taskChildNodetag)) {
											// Only the presence of isprivate matters; its content
											// is not read.
											isPrivate = true;
										}
										break ;
									}
									case Node.TEXT_NODE: {
										if (_dscLog.isDebugEnabled()) {
											_dscLog.debug(LOG_HEADER + "Text node within TASK element, ignoring it");
										}
										break;
									}

									default: {
										break;
									}

								}
							}
							
							try{
								// taskid is checked before status, so when both are missing the
								// error reports the missing taskid.
								if(taskID == null || taskID.length() == 0){
									_dscLog.error(LOG_HEADER +"No taskID was provided.  Task not removed.");
									throw new DSException(DSException.INVALID_REQUEST,"No taskid provided");
								}else if(status == null || status.length() == 0){
									_dscLog.error(LOG_HEADER +"No status was provided.  Task not removed.");
									throw new DSException(DSException.INVALID_REQUEST,"No status provided");
								}
								
								// An absent or empty comment is sent as the empty string, so
								// setRecipientComment always receives a non-null value.
								if(comment == null || comment.length() == 0){
									//	If it's not set, set it to nothing
									if(_dscLog.isDebugEnabled()){
										_dscLog.debug(LOG_HEADER +"Resetting comment for taskID: "+taskID);
									}
									comment = "";
								}
								
								if(_dscLog.isDebugEnabled()){
									_dscLog.debug(LOG_HEADER +"Removing for taskID: "+taskID+", status: "+status+", comment: "+comment);
								}
								
								// A non-numeric ID throws NumberFormatException, which the
								// RemoteException handler below does not catch.
								int id = Integer.parseInt(taskID);
								
								//	Set comment to be what was provided
								dsrouting.setRecipientComment(id,userHandle,comment);
								
								//	set isprivate on comment.
								if(isPrivate)
									dsrouting.setCommentPrivate(id);
								
								//	Remove task
								dsrouting.removeWorkFlowTaskForUser(userHandle, id, status);
								
								// Set only after the removal call returns, so a failure partway
								// through leaves result unchanged, although the earlier routing
								// calls for this task have already been made.
								result = true;
							}catch(RemoteException e){
								_dscLog.error(LOG_HEADER +"RemoteException while setting comment for taskid: "+taskID);
								// The routing RemoteException is rethrown as a DSException, which
								// set declares.
								throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,"Remote exception while attempting to remove task.");
							}

						}
						else {
							if (_dscLog.isDebugEnabled()) {
								// Other elements under removetask are logged in debug mode and
								// ignored.
								_dscLog.debug(LOG_HEADER + "Property node has other elements, ignoring it: " + nodeTag);
							}
						}
						break ;
					}

					case Node.TEXT_NODE: {
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "Text node within removetask element, ignoring it");
						}
						break;
					}

					default: { // don't process CDATA, comments, etc.
						break;
					}
				}
				
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
			throw new DSException(DSException.INTERNAL_ERROR,"Unable to get a routing object");
		}
		
		return result;
	}
	
	/**
	 * Parses task children the same way as removeTask, but a task needs only a taskid. Each task's
	 * comment is written and optionally marked private, without removing the task. It returns true
	 * after at least one task has been written. A missing taskid throws a DSException with
	 * INVALID_REQUEST and stops the loop, and earlier tasks keep their new comments.
	 */
	private boolean setComment(Element setcomment) throws DSException {
		
		String LOG_HEADER = LOG_CLASS_NAME + "setComments: ";
		boolean result = false;
		
		// Set dsrouting object
		if (setDSRouting()) {
			//	Get user handle
			String userHandle = ((ObjectResource)webdavResource).getInnerObject().getHandle().toString();
			
			//	Get all the taskids and comments to set
			NodeList taskNodes = setcomment.getChildNodes();

			// Indentation text and non-element nodes between the task elements are ignored.
			for(int i=0; i<taskNodes.getLength(); i++){
				Node taskNode = taskNodes.item(i);
				switch (taskNode.getNodeType()) {

					case Node.ELEMENT_NODE: {

						String taskNodeTag = XmlUtils.getElementName((Element)taskNode);

						if ("task".equals(taskNodeTag)) {
							//	Get task nodes
							String taskID = null;
							String comment = null;
							boolean isPrivate = false;
							NodeList taskChildNodes = taskNode.getChildNodes();

							//	loop through each node and get task id and comment
							for(int j=0; j<taskChildNodes.getLength(); j++){
								Node taskChildNode = taskChildNodes.item(j);
								switch (taskChildNode.getNodeType()) {

									case Node.ELEMENT_NODE: {
										String taskChildNodetag = XmlUtils.getElementName((Element)taskChildNode);
										// Repeated taskid or comment children overwrite one
										// another, so the last one counts.
										if ("taskid".equals(taskChildNodetag)) {
											taskID = XmlUtils.getFirstValue((Element) taskChildNode);
										}
										if ("comment".equals(taskChildNodetag)) {
											comment = XmlUtils.getFirstValue((Element) taskChildNode);
										}
										if ("isprivate".equals(taskChildNodetag)) {
											isPrivate = true;
										}
										break ;
									}
									case Node.TEXT_NODE: {
										if (_dscLog.isDebugEnabled()) {
											_dscLog.debug(LOG_HEADER + "Text node within TASK element, ignoring it");
										}
										break;
									}

									default: {
										break;
									}

								}
							}
							
							//	set comment
							try{
								// No status is required here, unlike removeTask.
								if(taskID == null || taskID.length() == 0){
									_dscLog.error(LOG_HEADER +"No taskID was provided.  Comment not set.");
									throw new DSException(DSException.INVALID_REQUEST,"No taskid provided");
								}
								
								// An absent or empty comment is written as the empty string.
								if(comment == null || comment.length() == 0){
									//	If it's not set, set it to nothing
									if(_dscLog.isDebugEnabled()){
										_dscLog.debug(LOG_HEADER +"Resetting comment for taskID: "+taskID);
									}
									comment = "";
								}
								
								if(_dscLog.isDebugEnabled()){
									_dscLog.debug(LOG_HEADER +"Setting comment for taskID: "+taskID+", comment: "+comment);
								}
								
								int id = Integer.parseInt(taskID);
								
								//	Set comment to be what was provided
								dsrouting.setRecipientComment(id,userHandle,comment);
								
								// As in removeTask, the private flag is set after the comment has
								// been written.
								if(isPrivate)
									dsrouting.setCommentPrivate(id);
								
								result = true;
							}catch(RemoteException e){
								_dscLog.error(LOG_HEADER +"RemoteException while setting comment for taskid: "+taskID);
								// The RemoteException is rethrown as a DSException with
								// REMOTE_INTERFACE_PROBLEM.
								throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,"Remote exception while attempting to set comment.");
							}

						}
						else {
							if (_dscLog.isDebugEnabled()) {
								_dscLog.debug(LOG_HEADER + "Property node has other elements, ignoring it: " + taskNodeTag);
							}
						}
						break ;
					}

					case Node.TEXT_NODE: {
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "Text node within setcomment element, ignoring it");
						}
						break;
					}

					default: { // don't process CDATA, comments, etc.
						break;
					}
				}
				
			}
		} else if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Failed to set a DSRouting object");
			throw new DSException(DSException.INTERNAL_ERROR,"Unable to get a routing object");
		}
		
		return result;
	}
	
	/**
	 * Creates the DSRouting once and keeps it in the field, so every helper on this instance
	 * shares one routing object; later calls only check the field.
	 */
	private boolean setDSRouting() 	{	
		if(dsrouting == null)
			dsrouting = new DSRouting();
		return dsrouting != null;
	}
}
