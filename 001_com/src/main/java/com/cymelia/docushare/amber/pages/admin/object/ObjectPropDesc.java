package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 *  ObjectPropDesc is an abstract class.  Subclasses for specific property datatypes extend
 *  ObjectPropDesc.  The methods in this class aid in determining
 *  the appropriate XML tags for returning information.  Each subclass needs to
 *  implement the abstract method <code>addProperty</code>.
 *  
 */

public abstract class ObjectPropDesc {
    
    /**
     * Placeholder property name. addPropertyAsXML shows a property carrying this name with an
     * empty name field, so the user sees a blank box rather than the placeholder.
     */
    public final static String TEMP_PROPNAME = "tmp_777_";

    /**
     * Default access to session and Logger.
     */
    protected DSSession mSession = null;
    protected DSLogger mLogger = null;
    /**
     * Stays null when built with the two-argument constructor. Every label and help lookup tests
     * this and then falls back to reading from the DSClass directly.
     */
    protected LabelUtility util = null;
    protected CharToEntityReference regex = null;
    
    /**
     * Constructor
     */    
    public ObjectPropDesc(DSSession session, DSLogger logger) {
	mSession = session;
	mLogger = logger;
	regex = CharToEntityReference.getInstance();
	setLabels(session);
    }
    
    /**
     * Constructor
     */    
    public ObjectPropDesc(PageContext pageContext, DSSession session, DSLogger logger) {
	mSession = session;
	mLogger = logger;
	// The browseSession attribute must already be in session scope. If it is missing, bs is null
	// and the next line throws NullPointerException.
	BrowseSession bs = (BrowseSession)pageContext.getAttribute("browseSession", PageContext.SESSION_SCOPE);
	util = bs.getLabelUtility();
	regex = CharToEntityReference.getInstance();
	setLabels(session);
    }
    
    /**
     * Fills the per-instance *_LABEL fields in the session locale. If the locale lookup throws for
     * any reason, English is used, so construction never fails on it.
     */
    private void setLabels(DSSession session) {
	Locale locale = null;
	try {
	    locale = session.getLocale();
	} catch(Exception e) {
	    locale = Locale.ENGLISH;
	}

	NAME_LABEL = XSLTMessage.getMessage("prop.label.name", locale);
	LABEL_LABEL = XSLTMessage.getMessage("prop.label.label", locale);
	DEFAULTVALUE_LABEL = XSLTMessage.getMessage("prop.label.defaultValue", locale);
	ISREQUIRED_LABEL = XSLTMessage.getMessage("prop.label.isRequired", locale);
	HELP_LABEL = XSLTMessage.getMessage("prop.label.help", locale);
	ISBASICIDENT_LABEL = XSLTMessage.getMessage("prop.label.isBasicIdentifier", locale);
	ISMULTI_LABEL = XSLTMessage.getMessage("prop.label.isMultiValued", locale);
	ISREADONLY_LABEL = XSLTMessage.getMessage("prop.label.isReadOnly", locale);
	ISSEARCHABLE_LABEL = XSLTMessage.getMessage("prop.label.isSearchable", locale);
	ISSYSTEM_LABEL = XSLTMessage.getMessage("prop.label.isSystem", locale);
	ISVISIBLE_LABEL = XSLTMessage.getMessage("prop.label.isVisible", locale);
	ISEXTERNAL_LABEL = XSLTMessage.getMessage("prop.label.isExternal", locale);
	ISEXTERNALRO_LABEL = XSLTMessage.getMessage("prop.label.isExternalReadOnly", locale);
    }

    /**
     * Call <code>getAttributeAsXML</code> to retrieve the property
     * description information in XML about a property.
     * Returned XML should look like the following:
     * <code>name="" label="" help="" type=""</code>...
     * @param prop The property description object.
     * @return XML-formatted string of property description
     */    
    public String getXML(DSPropDesc prop,DSClass theDSClass) throws DSException {
	return getXML(prop,theDSClass,null);
    }

    /**
     * Single entry point with an optional override value. A null value means the property's own
     * default value is shown.
     */
    public String getXML(DSPropDesc prop,DSClass theDSClass, Object value) throws DSException {
	StringBuffer xml = new StringBuffer();
	xml.append(getAttributeAsXML(prop,theDSClass,value));
	return xml.toString();
    }
    
