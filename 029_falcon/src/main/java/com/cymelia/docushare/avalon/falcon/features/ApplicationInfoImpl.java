package com.cymelia.docushare.avalon.falcon.features;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.spyglass.platform.ApplicationInfo;
import com.cymelia.docushare.spyglass.platform.ApplicationName;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

/**
 * Get the urlBase from the elf preferences elfbase.site application info.
 */
@ShadowSessionScoped
public class ApplicationInfoImpl implements ApplicationInfo {
    private final ApplicationName applicationName;
    private final ShadowAccess shadowAccess;

    private String urlBase;

    private static final String APPLICATION_RESOURCE =
        "/elf/preferences/elfbase.site/applications/site";
/**
 * @elfbase.preference preferences.applications.application{falcon}.urlBase
 * 		: optional :
 * 		: key -> urlBase
 * 		
 */
        
    private static final String URLBASE_XPATH =
        "/preferences/applications/application[@name='%s']/urlBase";

    private static final String APP_XPATH = "/preferences/applications/application[urlBase='%s']/@name";

    /**
     * Instantiates a new application info impl.
     *
     * @param shadowAccess the shadow access
     * @param applicationName the application name
     */
    @Inject
    ApplicationInfoImpl(ShadowAccess shadowAccess,ApplicationName applicationName) {
        this.shadowAccess = shadowAccess;
        this.applicationName = applicationName;
    }

    /**
     * Gets the url base.
     *
     * @return the url base
     */
    public String getURLBase() {
        // Looked up once per session and cached; a later change to the site preference is not seen
        // by this session.
        if (urlBase == null) {
            Document apps = shadowAccess.get(APPLICATION_RESOURCE);
            // If no urlBase is configured for the application, the application name itself is used
            // as the url base.
            urlBase =
                JDOMUtil.ref(apps, String.format(URLBASE_XPATH, applicationName.get()),applicationName.get());
        }
        return urlBase;
    }
    public String getNameFromURLBase(String urlBase) {
        Document apps = shadowAccess.get(APPLICATION_RESOURCE);
        // Reverse lookup is not cached; if no application has this url base, the url base itself
        // is returned.
        return JDOMUtil.ref(apps, String.format(APP_XPATH, urlBase),urlBase);
       }
}
