package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.client.DSAclEntryProxyImpl;
import com.cymelia.docushare.impl.client.DSCompoundCreateListImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.DOMUtil;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLReader;
import com.cymelia.docushare.xml.DSXMLWriter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Utility class to create DocuShare objects based on an XML template.
 */
public class TemplateUtil {

	/** The logger */
	static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
	
	public static final String DOCUMENT_STORAGE_TEMPLATE = "wsTemplate_DocumentStoreWS.xml";
	public static final String TEAM_PROJECT_TEMPLATE = "wsTemplate_TeamProjectWS.xml";
	public static final String TEMPLATE_PREFIX = "wsTemplate_";
	public static final String TEMPLATE_SUFFIX = ".xml";

	/** the DSSession that will be used to create objects */
	DSSession dssession = null;

	String login = null;

	boolean makeWorkspacesRoot = true;

	/** the domain in which to create the groups */
	String domain = "DocuShare";

	/** locale used to localize titles and descriptions */
	Locale locale = null;
    
    DSConfig config = null;

	public TemplateUtil(DSSession dsSession, Locale theLocale, String domain) {
		dssession = dsSession;
		locale = theLocale;
		this.domain = domain;
        config = ConfigManager.getInstance().getDSConfig();
	}

	public DSHandle createWSfromTemplate(DSHandle parent, DSHandle owner,
			DSHandle group, DSProperties wsProps, String filename,
			boolean makeRoot) throws DSException, Exception {
		// let the file name be a config name for availability at install time
		String templateFilename = DSUtil.getConfigLocation(filename);
		return createWSfromXML(parent, owner, group, wsProps, null,
				templateFilename, makeRoot);
	}

	public DSHandle createWSfromTemplate(DSHandle parent, DSHandle owner,
			DSHandle group, String title, String filename, boolean makeRoot)
			throws DSException, Exception {
		// let the file name be a config name for availability at install time
		String templateFilename = DSUtil.getConfigLocation(filename);
		return createWSfromXML(parent, owner, group, null, title,
				templateFilename, makeRoot);
	}

	/**
	 * Create a workspace; children get a separate properties dictionary.
	 */

	public DSHandle createWorkspace(DSHandle parent, DSHandle owner,
			DSHandle group, DSProperties wsProps, Map childrenProps,
			String makeTemplateName, boolean makeRoot) throws DSException,
			Exception {

		try {

			DSCompoundCreateList ccl = dssession.makeCompoundCreateList();

			// 建立 placeholder 
			DSHandleProxy proxyParent = null;
			if (parent != null) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("Creating handle proxy for parent "
							+ parent.toString());
				proxyParent = ccl.makeHandleProxy(parent);
			}
			DSHandleProxy proxyOwner = null;
			if (owner != null) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("Creating handle proxy for owner "
							+ owner.toString());
				proxyOwner = ccl.makeHandleProxy(owner);
			}

			// no explicit ACL
			DSAclEntryProxy[] acl = null;

			DSHandleProxy membershipProxy = null;

			if (group == null) {
				// We'll need to make a group
				// Do we have an appropriate title?
				String groupTitle = null;

				if (wsProps != null) {

					// Caller properties are copied onto a fresh Workspace prototype, keeping only
					// values that are non-null and non-empty.
					wsProps = updateValues("Workspace", wsProps);

					String thisTitle = (String) wsProps.getPropValue("title");
					if (thisTitle != null) { // yes, we have a title
						// The group name is derived from the workspace title, as in "wsGroupTitle"
						// with the title as its argument.
						groupTitle = config.getMessage("wsGroupTitle",
								new Object[] { thisTitle }, locale);
					} // no title
				} else {
					// some defaults
					wsProps = dssession.getDSClass("Workspace").createPrototype(); 
					wsProps.setPropValue("title", config.getMessage("wsProjectTemplateTitle", locale));
					wsProps.setPropValue("summary", config.getMessage("wsProjectTemplateSummary", locale));
					
				}

				// fall back to the generic group title
				if (groupTitle == null) {
					groupTitle = config.getMessage("wsGroupTitleGeneric", locale);
				}
				membershipProxy = ccAddGroup(ccl, proxyOwner, groupTitle, domain);
			} else {
				// When a group is given, no new group is created; the workspace uses the existing
				// group for membership.
				membershipProxy = ccl.makeHandleProxy(group);
			}

			if (mLogger.isDebugEnabled())
				mLogger.debug("Adding a createWorkspace to the list...");
			DSHandleProxy returnedWSProxy = ccl.addCreateWorkspace(wsProps,
					"workspace", proxyParent, membershipProxy, proxyOwner, acl);

