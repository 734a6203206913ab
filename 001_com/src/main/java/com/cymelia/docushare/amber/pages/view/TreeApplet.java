package com.cymelia.docushare.amber.pages.view;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides the browser's only access to the 
 * <code>CondensedSearchPanel</code>. It reads the menu data from the
 * applet parameters and passes it to the
 * <code>CondensedSearchPanel</code> to build the tree view.<p>
 *
 * The menu data comes from one of two sources:<br>
 * <ul>
 * 	<li>the parameters <code>MENUNODE0</code>, <code>MENUNODE1</code>, ...,
 * 		each holding one menu-node, plus <code>ROOT_LABEL</code> and
 * 		<code>ROOT_TYPE</code></li>
 * 	<li>the built-in arrays of this class, selected by the flags
 * 		<code>ACCOUNT_MANAGEMENT</code>, <code>LDAP_LICENSED</code>,
 * 		<code>SERVICE_COMPONENTS</code>, <code>SITE_MANAGEMENT</code> and
 * 		<code>CONTENT_MANAGEMENT</code>; labels may be overridden by
 * 		parameters named after each entry's key, and
 * 		<code>DOCUMENT_ROOT</code> is prepended to the url values</li>
 * </ul>
 *
 * <hr>
 * @see com.cymelia.docushare.amber.pages.view.CondensedSearchPanel
 * @see com.cymelia.docushare.amber.pages.view.TreeView
 * @see com.cymelia.docushare.amber.pages.view.TreeNode
 *
 */
public class TreeApplet extends Applet {

	/**
	 * Only true after start() has built and added the tree; init() and a failed start() leave it
	 * false.
	 */
	public boolean isReady = false;

	// keeps track of whether we've called init() already
	private static boolean didInit = false;
	/**
	 * data and TREE_DATA_KEY are not read by any method of this class.
	 */
	private static Hashtable data = new Hashtable();
	private static String TREE_DATA_KEY = "TreeData";
	// the instance of CondensedSearchPanel that we're using
	private static CondensedSearchPanel thePanel = null;
	private Label messageLabel = null;