    /**
     * Each property subclass needs to call <code>addProperty</code>
     * to infuse XML with label, help, name, etc.
     * @param propTypeName The name of the type of property being added
     * @param pageContext
     * @param prop The property description object.
     * @param theDSClass The DSClass associated with the property.
     * @param req <code>HttpServletRequest</code>
     * @return XML-formatted string of property description with default value
     */      
    public abstract String addProperty(String propTypeName,PageContext pageContext,
	    DSPropDesc prop,DSClass theDSClass,HttpServletRequest req)
    throws DSException;

    /**
     * The method <code>getAttributeAsXML</code> creates an XML string 
     * representing the property description information of a <code>DSPropDesc</code>.
     * Sub-classes of ObjectPropDesc need to call this method to
     * return; they can then tag additional information to the XML string.
     * <p>
     * Object metadata information includes:
     * <ul>
     * <li>Property name (<code>DSPropDesc.getName()</code>)</li>
     * <li>Property label (<code>theDSClass.getPropLabel(prop.getFullName(), locale)</code>)</li>
     * <li>Property help (<code>DSPropDesc.getFullName()</code>)</li>
     * <li>Property type (<code>convertToPropTypeName(DSPropDesc.getType())</code>)</li>
     * <li>Property default value (<code>DSPropDesc.getDefaultValue()</code>)</li>
     * <li>basic identifier (<code>DSPropDesc.isBasicIdentifier()</code>)</li>
     * <li>read-only (<code>DSPropDesc.isReadOnly()</code>)</li>
     * <li>searchable (<code>DSPropDesc.isSearchable()</code>)</li>
     * <li>visible (<code>DSPropDesc.isVisible()</code>)</li>
     * </ul>
     * @param prop The property description object.
     * @param theDSClass The DSClass associated with the property.
     * @return "name=\"%Name%\" label=\"%Label%\" help=\"%Help%\" value=\"%default value%\" type=\"%Property Type%\" ...>"
     * @exception DSException
     */
    protected String getAttributeAsXML(DSPropDesc prop,DSClass theDSClass)  
		throws DSException {
	    return getAttributeAsXML(prop,theDSClass,null);
    }
    
    /**
     * True if the property's full name, or the full name of the same-named property in the class
     * it was cloned from, is in the set. The second check lets a cloned class inherit the "sticky"
     * flags of its original, since the clone's full name may differ.
     */
    private boolean contains(HashSet set, DSPropDesc prop, DSPropDesc originalProp) {
	boolean isContained = false;
	isContained = set.contains(prop.getFullName());
	if(!isContained && (originalProp!=null))
	    isContained = set.contains(originalProp.getFullName());
	return isContained;
    }
    