			// Each entry maps a class name to child properties, or to null for a prototype titled
			// from "wsGenericTitle" and the class label.
			if (childrenProps != null) {
				Iterator iter = childrenProps.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry nextEntry = (Map.Entry) iter.next();
					DSProperties childProps = (DSProperties) nextEntry
							.getValue();
					String classname = (String) nextEntry.getKey();

					// OK, we at least have a default if childProps are null.
					if (childProps == null) {
						DSClass dsclass = dssession.getDSClass(classname);
						childProps = dsclass.createPrototype();
						childProps.setPropValue("title", config.getMessage(
								"wsGenericTitle",
								new Object[] { dsclass.getLabel(locale) },
								locale));
					} else {
						childProps = updateValues(classname, childProps);
					}

					// Child titles and summaries are already plain text, so they are added as
					// given; a missing title falls back to "Workspace " plus the class name.
					Object childTitle = childProps.getPropValue("title");
					if (childTitle == null || childTitle.equals("")) {
						childProps.setPropValue("title", "Workspace " + classname);
					}
					ccl.addCreateObject(childProps,
							dssession.getContainerLinkType("Workspace", classname),
							returnedWSProxy, proxyOwner, acl);
				}
			}

			// All queued creates are submitted together in one call; the proxies only resolve to
			// real handles through the report after this point.
			DSCompoundCreateReport report = dssession
					.compoundCreateObject(ccl);

			// makeRoot needs the created handle from the report, so it must run after
			// compoundCreateObject.
			if (makeRoot)
				makeRoot(returnedWSProxy, report);

			// optionally write the create list out as a template
			if (makeTemplateName != null) {
				String filename = null;
				try {
					filename = getFileLocation(TemplateUtil.TEMPLATE_PREFIX
							+ makeTemplateName)
							+ TemplateUtil.TEMPLATE_SUFFIX;
					if (mLogger.isDebugEnabled())
						mLogger.debug("About to output template's XML to "
								+ filename + "...");
					XMLCheck(ccl, filename,
							TemplateUtil.TEMPLATE_PREFIX + makeTemplateName);
				} catch (Exception e) {
					// failures writing the template are ignored
				}
			}

			// The login principal is added to the membership group, whether newly created or
			// passed in, after creation. Failures there are ignored inside
			// addLoginPrincipalToGroup.
			addLoginPrincipalToGroup(report
					.getCreatedObject(membershipProxy));

			return (report.getCreatedObject(returnedWSProxy));
		} catch (Exception ex) {
			mLogger.error("Caught this exception: " + ex.getClass().getName()
					+ " with this message: " + ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
	}

	private void addLoginPrincipalToGroup(DSHandle group)
			throws DSException, Exception {

		// add the login principal to the group; failures are ignored
		try {
			DSGroup dsGroup = (DSGroup) dssession.makeEmptyObject(group);
			dsGroup.addMember((DSUser) dssession.makeEmptyObject(
					dssession.getLoginPrincipalHandle()));
		} catch (Exception e) {
		}
	}

	private DSHandle createWSfromXML(DSHandle parent, DSHandle owner,
			DSHandle group, DSProperties userProps, String title,
			String filename, boolean makeRoot) throws DSException, Exception {
		try {
			// 1. Get the list of commands
			// make DSCompoundCreateList from XML file: readFromXML
			if (mLogger.isDebugEnabled())
				mLogger.debug("Getting DSCompoundCreateList from file "
						+ filename);
			DSCompoundCreateList template_ccl = readFromXML(filename);

			DSCompoundCreateList ccl = dssession.makeCompoundCreateList();

			DSHandleProxy proxyParent = null;
			if (parent != null) {
				System.out.println("Creating handle proxy for parent "
						+ parent.toString());
				proxyParent = ccl.makeHandleProxy(parent);
			}
			DSHandleProxy proxyOwner = null;
			if (owner != null) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("Creating handle proxy for owner "
							+ owner.toString());
				proxyOwner = ccl.makeHandleProxy(owner);
			}

			// no explicit ACL
			DSAclEntryProxy[] acl = null;

			// 2. Walk through the list of commands, fill in the blanks, and
			// submit
			DSCreateCommandDesc[] commands = template_ccl.getCommands();

			ArrayList returnProxies = new ArrayList();

			// Make the workspace
			DSHandleProxy returnedWSProxy = null;
			DSHandleProxy membershipProxy = null;
			// Only the first create-workspace command in the template is used; the loop breaks
			// after it, so any later ones are dropped, and if none exists returnedWSProxy and
			// membershipProxy stay null.
			for (int i = 0; i < commands.length; i++) {
				// only the create-workspace command (type 7) is handled here
				if (commands[i].getCommandType() != 7) {
					continue;
				}
				String linkType = commands[i].getLinkType();

				// Name the group after the title, if there is a title
				String groupTitle = null;

				DSProperties wsProto = null;

				DSProperties[] proxyProps = commands[i].getPrototypes();
				// The workspace prototype comes from the template's first prototype; a
				// create-workspace command with no prototypes fails here with an index exception.
				wsProto = proxyProps[0];
				// Copy the values for those properties where they're set, from the userProps
				wsProto = updateValues("Workspace", wsProto, userProps);

				// update the title
				String titleInProps = null;
				if (userProps != null) {
					titleInProps = (String) userProps.getPropValue("title");
				}

				// if the title came in as a separate param, use that
				if (title == null) {
					// if the title came in as a property, use that
					if (titleInProps == null) {
						// otherwise use the default
						groupTitle = config.getMessage("wsGroupTitleGeneric", locale);
					} else {
						title = titleInProps;
					}
				}
				// name the group appropriately
				if (title != null) {
					groupTitle = config.getMessage("wsGroupTitle",
							new Object[] { title }, locale);

					// change the title in the WS
					wsProto.setPropValue("title", title);
				}
				// A new group is created only when the caller gave none. Either way, the
				// workspace's membership points at this proxy.
				if (group == null) {
					membershipProxy = ccAddGroup(ccl, proxyOwner, groupTitle,
							domain);
				} else {
					membershipProxy = ccl.makeHandleProxy(group);
				}
				mLogger.debug("Adding a createWorkspace to the list...");
				returnedWSProxy = ccl.addCreateWorkspace(wsProto, linkType,
						proxyParent, membershipProxy, proxyOwner, acl);
				break; // There shouldn't be another createworkspace
			}

			// This pass runs after the workspace pass because every object is added with
			// returnedWSProxy as its parent, so the workspace proxy must already be in the list.
			for (int i = 0; i < commands.length; i++) {

				// The enabled class set is rebuilt on every pass of the loop; it does not change
				// between passes.
				Set classesEnabled = getEnabledClasses(dssession);

				// create-object commands (type 1) of available classes go into the workspace
				if (commands[i].getCommandType() == 1) {
					DSProperties[] objProto = commands[i].getPrototypes();
					String classname = objProto[0].getDSClassName();
					// Objects whose class the session does not list are silently left out, so one
					// template can serve servers with fewer classes enabled.
					if (classesEnabled.contains(classname)) {
						ccAddObject(classname, ccl, returnedWSProxy,
								"Workspace", proxyOwner, acl,
								title, objProto[0]);
					}
				}

				// Update the returnProxies
				DSHandleProxy[] proxies = commands[i]
						.getReturnedProxyHandles();
				// Every command's first returned proxy is collected, including commands that were
				// skipped above. These template proxies are only looked up in the report for debug
				// logging.
				returnProxies.add(proxies[0]);
			}

			// 3. Send off the creates
			DSCompoundCreateReport report = dssession
					.compoundCreateObject(ccl);

			if (makeRoot) {
				makeRoot(returnedWSProxy, report);
			}

			mLogger.debug("Here's what came back from the compoundCreate:");
			if (mLogger.isDebugEnabled()) {
				for (int i = 0; i < returnProxies.size(); i++) {
					mLogger.debug("  "
							+ report
									.getCreatedObject((DSHandleProxy) returnProxies
											.get(i)));
				}
			}

			addLoginPrincipalToGroup(report.getCreatedObject(membershipProxy));

			return (report.getCreatedObject(returnedWSProxy));

		} catch (Exception ex) {
			mLogger.error("Caught this exception: "
					+ ex.getClass().getName() + " with this message: "
					+ ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
	}

	public DSCompoundCreateList writeDocumentStorageWS_template(
			DSHandle parent, DSHandle owner, String title)
			throws DSException, Exception {
		try {

			mLogger.debug("Making a compoundCreateList...");
			DSCompoundCreateList ccl = dssession.makeCompoundCreateList();

			// create PlaceHolder
			DSHandleProxy proxyParent = null;
			if (parent != null) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("Creating handle proxy for parent "
							+ parent.toString());
				proxyParent = ccl.makeHandleProxy(parent);
			}
			DSHandleProxy proxyOwner = null;
			if (owner != null) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("Creating handle proxy for owner "
							+ owner.toString());
				proxyOwner = ccl.makeHandleProxy(owner);
			}

            // The title written here is already-localized text, not a key.
            if (title == null) {
                title = config.getMessage("wsDocStorageTemplateTitle", locale);;
            }             
            String groupTitle = config.getMessage("wsGroupTitle",
                    new Object[] {title}, locale);;
            
            // workspace title and group title are different, but can derive from each other
			DSHandleProxy membershipProxy = ccAddGroupToTemplate(ccl,
					proxyOwner, groupTitle, null);

			DSAclEntryProxy[] acl = null;

			// The Workspace (is always first)
            // create the workspace with defaults
            
			DSClass dsclass = dssession.getDSClass("Workspace");
			DSProperties wsProto = dsclass.createPrototype();
			
            DSPropDesc[] propDescs = dsclass.getPropDescs();
            for (int i = 0; i < propDescs.length; i++) {
                DSPropDesc propDesc = propDescs[i];
                if (propDesc.getName().equals("title")) {
                    wsProto.setPropValue("title", title);
                } else if (propDesc.getName().equals("summary")) {
                    // The summary is stored as a message key, not text; updateValues localizes it
                    // when the template is used.
                    wsProto.setPropValue("summary", "wsProjectTemplateSummary");
                } else if (propDesc.getName().equals("iconFilename")) {
                    wsProto.setPropValue("iconFilename", "workspace_docreposit.png");
                } else { // drop all extraneous and null properties 
                    wsProto.removeProperty(propDesc.getName());
                }
            }
            mLogger.debug("Adding a createWorkspace to the list...");
            DSHandleProxy returnedWSProxy = ccl.addCreateWorkspace(
                    wsProto, "workspace", proxyParent, membershipProxy,
                    proxyOwner, acl);

            // create 4 collections in the workspace
            ccAddObjectToTemplate("Collection", ccl, returnedWSProxy,
                    "Workspace", proxyOwner, acl,
                    "wsDocStorageTemplateCollectionATitle");
            ccAddObjectToTemplate("Collection", ccl, returnedWSProxy,
                    "Workspace", proxyOwner, acl,
                    "wsDocStorageTemplateCollectionBTitle");
            ccAddObjectToTemplate("Collection", ccl, returnedWSProxy,
                    "Workspace", proxyOwner, acl,
                    "wsDocStorageTemplateCollectionCTitle");
            ccAddObjectToTemplate("Collection", ccl, returnedWSProxy,
                    "Workspace", proxyOwner, acl,
                    "wsDocStorageTemplateCollectionDTitle");

			// write XML
			String filename = null;
			// The name is resolved through the config location first. If that throws, the path
			// falls back to <install>/config/ under the "com.cymelia.docushare.install" system
			// property.
			try {
			    filename = DSUtil.getConfigLocation(TemplateUtil.DOCUMENT_STORAGE_TEMPLATE);
			} catch ( Exception e) {
				// fall back to the install configuration directory
			    filename = getFileLocation(TemplateUtil.DOCUMENT_STORAGE_TEMPLATE);
			}
			mLogger.info("About to do output template's XML to " + filename
					+ "...");
			// XMLCheck writes the file and then reads it back. It throws when the command counts
			// differ, so a broken template is reported to the caller.
			XMLCheck(ccl, filename, TemplateUtil.DOCUMENT_STORAGE_TEMPLATE);
			return (ccl);

		} catch (Exception ex) {
			mLogger.error("Caught this exception: "
					+ ex.getClass().getName() + " with this message: "
					+ ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
	}

	public DSCompoundCreateList writeTeamProjectWS_template(DSHandle parent,
			DSHandle owner, String title) throws DSException, Exception {
		try {

			mLogger.debug("Making a compoundCreateList...");
			DSCompoundCreateList ccl = dssession.makeCompoundCreateList();

			// create PlaceHolder
			DSHandleProxy proxyParent = null;
			if (parent != null) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("Creating handle proxy for parent "
							+ parent.toString());
				proxyParent = ccl.makeHandleProxy(parent);
			}
			DSHandleProxy proxyOwner = null;
			if (owner != null) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("Creating handle proxy for owner "
							+ owner.toString());
				proxyOwner = ccl.makeHandleProxy(owner);
			}

            if (title == null) {
                title = config.getMessage("wsProjectTemplateTitle", locale);
            }
            String groupTitle = config.getMessage("wsGroupTitle",
                    new Object[] {title}, locale);
            // workspace title and group title are different, but can derive from each other
			DSHandleProxy membershipProxy = ccAddGroupToTemplate(ccl,
					proxyOwner, groupTitle, null);

			DSAclEntryProxy[] acl = null;

			// The Workspace (is always first)
            // create the workspace with defaults
            
			DSClass dsclass = dssession.getDSClass("Workspace");
			DSProperties wsProto = dsclass.createPrototype();
			
            DSPropDesc[] propDescs = dsclass.getPropDescs();
            for (int i = 0; i < propDescs.length; i++) {
                DSPropDesc propDesc = propDescs[i];
                if (propDesc.getName().equals("title")) {
                    wsProto.setPropValue("title", title);
                } else if (propDesc.getName().equals("summary")) {
                    wsProto.setPropValue("summary", "wsProjectTemplateSummary");
                } else if (propDesc.getName().equals("iconFilename")) {
                    wsProto.setPropValue("iconFilename", "workspace_team.png");
                } else { // drop all extraneous and null properties 
                    wsProto.removeProperty(propDesc.getName());
                }
            }
			System.out.println("Adding a createObject (workspace) to the list...");
			DSHandleProxy returnedWSProxy = ccl.addCreateWorkspace(wsProto,
					"workspace", proxyParent, membershipProxy, proxyOwner, null);

            // create a collection, a calendar and a meeting collection in the workspace
			ccAddObjectToTemplate("Collection", ccl, returnedWSProxy,
					"Workspace", proxyOwner, acl,
					"wsProjectTemplateCollectionTitle");
			ccAddObjectToTemplate("Calendar", ccl, returnedWSProxy, "Workspace", 
                    proxyOwner, acl,
					"wsProjectTemplateCalendarTitle");
			ccAddObjectToTemplate("Collection", ccl, returnedWSProxy,
					"Workspace", proxyOwner, acl,
					"wsProjectTemplateMeetingCollectionTitle");

			// write XML
			String filename = null;
			try {
			    filename = DSUtil.getConfigLocation(TemplateUtil.TEAM_PROJECT_TEMPLATE);
			} catch ( Exception e) {
				// fall back to the install configuration directory
			    filename = getFileLocation(TemplateUtil.TEAM_PROJECT_TEMPLATE);
			}
			mLogger.info("About to do output template's XML to " + filename +"...");
			XMLCheck(ccl, filename, TemplateUtil.TEAM_PROJECT_TEMPLATE);
			return (ccl);

		} catch (Exception ex) {
			mLogger.error("Caught this exception: "
					+ ex.getClass().getName() + " with this message: "
					+ ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Add an object to the list
	 */
	public DSHandleProxy ccAddObject(String objectClassname,
	        DSCompoundCreateList ccl, DSHandleProxy parent,
	        String intendedParentClass, DSHandleProxy owner,
	        DSAclEntryProxy[] acl, String title, DSProperties fromTemplate)
	        throws DSException {

	    DSClass dsclass = dssession.getDSClass(objectClassname);
	    DSProperties objProto = dsclass.createPrototype();
	    DSPropDesc[] propDescs = dsclass.getPropDescs();
	    // title is never null after this, so the message fallback below is never reached.
	    if (title == null) {
	        title = "Workspace " + objectClassname;
	    }

	    // Only properties the class declares are copied from fromTemplate; anything else in the
	    // template is ignored. fromTemplate must not be null.
	    for (int i = 0; i < propDescs.length; i++) {
	        DSPropDesc propDesc = propDescs[i];
	        Object value = fromTemplate.getPropValue(propDesc.getName());
	        // When the template value is null or empty, only the title is set; other properties
	        // keep the prototype defaults.
	        if ((value == null) || value.equals("")) {
	            if (propDesc.getName().equals("title")) {
	                if (title != null) {
	                    objProto.setPropValue("title", title);
	                } else {
	                    String temp = config.getMessage("wsProjectTemplateTitle", locale);
	                    objProto.setPropValue("title", temp);
	                }
	            }
	        } else {
	            // A template title is treated as a message key and localized. The meeting
	            // collection key is formatted with the given title, or with "1" when there is
	            // none.
	            if (propDesc.getName().equals("title")) {
	                // the template title is a message key
	                String temp = null;
	                if ("wsProjectTemplateMeetingCollectionTitle".equals((String) value)) {
	                    if (title != null) {
	                        temp = config.getMessage((String) value, new Object[] {title}, locale);
	                    } else {
	                        temp = config.getMessage((String) value, new Object[] {"1"}, locale);
	                    }
	                } else {
	                    // Other keys are first formatted with the title. If that throws, the key
	                    // is looked up again without arguments.
	                    try {
	                        temp = config.getMessage((String) value, new Object[] {title}, locale);
	                    } catch (Exception e) {
	                        temp = config.getMessage((String) value, locale);
	                    }
	                }
	                objProto.setPropValue(propDesc.getName(), temp);
	            } else if (propDesc.getName().equals("summary")) {
	                // A template summary is also a message key and is localized here.
	                objProto.setPropValue(propDesc.getName(), config.getMessage((String) value, locale));
	            } else {
	                // set the prop value
	                objProto.setPropValue(propDesc.getName(), value);
	            }
	        }
	    }

	    // The link type comes from the session, based on the intended parent class and the child
	    // class.
	    DSHandleProxy returnedObjectProxy = ccl.addCreateObject(objProto,
	            dssession.getContainerLinkType(intendedParentClass,
	                    objectClassname), parent, owner, acl);
	    return returnedObjectProxy;
	}

	/**
	 * A domain counts as external whenever it is not one of the server's internal domain names. A
	 * null domain is therefore treated as external.
	 */
	private boolean is_external_domain(String thisDomain) throws DSException {
		String[] domains = dssession.getServer().getInternalDomainNames();
		for (int i = 0; i < domains.length; i++) {
			if (domains[i].equals(thisDomain))
				return (false);
		}
		return (true);
	}

	/**
	 * Add a createGroup to the list, with the given title and domain or
	 * their defaults.
	 */
	private DSHandleProxy ccAddGroup(DSCompoundCreateList ccl,
	        DSHandleProxy owner, String title, String domain)
	        throws DSException {
	    DSClass dsclass = dssession.getDSClass("Group");
	    DSProperties objProto = dsclass.createPrototype();

	    if (title == null) {
	        title = config.getMessage("wsGroupTitleGeneric", locale);
	    }

	    // The domain comes from the argument first, then from the session. If it is external, it
	    // is replaced by the server's system domain.
	    if (domain == null)
	        // get domain from session
	        domain = dssession.getDomain();

	    // groups in external domains are created in the system domain instead
	    if (is_external_domain(domain))
	        domain = dssession.getServer().getSystemDomain();

	    objProto.setPropValue("title", title);
	    objProto.setPropValue("domain", domain);

	    DSHandleProxy groupProxy = ccl.addCreateGroup(objProto, owner);
	    return groupProxy;
	}

	/**
	 * Add a createGroup to a template list; only the title is kept.
	 */
	private DSHandleProxy ccAddGroupToTemplate(DSCompoundCreateList ccl,
	        DSHandleProxy owner, String title, String domain)
	        throws DSException {
	    DSClass dsclass = dssession.getDSClass("Group");
	    DSProperties objProto = dsclass.createPrototype();
	    DSPropDesc[] propDescs = dsclass.getPropDescs();

	    if (title == null) {
	        title = "Workspace Group";
	    }

	    // Every declared property except title is removed from the prototype, so the written
	    // template holds only the group title and no domain.
	    for (int i = 0; i < propDescs.length; i++) {
	        DSPropDesc propDesc = propDescs[i];
	        if (propDesc.getName().equals("title")) {
	            objProto.setPropValue("title", title);
	        } else { // drop all extraneous and null properties 
	            objProto.removeProperty(propDesc.getName());
	        }
	    }
	    DSHandleProxy groupProxy = ccl.addCreateGroup(objProto, owner);
	    return groupProxy;
	}

	/**
	 * Add an object/child to the list NB intendedParentClass is the class of
	 * the object this child is intended to go in. This is used by
	 * DSSession.getContainerLinkType to get a suitable default link name
	 */
	private DSHandleProxy ccAddObjectToTemplate(String objectClassname,
			DSCompoundCreateList ccl, DSHandleProxy parent,
			String intendedParentClass, DSHandleProxy owner,
			DSAclEntryProxy[] acl, String title)
			throws DSException {

		DSClass dsclass = dssession.getDSClass(objectClassname);
		DSProperties objProto = dsclass.createPrototype();
		DSPropDesc[] propDescs = dsclass.getPropDescs();
		if (title == null)
			title = "Workspace " + objectClassname;

        // As with the group, only the title is kept. In the template writers the title passed is a
        // message key, which ccAddObject later localizes when the template is read back.
        for (int i = 0; i < propDescs.length; i++) {
            DSPropDesc propDesc = propDescs[i];
            if (propDesc.getName().equals("title")) {
                objProto.setPropValue("title", title);
            } else { // drop all extraneous and null properties 
                objProto.removeProperty(propDesc.getName());
            }
        }
        DSHandleProxy returnedObjectProxy = ccl.addCreateObject(objProto,
                dssession.getContainerLinkType(intendedParentClass,
                        objectClassname), parent, owner, acl);
        return returnedObjectProxy;
	}

	/**
	 * Get the names of the classes known to the session
	 */
	private Set getEnabledClasses(DSSession dsSession) throws DSException {

		Set enabled = new HashSet();

		DSClass[] enabledClasses = dsSession.getDSClasses();
		for (int i = 0; i < enabledClasses.length; i++) {
			enabled.add(enabledClasses[i].getName());
		}
		return enabled;
	}

	/**
	 * Get a configuration file name in the install's config directory
	 */
	private String getFileLocation(String filename) throws Exception {
		// If the system property is unset, the path begins with the text "null".
		return System.getProperty("com.cymelia.docushare.install") + File.separator
		       + "config" + File.separator + filename;
	}

	/**
	 * Build a props dictionary based on a class's default values,
	 * only updating values explicitly provided in another dictionary.
	 */
	private DSProperties updateValues(String classname, DSProperties userProps)
			throws DSException, Exception {
		DSClass dsclass = dssession.getDSClass(classname);
		DSProperties props = dsclass.createPrototype();
		DSPropDesc[] propDescs = dsclass.getPropDescs();

		if (userProps != null) {
			for (int i = 0; i < propDescs.length; i++) {
				DSPropDesc propDesc = propDescs[i];
				Object value = userProps.getPropValue(propDesc.getName());
				if (value != null && !(value.equals(""))) {
					props.setPropValue(propDesc.getName(), value);
				}
			}
		}
		return props;
	}

	/**
	 * Build a props dictionary based on a class's default values,
	 * only updating values explicitly provided in another dictionary.
     * Values from fromUser take precedence over those from fromTemplate.
	 */
	private DSProperties updateValues(String classname,
									   DSProperties fromTemplate,
									   DSProperties fromUser)
		throws DSException, Exception {

		DSClass dsclass = dssession.getDSClass(classname);
		DSProperties props = dsclass.createPrototype();
		DSPropDesc[] propDescs = dsclass.getPropDescs();

		// With null fromTemplate, user values are ignored as well and only the class defaults are
		// returned.
		if (fromTemplate != null) {
			for (int i = 0; i < propDescs.length; i++) {
				DSPropDesc propDesc = propDescs[i];
				
				Object value = null;
				// A user value wins even when it is an empty string. Template values are used only
				// when the user value is null, and only when non-empty or not a String.
				if(fromUser != null)
				    value = fromUser.getPropValue(propDesc.getName());
				if (value != null) {
				    props.setPropValue(propDesc.getName(), value);
				} else {
				    Object val = fromTemplate.getPropValue(propDesc.getName());
				    if (val != null &&
				            (!(val instanceof String) || ((String)val).length() != 0))
				        // the template summary is a message key
				        if (propDesc.getName().equals("summary")) {
				            props.setPropValue(propDesc.getName(), config.getMessage((String) val, locale));
				        } else {
				            props.setPropValue(propDesc.getName(), val);
				        }
				}
			}
		}
		return props;
	}

	/**
	 * make the workspace a root object if the session is admin
	 */
	private void makeRoot(DSHandleProxy returnedWSProxy,
			DSCompoundCreateReport report) throws DSException, Exception {
		// Only admin sessions can add the workspace as a root. Other sessions just skip this step
		// with a debug message, and no error is raised.
		if (dssession.isAdmin(63)) {
			mLogger.debug("Making the workspace a root object");
			DSObject ws = dssession.getObject(report
					.getCreatedObject(returnedWSProxy),
					DSSelectSet.NO_PROPERTIES);
			dssession.getAdminSession().addRoot(ws);
		} else {
			mLogger.debug("Sorry, can't make the workspace a root object because the caller isn't admin.");
		}
	}

	private void displayCommand(DSCreateCommandDesc command) {
		int commandType = command.getCommandType();
		if (mLogger.isDebugEnabled())
			mLogger.debug("commandType: " + commandType);

		DSProperties[] protos = command.getPrototypes();
		if (mLogger.isDebugEnabled()) {
			if (protos == null)
				mLogger.debug("protos: null");
			else
				for (int i = 0; i < protos.length; i++)
					mLogger.debug("prototype #" + i + ": "
							+ protos[i].toString());
		}

		String linkType = command.getLinkType();
		if (mLogger.isDebugEnabled())
			mLogger.debug("linkType: "
					+ (linkType == null ? "null" : linkType));

		DSHandleProxy proxyParent = command.getProxyParent();
		if (mLogger.isDebugEnabled())
			mLogger.debug("proxyParent: "
					+ (proxyParent == null ? "null" : proxyParent.toString()));

		DSHandleProxy proxyOwner = command.getProxyOwner();
		if (mLogger.isDebugEnabled())
			mLogger.debug("proxyOwner: "
					+ (proxyOwner == null ? "null" : proxyOwner.toString()));

		DSAclEntryProxy[] proxyACL = command.getProxyACL();
		if (proxyACL == null)
			mLogger.debug("proxyACL: null");
		else {
			for (int i = 0; i < proxyACL.length; i++) {
				DSAclEntryProxyImpl entry = (DSAclEntryProxyImpl) proxyACL[i];
				if (mLogger.isDebugEnabled())
					mLogger.debug("proxyACL #" + i + ": principal: "
							+ entry.principal + ", permissions: "
							+ entry.permissions);
			}
		}

		String domain = command.getDomain();
		String username = command.getUsername();
		// the password is never logged
		command.getPassword();
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("domain: " + domain);
			mLogger.debug("username: " + username);
		}

		DSContentElement[] contentElements = command.getContentElements();

		if (mLogger.isDebugEnabled()) {
			if (contentElements == null)
				mLogger.debug("contentElements: null");
			else
				for (int i = 0; i < contentElements.length; i++) {
					try {
						mLogger.debug("contentElements #" + i
								+ " - contentLength: "
								+ contentElements[i].getContentLength());
						mLogger.debug("contentElements #" + i
								+ " - localFileName: "
								+ contentElements[i].getLocalFileName());
						mLogger.debug("contentElements #" + i
								+ " - preferredFileName: "
								+ contentElements[i].getPreferredFileName());
					} catch (DSException e) {
						mLogger.error("continuing after failed printing content element #"
								+ i
								+ ", this exception: "
								+ e.getClass().getName()
								+ " with this message: " + e.getMessage());
					}
				}
		}

		String contentType = command.getContentType();
		System.out.println("contentType: " + contentType);

		DSHandleProxy[] returns = command.getReturnedProxyHandles();
		if (mLogger.isDebugEnabled()) {
			if (returns == null) {
				mLogger.debug("returns: null");
			} else {
				for (int i = 0; i < returns.length; i++) {
					mLogger.debug("prototype #" + i
							+ ": "
							+ (returns[i] == null ? "null" : returns[i]
									.toString()));
				}
			}
		}
	}

	/**
	 * Write the DSCompoundCreateList out to an XML file
	 */
	private void writeToXML(DSCompoundCreateList list, String filename,
			String mainElementName) throws Exception {

		// 1. Make the XMLWriter
		DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();

		// 2. Make a Document
		Document doc = DOMUtil.newDocument();

		// 3. Make an Element
		Element mainElement = doc.createElement(mainElementName);

		// 4. Stick the Element into the Document
		doc.appendChild(mainElement);

		// 5. XMLify the DSCompoundCreateList in the Element
		xmlWriter.compoundCreateListToXML(list, mainElement);
		mLogger.debug("XMLified without complaint");

		// 6. Write the document to the file
		OutputFormat format = new OutputFormat(doc);
		StringWriter write = new java.io.StringWriter();
		XMLSerializer ser = new XMLSerializer(write, format);

		ser.serialize(doc);
		String xmlString = write.toString();
		// The XML is serialized in full to a string and then written as UTF-8 bytes, replacing any
		// existing file. The streams are not closed if the write throws.
		FileOutputStream fout = new java.io.FileOutputStream(filename);
		DataOutputStream dout = new java.io.DataOutputStream(fout);
		byte[] tempBytes = xmlString.getBytes("UTF-8");

		dout.write(tempBytes);
		dout.close();
		fout.close();

	}

	/**
	 * Read in a DSCompoundCreate list from an XML file
	 */
	private DSCompoundCreateList readFromXML(String filename)
			throws Exception {

		// 1. Make an XML reader
		XMLReader r = XMLReaderFactory
				.createXMLReader("org.apache.xerces.parsers.SAXParser");
		// external entities are not resolved
		r.setFeature("http://xml.org/sax/features/external-general-entities", false);
		r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// 2. Make a DSXMLReader from the XML reader
		DSXMLReader dsReader = DSXMLFactory.createXMLReader(r, dssession);

		// 3. Make an InputSource from the file
		InputSource inputSource = new InputSource(new FileInputStream(new File(
				filename)));

		// 4. Make a ContentHandler to handle and signal the happy ending
		CustomersContentHandler customersContentHandler = new CustomersContentHandler(
				dsReader);

		// 5. Stick the ContentHandler onto the reader
		dsReader.setContentHandler(customersContentHandler);

		// 6. Read from the inputSource
		dsReader.parse(inputSource);
		mLogger.debug("Finished parsing, ready to turn it into a DSCompoundCreateList");

		// 7. Pull out the answer
		return customersContentHandler.getCompoundCreateList();
	}

	/**
	 * Writes the list to XML, reads it back and logs the commands before and
	 * after
	 */
	private void XMLCheck(DSCompoundCreateList list, String filename,
			String mainElementName) throws Exception {
		mLogger.debug("Making XML out of the list, to " + filename);
		writeToXML(list, filename, mainElementName);
		mLogger.debug("Wrote the XMLified DSCompoundCreateList to " + filename);
		mLogger.debug("Read it back and compare");

		DSCompoundCreateList reconstructedList = readFromXML(filename);

		DSCreateCommandDesc[] commandsBefore = ((DSCompoundCreateListImpl) list)
				.getCommands();
		DSCreateCommandDesc[] commandsAfter = ((DSCompoundCreateListImpl) reconstructedList)
				.getCommands();

		// Only the command counts are compared. The commands themselves are only logged, before
		// and after, for inspection.
		if (commandsBefore.length != commandsAfter.length) {
			mLogger.error("Original and reconstructed create lists are different lengths! "
					+ commandsBefore.length
					+ " and "
					+ commandsAfter.length);
			throw new DSException(
					DSException.INVALID_DATA,
					"original and reconstructed lists don't match");
		}

		for (int i = 0; i < commandsBefore.length; i++) {
			DSCreateCommandDesc nextBefore = commandsBefore[i];
			DSCreateCommandDesc nextAfter = commandsAfter[i];
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("");
				mLogger.debug("Command " + i
						+ " -------------------------------------");
				mLogger.debug("--- Before:");
			}
			displayCommand(nextBefore);
			mLogger.debug("--- After:");
			displayCommand(nextAfter);
		}
	}

	/**
	 * Inner content handler class that picks up the DSCompoundCreateList
	 * once the compound_create element has been parsed
	 */
	class CustomersContentHandler implements ContentHandler {
		DSXMLReader dsReader;
		DSCompoundCreateList myCCL;

		/**
		 * Constructor.
		 * 
		 * @param dsReader
		 *            XMLReader set to handle DSSDK XML tags
		 */
		public CustomersContentHandler(DSXMLReader dsReader) {
			this.dsReader = dsReader;
		}

		public void characters(char[] ch, int start, int length) {
		}

		public void endDocument() {
		}

		public void startElement(String uri, String localName, String qName,
				Attributes atts) {
		}

		/**
		 * The list is captured only when the closing compound_create element in the DocuShare
		 * objects namespace is seen. The other callbacks do nothing.
		 */
		public void endElement(String uri, String localName, String qName) {
			if (uri.equals("http://www.docushare.cymelia.com/dsobjects/")
					&& localName.equals("compound_create")) {
				myCCL = dsReader.getCompoundCreateList();
			}
		}

		public void endPrefixMapping(String prefix) {
		}

		public void ignorableWhitespace(char[] ch, int start, int length) {
		}

		public void processingInstruction(String target, String data) {
		}

		public void setDocumentLocator(Locator locator) {
		}

		public void skippedEntity(String name) {
		}

		public void startDocument() {
		}

		public void startPrefixMapping(String prefix, String uri) {
		}

		public DSCompoundCreateList getCompoundCreateList() {
			return myCCL;
		}
	}
}
