/*
 * Builds the site parameters admin page and applies changes made on it. Settings are read from
 * four configuration sources: the domain's settings, the content store, the server properties and
 * the common properties. They are copied into a SiteParametersBean and handed to generateXML
 * together with rendering hints in args. A request carrying a Submit parameter first starts or
 * stops scanning services through the monitor service to match the submitted checkboxes, then
 * validates the result; on success all loaded configurations are written back and a config-changed
 * event is emitted. Session feature checks, a server license check and classpath probes decide
 * which options are hidden and which settings are read, saved and shown.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.JavascriptFieldValidator;
import com.cymelia.docushare.amber.validation.RoutingFieldValidator;
import com.cymelia.docushare.amber.validation.ScanFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.amber.validation.WYSIWYGFieldValidator;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.content.impl.ContentStorePropertyBeanXML;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.monitor.SystemState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Display site parameters page.
 *
 */
public abstract class SiteParametersPage extends ServicePage
{
	private ServiceLocator mServiceLocator = null;
    /**
     * Index into the two-element array returned by processScanning: slot 0 holds "true" when a
     * requested start or stop failed, and slot 1 (commandColumn) holds "start" or "stop".
     */
    private final int errorColumn = 0;
    private final int commandColumn = 1;
    /**
     * Set to true only by a successful submit that changes the SMB or FTP scanning flag;
     * subclasses can read it, and cleanup resets it so it never carries over to the next request.
     */
    protected boolean mRefreshMenu = false;

    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
    {
		// The domain is fetched first because it selects the settings configuration below; any
		// failure here is thrown as a redirect, so nothing else in the method runs.
		String domain      = null;
		try
        {
            domain      = mDSSession.getDomain();
        }
        catch (Exception ex) { throw redirect(ex); }

        // The domain's own settings configuration; the other three are looked up by service name
        // and are the same whichever domain is active.
        IConfigurable configurable        = getAmberIConfigurable(domain);
        IConfigurable contentConfigurable = getIConfigurable("ContentStore", 2);
        IConfigurable serverConfigurable  = getIConfigurable("DSServer", 2);
        IConfigurable commonConfig        = getIConfigurable("Common", 2);
        AmberSettingsBean amberBean     = null;
        SiteParametersBean siteBean     = new SiteParametersBean();
        ContentStorePropertyBeanXML contentStoreBean=null;
        DSServerPropertyBean serverPropertyBean = null;
        DSCommonPropsBean commonBean = null;

        // Collects everything generateXML needs besides the bean: action page, rename and ignore
        // maps, select types and options, and later the market, auth flags and either a success
        // message or the fields with their errors.
        HashMap args = new HashMap();
        args.put("actionPage", "SiteParametersPage.jsp");

        // Maps each getter name to the message text key used as that option's label; only the
        // strip-domain entry is conditional, and it is added only when domain support is on.
        HashMap renameMethods = new HashMap();
        renameMethods.put("getEnableCheckoutOfficeIntegration", "enable_checkout_office_integration_label");
        renameMethods.put("getEnableTitleViewOfficeIntegration", "enable_title_view_office_integration_label");
        renameMethods.put("getEnableWYSIWYG", "admin_wysiwyg_label");
        renameMethods.put("getEnableImageInHomePage", "admin_homepage_image_label");
        renameMethods.put("getHomePageImageURL","admin_homepage_image_URL_label");
        renameMethods.put("getMailListDelimiter","admin_mail_delimiter_label");
        renameMethods.put("getDragAndDropFileLimit","admin_drag_drop_file_limit_label");
        renameMethods.put("getNewCache", "EditNewPeriod_label");
        renameMethods.put("getImageURL", "admin_imageurl_label");
        renameMethods.put("getDefaultBGColor", "bgcolor_label");
        renameMethods.put("getDefaultBackground", "background_label");
        renameMethods.put("getEnableRemoteUser","remote_user_label");
        renameMethods.put("getEnableHTMLView","enable_html_view_label");
        renameMethods.put("getEnableThumbnail","enable_thumbnail_label");
        renameMethods.put("getEnableAbstract", "admin_summarize_label");
        renameMethods.put("getEnableRouting","enable_routing_label");
        renameMethods.put("getEnableSmbScanning","enable_smb_scanning_label");
        renameMethods.put("getEnableFtpScanning","enable_ftp_scanning_label");
        renameMethods.put("getEnableDynamicVDF","enable_dynamic_vdf_label");
        renameMethods.put("getEnablePersonalCollection","enable_personal_collection_label");
        renameMethods.put("getEnableContentEncryption","enable_content_encryption_label");
        renameMethods.put("getHomePage", "set_home_page_label");
        renameMethods.put("getEnableMultipleGroupManagers","enable_multiple_group_managers_label");
        renameMethods.put("getEnableLongNameForShortName","enable_longName_for_shortName_label");
        renameMethods.put("getEnableGetsClean","enable_gets_clean");
        renameMethods.put("getIdleMinutes","site_idle_minutes");
        renameMethods.put("getDisplayContentMap", "DisplayContentMap");
        renameMethods.put("getEnablePersonalTrashcan", "EnablePersonalTrashcan");
        renameMethods.put("getDisplayShowAll", "DisplayShowAll");

        if(isDomainEnabled()) renameMethods.put("getStripDomain",  "strip_domain_label");
        args.put("renameMethods", renameMethods);

        // Only the keys of ignoreMethods matter (values are null); each key names a getter whose
        // option is hidden. The two flags below also decide whether the encryption and
        // group-manager/idle settings are read, saved and shown at all.
        HashMap ignoreMethods = new HashMap();
        boolean contentEncryptionEnabled = true;
        boolean nxEnabled = true;

            // If the Auto Scan Servlet is not installed,
        // we will not allow scanning to be enabled/disabled...
		//
		try {
            // Loading the class by name only probes whether scan support is on the classpath; when
            // it is absent both scanning options are hidden.
            Class.forName("com.cymelia.docushare.scan.ScanServlet");
        } catch (ClassNotFoundException e)
        {
			ignoreMethods.put("getEnableSmbScanning", null);
			ignoreMethods.put("getEnableFtpScanning", null);
        }
   
        try {
            // A second probe for the FTP server library; without it only FTP scanning is hidden,
            // even when the scan servlet is present.
            Class.forName("ranab.server.ftp.FtpServer");
        } catch (ClassNotFoundException e)
        {
			ignoreMethods.put("getEnableFtpScanning", null);
        }

        if(!isDomainEnabled()) ignoreMethods.put("getStripDomain", null);

        try
        {

            // When feature 43 is off, content encryption is hidden and contentEncryptionEnabled
            // becomes false, so the content store configuration is never read or written below.
            if(!mDSSession.isEnabled(43L))
            {
                ignoreMethods.put("getEnableContentEncryption", null);
                contentEncryptionEnabled = false;
            }

            // When feature 46 is off, group managers and idle minutes are hidden and nxEnabled
            // becomes false, so idle minutes is neither parsed nor saved. Routing is hidden only
            // when 28 is also off, so it stays visible while either feature is on.
            if(!mDSSession.isEnabled(46L))
            {
                ignoreMethods.put("getEnableMultipleGroupManagers", null);
                ignoreMethods.put("getIdleMinutes",null);
                nxEnabled = false;
                if (!mDSSession.isEnabled(28L))
                {
                    ignoreMethods.put("getEnableRouting", null);
                }
            }

            // When feature 63 is off, both scanning options are hidden; the containsKey checks
            // only add keys the classpath probes above have not already added.
            if (!mDSSession.isEnabled(63L))
            {
                if (!ignoreMethods.containsKey("getEnableSmbScanning"))
                {
                    ignoreMethods.put("getEnableSmbScanning", null);
                }
                if (!ignoreMethods.containsKey("getEnableFtpScanning"))
                {
                    ignoreMethods.put("getEnableFtpScanning", null);
                }
            }
            
        }
        catch(DSException dse)
        {
            redirect(dse);
        }
        
		args.put("ignore", ignoreMethods);
        
        // Keyed by property name without the get prefix, unlike the rename and ignore maps, which
        // use getter names. Each listed property is rendered as a select whose options come from
        // htmlValues under the same key.
        HashMap htmlType = new HashMap();
        htmlType.put("NewCache", "select");
        htmlType.put("MailListDelimiter", "select");
        htmlType.put("HomePage", "select");
        htmlType.put("DragAndDropFileLimit", "select");

        args.put("htmlType",htmlType);

        // Each option pairs a label with the day count that is stored, so "1 week" submits "7" and
        // "1 month" submits "30". The submitted value is parsed with Integer.parseInt when the
        // settings are saved.
        Attribute[] keyNames = new Attribute[9];
        keyNames[0] = new Attribute("NewPeriodNever", "0");
        keyNames[1] = new Attribute("NewPeriod1day", "1");
        keyNames[2] = new Attribute("NewPeriod2days","2");
        keyNames[3] = new Attribute("NewPeriod3days", "3");
        keyNames[4] = new Attribute("NewPeriod4days", "4");
        keyNames[5] = new Attribute("NewPeriod5days", "5");
        keyNames[6] = new Attribute("NewPeriod1week", "7");
        keyNames[7] = new Attribute("NewPeriod2weeks", "14");
        keyNames[8] = new Attribute("NewPeriod1month", "30");

        // Unlike the other option lists, the delimiter labels are resolved through getMessage
        // here; the stored values are the characters "," and ";".
        String comma = getMessage("mail_delimiter_comma");
        String semicolon = getMessage("mail_delimiter_semicolon");
        Attribute[] keyNames2 = new Attribute[2];
        keyNames2[0] = new Attribute(comma, ",");
        keyNames2[1] = new Attribute(semicolon, ";");

        // File limit options from 100 to 500; the chosen value is parsed as an int when the
        // settings are saved.
        Attribute[] keyNames4 = new Attribute[5];
        keyNames4[0] = new Attribute("onehundred", "100");
        keyNames4[1] = new Attribute("twohundred", "200");
        keyNames4[2] = new Attribute("threehundred", "300");
        keyNames4[3] = new Attribute("fourhundred", "400");
        keyNames4[4] = new Attribute("fivehundred", "500");


        // keyNames3 stays null unless the license check below succeeds. The finally block then
        // supplies the two-option list both when the server is not licensed and when the check
        // throws, so HomePage always has options.
        Attribute[] keyNames3 = null;
        String classicDocushare = getMessage("set_home_page_classic");
        String myDocushare = getMessage("set_home_page_myDocushare");
        String quickSearch = getMessage("set_home_page_quickSearch");

        try
        {
           // Licensing 74 adds quickSearch as a third home page choice.
           if(mDSSession.getServer().isLicensed(74L))
           {
           	keyNames3 = new Attribute[3];
           	keyNames3[0] = new Attribute(classicDocushare, "classicDS");
           	keyNames3[1] = new Attribute(myDocushare, "myDS");
           	keyNames3[2] = new Attribute(quickSearch, "quickSearch");
           }
        }
        catch(DSException e)
        {
            mLogger.error(e.getClass().getName() + "."+e.getMessage()+".  Exception in SiteParametersPage checking quick search license setting.");
        }
        finally
        {
        	if(keyNames3 == null)
        	{
           	keyNames3 = new Attribute[2];
           	keyNames3[0] = new Attribute(classicDocushare, "classicDS");
           	keyNames3[1] = new Attribute(myDocushare, "myDS");
        	}
        }



        Attribute[] passwordLengthKeys = new Attribute[8];
        passwordLengthKeys[0] = new Attribute("PasswordLength1", "1");
        passwordLengthKeys[1] = new Attribute("PasswordLength2", "2");
        passwordLengthKeys[2] = new Attribute("PasswordLength3", "3");
        passwordLengthKeys[3] = new Attribute("PasswordLength4", "4");
        passwordLengthKeys[4] = new Attribute("PasswordLength5", "5");
        passwordLengthKeys[5] = new Attribute("PasswordLength6", "6");
        passwordLengthKeys[6] = new Attribute("PasswordLength7", "7");
        passwordLengthKeys[7] = new Attribute("PasswordLength8", "8");

        // Keys here must match the htmlType keys, or a select is rendered without its options.
        HashMap htmlValue = new HashMap();
        htmlValue.put("NewCache",keyNames);
        htmlValue.put("MailListDelimiter", keyNames2);
        htmlValue.put("HomePage", keyNames3);
        htmlValue.put("DragAndDropFileLimit",keyNames4);
        args.put("htmlValues",htmlValue);

        //First check to see if submit button was hit.  If so, we
        //are updating site parameters.  If not, go ahead and just
        //bring up the data
		//
        if(mRequest.getParameter("Submit") != null)
        {
            // Any exception in the submit path, including a parse failure or a failure in
            // generateXML, is thrown as a redirect.
            try {
                //get data from config server
                //
                amberBean = (AmberSettingsBean)configurable.getConfig("123");

                // The content store bean stays null when encryption is disabled; every later use
                // is guarded by the same flag.
                if (contentEncryptionEnabled)
                {
                    contentStoreBean = (ContentStorePropertyBeanXML)contentConfigurable.getConfig("123");
                }
                serverPropertyBean = (DSServerPropertyBean)serverConfigurable.getConfig("123");
                commonBean = (DSCommonPropsBean)commonConfig.getConfig("123");

                ArrayList validators = new ArrayList();
                ArrayList validationField = new ArrayList();

                // Boolean.valueOf yields true only for "true", ignoring case. An unchecked box
                // sends no parameter at all, and valueOf(null) gives false.
                boolean enableRouting = Boolean.valueOf(mRequest.getParameter("EnableRouting")).booleanValue();
                boolean enableWYSIWYG = Boolean.valueOf(mRequest.getParameter("EnableWYSIWYG")).booleanValue();
                boolean enableImageInHomePage = Boolean.valueOf(mRequest.getParameter("EnableImageInHomePage")).booleanValue();
                // Fixed at true, so the validators always see JavaScript as enabled and the saved
                // setting is always true.
                boolean enableJavascript = true;

                boolean enableSmbScanning = Boolean.valueOf(mRequest.getParameter("EnableSmbScanning")).booleanValue();
                boolean enableFtpScanning = Boolean.valueOf(mRequest.getParameter("EnableFtpScanning")).booleanValue();

                // processScanning compares the stored flag with the requested one and starts or
                // stops the service. If that fails, slot 0 is "true" and the requested flag is
                // flipped back. Example: stored false, requested true, start fails and the service
                // is not running, so the result is "true" and enableSmbScanning returns to false.
                String[] smbscanErrors = processScanning( amberBean.getEnableSmbScanning(), enableSmbScanning, "smbscan", "smbscan" );
                if( ( new Boolean( smbscanErrors[errorColumn] ) ).booleanValue() )
                    enableSmbScanning = !enableSmbScanning;
                        
                // Same handling for FTP scanning, with its own service name.
                String[] ftpscanErrors = processScanning( amberBean.getEnableFtpScanning(), enableFtpScanning,"ftpscan", "ftpscan" );
                if( ( new Boolean( ftpscanErrors[errorColumn] ) ).booleanValue() )
                    enableFtpScanning = !enableFtpScanning;
                
                //get and parse the custom Idle time
                //
                if(nxEnabled)
                {
                    // Defaults to 10 when the parameter is missing or not an integer, and negative
                    // values are reset to 10. "abc" gives 10, "-5" gives 10, "0" stays 0 and "30"
                    // stays 30. The value lands on commonBean now but is only saved if validation
                    // passes.
                    int minutes = 10;                    
                    String idle = mRequest.getParameter("IdleMinutes");
                    try
                    {
                        minutes = Integer.parseInt(idle);
                    }
                    catch(Exception e){}

                    if(minutes < 0)
                    {
                        minutes = 10;
                    }
                    commonBean.setIdleMinutes(minutes);
                }

                boolean displayContentMap = Boolean.valueOf(mRequest.getParameter("DisplayContentMap")).booleanValue();
                boolean displayShowAll = Boolean.valueOf(mRequest.getParameter("DisplayShowAll")).booleanValue();
                boolean enablePersonalTrashcan = Boolean.valueOf(mRequest.getParameter("EnablePersonalTrashcan")).booleanValue();
                boolean viewThumbnails = Boolean.valueOf(mRequest.getParameter("EnableThumbnail")).booleanValue();
                
                // Stored values read before any setter runs, so the validators can compare the old
                // state with the requested one.
                boolean currentEnableRouting = amberBean.getEnableRouting();
                boolean currentEnableWYSIWYG = amberBean.getEnableWYSIWYG();
                              
                @SuppressWarnings("unused")
				boolean currentEnableImageInHomePage = amberBean.getEnableImageInHomePage();
               
                boolean currentEnableJavascript = amberBean.getEnableJavaScript();
                
                @SuppressWarnings("unused")
				boolean currentEnableGetsClean = amberBean.getEnableGetsClean();

                // One single-element validator array per field; the JavaScript, routing and
                // WYSIWYG validators each receive both the requested and the stored values.
                FieldValidator[] field1 = new FieldValidator[1];
                field1[0] = new JavascriptFieldValidator(enableRouting, enableJavascript, enableWYSIWYG, currentEnableWYSIWYG, 1, currentEnableRouting, currentEnableJavascript);

                FieldValidator[] field2a = new FieldValidator[1];
                // Scan validators are built from the processScanning result: the failure flag and
                // the "start" or "stop" command.
                field2a[0] = new ScanFieldValidator(new Boolean( smbscanErrors[errorColumn] ), smbscanErrors[commandColumn]);
                
                FieldValidator[] field2b = new FieldValidator[1];
                field2b[0] = new ScanFieldValidator(new Boolean( ftpscanErrors[errorColumn] ), ftpscanErrors[commandColumn]);

                FieldValidator[] field3 = new FieldValidator[1];
                field3[0] = new RoutingFieldValidator(enableRouting, enableJavascript, 0, currentEnableRouting, currentEnableJavascript);

                FieldValidator[] field4 = new FieldValidator[1];
                field4[0] = new WYSIWYGFieldValidator(enableWYSIWYG, enableJavascript, 0, currentEnableWYSIWYG, currentEnableJavascript);

                // The scanning fields carry the values after processScanning, so a flag flipped
                // back after a failed start or stop is what gets validated and, on error,
                // redisplayed.
                ValidationField rField = new ValidationField("EnableJavaScript", new Boolean(enableJavascript));
                ValidationField rField1a = new ValidationField("EnableSmbScanning", new Boolean(enableSmbScanning));
                ValidationField rField1b = new ValidationField("EnableFtpScanning", new Boolean(enableFtpScanning));
                ValidationField rField2 = new ValidationField("EnableRouting", new Boolean(enableRouting));
                ValidationField rField4 = new ValidationField("EnableWYSIWYG", new Boolean(enableWYSIWYG));
                // Fields are added in the same order as the validators below; the index comments
                // mark each position, so a new field and its validator must go in at the same
                // place.
                validationField.add(rField);     //0
                validationField.add(rField1a);   //1
                validationField.add(rField1b);   //2
                validationField.add(rField2);    //3
                validationField.add(rField4);    //4
                validators.add(field1);
                validators.add(field2a);
                validators.add(field2b);
                validators.add(field3);
                validators.add(field4);

                // A null result takes the save branch; any other result skips every setter and
                // save.
                ErrorMessage[] errors = ValidationEngine.verifyMultiple(validationField, validators);

                if(errors == null)
                {
                    // This must run before setEnableSmbScanning and setEnableFtpScanning below
                    // overwrite amberBean; after them the flags would always be equal and the menu
                    // would never refresh.
                    if( enableSmbScanning != amberBean.getEnableSmbScanning() ||
                        enableFtpScanning != amberBean.getEnableFtpScanning() ) { mRefreshMenu = true; }
                        
                    // Set Common beans.
                	//
	                commonBean.setViewContentMap(displayContentMap);
	                commonBean.setViewPersonalTrashcan(enablePersonalTrashcan);
	                commonBean.setDisplayShowAll(displayShowAll);
                    commonBean.setViewThumbnails(viewThumbnails);

                    // Set AmberSettings beans.
                    //
                    amberBean.setEnableJavaScript(enableJavascript);
                    // The office integration, remote user, HTML view and similar flags are read
                    // straight from the request and need no validator.
                    amberBean.setEnableCheckoutOfficeIntegration(
                    		Boolean.valueOf(
                    				mRequest.getParameter("EnableCheckoutOfficeIntegration")).booleanValue());
                    amberBean.setEnableTitleViewOfficeIntegration(
                    		Boolean.valueOf(
                    				mRequest.getParameter("EnableTitleViewOfficeIntegration")).booleanValue());
                    amberBean.setEnableWYSIWYG(enableWYSIWYG);
                    amberBean.setEnableImageInHomePage(enableImageInHomePage);
                    amberBean.setHomePageImageURL(mRequest.getParameter("HomePageImageURL"));
                    amberBean.setMailListDelimiter(mRequest.getParameter("MailListDelimiter"));
                    // An absent or non-numeric value throws NumberFormatException, which the outer
                    // catch turns into a redirect. At that point only in-memory beans have changed
                    // and nothing has been saved.
                    amberBean.setDragAndDropFileLimit(Integer.parseInt(mRequest.getParameter("DragAndDropFileLimit")));
                    amberBean.setNewCache(Integer.parseInt(mRequest.getParameter("NewCache")));
                    amberBean.setDefaultBGColor(mRequest.getParameter("DefaultBGColor"));
                    amberBean.setDefaultBackground(mRequest.getParameter("DefaultBackground"));
                    amberBean.setEnableRemoteUser(Boolean.valueOf(mRequest.getParameter("EnableRemoteUser")).booleanValue());
                    amberBean.setEnableHTMLView(Boolean.valueOf(mRequest.getParameter("EnableHTMLView")).booleanValue());
                    amberBean.setEnableRouting(enableRouting);

                    amberBean.setEnableSmbScanning(enableSmbScanning);
                    amberBean.setEnableFtpScanning(enableFtpScanning);

                    amberBean.setDynamicVdfUpdate(Boolean.valueOf(mRequest.getParameter("EnableDynamicVDF")).booleanValue());
                    amberBean.setEnablePersonalCollection(Boolean.valueOf(mRequest.getParameter("EnablePersonalCollection")).booleanValue());
                    amberBean.setEnableGetsClean(Boolean.valueOf(mRequest.getParameter("EnableGetsClean")).booleanValue());

                    amberBean.setHomePage(mRequest.getParameter("HomePage"));
                    // Written only when nxEnabled is true, matching the option hidden when feature
                    // 46 is off.
                    if (nxEnabled)
                        amberBean.setEnableMultipleGroupManagers(Boolean.valueOf(mRequest.getParameter("EnableMultipleGroupManagers")).booleanValue());
                    amberBean.setEnableLongNameForShortName(Boolean.valueOf(mRequest.getParameter("EnableLongNameForShortName")).booleanValue());
                    // Guarded because contentStoreBean is null when encryption is disabled.
                    if (contentEncryptionEnabled)
                    {
                        contentStoreBean.setEnableCryptoContent(Boolean.valueOf(mRequest.getParameter("EnableContentEncryption")).booleanValue());
                    }

		        // Strip-domain is saved only when domain support is on, matching the option added
		        // to renameMethods.
		        if(isDomainEnabled())
			{
		        	amberBean.setStripDomain(Boolean.valueOf(mRequest.getParameter("StripDomain")).booleanValue());
		        }
                // Writes common, domain settings, content store (only when loaded) and server, in
                // that order. serverPropertyBean is written back as read, since nothing in this
                // method changes it.
                commonConfig.setConfig(commonBean, "123");
                configurable.setConfig(amberBean, "123");
                if(contentEncryptionEnabled)
                {
                    contentConfigurable.setConfig(contentStoreBean,"123");
                }
                serverConfigurable.setConfig(serverPropertyBean,"123");

		    	// The event name is "Amber" for the system domain; any other domain name is
		    	// appended, so a domain "sales" emits "Ambersales".
		    	if(mServer.getSystemDomain().equals(domain))
		    	    emitConfigChangedEvent("Amber");
		    	else
		    		emitConfigChangedEvent("Amber"+domain);

		 // The success text goes through parseToEntity before being placed in args.
		 args.put("success", parseToEntity(getMessage("dscommand.succeed")));
                }
                else
                {
                    // On error the submitted fields and messages go to the page. amberBean still
                    // holds the stored values because its setters were skipped, but idle minutes
                    // on commonBean already holds the submitted value.
                    args.put("fields", validationField);
                    args.put("errors", errors);
    			}

                // Filled from amberBean after the save step, so a successful submit shows the new
                // values and a failed one shows the stored ones.
                siteBean.setEnableCheckoutOfficeIntegration(amberBean.getEnableCheckoutOfficeIntegration());
                siteBean.setEnableTitleViewOfficeIntegration(amberBean.getEnableTitleViewOfficeIntegration());
                siteBean.setEnableWYSIWYG(amberBean.getEnableWYSIWYG());
                siteBean.setEnableImageInHomePage(amberBean.getEnableImageInHomePage());
                siteBean.setHomePageImageURL(amberBean.getHomePageImageURL());
                siteBean.setMailListDelimiter(amberBean.getMailListDelimiter());
                siteBean.setDragAndDropFileLimit(amberBean.getDragAndDropFileLimit());
                siteBean.setNewCache(amberBean.getNewCache());
                siteBean.setDefaultBGColor(amberBean.getDefaultBGColor());
                siteBean.setDefaultBackground(amberBean.getDefaultBackground());
                siteBean.setEnableRemoteUser(amberBean.getEnableRemoteUser());
                siteBean.setEnableHTMLView(amberBean.getEnableHTMLView());
                siteBean.setEnableRouting(amberBean.getEnableRouting());
                siteBean.setEnableSmbScanning(amberBean.getEnableSmbScanning());
                siteBean.setEnableFtpScanning(amberBean.getEnableFtpScanning());
                siteBean.setEnableDynamicVDF(amberBean.getDynamicVdfUpdate());
                siteBean.setEnablePersonalCollection(amberBean.getEnablePersonalCollection());
                siteBean.setEnableGetsClean(amberBean.getEnableGetsClean());
                siteBean.setHomePage(amberBean.getHomePage());
                if (contentEncryptionEnabled)
                {
                    siteBean.setEnableContentEncryption(contentStoreBean.getEnableCryptoContent());
                }

                // Group managers and idle minutes are shown only with feature 46, matching the
                // hidden options.
                if (nxEnabled)
                {
                    siteBean.setEnableMultipleGroupManagers(amberBean.getEnableMultipleGroupManagers());
                    siteBean.setIdleMinutes(String.valueOf(commonBean.getIdleMinutes()));
                }
                if(isDomainEnabled())
                {
                    siteBean.setStripDomain(amberBean.getStripDomain());
                }
                siteBean.setEnableLongNameForShortName(amberBean.getEnableLongNameForShortName());
                siteBean.setDisplayContentMap(commonBean.getViewContentMap());
                siteBean.setEnablePersonalTrashcan(commonBean.getViewPersonalTrashcan());
                siteBean.setDisplayShowAll(commonBean.getDisplayShowAll());
                siteBean.setEnableThumbnail(commonBean.getViewThumbnails());

                // The market defaults to "XRX" and becomes "FX" only when the companyBrand
                // property equals "FX" exactly; a null property keeps the default.
                String mkt = "XRX";
                String companyBrand = (String)mDSSession.getServerProperty("companyBrand");
                if ((companyBrand != null) && (companyBrand.equals("FX")))
                    mkt = "FX";

                args.put("market",mkt);
                // Both flags are passed to the page as the strings "true" or "false".
                args.put("remoteUser",String.valueOf(amberBean.getEnableRemoteUser()));
                args.put("basicAuth",String.valueOf(amberBean.getEnableBasicAuth()));
                
    		generateXML(siteBean, args);
			}
			catch(Exception ex)
            {
                  throw redirect(ex);
			}
		}

		//otherwise, we are just making a first visit to the page.
        else
        {
			// First visit: the same reads and bean copying as the submit path, without request
			// parameters or validation. When a setting is added, both copies need the same change.
			try
            {
				//get data from config server
				//
                amberBean = (AmberSettingsBean)configurable.getConfig("123");

                // Same guard as the submit path; the content store bean stays null without
                // encryption.
                if (contentEncryptionEnabled)
                {
                    contentStoreBean = (ContentStorePropertyBeanXML)contentConfigurable.getConfig("123");
                }

                serverPropertyBean = (DSServerPropertyBean)serverConfigurable.getConfig("123");
                commonBean = (DSCommonPropsBean)commonConfig.getConfig("123");

                // Set all the XML atributes from
                // data in the beans
                //
                siteBean.setEnableCheckoutOfficeIntegration(amberBean.getEnableCheckoutOfficeIntegration());
                siteBean.setEnableTitleViewOfficeIntegration(amberBean.getEnableTitleViewOfficeIntegration());
                siteBean.setEnableWYSIWYG(amberBean.getEnableWYSIWYG());
                siteBean.setEnableImageInHomePage(amberBean.getEnableImageInHomePage());
                siteBean.setHomePageImageURL(amberBean.getHomePageImageURL());
                siteBean.setMailListDelimiter(amberBean.getMailListDelimiter());
                siteBean.setDragAndDropFileLimit(amberBean.getDragAndDropFileLimit());
                siteBean.setNewCache(amberBean.getNewCache());
                siteBean.setDefaultBGColor(amberBean.getDefaultBGColor());
                siteBean.setDefaultBackground(amberBean.getDefaultBackground());
                siteBean.setEnableRemoteUser(amberBean.getEnableRemoteUser());
                siteBean.setEnableHTMLView(amberBean.getEnableHTMLView());
                siteBean.setEnableRouting(amberBean.getEnableRouting());
                siteBean.setEnableSmbScanning(amberBean.getEnableSmbScanning());
                siteBean.setEnableFtpScanning(amberBean.getEnableFtpScanning());
                siteBean.setEnableDynamicVDF(amberBean.getDynamicVdfUpdate());
                siteBean.setEnablePersonalCollection(amberBean.getEnablePersonalCollection());
                siteBean.setEnableGetsClean(amberBean.getEnableGetsClean());
                siteBean.setHomePage(amberBean.getHomePage());

                if (contentEncryptionEnabled)
                {
                    siteBean.setEnableContentEncryption(contentStoreBean.getEnableCryptoContent());
                }

                if(isDomainEnabled())
                {
                    siteBean.setStripDomain(amberBean.getStripDomain());
                }

                // Group managers and idle minutes are copied only when nxEnabled, as on the submit
                // path.
                if (nxEnabled)
                {
                    siteBean.setEnableMultipleGroupManagers(amberBean.getEnableMultipleGroupManagers());
                    siteBean.setIdleMinutes(String.valueOf(commonBean.getIdleMinutes()));
                }
                siteBean.setEnableLongNameForShortName(amberBean.getEnableLongNameForShortName());

                siteBean.setDisplayContentMap(commonBean.getViewContentMap());
                siteBean.setEnablePersonalTrashcan(commonBean.getViewPersonalTrashcan());
                siteBean.setDisplayShowAll(commonBean.getDisplayShowAll());
                siteBean.setEnableThumbnail(commonBean.getViewThumbnails());

                String mkt = "XRX";
                String companyBrand = (String)mDSSession.getServerProperty("companyBrand");
                if ((companyBrand != null) && (companyBrand.equals("FX")))
                    mkt = "FX";

                args.put("market",mkt);
                args.put("remoteUser",String.valueOf(amberBean.getEnableRemoteUser()));
                args.put("basicAuth",String.valueOf(amberBean.getEnableBasicAuth()));
                
    			generateXML(siteBean, args);
			}
			catch (Exception ex)
			{
				throw redirect(ex);
			}
		}
	}
    /**
     * Connects to the service with the given id through DSConnect using the OPS locator and casts
     * the result. Connection failures propagate to callers, which catch them.
     */
    private MonitorServiceControl getMonitor(String anId) throws Exception
    {
        MonitorServiceControl monitor =
            (MonitorServiceControl)DSConnect.connect(anId, ServiceLocator.OPS);
        return monitor;
    }
    