    /**
     * Full names ("Class.prop") whose required flag is fixed and cannot be changed. They are
     * reported as reqSticky="true". Names must match getFullName() exactly, including case.
     */
    static private HashSet requiredSet = null;
    static {
	//maintain a list of all the properties, that are marked as required & sticky in id
        requiredSet = new HashSet();
        requiredSet.add("Object.title");
        requiredSet.add("Object.create_date");
        requiredSet.add("Object.modified_date");
        requiredSet.add("Object.client_data");
        requiredSet.add("Object.webdav_title");
        requiredSet.add("Object.isRoot");
        
	requiredSet.add("User.domain");
	requiredSet.add("User.username");
	requiredSet.add("User.password");
	requiredSet.add("User.last_name");
	requiredSet.add("User.last_whats_new");
	requiredSet.add("User.last_login");
	requiredSet.add("User.isActive");
	requiredSet.add("User.remote_DN");
	requiredSet.add("User.routing_choice");
        requiredSet.add("User.canDeclareIfContributor");
        requiredSet.add("User.isRMAdminEnabled");
        requiredSet.add("User.isRMContributorEnabled");
        requiredSet.add("User.isRMCoordinatorEnabled");
	requiredSet.add("User.passwordExpiration");

	requiredSet.add("Group.domain");
	requiredSet.add("Group.remote_DN");

        requiredSet.add("Collection.sort_order");
        requiredSet.add("Collection.view_format");
        requiredSet.add("Collection.add_as_draft");
        
        requiredSet.add("BulletinBoard.expire");
        
        requiredSet.add("URL.url");
        
        requiredSet.add("Document.size");
        requiredSet.add("Document.max_versions");
        requiredSet.add("Document.highest_version_used");
        requiredSet.add("Document.abstract");
        requiredSet.add("Document.original_file_name");
        requiredSet.add("Document.add_as_draft");
        
        requiredSet.add("Version.version_number");
        requiredSet.add("Version.abstract");
        
        requiredSet.add("Rendition.rendition_type");
        requiredSet.add("Rendition.size");
        
        requiredSet.add("Subscription.events");
        requiredSet.add("Subscription.period");
        requiredSet.add("Subscription.recipient_activity");
        requiredSet.add("Subscription.notification_action");
        requiredSet.add("Subscription.script");
        requiredSet.add("Subscription.script_data");
        requiredSet.add("Subscription.sender");
        requiredSet.add("Subscription.subscription_scope");
        
        requiredSet.add("SavedQuery.query_string");
        
        requiredSet.add("Event.year");
        requiredSet.add("Event.month");
        requiredSet.add("Event.day");
        requiredSet.add("Event.has_time");
        requiredSet.add("Event.start_time");
        requiredSet.add("Event.end_time");
        requiredSet.add("Event.num_repeat");
        requiredSet.add("Event.repeat");
        requiredSet.add("Event.exclusions");
        requiredSet.add("Calendar.default_scale");
    }
    
    /**
     * Full names whose read-only flag is fixed, reported as roSticky="true". This is not a subset
     * of requiredSet; for example the quota properties appear only here.
     */
    static private HashSet readOnlySet = null;
    static {
	//maintain a list of all the properties, that are marked as readOnly & sticky in id
	readOnlySet = new HashSet();
	readOnlySet.add("Object.create_date");
	readOnlySet.add("Object.modified_date");
	readOnlySet.add("Object.client_data");
	readOnlySet.add("Object.webdav_title");
	readOnlySet.add("Object.isRoot");
	
	readOnlySet.add("User.domain");
	readOnlySet.add("User.username");
	readOnlySet.add("User.password");
	readOnlySet.add("User.last_whats_new");
	readOnlySet.add("User.last_login");
	readOnlySet.add("User.isActive");
	readOnlySet.add("User.remote_DN");
	readOnlySet.add("User.canDeclareIfContributor");
        readOnlySet.add("User.isRMAdminEnabled");
        readOnlySet.add("User.isRMContributorEnabled");
        readOnlySet.add("User.isRMCoordinatorEnabled");
        readOnlySet.add("User.passwordExpiration");
        readOnlySet.add("User.contentSizeMBQuota");
        readOnlySet.add("User.docCountQuota");

        readOnlySet.add("Group.contentSizeMBQuota");
        readOnlySet.add("Group.docCountQuota");
	readOnlySet.add("Group.domain");
	readOnlySet.add("Group.remote_DN");

        readOnlySet.add("Collection.sort_order");
        readOnlySet.add("Collection.view_format");
        readOnlySet.add("Collection.add_as_draft");
        
        readOnlySet.add("BulletinBoard.expire");
        
        readOnlySet.add("URL.url");
        
        readOnlySet.add("Document.size");
        readOnlySet.add("Document.highest_version_used");
        readOnlySet.add("Document.abstract");
        readOnlySet.add("Document.original_file_name");
        
        readOnlySet.add("Version.version_number");
        readOnlySet.add("Version.abstract");
        
        readOnlySet.add("Rendition.size");
        
        readOnlySet.add("Subscription.script");
        readOnlySet.add("Subscription.script_data");
    }
    