	// Local Implementation Parameters...
	// =========================================
	//const attributes
	public static final String DELIMITER = "~";
	///modifiable attributes (used in CondensedSearchPanel...)
	public static int mHeight;///gets set in the setScreenSize() method defined below
	/**
	 * Both stay 0 until setScreenSize() runs, so getPreferredSize() reports 0 x 0 before that.
	 */
	public static int mWidth;///gets set in the setScreenSize() method defined below
	// the base prepended to the relative urls, taken from DOCUMENT_ROOT
	public static String docbase = null;
	// set when the tree is built from the built-in arrays
	private static boolean doingHack = false;
	/**
	 * Each entry holds the fields label, parent label, key, position, top-level section and
	 * relative url, separated by DELIMITER. Field 2 (the key) is also the parameter name that may
	 * override the label in hack().
	 */
	private static final String[] OBJECT_PROPERTIES = {
		"Object Properties"+DELIMITER+"null"+DELIMITER+"ObjectProperties"+DELIMITER+"1"+DELIMITER+"null"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=Bulletin"+DELIMITER,
		"Bulletin"+DELIMITER+"Object Properties"+DELIMITER+"Bulletin"+DELIMITER+"1"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=Bulletin"+DELIMITER,
		"Bulletin Board"+DELIMITER+"Object Properties"+DELIMITER+"BulletinBoard"+DELIMITER+"2"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=BulletinBoard"+DELIMITER,
		"Calendar"+DELIMITER+"Object Properties"+DELIMITER+"Calendar"+DELIMITER+"3"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=Calendar"+DELIMITER,
		"Collection"+DELIMITER+"Object Properties"+DELIMITER+"Collection"+DELIMITER+"4"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=Collection"+DELIMITER,
		"Document"+DELIMITER+"Object Properties"+DELIMITER+"Document"+DELIMITER+"5"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=Document"+DELIMITER,
		"Event"+DELIMITER+"Object Properties"+DELIMITER+"Event"+DELIMITER+"6"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=Event"+DELIMITER,
		"Group"+DELIMITER+"Object Properties"+DELIMITER+"Group"+DELIMITER+"7"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=Group"+DELIMITER,
		"Saved Query"+DELIMITER+"Object Properties"+DELIMITER+"SavedQuery"+DELIMITER+"8"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=SavedQuery"+DELIMITER,
		"Subscription"+DELIMITER+"Object Properties"+DELIMITER+"Subscription"+DELIMITER+"9"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=Subscription"+DELIMITER,
		"URL"+DELIMITER+"Object Properties"+DELIMITER+"URL"+DELIMITER+"10"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=URL"+DELIMITER,
		"User"+DELIMITER+"Object Properties"+DELIMITER+"User"+DELIMITER+"11"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/ObjectProps.jsp?OBJECT_TYPE=User"+DELIMITER,
		"Custom Object"+DELIMITER+"Object Properties"+DELIMITER+"CustomObject"+DELIMITER+"12"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/CustomClass.jsp"+DELIMITER,
		"Update Properties"+DELIMITER+"Object Properties"+DELIMITER+"form.schema.title"+DELIMITER+"15"+DELIMITER+"Object Properties"+DELIMITER+"jsp/admin/object/GlobalUpdate.jsp"+DELIMITER
	};
	/**
	 * Without LDAP_LICENSED, hack() keeps only entries 0 to 10, that is Account Management through
	 * Add Group. Inserting or reordering entries before "Domains" changes what unlicensed sites
	 * see.
	 */
	private static final String[] ACCOUNT_MANAGEMENT = {
		"Account Management"+DELIMITER+"null"+DELIMITER+"AccountManagement"+DELIMITER+"2"+DELIMITER+"null"+DELIMITER+"jsp/admin/accounts/AccessPoliciesPage.jsp"+DELIMITER,
		"AccessPolicies"+DELIMITER+"Account Management"+DELIMITER+"AccessPolicies"+DELIMITER+"1"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/AccessPoliciesPage.jsp"+DELIMITER,
		"Users"+DELIMITER+"Account Management"+DELIMITER+"Users"+DELIMITER+"2"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/ListUsersPage.jsp"+DELIMITER,
		"ListUsers"+DELIMITER+"Users"+DELIMITER+"ListUsers"+DELIMITER+"1"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/ListUsersPage.jsp"+DELIMITER,
		"FindUser"+DELIMITER+"Users"+DELIMITER+"FindUser"+DELIMITER+"2"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/FindUserPage.jsp"+DELIMITER,
		"Add User"+DELIMITER+"Users"+DELIMITER+"CMD_AddUser"+DELIMITER+"3"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/AddUserPage.jsp?handle=User"+DELIMITER,
		"MergeAccounts"+DELIMITER+"Users"+DELIMITER+"MergeAccounts"+DELIMITER+"4"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/RedundantAccountsPage.jsp?"+DELIMITER,
		"AccountActivity"+DELIMITER+"Users"+DELIMITER+"AccountActivity"+DELIMITER+"5"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/AccountActivityPage.jsp"+DELIMITER,
		"Groups"+DELIMITER+"Account Management"+DELIMITER+"Groups"+DELIMITER+"3"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/ListGroupsPage.jsp"+DELIMITER,
		"List Groups"+DELIMITER+"Groups"+DELIMITER+"ListGroups"+DELIMITER+"1"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/ListGroupsPage.jsp"+DELIMITER,
		"Add Group"+DELIMITER+"Groups"+DELIMITER+"CMD_AddGroup"+DELIMITER+"2"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/AddGroupPage.jsp?handle=Group"+DELIMITER,
		"Domains"+DELIMITER+"Account Management"+DELIMITER+"Domains"+DELIMITER+"4"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/Domains.jsp?Initialize=true"+DELIMITER,
		"LDAP Accounts"+DELIMITER+"Account Management"+DELIMITER+"LDAPAccounts"+DELIMITER+"5"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/LdapConfig.jsp"+DELIMITER,
		"Configuration"+DELIMITER+"LDAP Accounts"+DELIMITER+"Configuration"+DELIMITER+"1"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/LdapConfig.jsp?Initialize=true"+DELIMITER,
		"Add"+DELIMITER+"LDAP Accounts"+DELIMITER+"Add"+DELIMITER+"2"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/AddExternalUser.jsp"+DELIMITER,
		"Convert"+DELIMITER+"LDAP Accounts"+DELIMITER+"Convert"+DELIMITER+"3"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/ConvertInt2ExtUser.jsp"+DELIMITER,
		"Rename"+DELIMITER+"LDAP Accounts"+DELIMITER+"Rename"+DELIMITER+"4"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/Rename.jsp"+DELIMITER,
		"Synchronize"+DELIMITER+"LDAP Accounts"+DELIMITER+"Synchronize"+DELIMITER+"5"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/Synchronize.jsp"+DELIMITER,
		"Bind User"+DELIMITER+"LDAP Accounts"+DELIMITER+"BindUser"+DELIMITER+"6"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/BindProps.jsp?OBJECT_TYPE=User&SERVICE_TYPE=LDAP"+DELIMITER,
		"Bind Group"+DELIMITER+"LDAP Accounts"+DELIMITER+"BindGroup"+DELIMITER+"7"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/BindProps.jsp?OBJECT_TYPE=Group&SERVICE_TYPE=LDAP"+DELIMITER,
		"Providers"+DELIMITER+"Account Management"+DELIMITER+"Providers"+DELIMITER+"6"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/ShowAuthProviders.jsp"+DELIMITER,
		"Security Services"+DELIMITER+"Providers"+DELIMITER+"SecurityServices"+DELIMITER+"1"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/ShowAuthProviders.jsp"+DELIMITER,
		"Directory Services"+DELIMITER+"Providers"+DELIMITER+"DirectoryServices"+DELIMITER+"2"+DELIMITER+"Account Management"+DELIMITER+"jsp/admin/accounts/ShowDirProviders.jsp"+DELIMITER
	};
	private static final String[] SERVICES = {
		"Services"+DELIMITER+"null"+DELIMITER+"ServicesAndComponents"+DELIMITER+"3"+DELIMITER+"null"+DELIMITER+"jsp/admin/services/conversion/ConversionServicePage.jsp"+DELIMITER,
		"AdminApplicationPropertiesTitle"+DELIMITER+"Services"+DELIMITER+"AdminApplicationPropertiesTitle"+DELIMITER+"1"+DELIMITER+"Services"+DELIMITER+"jsp/admin/tool/AdminSystemPropertiesPage.jsp"+DELIMITER,
		"Authentication"+DELIMITER+"Services"+DELIMITER+"Authentication"+DELIMITER+"2"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/authentication/AuthenticationServicePage.jsp"+DELIMITER,
		"Conversion"+DELIMITER+"Services"+DELIMITER+"Conversion"+DELIMITER+"3"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/conversion/ConversionServicePage.jsp"+DELIMITER,
		"Conversion Server"+DELIMITER+"Conversion"+DELIMITER+"ConversionServer"+DELIMITER+"1"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/conversion/ConversionServicePage.jsp"+DELIMITER,
		"Image Conversion"+DELIMITER+"Conversion"+DELIMITER+"ImageConversion"+DELIMITER+"2"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/conversion/ThumbnailServicePage.jsp"+DELIMITER,
		"DatabaseProperties"+DELIMITER+"Services"+DELIMITER+"DatabaseProperties"+DELIMITER+"4"+DELIMITER+"Services"+DELIMITER+"jsp/admin/server/DatabasePropertiesPage.jsp"+DELIMITER,
		"Directory"+DELIMITER+"Services"+DELIMITER+"Directory"+DELIMITER+"5"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/directory/DirectoryServicePage.jsp"+DELIMITER,
		"DocuShare Server"+DELIMITER+"Services"+DELIMITER+"DocuShareServer"+DELIMITER+"6"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/server/ServerServicePage.jsp",
		"Notification"+DELIMITER+"Services"+DELIMITER+"Notification"+DELIMITER+"7"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/notification/NotificationServicePage.jsp"+DELIMITER,
		"Monitor"+DELIMITER+"Services"+DELIMITER+"Monitor"+DELIMITER+"8"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/monitor/MonitorServicePage.jsp"+DELIMITER,
		"Search"+DELIMITER+"Services"+DELIMITER+"Search"+DELIMITER+"9"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/search/SearchServicePage.jsp"+DELIMITER,
		"Subscription"+DELIMITER+"Services"+DELIMITER+"Subscription"+DELIMITER+"10"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/subscription/SubscriptionServicePage.jsp"+DELIMITER,
		"Web"+DELIMITER+"Services"+DELIMITER+"Web"+DELIMITER+"11"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/web/WebServicePage.jsp"+DELIMITER,
		"WebDAV"+DELIMITER+"Services"+DELIMITER+"WebDAV"+DELIMITER+"12"+DELIMITER+"Services"+DELIMITER+"jsp/admin/services/webdav/WebDAVServicePage.jsp"+DELIMITER
	};
	private static final String[] CONTENT_MANAGEMENT = {
		"Content Management"+DELIMITER+"null"+DELIMITER+"ContentManagement"+DELIMITER+"4"+DELIMITER+"null"+DELIMITER+"jsp/admin/content/RepositoryUse.jsp"+DELIMITER,
		"Repository Use"+DELIMITER+"Content Management"+DELIMITER+"RepositoryUse"+DELIMITER+"1"+DELIMITER+"Content Management"+DELIMITER+"jsp/admin/content/RepositoryUse.jsp"+DELIMITER,
		"ListOrphans"+DELIMITER+"Content Management"+DELIMITER+"ListOrphans"+DELIMITER+"2"+DELIMITER+"Content Management"+DELIMITER+"jsp/admin/content/ListOrphans.jsp"+DELIMITER,
		"TrashcanContents"+DELIMITER+"Content Management"+DELIMITER+"TrashcanContents"+DELIMITER+"3"+DELIMITER+"Content Management"+DELIMITER+"jsp/admin/content/TrashCanContentsPage.jsp"+DELIMITER
	};
	private static final String[] SITE_MANAGEMENT = {
		"Site Management"+DELIMITER+"null"+DELIMITER+"SiteManagement"+DELIMITER+"5"+DELIMITER+"null"+DELIMITER+"dsweb/About/Admin"+DELIMITER,
		"AboutDS"+DELIMITER+"Site Management"+DELIMITER+"AboutDS"+DELIMITER+"1"+DELIMITER+"Site Management"+DELIMITER+"dsweb/About/Admin"+DELIMITER,
		"Class Icons"+DELIMITER+"Site Management"+DELIMITER+"ClassIcons"+DELIMITER+"2"+DELIMITER+"Site Management"+DELIMITER+"jsp/admin/server/ClassIconsPage.jsp"+DELIMITER,
		"Server Configuration"+DELIMITER+"Site Management"+DELIMITER+"serverConfiguration"+DELIMITER+"3"+DELIMITER+"Site Management"+DELIMITER+"jsp/admin/server/SiteParametersPage.jsp"+DELIMITER,
		"ConfigLanguageTask"+DELIMITER+"Site Management"+DELIMITER+"ConfigLanguageTask"+DELIMITER+"4"+DELIMITER+"Site Management"+DELIMITER+"jsp/admin/server/LanguagePage.jsp"+DELIMITER,
		"ConfigLicenseTask"+DELIMITER+"Site Management"+DELIMITER+"ConfigLicenseTask"+DELIMITER+"5"+DELIMITER+"Site Management"+DELIMITER+"jsp/admin/server/LicensePage.jsp"+DELIMITER,
		"AdminLogFilesTitle"+DELIMITER+"Site Management"+DELIMITER+"AdminLogFilesTitle"+DELIMITER+"6"+DELIMITER+"Site Management"+DELIMITER+"jsp/admin/server/LoggingPropertiesPage.jsp"+DELIMITER,
		"ContentMimeTypesTask"+DELIMITER+"Site Management"+DELIMITER+"ContentMimeTypesTask"+DELIMITER+"7"+DELIMITER+"Site Management"+DELIMITER+"jsp/admin/server/MimeTypesPage.jsp"+DELIMITER,
		"Server Operations"+DELIMITER+"Site Management"+DELIMITER+"serverOperations"+DELIMITER+"8"+DELIMITER+"Site Management"+DELIMITER+"jsp/admin/server/SiteStylesPage.jsp"+DELIMITER,
		"Directory Paths"+DELIMITER+"Site Management"+DELIMITER+"DirectoryPaths"+DELIMITER+"9"+DELIMITER+"Site Management"+DELIMITER+"jsp/admin/server/ServerPathsPage.jsp"+DELIMITER
	};
	// ==============
	// End of Local...
	
