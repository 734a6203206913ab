/*
 * Builds the license administration page. process reads the submitted form, may check whether a
 * new license key leaves enough seats per user level, and saves the key through the admin session.
 * It then reads the active license's limits, dates and feature flags into an XML string held in
 * mXML. When the seat check names failing levels, process stops early and sets needsConfirmation;
 * getErrorMessageConfirmationPage builds the prompt text, and a later confirmLicense request saves
 * without checking. getLicenseHelpText picks help text from the fields process left behind, so it
 * must run after process in the same request, and cleanup resets that state between requests.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.task.AmberSettingsSetupTask;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.util.DSHostID;
import com.cymelia.docushare.property.DSMenuPropDesc;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class LicensePage extends AuthenticatedPage
{
    /**
     * XML for the page, built at the end of process; it is not rebuilt when process returns early
     * to ask for seat confirmation.
     */
    protected String mXML = null;
    /**
     * Set only after a key was saved and the site settings bean was read without error.
     */
    protected boolean mSaving = false;
    /**
     * Holds the submitted key until process replaces it with the key read back from the admin
     * session.
     */
    protected String licenseKey = null;
    /**
     * Message of a save that failed with error code 1152, read by getLicenseHelpText as a
     * comma-separated list of user levels.
     */
    private String licenseSeatLimitExceeded = null;
    /**
     * Save error with code 65 or any code other than 1152, reported by getLicenseHelpText.
     */
    private DSException exceptionRaised = null;
    
    /**
     * True while a submitted key awaits confirmation because the seat check named failing levels;
     * a cancel request or cleanup clears it.
     */
    protected boolean needsConfirmation = false;
    /**
     * User levels returned by the seat check, turned into an HTML list by
     * getErrorMessageConfirmationPage.
     */
    private String[] seatCheckFailingLevels = null;
            
    // feature codes, in the same order as their labels in stext
    private static long[] scodes = 
    { 
        20L, 21L,
        22L, 23L,
        24L, 25L,
        26L, 27L,
        28L, 29L, 
        30L, 
        31L, 
        32L, 
        34L,
        35L,
        36L,
        37L,
        38L,
        48L,
        64L,
        60L,
        59L,
        42L,
        41L,
        40L,
        54L,
        55L,
        62L,
        63L,
        39L,
        53L,
        56L,
        43L,
        44L,
        46L,
        45L,
        65L,
        66L,
        67L,
        68L,
        80L,
        75L,
        82L,
        101L,
        87L,
        86L,
        85L,
        84L,
        83L,
        74L,
        88L,
        107L, 
        107L,
        108L,
        109L,
        110L,
        111L,
        112L,
        113L,
        114L,
        115L,
        116L,
        117L,
        118L,
        119L,
        120L,  
           70L,
        121L,
        122L,
           123L,
           124L,  
           125L,
           126L,
           127L,  
           77L
    };
    
    /**
     * Message keys for feature labels, read through getMessage; entry x labels scodes[x], so a new
     * feature must be added at the same position in both arrays.
     */
    private static final String stext[] = 
    {
        "Basic_Search_Service",
        "Full_Search_Service",
           "Basic_Subscription_Service",
           "Full_Subscription_Service",
           "HTML_Conversion_Service",
           "Text_Conversion_Service",
           "Summary_Conversion_Service",
           "Thumbnail_Conversion_Service",
           "Basic_Workflow_Service",
           "Full_Workflow_Service",
           "External_Database_Service",
           "LDAP_Directory_Service",
           "Interact_Service",
        "Records_Management",
        "Advanced_Imaging",
        "Email_Integration",
        "DSUpload_Tool",
        "Cluster_Enabled",
        "Archive_Server",
        "Archive_Client",
        "Advanced_Web_Client",
        "Basic_Web_Client",
        "XDB_Indexing",
        "Hosted_Service",
        "Multiple_Servlets",
        "Outlook_Client",
        "Paperport_Client",
        "Paperware_Client",
        "Scanning_Client",
        "Search_Locales",
        "Windows_Client",
        "Xmlhttp_Client",
        "Content_Encryption",
        "Federation",
        "CPX",
        "PDF_Conversion_Service",
        "OCR_Basic_Service",
        "OCR_Advanced_Service",
        "Space_Creation",
        "WebEx",
        "High_Scalability",
        "External_eForms",
        "Partitioned_Content_Stores",
        "Advanced_Client",     
        "Allow_Social_Computing",
        "Allow_Guest_Access",
        "Allow_Clones",
           "Policy_Manager",
           "Advanced_Capture",
           "Quick_Search",
           "Education_Edition",
           "Enterprise_Edition",  
           "Print_And_Email",
           "Mobile_Client",  
           "Basic_CMIS",
           "Advanced_CMIS",
           "Custom_Solution_1",
           "Custom_Solution_2",
           "Custom_Solution_3",
           "Custom_Solution_4",
           "Custom_Solution_5",
           "Custom_Solution_6",
           "Custom_Solution_7",
           "Custom_Solution_8",
           "Custom_Solution_9",
           "Custom_Solution_10",
           "ConnectKey",
           "Export_To_SharePoint",
           "CR_DB_UPDATE",
           "CR_OTHER_CONTENT_RULE",
           "PERMISSION_REPORTING",
           "DOCUMENT_CONNECTOR",
           "EXPORT_TO_DS_FALCON",
           "DOCUMENT_REPORT",  
           "CONTENT_RULE_MANAGEMENT",
    };
            
    @Override
    protected void process(HttpServletRequest aRequest,
                           HttpServletResponse aResponse)
                           throws ServletException
    {
        // Set when saving the key or loading the settings bean fails; the validity check is then
        // skipped, so isValid stays false.
        boolean licenseFailed = false;
        IConfigurable configurable = null;
        AmberSettingsBean tomcatBean = null;
        // These two are cleared here for each request, since cleanup does not reset them.
        licenseSeatLimitExceeded = null;
        exceptionRaised = null;

        // A cancel only drops the pending confirmation; the page then renders the current license.
        if(aRequest.getParameter("cancelLicense") != null)
        {
        	needsConfirmation = false;  
        }

        // The request parameters pick the path: submit checks seats and then saves, confirmLicense
        // saves directly, and neither just renders the current license.
        boolean licensePageSubmit =
            (aRequest.getParameter("submit") != null);
        boolean confirmationSubmit =
            (aRequest.getParameter("confirmLicense") != null);
        licenseKey = aRequest.getParameter("licenseKey");
        
        if(licensePageSubmit)
        {
            try
            {
                if(licenseKey != null && licenseKey.length() > 0)
                {
                    seatCheckFailingLevels =
                        ((DSSessionSpecial) mDSSession).checkSufficientSeats(licenseKey);
                }

                if(seatCheckFailingLevels != null && seatCheckFailingLevels.length > 0)
                {
                    // Returning here skips the save and the XML build; the confirmation page shows
                    // the failing levels, and a confirmLicense submit then saves the same key.
                    needsConfirmation = true;
                    return;
                }
            }
            catch(DSException dse)
            {
                dse.printStackTrace();
                // Error code 34 is swallowed so the save below still runs and reports its own
                // outcome; other codes go to redirect.
                if(dse.getErrorCode() != 34)
                {
                    redirect(dse);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(licensePageSubmit || confirmationSubmit)
        {
            // Cleared before saving, so a failed save does not leave the confirmation prompt
            // showing.
            needsConfirmation = false;

            if (licenseKey != null)
            {
                try
                {
                    mDSSession.getAdminSession().setLicenseKey(licenseKey);
                }
                catch (DSException dse)
                {
                    mLogger.error(dse);
                    // Codes 1152 and 65 do not mark the save as failed, so the settings bean is
                    // still loaded and the validity check still runs; any other DSException or
                    // exception does mark it.
                    if (dse.getErrorCode() == 1152)
                    {
                        licenseSeatLimitExceeded = dse.getMessage();
                    }
                    else if (dse.getErrorCode() == 65)
                    {
                        exceptionRaised = dse;
                    }
                    else
                    {
                        exceptionRaised = dse;
                        licenseFailed = true;
                    }
                }
                catch (Exception ex)
                {
                    mLogger.error(ex);
                    licenseFailed = true;
                }

                if (!licenseFailed)
                {
                    try
                    {
                        // Reaches the settings configurable for the session's domain; tomcatBean
                        // stays null unless this succeeds, and that null gates the site style
                        // reset further down.
                        configurable = getAmberIConfigurable(mDSSession.getDomain());

                        tomcatBean = (AmberSettingsBean)configurable.getConfig("123");
                        
                        Thread.currentThread();
                        // Pauses the request thread two seconds before marking the save done.
                        Thread.sleep(2000);
                        
                        mSaving = true;
                    }
                    catch (Exception ex)
                    {
                        mLogger.error(ex);
                        licenseFailed = true;
                    }
                }
            }
        }

        // Defaults for an invalid license; the XML then takes the missing or invalid branch and
        // never reads them.
        String serverId = null;
        int MaxConcurrentLogin = 65535;
        int maxGuestUsers = 0;
        boolean isPublicWebAccess = false;
        int maxConcurrentGuests = 0;
        int maxCPXUsers = 0;
        int maxMinimumUsers = 0;
        int maxFullDSUsers = 0;

        int maxImageManagerUsers = 0;
        int maxCPXDocs = 0;
        int maxDSDocs = 0;
        int maxSiteDocs = 0;
        int maxAdvancedWindowsClient = 0;
        int maxConnectKey = 0;
        boolean isLicensedCPXQuota = false;
        boolean isLicensedDSQuota = false;
        boolean isLicensedSiteQuota = false;
        boolean isLicensedAdvancedWindowsClient = false;
        Date[] effectiveDates = null;
        ArrayList services = new ArrayList();
        boolean isValid = false;
        
        try
        {
            // After a failed save the check is skipped and the license counts as invalid.
            if (!licenseFailed)
            {
                isValid = mServer.isLicenseValid();
            }
        }
        catch (DSException e)
        {
            isValid = false;
        }

        // An exception in either date helper counts as expired or not yet started.
        int daysLeft = 0;
        try {
            daysLeft = licenseDaysLeft();
        } catch (Exception e) {
            daysLeft = 0;
        }

        boolean validStartTime = false;
        try {
            validStartTime = licenseStartTimeValid();
        } catch (Exception e) {
            validStartTime = false;
        }

        try {
            serverId = (new DSHostID()).getHostID();
            // Reads the stored key back, so the XML shows what the server holds rather than what
            // was typed; this also runs when no key was submitted.
            licenseKey = mDSSession.getAdminSession().getLicenseKey();

            // Limits and features are read only for a valid license that has days left and has
            // started; the same three-part test picks the XML branch below.
            if(isValid && (daysLeft > 0) && validStartTime)
            {
                maxConcurrentGuests = mDSSession.getEnabledLimit(18L);
                // With feature 86 enabled guests are reported as zero; otherwise the concurrent
                // guest limit is reused, and a value of at least 0xFFFF marks unlimited guests,
                // e.g. 65535 sets isPublicWebAccess while 500 does not.
                if (mDSSession.isEnabled(86L) == true)
                {
                    maxGuestUsers = 0;
                }
                else
                {
                 maxGuestUsers = maxConcurrentGuests;
                 if (maxGuestUsers >= 0xFFFF)
                 {
                    isPublicWebAccess = true;
                 }
                }
                maxCPXUsers = mDSSession.getEnabledLimit(94L);
                maxMinimumUsers = mDSSession.getEnabledLimit(90L);
                maxFullDSUsers = mDSSession.getEnabledLimit(93L);

                // ConnectKey seats are read only when feature 70 is on; otherwise the value stays
                // 0 and the maxConnectKey attribute is left out.
                if(mDSSession.isEnabled(70L))
                {
                    maxConnectKey = mDSSession.getEnabledLimit(91L);
                }
                effectiveDates = mServer.getEffectiveDate();
    
                isLicensedCPXQuota = mDSSession.isEnabled(105L);
                isLicensedDSQuota = mDSSession.isEnabled(106L);
    
                // Each document quota and the advanced Windows client limit is read only when its
                // feature flag is set, and the XML adds the matching attribute on the same flag.
                if (isLicensedCPXQuota == true)
                {
                    maxCPXDocs = mDSSession.getEnabledLimit(98L);
                }
                if (isLicensedDSQuota == true)
                {
                    maxDSDocs = mDSSession.getEnabledLimit(99L);
                }
                
                isLicensedSiteQuota = mDSSession.isEnabled(103L);
                if (isLicensedSiteQuota == true)
                {
                    maxSiteDocs = mDSSession.getEnabledLimit(102L);
                }
    
                isLicensedAdvancedWindowsClient = mDSSession.isEnabled(101L);
                if (isLicensedAdvancedWindowsClient == true)
                {
                    maxAdvancedWindowsClient = mDSSession.getEnabledLimit(76L);
                }
    
                // Builds one Attribute per scodes entry, labelled from the stext entry at the same
                // index, holding the feature's enabled state as a Boolean.
                for (int x=0; x<scodes.length; x++)
                {
                    // these codes prohibit a feature, so the service is shown as enabled when the code is not
                    if (scodes[x] == 87L || 
                    	scodes[x] == 86L ||
                    	scodes[x] == 85L )
                    {
                       services.add(new Attribute(getMessage(stext[x]), new Boolean(!mDSSession.isEnabled(scodes[x]))));
                    }
                    else
                    {
                       services.add(new Attribute(getMessage(stext[x]), new Boolean(mDSSession.isEnabled(scodes[x]))));
                    }
                }
    
                // Runs only after a key was saved in this request: if feature 46 is off and the
                // site name is not "DocuShare", the site style is set to "DocuShare", written back
                // under key "123", cached in mAmberUtility and announced.
                if (tomcatBean != null)
                {
                    if (!mDSSession.isEnabled(46L) &&
                        !tomcatBean.getSiteName().equals("DocuShare"))
                    {
                        tomcatBean.setSiteStyle("DocuShare");
    
                        configurable.setConfig(tomcatBean, 
                                                "123");              
                        mAmberUtility.setAmberSettingsBean(tomcatBean);
    
                        String domain = mDSSession.getDomain();
                        // The system domain announces plain "Amber"; any other domain appends its
                        // name, e.g. domain "sales" gives "Ambersales".
                        if (mServer.getSystemDomain().equals(domain))
                        {
                            emitConfigChangedEvent("Amber");
                        }
                        else
                        {
                            emitConfigChangedEvent("Amber"+domain);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure while reading limits or saving settings ends the request through
            // redirect.
            throw redirect(ex);
        }
       

        // Each append that starts an attribute also closes the previous attribute's quote, so
        // reordered appends must keep the quote pairs balanced.
        StringBuffer buf = new StringBuffer();
        buf.append("<License");
        buf.append(" locale=\"");
        buf.append(mLocale);
        buf.append("\" serverId=\"");
        buf.append(serverId != null ? serverId : "");
        buf.append("\" licenseKey=\"");
        buf.append(licenseKey != null ? licenseKey : "");

        if (isValid && (daysLeft > 0) && validStartTime)
        {
            // Dates use the locale's "date_full" pattern.
            SimpleDateFormat sformat = new SimpleDateFormat(
                GenericUtil.getDateTimeStringFormat("date_full", mLocale),
                				// a bare "th" locale is replaced by the Thai locale for Thailand
                mLocale.toString().equalsIgnoreCase("th") ? new Locale("th", "TH") : mLocale); 
    
            buf.append("\" maxCPXSeats=\"");
            // A limit equal to Integer.MAX_VALUE is shown as the localized unlimited text;
            // anything lower prints as a number.
            if (maxCPXUsers < Integer.MAX_VALUE)
            {
                buf.append(maxCPXUsers);
            }
            else
            {
               buf.append(getMessage("SeatsUnlimited"));
            }
            buf.append("\" maxMinimumUsers=\"");
            if (maxMinimumUsers < Integer.MAX_VALUE)
            {
                buf.append(maxMinimumUsers);
            }
            else
            {
               buf.append(getMessage("SeatsUnlimited"));
            }
            buf.append("\" maxFullDSUsers=\"");
            if (maxFullDSUsers < Integer.MAX_VALUE)
            {
                buf.append(maxFullDSUsers);
            }
            else
            {
              buf.append(getMessage("SeatsUnlimited"));
            }
            if (isLicensedCPXQuota == true)
            {
                buf.append("\" maxCPXDocs=\"");
                buf.append(maxCPXDocs);
            }
            if (isLicensedDSQuota == true)
            {
                buf.append("\" maxDSDocs=\"");
                buf.append(maxDSDocs);
            }
            
            if (isLicensedSiteQuota == true)
            {
                buf.append("\" maxSiteDocs=\"");
                buf.append(maxSiteDocs);
            }
    
            if (isLicensedAdvancedWindowsClient == true)
            {
                buf.append("\" maxAdvancedWindowsClient=\"");
                buf.append(maxAdvancedWindowsClient);
            }
            
            // Both cases write the guest count and only the attribute name differs;
            // maxSimultaneousLogin carries the concurrent guest limit, not maxGuestUsers.
            if (isPublicWebAccess)
            {
                buf.append("\" unlimitedGuests=\"");
            }
            else
            {
                buf.append("\" maxGuestUsers=\"");
            }
            buf.append(maxGuestUsers);
            buf.append("\" maxSimultaneousLogin=\"");
            buf.append(maxConcurrentGuests);
    
            if (maxConnectKey > 0)
            {
                buf.append("\" maxConnectKey=\"");
                buf.append(maxConnectKey);
            }

            // effectiveDates[0] is the start and [1] the end, as in licenseStartTimeValid and
            // licenseDaysLeft; it is non-null here because validStartTime required it.
            buf.append("\" validFrom=\"");
            buf.append(sformat.format(effectiveDates[0]));
            buf.append("\" validTo=\"");
            buf.append(sformat.format(effectiveDates[1]));
            buf.append("\">\n");
            // The size attribute holds the number of Service elements that follow.
            buf.append("<Services size=\"");
            buf.append(services.size());
            buf.append("\">");
            for (int x=0; x<services.size(); x++)
            {
                Attribute attr = (Attribute)services.get(x);
                buf.append("<Service text=\"");
                buf.append(attr.getName());
                buf.append("\" enabled=\"");
                buf.append(((Boolean)attr.getValue()).booleanValue());
                buf.append("\"/>\n");
            }
            buf.append("</Services>\n");
        }
        else
        {
            // A missing stored key gives noLicense; a stored key that failed the validity, days or
            // start test gives invalidLicense.
            if (licenseKey == null)
            {
             if (licenseFailed)
                    buf.append("\" licenseFailed=\"true\">");
                buf.append("\" noLicense=\"true\">");
            }
            else
            {
                buf.append("\" invalidLicense=\"true\">");
            }
        }
    
        buf.append("</License>");
        mXML = buf.toString();
        if (mLogger.isDebugEnabled())
            mLogger.debug(mXML);
    }

    /**
     * Precondition: seatCheckFailingLevels must be non-null, which holds once process has stopped
     * for confirmation. Each level code becomes its localized userLevel menu label in an HTML
     * list, passed as the message's argument.
     */
    protected String getErrorMessageConfirmationPage() throws DSException
    {
        DSMenuPropDesc levelPropDesc = (DSMenuPropDesc)
            mDSSession.getDSClass("User").getPropDesc("userLevel");

        StringBuffer messageArgs = new StringBuffer();
        messageArgs.append("<ul>");
        for(int i = 0; i < seatCheckFailingLevels.length; ++i)
        {
            messageArgs.append("<li>");
            messageArgs.append(levelPropDesc.getMenuDescLabel(seatCheckFailingLevels[i], mLocale));
            messageArgs.append("</li>");
        }
        messageArgs.append("</ul>");

        return getMessage("site.license.userLevelConfirmationMsg", new Object[] {messageArgs });
    }

    /**
     * Takes the first matching case: no key and under one day left, then a valid license with a
     * seat limit message, then a saved error, then a valid license with days left, and otherwise
     * the invalid license text. It reads licenseKey, licenseSeatLimitExceeded and exceptionRaised
     * as process left them.
     */
    public String getLicenseHelpText() throws DSException
    {
        String helpText = null;
        int daysLeft = 0;
        
        try {
            daysLeft = licenseDaysLeft();
        } catch ( Exception e ) {
            daysLeft = 0;
        }

        boolean isValid = false;
        try
        {
            isValid = mServer.isLicenseValid();
        }
        catch (DSException e)
        {
            isValid = false;
        }

        // For company brand "FX" the message keys take the "FX" suffix and the license URL comes
        // from the site.licenseURLFX message instead of the license.URL system property.
        String companyBrand = (String)mDSSession.getServerProperty("companyBrand");
        String mkt = "";
        String licenseURL = System.getProperty("license.URL");
        if (companyBrand != null && companyBrand.equals("FX"))
        {
            mkt = "FX";
            licenseURL = getMessage("site.licenseURL"+mkt);
        }
        
        if(licenseKey == null && daysLeft < 1)
        {
            helpText = getMessage("site.notlicensed.help"+mkt, 
                                          new Object[]{licenseURL, });
        }
        else if (isValid && licenseSeatLimitExceeded != null)
        {
            try
            {
                DSMenuPropDesc levelPropDesc = (DSMenuPropDesc)
                    mDSSession.getDSClass("User").getPropDesc("userLevel");

                StringBuffer sb = new StringBuffer();
                sb.append(getMessage("site.license.help"));
                sb.append("<div class=\"edit_conflict_warning\">");

                // The saved message is split on commas, e.g. "a,b" gives two levels, each shown by
                // its userLevel label.
                String[] failingLevels = licenseSeatLimitExceeded.split(",");

                if(failingLevels == null || failingLevels.length == 0)
                {
                    sb.append(getMessage("site.license.inactiveUsers.noLevel"));
                }
                else
                {
                    StringBuffer messageArgs = new StringBuffer();
                    messageArgs.append("<ul>");
                    for(int i = 0; i < failingLevels.length; ++i)
                    {
                        messageArgs.append("<li>");
                        messageArgs.append(levelPropDesc.getMenuDescLabel(failingLevels[i], mLocale));
                        messageArgs.append("</li>");
                    }
                    messageArgs.append("</ul>");
                    sb.append(getMessage("site.license.inactiveUsers.multipleLevels",
                                        new Object[] { messageArgs }));
                }

                sb.append("</div>");
                helpText = sb.toString();
            }
            catch(DSException dse)
            {
                redirect(dse);
            }
        }
        else if(exceptionRaised != null)
        {
            // Code 34 shows the invalid license help; any other code uses the server's text for
            // that code as a MessageFormat pattern, with the error message as argument {0}.
            if(exceptionRaised.getErrorCode() == 34)
            {
                helpText = getMessage("site.invalidLicense.help"+mkt, new Object[]{licenseURL, });
            }
            else
            {
                String fmt = mServer.getErrorCodeString(exceptionRaised.getErrorCode(), mLocale);
                Object[] arguments = {exceptionRaised.getMessage()};
                helpText = "<div class=\"edit_conflict_warning\">" + 
                    MessageFormat.format(fmt, arguments) + "</div>";
            }                
        }
        else if (isValid && daysLeft > 0)
        {
            helpText = getMessage("site.license.help");
        }
        else
        {
            helpText = getMessage("site.invalidLicense.help"+mkt, new Object[]{licenseURL, });
        }
        return helpText;
    }
    
    /**
     * Resets per-request state; licenseSeatLimitExceeded and exceptionRaised are cleared at the
     * start of process instead.
     */
    @Override
    protected void cleanup()
    {
        super.cleanup();
        mXML = null;
        mSaving = false;
        licenseKey = null;
        needsConfirmation = false;
        seatCheckFailingLevels = null;
    }

    /**
     * 86,400,000 ms, small enough that the int product does not overflow.
     */
    final static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    /**
     * Returns whole days until the end date plus one, with division truncating toward zero: an end
     * 36 hours ahead gives 1 + 1 = 2, an end 10 hours past gives 0 + 1 = 1, and missing dates give
     * -1 + 1 = 0. Callers treat values above zero as time left.
     */
    private int licenseDaysLeft() throws DSException
    {
        Date[] effectiveDates = mServer.getEffectiveDate();
        long days = -1;
        if (effectiveDates != null) {
            long difference = effectiveDates[1].getTime() - System.currentTimeMillis();
            days = difference / MILLIS_PER_DAY;
        }

        return (int)days + 1;
    }

    /**
     * Compares whole day numbers since the epoch in UTC, so a start later today already counts: a
     * start at 18:00 and now at 09:00 on the same UTC day give equal numbers and true. Missing
     * dates give false.
     */
    private boolean licenseStartTimeValid() throws Exception {
        Date[] effectiveDates = mServer.getEffectiveDate();
        if (effectiveDates != null) {
            long start = effectiveDates[0].getTime() / MILLIS_PER_DAY;
            long current = System.currentTimeMillis() / MILLIS_PER_DAY;

            return start <= current;
        }

        return false;
    }
    
    /**
     * Matches domainName case-insensitively against the internal domains; the system domain or an
     * unknown name becomes null before the settings address is looked up. Both stages end in
     * redirect on failure, the lookup one wrapped as a DSException with code 28.
     */
    private IConfigurable getAmberIConfigurable(String domainName)
    {
        boolean found = false;
        String thisDomain = null;
        
        try
        {
            String[] domains = mServer.getInternalDomainNames();
            for (int i=0; i<domains.length; i++)
            {
                if (domains[i].equalsIgnoreCase(domainName))
                {
                    thisDomain = domainName.toLowerCase();
                    if (thisDomain.equalsIgnoreCase(mServer.getSystemDomain()))
                    {
                        thisDomain = null;
                    }
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                thisDomain = null;
            }   
        }
        catch (Exception ex)
        {
            System.out.println("Error in getAmberIConfigurable with this message, "+ex.getMessage()+", and this exception, "+ex.getClass().getName());
            throw redirect(ex);
        }

        try
        {
            String bindName = AmberSettingsSetupTask.getAmberRMIAdressFromDomain(thisDomain, mServer);
            System.out.println("Connect to "+bindName+"'s IConfigurable via DSConnect");
	    return (IConfigurable)DSConnect.connect(bindName);
        }
        catch (Throwable nex)
        {
            System.out.println("Error in getAmberIConfigurable lookup with this message, "+nex.getMessage()+", and this exception, "+nex.getClass().getName());
            throw redirect(new DSException(28, "Unable to lookup amber IConfigurable for domain, "+domainName));
        }
        
    }

    /**
     * Reports a configuration change to the admin session under description; process passes
     * "Amber", plus the domain name for any domain other than the system domain.
     */
    protected void emitConfigChangedEvent(String description)
        throws DSException, DSAdminPrivilegeException
    {
        DSAdminSession adminSession = mDSSession.getAdminSession();
        if (mLogger.isDebugEnabled())
        {
            mLogger.debug("emitConfigChangedEvent called: ("+description+")");
        }
        adminSession.configChanged(description);
    }
}