    /**
     * Emits the attribute list for display. The output ends with '>' after showEditField, so the
     * caller must supply the element name and "<" before it. defVal overrides the property
     * default; a Date value is formatted in the session locale.
     */
    protected String getAttributeAsXML(DSPropDesc prop,DSClass theDSClass,Object defVal) throws DSException {
	// session locale
	Locale mLocale = mSession.getLocale();
	// Find the property in the class this one was cloned from, for the sticky checks. If
	// getClonedFrom names no loadable class, fall back to getOriginalClassName. Any failure,
	// including a null class, leaves originalProp null, and only the property's own name is
	// checked.
	String originalClassName = theDSClass.getClonedFrom();
	DSPropDesc originalProp = null;
	try {
	    if(!theDSClass.getName().equals(originalClassName)) {
		DSClass originalClass = mSession.getDSClass(originalClassName);
		if(originalClass==null) {
		    originalClassName = theDSClass.getOriginalClassName();
		    originalClass = mSession.getDSClass(originalClassName);
		}
		originalProp = originalClass.getPropDesc(prop.getName());
	    }
	} catch (Exception e) {
	}

	StringBuffer xml = new StringBuffer("name=\"");
	xml.append(prop.getName()).append("\" ");
	xml.append("label=\"");

	/* merge Properties file with DSClass */
	if (util == null) {
	    String msg = null;
	    try {
		msg = theDSClass.getPropLabel(prop.getFullName(), mLocale);
	    }
	    catch(Exception e) {}
	    xml.append(regex.parse(msg == null ? prop.getName() : msg));
	}
	else {
	    xml.append(regex.parse(util.getPropLabel(theDSClass, prop.getFullName(), mLocale, mSession, mLogger)));
	}
	xml.append("\" ");

	xml.append("help=\"").append(prop.getFullName()).append("\" ");
	/* check if default value is of type 'date', then format it only for date */
	if ( (defVal != null) && (defVal instanceof Date) )
	    defVal = formatDefaultValue(defVal);
	// formatDefaultValue never returns null, so value.toString() below is safe. A null default
	// becomes "", and a String[] shows only its first element.
	Object value =  defVal!=null ? defVal : formatDefaultValue(prop.getDefaultValue());
	xml.append("value=\"").append(regex.parse(value.toString().trim())).append("\" ");
	String type = convertToPropTypeName(prop.getType());
	// Only Menu properties get a valueLabel: the menu's display text for the current value. Lookup
	// failures are ignored and the attribute is left out.
	if (type.equals("Menu"))
	{
	    try
	    {
		String label = theDSClass.getMenuDescLabel(prop.getFullName(), value.toString(), mLocale);
		xml.append("valueLabel=\"").append(regex.parse(label)).append("\" ");
	    }
	    catch(Exception e) {}
	}
	xml.append("type=\"").append(convertToPropTypeName(prop.getType())).append("\" ");
	xml.append("key=\"").append(prop.getFullName()).append("\" ");
	xml.append("isBasicIdentifier=\"").append(prop.isBasicIdentifier()).append("\" ");
	xml.append("isMultiValued=\"").append(prop.isMultiValued()).append("\" ");
	xml.append("isReadOnly=\"").append(prop.isReadOnly()).append("\" ");
        //The following attribute is shown as sticky in IDC
	xml.append("roSticky=\"").append(Boolean.toString(contains(readOnlySet, prop, originalProp))).append("\" ");
	xml.append("isRequired=\"").append(prop.isRequired()).append("\" ");
        //The following attribute is shown as sticky in IDC
	xml.append("reqSticky=\"").append(Boolean.toString(contains(requiredSet, prop, originalProp))).append("\" ");
	xml.append("isSearchable=\"").append(prop.isSearchable()).append("\" ");
	xml.append("isSystem=\"").append(prop.isSystem()).append("\" ");
	xml.append("isVisible=\"").append(prop.isVisible()).append("\" ");
        xml.append("isExternal=\"").append(prop.isExternal()).append("\" ");
        xml.append("isExternalReadOnly=\"").append(prop.isExternalReadonly()).append("\" ");
	// The edit box is shown only when the property is fully writable, or when it is read-only here
	// but external and externally read-only. Every other mix of isReadOnly, isExternal and
	// isExternalReadonly hides it.
	boolean showEditField = true;
	if(!prop.isReadOnly()) {
	    // if editable then hide edit box for externalReadOnly property
	    if(prop.isExternal()) {
		if(prop.isExternalReadonly()) {
		    showEditField = false;
		}
	    }
	}
	else {
	    // if readonly then hide edit box for non-external or writable externals
	    if(!prop.isExternal()) {
		showEditField = false;
	    }
	    else if(prop.isExternal()) {
		if(!prop.isExternalReadonly()) {
		    showEditField = false;
		}
	    }
	}
	xml.append("showEditField=\"").append(showEditField).append("\">");
	return xml.toString();
    }