	public void stop() {
	}

	public void start() {
		// remove the old panel
		if ( thePanel != null )
			remove(thePanel);

		// extract the basics
		String rootLabel = getParameter("ROOT_LABEL");
		String rootType = getParameter("ROOT_TYPE");

		// create the tree vector and extract the data from the parameters
		Vector treeData = null;
		// Any failure while collecting data ends start() early. The old panel has already been
		// removed, no new one is added, and isReady stays false.
		try {
			// get the data from the built-in arrays
			if ( getParameter("ACCOUNT_MANAGEMENT") != null ) {
				// The mere presence of ACCOUNT_MANAGEMENT selects the built-in arrays, even when
				// its value is "false"; the individual flags are only read later, inside hack().
				doingHack = true;
				treeData = hack();
			} // or extract the data from the standard tree
			else
				treeData = load();
		} catch(Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			return;
		}

		// the panel is of singular scope
		thePanel = CondensedSearchPanel.getInstance(this);
		thePanel.buildTree(rootLabel, rootType, treeData);
		add(thePanel);///now that the panel knows about the tree, add it

		// Validate after adding so the layout picks up the new panel before isReady reports the
		// applet as usable.
		validate();
		isReady = true;
		// didInit is static, so every later TreeApplet instance in the same class loader skips the
		// layout setup in init().
		didInit = true;
	}

