/*
 * Builds a DocuShare workspace and its contents from an XML template file in one compound-create
 * request. The file is parsed into a template command list, and that list is only read: its first
 * type-7 command becomes the workspace and every type-1 command becomes an object inside it, with
 * localized titles and summaries looked up through the AmberUtilAPI message service. The new list
 * is submitted once. The resulting workspace can then be made a root object, and the login
 * principal is added to the workspace's membership group. The session, locale, domain and message
 * service given at construction are shared by every step.
 */
package com.cymelia.docushare.common.object;

import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.AmberUtilAPI;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;
import com.cymelia.docushare.config.ServiceLocator;

/**
* This class is responsible for creating Workspaces from a template
* that defines the workspace and it's contents.  The names of some
* templates implemented by Amber are defined here.
* Templates are read from the config location.
 */
public class WSTemplateUtil {
    
    /**
     * Shared by all instances; several calls log only when debug is enabled, to avoid building
     * message strings.
     */
    static Logger mLogger = Logger.getLogger("com.cymelia.docushare.amber");

    /**
     * Template file names follow the form TEMPLATE_PREFIX + name + TEMPLATE_SUFFIX, so
     * "wsTemplate_" + "DocumentStoreWS" + ".xml" gives this value.
     */
    public static final String DOCUMENT_STORAGE_TEMPLATE =
        "wsTemplate_DocumentStoreWS.xml";

    public static final String TEAM_PROJECT_TEMPLATE =
        "wsTemplate_TeamProjectWS.xml";

    public static final String TEMPLATE_PREFIX = "wsTemplate_";

    public static final String TEMPLATE_SUFFIX = ".xml";

    
    /**
     * Every class lookup, prototype, compound-create list and object fetch goes through this
     * session, so it must be live for the whole lifetime of the object.
     */
    DSSession dssession = null;
    String login = null;
    // makeWorkspacesRoot is never changed to anything other than true.
    boolean makeWorkspacesRoot = true;
    /**
     * Replaced by the constructor argument, even when that argument is null; ccAddGroup then falls
     * back to the session's own domain.
     */
    String domain = "DocuShare";
    Locale locale = null;