    /**
     * Each property class has a corrsponding type name.
     * For example, a date property is associated with 'Date' type.
     * The method <code>convertToPropTypeName</code> will return
     * one of the following strings:
     * <ul>
     * <li>BigDecimal</li>
     * <li>Boolean</li>
     * <li>Date</li>
     * <li>Custom</li>
     * <li>Float</li>
     * <li>Integer</li>
     * <li>Long</li>
     * <li>Menu</li>
     * <li>Password</li>
     * <li>String</li>
     * <li>Title</li>
     * <li>Text</li>
     * <li>Xml</li>
     * <li>Email</li>
     * <li>URL</li>
     * </ul>
     * @param type One of the property datatypes, DSPropDesc.<i>type</i>.
     * @return The string representation of the type.
     */      
    protected String convertToPropTypeName(int type) {
    // Maps DSPropDesc type codes to the names the pages use. Any code not listed, such as 5 to 9,
    // or 16 to 19, or 24 and up, becomes "Custom".
    switch(type) {
	case 1:
	    return "Integer";  // int type
	case 2:
	    return "Float";    // float type
	case 3:
	    return "Boolean";  // boolean type
	case 4:
	    return "Date";
	case 10:
	    return "String";
	case 11:
	    return "Text";
	case 12:
	    return "Title";
	case 13:
	    return "Password";
	case 14:
	    return "Email";
	case 15:
	    return "URL";
	case 20:
	    return "Menu";
	case 21:
	    return "Xml";
	case 22:
	    return "BigDecimal";
	case 23:
	    return "Long";
	default:
	    return "Custom";  // custom-type
    }
  }

    /**
     * The method <code>addPropertyAsXML</code> creates an XML string 
     * representing the property description information of a <code>DSPropDesc</code>.
     * This method is a helper method for <code>addProperty</code> in
     * the property subclasses.
     * <p>
     * name="%Name%" label="%Label%" help="%Help Text%" type="%Property Type%">
     * @param prop The property description object.
     * @param cls The DSClass associated with the property.
     * @param req <code>HttpServletRequest</code>
     * @return XML-formatted a string of a property description with label, help, name, etc.
     * @exception DSException
     */