	/**
	  Builds the tree data from the built-in arrays, selected by the
	  ACCOUNT_MANAGEMENT, LDAP_LICENSED, SERVICE_COMPONENTS, SITE_MANAGEMENT
	  and CONTENT_MANAGEMENT parameters.<p>
	**/
	private Vector hack() {
		// Boolean.valueOf yields true only for "true", ignoring case. A missing parameter (null)
		// or any other text counts as false.
		boolean accountManagement = Boolean.valueOf(getParameter("ACCOUNT_MANAGEMENT")).booleanValue();
		boolean isLdapLicensed = Boolean.valueOf(getParameter("LDAP_LICENSED")).booleanValue();
		boolean services = Boolean.valueOf(getParameter("SERVICE_COMPONENTS")).booleanValue();
		boolean siteManagement = Boolean.valueOf(getParameter("SITE_MANAGEMENT")).booleanValue();
		boolean contentManagement = Boolean.valueOf(getParameter("CONTENT_MANAGEMENT")).booleanValue();
		// this is our vector of data
		Vector treeData = new Vector();
		
		// <account>
		if ( accountManagement ) {
			// without an LDAP license only the first 11 account entries are used
			if ( !isLdapLicensed ) {
				// Copies indices 0 to 10, which drops Domains, the LDAP Accounts subtree and
				// Providers. ACCOUNT_MANAGEMENT must keep at least 11 entries or this loop throws
				// ArrayIndexOutOfBoundsException.
				String[] items = new String[11];
				for (int x = 0; x < items.length; x++)
					items[x] = ACCOUNT_MANAGEMENT[x];
				addToVector(treeData, items);
			}
			else
				addToVector(treeData, ACCOUNT_MANAGEMENT);
		}		

		if ( services ) {
			System.out.println("Add Services!");
			addToVector(treeData, SERVICES);
		}
		// <site>
		if ( siteManagement )
			addToVector(treeData, SITE_MANAGEMENT);
		// <content>
		if ( contentManagement ) {
			// Object Properties is only shown together with Content Management, and before it.
			addToVector(treeData, OBJECT_PROPERTIES);
			addToVector(treeData, CONTENT_MANAGEMENT);
		}

		// replace each label with the parameter named after the entry's key,
		// if one was passed in
		for ( int x = 0; x < treeData.size(); x++ ) {
			// Each element is the array built by parseEntry, so index 0 is the label and index 2
			// is the key.
			String[] entry = (String[])treeData.elementAt(x);
			String label = getParameter(entry[2]);
			// The label is changed in place inside the parsed array; the static source strings
			// stay untouched.
			entry[0] = ( label != null ) ? label : entry[0];
		}
		
		// send it back
		return treeData;	
	}