    /**
     * Source of all localized group titles, object titles and summaries; template values for those
     * properties are treated as message keys into it.
     */
    AmberUtilAPI config = null;

    
    /**
     * Looks up the AmberUtilAPI service at construction, so a missing service fails here and not
     * during workspace creation; any lookup failure is rethrown as a REMOTE_INTERFACE_PROBLEM
     * DSException.
     */
    public WSTemplateUtil(DSSession dsSession, Locale theLocale, String domain)
                                              throws DSException                                            {
        this.dssession = dsSession;
        this.locale = theLocale;
        this.domain = domain;
        
        try {
            config = (AmberUtilAPI)
                     DSConnect.connect("AmberUtilAPI", ServiceLocator.INTERFACE);
        }
        catch(Exception e) {
            throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,
                                  "Exception while obtaining AmberUtilAPI interface.");
        }
    }


    /**
    * Create a workspace based on the template identified by filename.
    * @param parent
    * @param owner
    * @param group
    * @param wsProps
    * @param filename
    * @param makeRoot
    */
    public DSHandle createWSfromTemplate(DSHandle parent,
                                  DSHandle owner,
                                  DSHandle group,
                                  DSProperties wsProps,
                                  String filename,
                                  boolean makeRoot)
                      throws DSException, Exception {
                      
        String templateFilename;
        // Turns the bare template name, such as TEAM_PROJECT_TEMPLATE, into a path under the
        // configuration location.
        templateFilename = DSUtil.getConfigLocation(filename);            
        // Passes a null title, so the workspace and group titles come from the "title" entry of
        // wsProps, or from the generic group message when it has none.
        return createWSfromXML(parent, owner, group, wsProps, null,
                               templateFilename, makeRoot);
    }


    /**
     * Adds the login principal as a member of the given group; any exception from the lookup or
     * the add is caught and discarded, so the workspace is still returned to the caller.
     */
    private void addLoginPrincipalToGroup(DSHandle group)
        throws DSException, Exception {
        
        try { 
            // Empty objects are enough here, because only their handles are needed to add a
            // membership.
            DSGroup dsGroup = (DSGroup)dssession.makeEmptyObject(group);
            DSUser dsUser = (DSUser)dssession.makeEmptyObject(dssession.getLoginPrincipalHandle());
            dsGroup.addMember(dsUser);
        } catch (Exception e) {
        }
    }


    /**
    * Create the collection structure, aka workspace, based on an XML
    * template file.
    * @param parent parent
    * @param owner  owner
    * @param group display group to use for the new workspace
    * @param userProps User may supply properties (these override
    * includes title and summary to be used to create a standard
    * groupTitle for the namey group if one wasn't supplied!).
    * @param title This is used to create a standard groupTitle for 
    *    the namey group if one wasn't supplied!
    * @param filename a filename from which the compound_create XML
    *    template may be read
    * @param makeRoot whether or not the workspace is a root
    * @return handle
    */
    private DSHandle createWSfromXML(DSHandle parent,
                                     DSHandle owner,
                                     DSHandle group,
                                     DSProperties userProps,
                                     String title,
                                     String filename,
                                     boolean makeRoot)
                       throws DSException, Exception {

        try {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Getting DSCompoundCreateList from file " + filename);
            }
            // The list parsed from the file only supplies commands and prototypes; nothing in it
            // is submitted.
            DSCompoundCreateList template_ccl = readFromXML(filename);
            // Everything to be created is queued on this fresh list, and proxies made from it
            // stand for handles that do not exist until the list is submitted.
            DSCompoundCreateList ccl = dssession.makeCompoundCreateList();
            DSHandleProxy proxyParent = null;
            if (parent != null) {
                System.out.println("Creating handle proxy for parent " +
                                   parent.toString());
                // Existing handles must be wrapped as proxies of this same list before they can be
                // used as parent or owner of queued creations.
                proxyParent = ccl.makeHandleProxy(parent);
            }
            
            DSHandleProxy proxyOwner = null;
            if (owner != null) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Creating handle proxy for owner " +
                                   owner.toString());
                }
                proxyOwner = ccl.makeHandleProxy(owner);
            }
            
            // Stays null, so every queued creation gets a null ACL argument.
            DSAclEntryProxy[] acl = null;
            DSCreateCommandDesc[] commands = template_ccl.getCommands();
            // Collects one template proxy per command, only so the created objects can be logged
            // after submission.
            ArrayList<DSHandleProxy> returnProxies = new ArrayList<>();
            DSHandleProxy returnedWSProxy = null;
            DSProperties wsProto = null;
            DSHandleProxy membershipProxy = null;
            
            // Command type 7 creates the workspace itself.
            for (int i=0; i<commands.length; i++)  {
                if (commands[i].getCommandType() == 7) {
                    String linkType = commands[i].getLinkType();
                    String groupTitle = null;
                    DSProperties[] proxyProps = commands[i].getPrototypes();
                    // Only the first prototype of the command is used as the workspace's template
                    // properties.
                    wsProto = proxyProps[0];
        
                    // Merges user values over template values; see updateValues for the
                    // precedence.
                    wsProto = updateValues("Workspace", wsProto, userProps);
                    
                    // Check for a title.
                    String titleInProps = null;
                    if (userProps != null) {
                        titleInProps = (String)userProps.getPropValue("title");
                    }
                    // Example: title null and userProps title "Plans" gives title "Plans", then
                    // groupTitle from message "wsGroupTitle" formatted with "Plans"; with no title
                    // anywhere, groupTitle is the "wsGroupTitleGeneric" message and the merged
                    // title is left as it is.
                    if (title == null) {
                        if (titleInProps == null) {
                            groupTitle = config.getMessage("wsGroupTitleGeneric", locale);
                        } else {
                            title = titleInProps;
                        }
                    }
                    if (title != null) {
                        groupTitle = config.getMessage("wsGroupTitle",
                                new Object[]{title},
                                locale);
                        wsProto.setPropValue("title", title);
                    }
                    
                    // Without a supplied group a new one is queued with the computed title and the
                    // instance's domain; a supplied group is only wrapped as a proxy.
                    if (group == null) {
                        membershipProxy = ccAddGroup(ccl, proxyOwner,
                                                     groupTitle, domain);
                    } else {
                        membershipProxy = ccl.makeHandleProxy(group);
                    }
                    
                    mLogger.debug("Adding a createWorkspace to the list...");
                    // The returned proxy is used as parent of every object queued in the next loop
                    // and, after submission, to look up the created workspace.
                    returnedWSProxy = ccl.addCreateWorkspace(wsProto,
                                                             linkType,
                                                             proxyParent,
                                                             membershipProxy,
                                                             proxyOwner,
                                                             acl);
                    // Only the first type-7 command in the template is used.
                    break;
                }
            }

            // now add handles for all of the objects within the workspace.
            for (int i=0; i<commands.length; i++) {
                // Each type-1 command yields one object under the workspace; the resolved title
                // from the loop above is passed on so template message keys can be formatted with
                // it.
                if (commands[i].getCommandType() == 1) {
                    DSProperties[] objProto = commands[i].getPrototypes();
                    String classname = objProto[0].getDSClassName();
                    ccAddObject(classname, ccl, returnedWSProxy,
                                "Workspace", proxyOwner,
                                acl, title, objProto[0]);
                }
                // Runs for every command, whatever its type, and takes only the first returned
                // proxy of each.
                returnProxies.add(commands[i].getReturnedProxyHandles()[0]);
            }
            // All queued creations are submitted in this one call, and the report maps each proxy
            // to its created handle.
            DSCompoundCreateReport report = dssession.compoundCreateObject(ccl);
            // Root status needs the created handle, so it can only be set after submission.
            if (makeRoot) {
                makeRoot(returnedWSProxy, report);
            }                                       
            mLogger.debug("Here's what came back from the compoundCreate:");
            if (mLogger.isDebugEnabled()) {
                for (int i=0; i<returnProxies.size(); i++) {
                    mLogger.debug("  " + report.getCreatedObject(returnProxies.get(i)));
                }
            }
            // The membership group is either the newly created one or the supplied one; its handle
            // comes from the report in both cases.
            addLoginPrincipalToGroup(report.getCreatedObject(membershipProxy));
            return report.getCreatedObject(returnedWSProxy);
        } catch (Exception e) {
            // Logs the exception class and message, then rethrows it unchanged so callers still
            // see the original exception type.
            mLogger.error("Caught this exception: " +
                            e.getClass().getName() +
                            " with this message: " +
                            e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }    


    /**
     * Queues one object of the given class under the workspace proxy, building its prototype
     * property by property from the class's property descriptors and the template prototype; only
     * properties the class declares are copied.
     */
    private DSHandleProxy ccAddObject(String objectClassname,
                                      DSCompoundCreateList ccl,
                                      DSHandleProxy parent,
                                      String intendedParentClass,
                                      DSHandleProxy owner,
                                      DSAclEntryProxy[] acl,
                                      String title,
                                      DSProperties fromTemplate)
                      throws DSException {

        try {
            DSClass dsclass = dssession.getDSClass(objectClassname);
            DSProperties objProto = dsclass.createPrototype();
            DSPropDesc[] propDescs = dsclass.getPropDescs();
            // Example: class "Collection" with no title gives "Workspace Collection", so title is
            // never null below this point.
            if (title == null) {
                title = "Workspace " + objectClassname;
            }
            for (int i=0; i<propDescs.length; i++) {
                DSPropDesc propDesc = propDescs[i];
                Object value = fromTemplate.getPropValue(propDesc.getName());
                // Null and empty-string template values fall to the else branch, where only
                // "title" gets a value.
                if (value != null && !value.equals("")) {
                    if (propDesc.getName().equals("title")) {
                        String temp = null;
                        // This one message key is formatted with the title; any other title key is
                        // also formatted with the title, but falls back to its plain message if
                        // formatting throws.
                        if ("wsProjectTemplateMeetingCollectionTitle".
                            equals((String)value)) {
                            if (title != null) {
                                temp = config.getMessage((String)value,
                                    new Object[]{title}, locale);
                            } else {
                                temp = config.getMessage((String)value,
                                    new Object[]{"1"}, locale);
                            }
                        } else {
                            try {
                                temp = config.getMessage((String)value,
                                                  new Object[]{title}, locale);
                            } catch (Exception e) {
                                // Fall back to the unformatted message.
                                temp = config.getMessage((String)value, locale);
                            }
                        }
                        objProto.setPropValue(propDesc.getName(), temp);
                    } else if (propDesc.getName().equals("summary")) {
                        objProto.setPropValue(propDesc.getName(),
                                             config.getMessage((String)value, locale));
                    } else {
                        objProto.setPropValue(propDesc.getName(), value);
                    }
                } else {// if no value from template, it is the title,
                        // then try to use the title parameter.
                    if (propDesc.getName().equals("title")) {
                        if (title != null) {
                            objProto.setPropValue("title", title);
                        } else {
                            String temp = config.getMessage("wsProjectTemplateTitle", locale);
                            objProto.setPropValue("title", temp);
                        }
                    }
                }
            }

            // The link type is looked up for this class placed under a parent of
            // intendedParentClass, here always "Workspace".
            DSHandleProxy returnedObjectProxy =
                        ccl.addCreateObject(objProto,
                                            dssession.getContainerLinkType(intendedParentClass,
                                                                           objectClassname),
                                            parent,
                                            owner,
                                            acl);
            return returnedObjectProxy;
        } catch (RemoteException e) {
            throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,
                                  "Remote Exception using Amber config.");
        }
    }


    /**
     * Queues a new group owned by the owner proxy and returns its proxy, for use as the
     * workspace's membership group.
     */
    private DSHandleProxy ccAddGroup(DSCompoundCreateList ccl,
                                     DSHandleProxy owner,
                                     String title,
                                     String domain)
                      throws DSException {
                      
        try {
            DSClass dsclass = dssession.getDSClass("Group");
            DSProperties objProto = dsclass.createPrototype();

            if (title == null) {
                title = config.getMessage("wsGroupTitleGeneric", locale);
            }

            // The domain parameter hides the field; a null value is taken from the session
            // instead.
            if (domain == null) {
                domain = dssession.getDomain();
            }

            objProto.setPropValue("title", title);
            objProto.setPropValue("domain", domain);
            
            DSHandleProxy groupProxy = ccl.addCreateGroup(objProto, owner);
            return groupProxy;
        } catch (RemoteException e) {
            throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,
                                  "Remote Exception using Amber config.");
        }
    }


    /**
    * Updates properties from those found in fromTemplate with values
    * from fromUser.  Summary is a message and needs internationalization
    * so it is obtained from config.getMessage().
    * @param classname classname
    * @param fromTemplate template
    * @param fromUser user
    */
    private DSProperties updateValues(String classname,
                                      DSProperties fromTemplate,
                                      DSProperties fromUser)
                      throws DSException, Exception {
        // Builds a fresh prototype of the class and fills each declared property with the user's
        // value when it is non-null, otherwise with the template's, so user values such as "title"
        // always win.
        DSClass dsclass = dssession.getDSClass(classname);
        DSProperties props = dsclass.createPrototype();
        DSPropDesc[] propDescs = dsclass.getPropDescs();

        // With a null template the empty prototype is returned and user values are ignored as
        // well.
        if (fromTemplate != null) {
            for (int i=0; i<propDescs.length; i++) {
                DSPropDesc propDesc = propDescs[i];
                Object value = null;
                if (fromUser != null) {
                    value = fromUser.getPropValue(propDesc.getName());
                }
                if (value != null) {
                    props.setPropValue(propDesc.getName(), value);
                } else {
                    Object val = fromTemplate.getPropValue(propDesc.getName());
                    if (val != null) {
                        // Only template summaries are localized; a summary given by the user is
                        // stored as given.
                        if (propDesc.getName().equals("summary")) {
                            props.setPropValue(propDesc.getName(),
                                    config.getMessage((String)val, locale));
                        } else {
                            props.setPropValue(propDesc.getName(), val);
                        }
                    }
                }

            }
        }
        return props;
    }


    /**
     * Makes the created workspace a root object through the admin session, but only when the admin
     * check passes; otherwise it just logs and returns without error.
     */
    private void makeRoot(DSHandleProxy returnedWSProxy,
                          DSCompoundCreateReport report)
                                                 throws DSException, Exception {
        if (dssession.isAdmin(63)) {
            mLogger.debug("Making the workspace a root object");
            // Properties are not needed because only the object reference is handed to addRoot.
            DSObject ws = dssession.getObject(
                                report.getCreatedObject(returnedWSProxy),
                                DSSelectSet.NO_PROPERTIES);
            dssession.getAdminSession().addRoot(ws);
        } else {
            mLogger.debug("Sorry, can't make the workspace a root object " +
                                   "because the caller isn't admin.");
        }
    }


    /**
     * Parses the template file with a SAX parser wrapped in a session-aware DSXMLReader and
     * returns the compound-create list that reader built, or null if the file has no matching
     * compound_create element.
     */
    private DSCompoundCreateList readFromXML(String filename)
                   throws IOException, SAXException {

		// Xerces is requested by class name, so it must be on the classpath or createXMLReader
		// throws SAXException.
		XMLReader r = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		// do not resolve external entities
		r.setFeature("http://xml.org/sax/features/external-general-entities", false);
		r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The wrapping reader is bound to the session, so the list it builds is tied to the same
		// session used for submission.
		DSXMLReader dsReader = DSXMLFactory.createXMLReader(r, dssession);


        // try-with-resources closes the stream even when parsing throws.
        try (FileInputStream in = new FileInputStream(new File(filename))) {
            InputSource inputSource = new InputSource(in);

		// tell the Document Parser the Content Handler to
		// use when parsing the input file.
		CustomersContentHandler customersContentHandler =
		    new CustomersContentHandler(dsReader);

		dsReader.setContentHandler(customersContentHandler);

		// Start the Parser.
		dsReader.parse(inputSource);
        mLogger.debug("Finished parsing, ready to turn it into a DSCompoundCreateList");
		// Only valid after parse returns, because the handler sets its list when the closing
		// compound_create tag is seen.
		return customersContentHandler.getCompoundCreateList();
        }
    }


    /**
     * Inner SAX handler whose only job is to capture the reader's list at the end of a
     * compound_create element; every other callback ignores its input.
     */
    class CustomersContentHandler implements ContentHandler {
        DSXMLReader dsReader;
        DSCompoundCreateList myCCL;

        public CustomersContentHandler(DSXMLReader dsReader)	{
            this.dsReader = dsReader;
        }

        public void characters(char[] ch, int start, int length)	{
        }

        public void endDocument()	{
            return;
        }

        public void startElement(java.lang.String uri,
                                 java.lang.String localName,
                                 java.lang.String qName,
                                 Attributes atts)	{
            return;
        }

        public void endElement(java.lang.String uri,
                               java.lang.String localName,
                               java.lang.String qName)	{
            // Matches on namespace URI and local name, so the file must declare this exact
            // namespace; if the element closes more than once, the last capture wins.
            if (uri.equals("http://www.docushare.cymelia.com/dsobjects/") &&
                localName.equals("compound_create")) {
                myCCL = dsReader.getCompoundCreateList();
            }
        }

        public void endPrefixMapping(java.lang.String prefix)	{
            return;
        }

        public void ignorableWhitespace(char[] ch,
                                        int start,
                                        int end)	{
            return;
        }

        public void processingInstruction(java.lang.String target,
                                          java.lang.String data)	{
            return;
        }

        public void setDocumentLocator(Locator locator)	{
            return;
        }

        public void skippedEntity(java.lang.String name)	{
            return;
        }

        public void startDocument()	{
            return;
        }

        public void startPrefixMapping(java.lang.String prefix,
                                       java.lang.String uri)	{
            return;
        }

        /**
         * Returns null until a matching element has ended.
         */
        public DSCompoundCreateList getCompoundCreateList() {
            return myCCL;
        }
    }
    
}