    protected String addPropertyAsXML(String type, DSPropDesc prop, DSClass cls, 
	    HttpServletRequest req)
    throws DSException {
	// This local copy shadows the field. Both come from the same getInstance().
	CharToEntityReference regex = CharToEntityReference.getInstance();
	Locale mLocale = mSession.getLocale();
	String originalClassName = cls.getClonedFrom();
	DSPropDesc originalProp = null;
	try {
	    if(!cls.getName().equals(originalClassName)) {
		DSClass originalClass = mSession.getDSClass(originalClassName);
		if(originalClass==null) {
		    originalClassName = cls.getOriginalClassName();
		    originalClass = mSession.getDSClass(originalClassName);
		}
		originalProp = originalClass.getPropDesc(prop.getName());
	    }
	} catch (Exception e) {
	}

	// Let's get supplied label, help, etc.  If not supplied, use existing ones.
	try {
	    // Request parameters take precedence over the stored property description. Each value
	    // falls back to the property's current value only when its parameter is absent. An empty
	    // parameter still counts as supplied.
	    String propName = req.getParameter("Name");
	    if (propName == null) propName = prop.getName();
	    if(propName.equals(ObjectPropDesc.TEMP_PROPNAME))
		propName = "";
	    String label = req.getParameter("Label");
	    if (label == null)
		if(util == null) {
		    // need to merge Properties file with DSClass
		    String msg = null;
		    try {
			msg = cls.getPropLabel(prop.getFullName(), mLocale);
		    }
		    catch(Exception e) {}
		    label = msg == null ? prop.getName() : msg;
		}
		else
		    label = util.getPropLabel(cls, prop.getFullName(), mLocale, mSession, mLogger);

	    String help = req.getParameter("Help");
	    if (help == null)
		if(util == null) {
		    // need to merge Properties file with DSClass
		    String msg = null;
		    try {
			msg = cls.getPropHelpText(prop.getFullName(), mLocale);
		    }
		    catch(Exception e) {}
		    help = msg == null ? prop.getName() : msg;
		}
		else
		    help = util.getHelpLabel(cls, prop.getFullName(), mLocale, mSession, mLogger);

	    String defVal = req.getParameter("DefaultValue");
	    // Only the request-supplied default is entity-encoded here. The stored default is encoded
	    // inside formatDefaultValue.
	    if(defVal != null) {
		defVal = regex.parse(defVal);
	    }

	    // Flag parameters go through new Boolean(String). Any value other than a case-insensitive
	    // "true", including "on" or "1", reads as false.
	    String isReq = req.getParameter("IsRequired");
	    String isBasic = req.getParameter("IsBasicIdentifier");
	    String isMulti = req.getParameter("IsMultiValued");
	    String isRO = req.getParameter("IsReadOnly");
	    String isSearch = req.getParameter("IsSearchable");
	    String isSys = req.getParameter("IsSystem");
	    String isVis = req.getParameter("IsVisible");
	    String isExt = req.getParameter("IsExternal");
	    String isExtRO = req.getParameter("IsExternalReadOnly");
            
            StringBuffer xml = new StringBuffer("name=\"");
	    xml.append(regex.parse(propName))
	    	.append("\" ")
	    	.append("prop.label.name=\"").append(NAME_LABEL)
		.append("\" ")
	    	.append("prop.help.name=\"").append("prop.help.name")
		.append("\" ")
		.append("label=\"").append(regex.parse(label)).append("\" ")
	    	.append("prop.label.label=\"").append(LABEL_LABEL)
		.append("\" ")
	    	.append("prop.help.label=\"").append("prop.help.label")
		.append("\" ")
	    	.append("defaultValue=\"")
		    .append(defVal == null ? formatDefaultValue(prop.getDefaultValue()) : defVal)
		.append("\" ")
	    	.append("prop.label.defaultValue=\"").append(DEFAULTVALUE_LABEL)
		.append("\" ")
	    	.append("prop.help.defaultValue=\"").append("prop.help.defaultValue")
		.append("\" ")
	    	.append("isRequired=\"")
		    .append(isReq == null ? prop.isRequired() : new Boolean(isReq).booleanValue())
		.append("\" ")
	    	//The following attribute is shown as sticky in IDC
	    	.append("reqSticky=\"").append(Boolean.toString(contains(requiredSet, prop, originalProp)))
		.append("\" ")
	    	.append("prop.label.isRequired=\"").append(ISREQUIRED_LABEL)
		.append("\" ")
	    	.append("prop.help.isRequired=\"").append("prop.help.isRequired")
		.append("\" ")
		.append("help=\"").append(regex.parse(help)).append("\" ")
	    	.append("prop.label.help=\"").append(HELP_LABEL)
		.append("\" ")
	    	.append("prop.help.help=\"").append("prop.help.help")
		.append("\" ")
		.append("type=\"").append(type).append("\" ") // type is internal and not to be translated
	    	.append("isBasicIdentifier=\"")
		    .append(isBasic == null ? prop.isBasicIdentifier() : new Boolean(isBasic).booleanValue())
		.append("\" ")
	    	.append("prop.label.isBasicIdentifier=\"").append(ISBASICIDENT_LABEL)
		.append("\" ")
	    	.append("prop.help.isBasicIdentifier=\"").append("prop.help.isBasicIdentifier")
		.append("\" ")
	    	.append("isMultiValued=\"")
		    .append(isMulti == null ? prop.isMultiValued() : new Boolean(isMulti).booleanValue())
		.append("\" ")
	    	.append("prop.label.isMultiValued=\"").append(ISMULTI_LABEL)
		.append("\" ")
	    	.append("prop.help.isMultiValued=\"").append("prop.help.isMultiValued")
		.append("\" ")
	    	.append("isReadOnly=\"")
		    .append(isRO == null ? prop.isReadOnly() : new Boolean(isRO).booleanValue())
		.append("\" ")
	    	//The following attribute is shown as sticky in IDC
	    	.append("roSticky=\"").append(Boolean.toString(contains(readOnlySet, prop, originalProp)))
		.append("\" ")
	    	.append("prop.label.isReadOnly=\"").append(ISREADONLY_LABEL)
		.append("\" ")
	    	.append("prop.help.isReadOnly=\"").append("prop.help.isReadOnly")
		.append("\" ")
	    	.append("isSearchable=\"")
		    .append(isSearch == null ? prop.isSearchable() : new Boolean(isSearch).booleanValue())
		.append("\" ")
		.append("prop.label.isSearchable=\"").append(ISSEARCHABLE_LABEL)
		.append("\" ")
	    	.append("prop.help.isSearchable=\"").append("prop.help.isSearchable")
		.append("\" ")
	    	.append("isSystem=\"")
		    .append(isSys == null ? prop.isSystem() : new Boolean(isSys).booleanValue())
		.append("\" ")
	    	.append("prop.label.isSystem=\"").append(ISSYSTEM_LABEL)
		.append("\" ")
	    	.append("prop.help.isSystem=\"").append("prop.help.isSystem")
		.append("\" ")
	    	.append("isVisible=\"")
		    .append(isVis == null ? prop.isVisible() : new Boolean(isVis).booleanValue())
		.append("\" ")
	    	.append("prop.label.isVisible=\"").append(ISVISIBLE_LABEL)
		.append("\" ")
	    	.append("prop.help.isVisible=\"").append("prop.help.isVisible")
		.append("\" ")
	    	.append("isExternal=\"")
		    .append(isExt == null ? prop.isExternal() : new Boolean(isExt).booleanValue())
		.append("\" ")
	    	.append("prop.label.isExternal=\"").append(ISEXTERNAL_LABEL)
		.append("\" ")
	    	.append("prop.help.isExternal=\"").append("prop.help.isExternal")
		.append("\" ")
	    	.append("isExternalReadOnly=\"")
		    .append(isExtRO == null ? prop.isExternalReadonly() : new Boolean(isExtRO).booleanValue())
		.append("\" ")
	    	.append("prop.label.isExternalReadOnly=\"").append(ISEXTERNALRO_LABEL)
		.append("\" ")
	    	.append("prop.help.isExternalReadOnly=\"").append("prop.help.isExternalReadOnly")
		.append("\">");

	    return xml.toString();
	} catch (Exception e) {
	    throw new DSException(e);
	}
    }