	/**
	  Parses each entry of a data array and adds it to a vector that can be
	  used for tree data when the <code>CondensedSearchPanel</code> class is initialized...
	  <p>
	  @see com.cymelia.docushare.amber.pages.view.CondensedSearchPanel
	*/
	private void addToVector(Vector data, String[] items) {
		// Entries are appended in array order, and the order of the addToVector calls in hack()
		// decides the order of the top-level sections.
		for( int x = 0; x < items.length; x++ )
			data.addElement(parseEntry(items[x]));
	}
	
	/**
	  Loads the menu data from the MENUNODEn applet parameters.
	*/
	private Vector load() throws Exception {
	
		// this is our vector for our tree data
		Vector treeData = new Vector();
		// this will hold each tree-node
		String menuNodeData = null;
		// this is where each piece of data gets put
		String item = null;
		// this is just a counter
		int count = 0;
		// get the data
		while ( (menuNodeData = getParameter("MENUNODE"+count++)) != null )
			treeData.addElement(parseEntry(menuNodeData));

		// check for data
		if ( treeData.size() == 0 )
			throw new Exception("Menu size is 0");

		// The post-increment reads MENUNODE0, MENUNODE1, ... and stops at the first missing index,
		// so any node after a gap is ignored.
		return treeData;
	}