    /**
     * Returns true only when the first status entry whose name equals aService reports the state
     * "Running". Later entries with the same name are not examined, and no match, a null monitor,
     * a null status list or any exception all give false.
     */
    private boolean isServiceRunning( String aService )
    {
        boolean result = false;
        try
        {
            MonitorServiceControl monitorControl = getMonitor("monitor");
            if(monitorControl != null)
            {
                ServiceStatus ssSubcomponent = null;
                SystemState ssStatus = monitorControl.statusSystem("123");
                Vector vSubcomponents = ssStatus.getStatus();
                int iSize = 0;
                // A null status list is treated as empty, so the loop does not run and the result
                // stays false.
                if(vSubcomponents != null)    {	iSize = vSubcomponents.size();	}
                for (int i = 0; i < iSize; i++)
                {
                    ssSubcomponent = (ServiceStatus)vSubcomponents.get(i);
                        
                    if( ssSubcomponent != null && ssSubcomponent.getServiceName() != null && ssSubcomponent.getServiceName().equals( aService ) )
                    {
                         String stateString = ssSubcomponent.getServiceState();
                            
                         // If the State is the Service State and the service is running
                         // then we are happy and can return a true;
                         //
                         if( stateString != null && stateString.equals( "Running" ) )
                            { return true; }
                         else
                            { return false; }
                    }
                }
            }
        }
        catch(Exception e) { return false; }
        
        return result;
    }
    