    /*
 	If property value is of type Date, then format it according to current locale
     */
    private Object formatDefaultValue(Object obj)
	throws DSException
    {
	if (obj == null)
	    return new String("");

	Object defVal = null;
	if (obj instanceof java.util.Date)    { // obj is of type java.util.Date
	    defVal = GenericUtil.dateToString((java.util.Date)obj, mSession.getLocale());
	}
	else if (obj instanceof String[])  {  // obj is of type String array
	    String[] temp = (String[])obj;
	    defVal = temp.length == 0 ? "" : regex.parse(temp[0]);
	}
	else if (obj instanceof String)  {
	    defVal = regex.parse((String)obj);
	}
	else
	    return obj; // obj is not of type java.util.Date or String

	return defVal == null ? new String("") : defVal;
    }

    /**
     * Localized captions filled by setLabels in each constructor. They are declared after use,
     * which is allowed for fields.
     */
    private String NAME_LABEL=null;
    private String LABEL_LABEL=null;
    private String DEFAULTVALUE_LABEL=null;
    private String ISREQUIRED_LABEL=null;
    private String HELP_LABEL=null;
    private String ISBASICIDENT_LABEL=null;
    private String ISMULTI_LABEL=null;
    private String ISREADONLY_LABEL=null;
    private String ISSEARCHABLE_LABEL=null;
    private String ISSYSTEM_LABEL=null;
    private String ISVISIBLE_LABEL=null;
    private String ISEXTERNAL_LABEL=null;
    private String ISEXTERNALRO_LABEL=null;
}