  	/**
  	  This method chunks up the individual menu data...
  	*/
	private String[] parseEntry(String entry) {

		// this is the default DELIMITER
		final String delimiter = DELIMITER;
		// splits the entry into its parts
		StringTokenizer st = new StringTokenizer(entry, delimiter, false);
		// this is an array of individual parts of the menu
		String[] data = new String[st.countTokens()+1];
		// this is a counter
		int x = 0;
		// this is the temp storage
		String temp = null;

		// get the menu parts		
		while( st.hasMoreTokens() ) {
			// we grab the values sequentially below
			temp = st.nextToken();
			// if we're doing the hack, we've got to stick in the
			// appropriate docbase for the urls...
			if ( doingHack ) {
				// if it's not a url then don't toss in the docbase root!
				if ( !temp.startsWith("jsp/") && !temp.startsWith("dsweb/") )
					data[x++] = temp;
				else
					data[x++] = docbase+temp;
			}
			else
				data[x++] = temp;
		}
		// The array is one slot longer than the token count, so its last element is always null.
		// For "A~null~K~1~null~jsp/x~" there are 6 tokens and a 7-slot array with data[6] null.
		// StringTokenizer drops empty fields, so "a~~b" yields two tokens, and every later field
		// would shift down.
		return data;
	}

	/**
	 * Applet initialization.<p>
	 *
	 * The height and width are handled in the setScreenSize() method.
	 *
	 */
	public void init() {
		// Cleared on every init so callers wait for start() to finish building the tree.
		isReady = false;
		
		// the base part of the url
		docbase = getParameter("DOCUMENT_ROOT");

		// docbase is still refreshed above even for a repeat init, because parseEntry reads it on
		// every built-in build.
		if ( didInit )
			return;

		setLayout(new FlowLayout());

	} ///end init method
	
	/**
	 * Sets the screen size of the applet.<p>
	 *
	 */
	public void setScreenSize(int width, int height) {
		mHeight = height;
		mWidth = width;
		
		// Always positioned at the origin. The stored size is also what getPreferredSize() returns
		// afterwards.
		super.setBounds(0,0,mWidth, mHeight);
		validate();
	}
	
	/**
	 * Returns the last size given to setScreenSize(), not a size derived from the panel's
	 * contents.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(mWidth, mHeight);
	}
  
}