    /**
     * Returns {failed, command}. It acts only when the requested flag differs from the stored one;
     * otherwise it returns {"false", "start"} untouched. scanService is passed to start or stop
     * and serviceName to the running check, and callers pass the same string for both.
     */
    private String[] processScanning( boolean amberBean_enableScanning, boolean enableScanning, String scanService, String serviceName )
    {
        boolean result  = false;
        final String START = "start";
        final String STOP  = "stop";
        String returnVals[] = { "false", "start" };

		if( enableScanning && !amberBean_enableScanning )
        {
            try
            {
                MonitorServiceControl monitorControl = getMonitor("monitor");
                if(monitorControl != null)
                {
                        // The command slot is set after startService, but it already defaults to
                        // "start", so the result is the same if the call throws.
                        result = monitorControl.startService("123", scanService );
                        returnVals[1] = START;
                        if(mLogger.isDebugEnabled())
                        {
                            mLogger.debug( result ? "SiteParametersPage: Scanning successfully activated" :
                                                    "SiteParametersPage: unsuccessful attempt to activate scanning");
                        }
                        // Counts as failed only when start reports failure and the service is
                        // still not running. A false result with the service already running is
                        // not an error.
                        if( !result && !isServiceRunning(serviceName) ) { returnVals[0] = "true"; }
                }
            }
            catch(Exception e)
            {
                // An exception is only logged; slot 0 stays "false", so the caller keeps the
                // requested flag.
                mLogger.error(e.getClass().getName() + "."+e.getMessage()+"." +
                                        "  Exception in SiteParametersPage retrieving MonitorServiceControl");
            }				
		}
		else if( !enableScanning && amberBean_enableScanning )
        {
            try
            {
                MonitorServiceControl monitorControl = getMonitor("monitor");
                if(monitorControl != null)
                {
                    // Set before stopService, so the slot reads "stop" even if that call throws.
                    returnVals[1] = STOP;
                    result = monitorControl.stopService("123", scanService );
                    if(mLogger.isDebugEnabled())
                    {
                        mLogger.debug( result ? 
                                               "SiteParametersPage: Scanning successfully activated" :
                                               "SiteParametersPage: unsuccessful attempt to activate scanning");
                    }
                    // Counts as failed only when stop reports failure and the service is still
                    // running.
                    if( !result && isServiceRunning(serviceName) ) { returnVals[0] = "true"; }
                }
            }
            catch(Exception e)
            {
                mLogger.error(e.getClass().getName() + "."+e.getMessage()+"." +
                                        "  Exception in SiteParametersPage retrieving MonitorServiceControl");
            }				
		}
        
        return returnVals;
    }
    
    /**
     * Runs the parent cleanup first, then clears mRefreshMenu so the next request served by this
     * page object starts with it false.
     */
    protected void cleanup()
    {
        super.cleanup();
        mRefreshMenu = false;
    }
}
