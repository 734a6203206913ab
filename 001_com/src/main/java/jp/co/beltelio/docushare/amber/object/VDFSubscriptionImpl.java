/*
 * Wraps a repository subscription for the view layer, exposing its publisher, recipients, icons,
 * labels and edit-form fragments as template-callable methods. Publisher and recipient lookups are
 * memoized in per-instance fields that the session can also fill directly through
 * setCachedPublisher and addCachedRecipient, so whichever path fills a field first decides what
 * later calls return. The form builders emit HTML table rows: sub_menu_value lists the .tpl files
 * in the messages directory, reads each through readTpl, and emits a select plus hidden textareas
 * that an inline script copies into the instanceTpl field drawn by sub_html_edit_value. The two
 * settingEmailTemplate methods create missing instance properties on the subscription and save it.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.routing.DSRouting;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.LinkDataSet;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * Resources, icons and behaviour not handled here fall through to the restful object superclass.
 */
public class VDFSubscriptionImpl extends VDFRestfulObjectImpl
implements VDFSubscription
{

    // Name of property used to indentify the workflow used in a subscription
    public static final String WORKFLOW_NAME_PROP = "workflow_name";
    // Value of workflow_name property when it is a Content Rule.
    public static final String CONTENT_RULE_PROP_VALUE = "_DSPropertyDefinedWorkflow";
    // Name of property used to record the status of the rule - true if the rule is enabled
    public static final String CONTENT_RULE_ENABLED_PROP = "rulesEnabled";
    // Resource name to use for the ContentRule icon.
    public static final String CONTENT_RULE_ICON_NAME = "ContentRule";
    // Resource name to use for the ContentRule icon when it is disabled.
    public static final String CONTENT_RULE_DISABLED_ICON_NAME = "ContentRuleDisabled";

    // Directory holding the email template (*.tpl) files
    public final String _tplBase = DSMainConstants.DOCUSHARE_DIR + File.separator + "messages";

    /**
     * Constructor.
     */
    public VDFSubscriptionImpl(DSSubscription dssub, VDFSession session) throws DSWebException
    {
        super(dssub, session);
    }

    /**
     * Raw publisher object from the last lookup in publisher(); callers only ever receive the
     * wrapper held in cachedPublisher.
     */
    private DSObject publisher = null;
    public boolean canViewPublisher() throws DSWebException, DSException
    {
		// Visibility is derived from whether publisher() resolves; because that method swallows
		// lookup failures and leaves null, a publisher that can't be fetched yields false.
		if (publisher() == null)
			return false;

	    return true;
    }

	public VDFObject publisher() throws DSWebException, DSException
	{
		// Once cachedPublisher is non-null, including a value set through setCachedPublisher, the
		// subscription is not asked again for the life of this wrapper.
		if (cachedPublisher != null)
		{
			return cachedPublisher;
		}
		// Any exception from getPublisher or from wrapping is discarded, leaving cachedPublisher
		// null, so the next call retries the lookup because the cache check only short-circuits on
		// non-null.
		try {
		   	publisher = ((DSSubscription) dsobject).getPublisher(null);
	        cachedPublisher = session.getVDFObject(publisher);
		}catch(Exception e){
		}
        return cachedPublisher;
	}

   /**
    * Cached list of recipients.
    */
    private VDFArrayList cachedRecipientList = null;

    public int num_recipients() throws DSException
    {
        // A cached list, whether filled by recipients() or by addCachedRecipient, takes precedence
        // over the repository's own count.
        if (cachedRecipientList != null)
        {
            return cachedRecipientList.size();
        }
        return ((DSSubscription) dsobject).getRecipientCount();
    }

    public VDFArrayList recipients() throws DSWebException, DSException
    {
        if (cachedRecipientList != null)
        {
            return cachedRecipientList;
        }
        // The iterator is converted once by createList; later calls return this same list object,
        // so changes a caller makes to it also change the cache.
        DSObjectIterator iterator = ((DSSubscription) dsobject).getRecipients(null);
        cachedRecipientList = createList(iterator);

        return cachedRecipientList;
    }

    public VDFArrayList modified_recipients() throws DSWebException, DSException
    {
        // All recipient link helpers in this class use the link name "subscriber", so modified,
        // possible and searched recipients refer to the same link dataset.
        return getModifiedLinkNodes("subscriber");
    }

    public VDFArrayList possible_recipients(Map argmap) throws DSWebException, DSException
    {
        // Defaults passed are 0 for offset and 100000 for size; for example offset 20 and no size
        // asks createPossiblesList for up to 100000 entries starting at position 20.
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);
        LinkDataSet dataset = getLinkDataSet("subscriber");
    	return createPossiblesList(dataset, offset, size);
    }

    public int num_possible_recipients() throws DSWebException, DSException
    {
        LinkDataSet dataset = getLinkDataSet("subscriber");
        return dataset.getSizeOfPossibles();
    }

   /**
     * Search string for the recipient list.
     * @return the recipient search string
     * @throws DSWebException, DSException
     *
     */
    public String recipient_search_string() throws DSWebException, DSException
    {
        return getSearchString("subscriber");
    }

    // vdfobject's size has a different meaning on a subscription.
    public boolean has_size()
    {
        // Paired with size() below, which reports a fixed 1.
        return false;
    }

    /**
     * Get URL used to identify the subscription.
     * @return URL used to identify the subscription
     * @exception DSException
     */
    public String get_url() throws DSException
    {
        try
        {
            // Both the remote check and building the remote URL can throw; such a DSException is
            // logged and an empty string is returned instead of propagating.
            if (handleIsRemote())
            {
                return make_remote_url();
            }
        }
        catch(DSException e)
        {
            mLogger.error("VDFSubscriptionImpl.get_url got this error dealing with a remote handle: " + e.getClass().getName() + " with this message: " + e.getMessage());

            return "";
        }
        // For a local handle the URL is the command base for this object, then "Services/", then
        // the handle text; a base B and handle H give B + "Services/" + H.
        String subHandle = dsobject.getHandle().toString();
        return session.getCommandBase(dsobject) + "Services/" + subHandle;
    }

    public String get_notification_action() throws DSWebException, DSException {
        return ((DSSubscription)dsobject).getNotificationAction();
    }

   /**
     * Directly set the cached publisher.
     * Used by VDFSession.
     * @param DSObject publisher
     */
    public void setCachedPublisher(DSObject object) throws DSWebException, DSException
    {
        // Overwrites the memoized publisher, so publisher() returns this wrapper without querying
        // the subscription.
        cachedPublisher = session.getVDFObject(object);
    }

    /**
     * Directly add an object to a cached List of recipients.
     * Used by VDFSession.
     * @param DSObject recipient
     */
    public void addCachedRecipient(DSObject object) throws DSWebException, DSException
    {
        // The list is created lazily on the first add; once it exists, recipients() and
        // num_recipients() answer from it alone, so it holds only the recipients the session
        // added.
        if (cachedRecipientList == null)
        {
            cachedRecipientList = new VDFArrayList();
        }

        cachedRecipientList.add(session.getVDFObject(object));
    }

    /**
     * Shared by publisher(), canViewPublisher() and setCachedPublisher().
     */
    private VDFObject cachedPublisher = null;

    /**
     * API bindings for METS safe VDF Service
     * size for Subscription pupose
     * @return 1
     */
    public long size()
    {
    	 // Fixed at 1 whatever the number of recipients.
    	 return 1;
    }

    /**
     * API bindings for METS safe VDF Service
     * Subscriptions have no parents.
     * @return 0
     */
    public int num_parents() throws DSException
    {
        // Always 0, independent of any link on the subscription.
        return 0;
    }

    /**
     * Custom icons for content rules. Different icon path is returned when the content rule
     * is disabled ("rulesEnabled" property is false). This icon is returned even if the content
     * rule has the classproperty set to point to an icon.
     */

    public String icon() throws DSWebException, DSException {
        String icon = null;
        // The content-rule icons apply only when workflow_name equals the content-rule marker
        // value; every other subscription goes straight to the fallback below.
        String wn = (String) getDSObject().get(WORKFLOW_NAME_PROP);
        if (wn != null && wn.equals(CONTENT_RULE_PROP_VALUE)){
            // rulesEnabled is not true if the ContentRule is disabled. Return the DISABLED icon in this case.
            Boolean disabled = (Boolean)getDSObject().get(CONTENT_RULE_ENABLED_PROP);
            // Despite its name, this variable holds the rulesEnabled value: true picks the normal
            // rule icon, while false or an absent property picks the disabled icon, so a rule with
            // no rulesEnabled set shows as disabled.
            if (disabled != null && disabled){
                icon = config.getClassIconPath(CONTENT_RULE_ICON_NAME);
            }
            else{
                icon = config.getClassIconPath(CONTENT_RULE_DISABLED_ICON_NAME);
            }
        }

        // A null or blank configured path falls back to the superclass icon, so a missing config
        // entry still yields an icon.
        if (icon != null && icon.trim().length() != 0){
            return icon;
        }
        return super.icon();
    }

    /**
     * Same selection as icon(), using the large icon paths from the config.
     */
    public String large_icon() throws DSWebException, DSException {
        String icon = null;
        String wn = (String) getDSObject().get(WORKFLOW_NAME_PROP);

        if (wn != null && wn.equals(CONTENT_RULE_PROP_VALUE)){
            // rulesEnabled is not true if the ContentRule is disabled. Return the DISABLED icon in this case.
            Boolean disabled = (Boolean)getDSObject().get(CONTENT_RULE_ENABLED_PROP);
            if (disabled != null && disabled){
                icon = config.getLargeClassIconPath(CONTENT_RULE_ICON_NAME);
            }
            else{
                icon = config.getLargeClassIconPath(CONTENT_RULE_DISABLED_ICON_NAME);
            }
        }

        if (icon != null && icon.trim().length() != 0){
            return icon;
        }
        return super.large_icon();
    }

    /**
     * Method for Getting the RoutingJobName with WorkflowID
     * @param argmap
     * @return job name for routing
     * @throws VDFInvalidArgumentException
     * @throws DSWebSystemException
     * @throws DSException
     */
    public String getRoutingJobName(Map argmap)
        throws VDFInvalidArgumentException, DSWebSystemException, DSException
    {
        try
        {
            // The workflow ID is required; a missing key is reported as an invalid argument rather
            // than returning a blank name.
            java.lang.String workflowID = (java.lang.String)argmap.get("workflowID");
            if (workflowID == null)
            {
                throw new VDFInvalidArgumentException("workflowID", null);
            }
            DSRouting dsRouting = new DSRouting();

            // The result is a parallel-array table indexed as [column][row] for the logged-in
            // principal: row i holds the template name in column 0 and its workflow ID in column
            // 2.
            String[][] templates = dsRouting.getWorkFlowTemplateNamesWithOwners(this.session.getDSSession().getLoginPrincipalHandle().toString());
            // The row count is taken from column 0's length, so every column is assumed to have
            // that many rows.
            for (int i = 0; i < templates[0].length; i++)
            {
                if (workflowID.equals(templates[2][i]))
                {
                    // The first matching row's name is trimmed and escaped; a blank name falls
                    // back to the ID, so ID "wf7" with name "  " returns "wf7".
                    String templateName =  AmberUtility.xss_safe_value(templates[0][i].trim());
                    
                    templateName = (templateName.length() == 0 ? workflowID : templateName);

                    return templateName;
                }
            }

            // When no row matches, the workflow ID itself is the label.
            return workflowID;
        }
        catch (RemoteException re)
        {
            // Remote failures from the routing lookup surface as DSWebSystemException.
            throw new DSWebSystemException(re);
        }
    }

    /**
     * propertyMap maps property name to full name for a single class at a time; propertiesForClass
     * records which class it was built for.
     */
    private HashMap propertyMap = null;
    private String propertiesForClass = null;
    public String getLabelFullName(Map argmap) throws VDFInvalidArgumentException, DSException
    {
        String property = (String) argmap.get("property");
        if (property == null)
        {
            throw new VDFInvalidArgumentException("property", null);
        }
        String className = (String) argmap.get("class");
        if (className == null)
        {
            throw new VDFInvalidArgumentException("class", null);
        }

        // "owner" is answered before any class lookup and keeps the caller's casing, so "Owner"
        // returns "link.source.Owner".
        if ("owner".equalsIgnoreCase(property))
        {
            return "link.source." + property;
        }

        // The map is rebuilt whenever the requested class differs from the last one, so
        // alternating between two classes rebuilds it on every call.
        if (propertyMap == null || !className.equals(propertiesForClass))
        {
            propertyMap = new HashMap();
            propertiesForClass = className;
            DSPropDesc [] propDesc = this.session.getDSSession().getDSClass(className).getPropDescs();
            for (int j = 0; j < propDesc.length; j++)
            {
                propertyMap.put(propDesc[j].getName(), propDesc[j].getFullName());
            }
        }

        // A property the class doesn't define yields null.
        return (String)propertyMap.get(property);
    }

    public String getEventApplicationLabel(Map argmap)
        throws DSException
    {
        String appName = (String) argmap.get("appName");
        // appName is passed to the server as given, with no null check, and the label is localized
        // to the session locale.
        return session.getDSSession().getServer().getEventApplicationLabel(appName, this.session.getLocale());
    }

    public String getApplicationEventTypeLabel(Map argmap)
        throws DSException, VDFInvalidArgumentException
    {
        String eventType = (String) argmap.get("eventType");
        if (eventType == null)
        {
            throw new VDFInvalidArgumentException("eventType", null);
        }
        // The event description is looked up by type first, then asked for its label in the
        // session locale.
        DSApplicationEventDataDescription desc =
            this.session.getDSSession().getServer().getApplicationEventDataDescription(eventType);
        return desc.getEventTypeLabel(this.session.getLocale());
    }

    public String getApplicationEventPropertyLabel(Map argmap)
        throws DSException, VDFInvalidArgumentException
    {
        String eventType = (String) argmap.get("eventType");
        if (eventType == null)
        {
            throw new VDFInvalidArgumentException("eventType", null);
        }
        String propname = (String) argmap.get("propname");
        if (propname == null)
        {
            throw new VDFInvalidArgumentException("propname", null);
        }
        DSApplicationEventDataDescription desc =
            this.session.getDSSession().getServer().getApplicationEventDataDescription(eventType);
        // Same lookup as the event type label, but asks the description for one property's
        // localized label.
        return desc.getPropertyLabel(propname, this.session.getLocale());
    }

    /**
     * Override to return the filter and saved form state properties as parsed XML.
     *
     * @param resource the resource to fetch
     *
     * @return a JDOM document containing the XML form
     */
    public Document get(String resource) throws DSWebException, DSException
    {
        try
        {
            String instancePropertyName = resource;
            // Only the filter and saved form state properties are parsed as XML; every other
            // resource name goes to the superclass.
            if ("DSSubscription_Filter_".equals(instancePropertyName) ||
                "FormStateSaved".equals(instancePropertyName))
            {
                String value = (String) dsobject.get(instancePropertyName);
                // Parse and I/O failures are wrapped in DSWebSystemException.
                return JDOMUtil.jdomParse(value);
            }
        }
        catch (JDOMException e)
        {
            throw new DSWebSystemException(e);
        }
        catch (IOException ioe)
        {
            throw new DSWebSystemException(ioe);
        }

        return super.get(resource);
    }
    
    /**
     * Walks the objects linked to this one as sources through the "subscription" link and wraps
     * each; on an exception the trace is printed and the entries gathered so far are returned.
     */
    public VDFArrayList getAllPublisher() {
    	VDFArrayList list = new VDFArrayList();
    	try {
    		DSObjectIterator iterator = this.dsobject.getSources("subscription", true, null);
    		while(iterator.hasNext()) {
    			list.add(this.session.getVDFObject(iterator.nextObject()));
    		}
    	} catch(DSException e) {
    		e.printStackTrace();
    	} catch(DSWebException e) {
    		e.printStackTrace();
    	}
    	return list;
    }
    
    /**
     * Builds one table row holding the help label and a true/false radio pair, with the pair
     * checked from the boolean property named by propName.
     */
    public String sub_radio_button(Map args) throws DSException, DSWebException {
        StringBuffer buf = new StringBuffer();
        String propName = (String) args.get("propName");
        Boolean booleanValue = (Boolean) this.dsobject.get(propName);


        buf.append("<tr><td align='right'>");
        buf.append(this.html_help_link(propName, getSession()));
        buf.append("</td><td>");

        buf.append("<input name='");
        buf.append(propName);
        buf.append("' type='radio' value='true' ");
        if(booleanValue){
        	buf.append(" checked='checked'  tabindex='1' /><span class='fieldvalue'>");
        }else{
        	buf.append(" tabindex='1'  /><span class='fieldvalue'>");
        }
               
        // Text beside the radios exists only for enableInstanceTpl and emailFormat; any other
        // property gets two unlabeled radios.
        if(propName.equalsIgnoreCase("enableInstanceTpl")){
        	try{
        		// If the message lookup fails, the key itself is shown, for example "form.yes".
        		buf.append(ConfigManager.getInstance().getDSConfig().getMessage("form.yes", this.dssession.getLocale()));
        	}catch(Exception e){
        		buf.append("form.yes");
        	}
        }else if(propName.equalsIgnoreCase("emailFormat")){
        	try{
        		buf.append(ConfigManager.getInstance().getDSConfig().getMessage("emailFormat.html", this.dssession.getLocale()));
        	}catch(Exception e){
        		buf.append("emailFormat.html");
        	}
        }
        buf.append("</span>");
        
        buf.append("<input name='");
        buf.append(propName);
        buf.append("' type='radio' value='false' ");
        // The false radio is checked exactly when the true radio is not, so one of the pair always
        // starts checked.
        if(!booleanValue){
        	buf.append(" checked='checked'  tabindex='1' /><span class='fieldvalue'>");
        }else{
        	buf.append(" tabindex='1'  /><span class='fieldvalue'>");
        }
        if(propName.equalsIgnoreCase("enableInstanceTpl")){
        	try{
        		buf.append(ConfigManager.getInstance().getDSConfig().getMessage("form.no", this.dssession.getLocale()));
        	}catch(Exception e){
        		buf.append("form.no");
        	}
        }else if(propName.equalsIgnoreCase("emailFormat")){
        	try{
        		buf.append(ConfigManager.getInstance().getDSConfig().getMessage("emailFormat.text", this.dssession.getLocale()));
        	}catch(Exception e){
        		buf.append("emailFormat.text");
        	}
        }
        buf.append("</span>");

        buf.append("</td></tr>");

        // The finished markup is echoed to standard output before it is returned.
        System.out.println("sub_radio_button:" + buf.toString());
        return buf.toString();
    }

    public String sub_menu_value(Map args) throws DSException, DSWebException {
        StringBuffer buf = new StringBuffer();
        // propName names the select; the inline script below expects it to be selectInstanceTpl.
        String propName = (String) args.get("propName");
        
       
        buf.append("<tr><td align='right'>");
        buf.append(this.html_help_link(propName, getSession()));
        buf.append("</td><td>");

        Map<String, String> map = new HashMap<String, String>();
        // File names come from getAvailableTpl, each ending in .tpl.
        String[] choices = getAvailableTpl();
        if(choices!=null){
		        for(int i=0; i<choices.length; i++){

		        // Each template's full text is read and escaped, keyed by file name; because the
		        // map is a HashMap, option order follows hash order rather than directory order.
		        String tpl_value= readTpl(choices[i]);
		        String escaped = AmberUtility.escapeValue(tpl_value);
		        map.put(choices[i], escaped);
		         
		        }		           
        }       
            
        buf.append("<select name=\"");
        buf.append(propName);
        buf.append("\" ");
        buf.append("id=\"");
        buf.append(propName);
        buf.append("\" ");
        buf.append("size=\"");
        buf.append("1");
        buf.append("\"");
        buf.append(" onchange=\""); 
        buf.append("getTplFunction()");
        buf.append("\"");
        buf.append(" tabindex='1' >");
        // With no templates a single blank option is emitted so the select is never empty.
        if(choices==null || choices.length==0 ||map == null || map.size()==0){
        	 buf.append("<option value=''></option>");
        	 
        } else{
            boolean selected = false;
            synchronized (map) {
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                	Map.Entry entry = (Map.Entry) iter.next();
                	String label = (String) entry.getKey();
                	// The option value is the file name up to its first dot, while the label shows
                	// the whole name: "subscription.tpl" gives value "subscription".
                	String[] value = label.split("\\.");
                	String optionValue = value[0];
                    buf.append("<option value=\"");
                    buf.append(optionValue);  
                    buf.append("\" ");
                    buf.append(">");
                    buf.append(label);
                    buf.append("</option>");

                }
            }

            // selected is never set inside the loop, so a blank option marked selected follows the
            // file options and the menu starts on blank.
            if (!selected) {
                buf.append("<option value=\"\" selected=\"selected\"></option>");
            } else {
                buf.append("<option value=\"\"></option>");
            }
        }
        buf.append("</select>");
        buf.append("</td></tr>");
        
        //hidden area for textarea value
        synchronized (map) {
            // One hidden textarea per template, named and id'd as propName plus option value; for
            // propName "selectInstanceTpl" and "subscription.tpl" the id is
            // "selectInstanceTplsubscription", which is the id the script builds.
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
            	Map.Entry entry = (Map.Entry) iter.next();
            	String label = (String) entry.getKey();  
            	String content_string = (String)entry.getValue();
            	
            	String[] value = label.split("\\.");
            	String optionValue = value[0];               
                String nameAndId = propName + optionValue;
        		buf.append("<textarea ");
        		buf.append("name='");
        		buf.append(nameAndId);
        		buf.append("' ");
        		buf.append("id='");
        		buf.append(nameAndId);
        		buf.append("' ");
        		buf.append("wrap='soft' rows='18' cols='80' tabindex='1' style='display: none;'>");
        		buf.append(content_string);
        		buf.append("</textarea>");
            }
        }
     

        // This echo happens before the script is appended; the one after it shows the full markup.
        System.out.println("sub_menu_value:" + buf.toString());

    
        buf.append("<script>");
        // The script hard-codes the ids selectInstanceTpl and instanceTpl: on change it copies the
        // chosen hidden textarea's value into the instanceTpl element, and a blank choice clears
        // it.
        buf.append("function getTplFunction() {");
        buf.append("var e = document.getElementById(\"selectInstanceTpl\");");
        buf.append("var str = e.options[e.selectedIndex].value;");  
        buf.append("var element = document.getElementById(\"instanceTpl\");");
        buf.append("if (str===''){ element.innerHTML = '' } ");
        buf.append("else { var targetTextareaId = 'selectInstanceTpl' + str;");
        buf.append(" var targetText = document.getElementById(targetTextareaId).value;");
        buf.append("element.innerHTML = targetText;}");
        buf.append("}");
        buf.append("</script>");

        System.out.println("sub_menu_value: after javascript:" + buf.toString());         
        return buf.toString();
    }
    
    /**
     * Emits the visible template textarea; only the instanceTpl property is prefilled, with its
     * stored value escaped, and other names start empty.
     */
    public String sub_html_edit_value(Map args) throws DSException, DSWebException {
        StringBuffer buf = new StringBuffer();
        String propName = (String) args.get("propName");
        buf.append("<tr><td align='right' valign='top'>");
        buf.append(this.html_help_link(propName, getSession()));
        buf.append("</td><td>");
        buf.append("<textarea ");
		buf.append("name='");
		buf.append(propName);
		buf.append("' ");
		buf.append("id='");
		buf.append(propName);
		buf.append("' ");
		buf.append("wrap='soft' rows='18' cols='80' tabindex='1' >");
		if(propName.equalsIgnoreCase("instanceTpl")){
			 String oldValues = (String) this.dsobject.get(propName);			
			 if(oldValues!=null){
				 buf.append(AmberUtility.escapeValue(oldValues));
			 }
		}
		buf.append("</textarea>");
      
        buf.append("</td></tr>");

        System.out.println("sub_html_edit_value:" + buf.toString());
        return buf.toString();
    }
    
    public boolean settingEmailTemplateInstanceProperty() throws DSWebException, DSException{		
		
		// Uses "subscription.tpl" from the messages directory as the default seed template.
		return settingEmailTemplateInstanceProperty("subscription.tpl");
		
    }
 
	public boolean settingEmailTemplateInstanceProperty(String tplname) throws DSWebException, DSException{		
		String propValue =null;

		BufferedReader br = null;
		try{
		System.out.println("TESTING: Reached my settingEmailTemplateInstanceProperty object "+ dsobject );
		// Seeding happens only when instanceTpl is absent; an existing value is left untouched and
		// just printed.
		propValue = (String)dsobject.get("instanceTpl");

		if(propValue == null) {
		
		//read the template file
		String fn = _tplBase + File.separator +tplname; 

		// The file is read as UTF-8 with each line followed by "\n", so the seeded text always
		// ends with a newline.
		br = new BufferedReader(new InputStreamReader(new FileInputStream(fn), "UTF-8"));
		String ln=null;		
		String initTpl="";
		while ((ln = br.readLine())!=null) {
			initTpl+=ln+ "\n";
		}
		System.out.println("settingEmailTemplateInstanceProperty  Initializing Email Template Property value to --> " + initTpl);
    	DSPropDesc propDesc = new DSStringPropDesc(
    			10,
    			"instanceTpl",
            "Subscription",
            false,	false,	false,	false,	false,	false,	false,	false,
            4000);
    	// The string property is marked as an instance property, added with the file text, and the
    	// subscription is saved right away.
    	propDesc.setIsInstance(true);
    	dsobject.addInstanceProperty(
            propDesc, initTpl, false);

        dsobject.save();
			
	    }else{
	    	System.out.println("settingEmailTemplateInstanceProperty The old value for Email Template property --> " + propValue);
	    }
		}catch(Exception e){
			// Any failure, such as a missing template file or a failed save, is printed and
			// swallowed.
			System.err.println("settingEmailTemplateInstanceProperty caught Exception " + e);
		} finally {
			try {
				// The reader is closed whether or not reading succeeded, and close errors are
				// ignored.
				if (br != null) br.close();
			} catch (Exception exp) {}    			
		}

		// The result is always true, so callers can't tell whether seeding happened or failed.
		return true;
		
    }
	
	/**
	 * Same seed-if-absent pattern as the template property, but for the boolean property named by
	 * propName, seeded with true.
	 */
	public boolean settingEmailTemplateBooleanValue(Map args) throws DSWebException, DSException{
		String propName = (String) args.get("propName");
		Boolean boolpropValue =null;
		try{
			System.out.println("TESTING: Reached my settingEnableEmailTemplate object "+ dsobject);
			boolpropValue = (Boolean)dsobject.get(propName);
			
			if(boolpropValue == null){
				System.out.println("settingEnableEmailTemplate  Initializing Email Template Property value to --> true");
				
				DSPropDesc propDesc =
		            new DSBooleanPropDesc(
		            		propName,
			                "Subscription",
			                false,	false,	false,	false,	false,	false,	false,	false);
		    	propDesc.setIsInstance(true);
		    	dsobject.addInstanceProperty(
		            propDesc, true, false);
		    	
		    	dsobject.save();
		    	
			}else{
				System.out.println("settingEnableEmailTemplate The old value for Email Template property --> " + boolpropValue);	        						
			}
		}catch(Exception e){
			System.err.println("settingEnableEmailTemplate caught Exception " + e);		
		}
		
		// Always true, including when the lookup or the save failed.
		return true;
	}

	
	/**
	 * The label text comes from the message key fullName plus "_label" in the object session's
	 * locale, while the tooltip uses the VDF session locale; "emailFormat" looks up
	 * "emailFormat_label".
	 */
	private String html_help_link(String fullName, VDFSession vdfSession) throws DSException, DSWebException
	    {
	        DSConfig config = ConfigManager.getInstance().getDSConfig();
	        StringBuffer buf = new StringBuffer();
	        Locale locale = vdfSession.getLocale();
	        String label = config.getMessage(fullName + "_label", this.dssession.getLocale());
	        buf.append("<label><a class='fieldname labelHelpLink' ");
	        buf.append("title=\"");
	        buf.append(config.getMessage("vdf_tag_help", locale));
	        buf.append("\" ");
	        buf.append("href=\"");
	        // The link target is the command base, then "PropHelp/", then the URL-encoded property
	        // name.
	        buf.append(vdfSession.getCommandBase());
	        buf.append("PropHelp/");
	        try
	        {
	            buf.append(URLEncoder.encode(fullName, "UTF-8"));
	        }
	        catch (UnsupportedEncodingException ue)
	        {
	            // UTF-8 support is required of every Java platform, so this branch is not reached
	            // in practice.
	            throw new RuntimeException("Can't happen", ue);
	        }
	        buf.append("\">");
	        buf.append(label);
	        buf.append(":");
	        buf.append("</a></label>");

	        return buf.toString();
	    }
	
	private String[] getAvailableTpl(){
		
		ArrayList<String> tpl_list = new ArrayList<String>();
		
		// Only regular files directly in the messages directory are considered; subdirectories are
		// skipped.
		File folder = new File(_tplBase);
		File[] listOfFiles = folder.listFiles(); 

		for (int i = 0; i < listOfFiles.length; i++) 
		{
			if (listOfFiles[i].isFile()) 
			{
				String filename = listOfFiles[i].getName();
				System.out.println("File " + filename);
				// The suffix check is case-insensitive, so "Notice.TPL" is included alongside
				// "subscription.tpl".
				if (filename.toLowerCase().endsWith(".tpl")){				
					tpl_list.add(filename);				 
				}		      
			} 
		}
		
        String[] tpl_arr = tpl_list.toArray(new String[tpl_list.size()]);
    	
        return tpl_arr;
	
	}
	
	/**
	 * Reads one template from the messages directory as UTF-8, each line ending in "\n"; on
	 * failure it prints the error and returns what was read so far, which may be an empty string.
	 */
	private String readTpl(String tplname){
		
		BufferedReader br = null;
		String thisTpl="";
		try{
		System.out.println("TESTING: Reached my readTpl object "+ dsobject );
		//read the *.tpl
		String fn = _tplBase + File.separator +tplname; 

		br = new BufferedReader(new InputStreamReader(new FileInputStream(fn), "UTF-8"));
		String ln=null;		
		
		while ((ln = br.readLine())!=null) {
			thisTpl+=ln+ "\n";
		}
		
		}catch(Exception e){
			System.err.println(tplname+" readTpl caught Exception " + e);			
		} finally {
			try {
				if (br != null) br.close();
			} catch (Exception exp) {}    			
		}

		return thisTpl;
		
	}

}
