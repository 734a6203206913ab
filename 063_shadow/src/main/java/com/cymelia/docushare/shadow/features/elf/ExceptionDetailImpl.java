package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.features.ExceptionDetail;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

/**
 * The ExceptionDetail feature allows access to the global switch
 * controlling whether detailed information about an exception is reported out in any error responses.
 * <p>
 * This value can be set 2 ways, first at server start up using the system property:
 * com.cymelia.docushare.shadow.exceptionDetail=true | false<br>
 * default=false
 * <p>
 * otherwise through the site preference, which is read on each call.
 */
@Singleton
public class ExceptionDetailImpl implements ExceptionDetail {
	
    /**
     * These values are not final, so they could be reassigned, but this class never changes them.
     */
    private static String SETTINGS_RESOURCE ="/elf/preferences/falcon.errors/exceptionDetail/site";
    private static String SETTINGS_XPATH = "/preferences/exceptionDetail";

    /**
     * The system property is read once, when the singleton is built. If it is true, the site
     * preference is never checked.
     */
    private boolean showExceptionDetail = Boolean.getBoolean("com.cymelia.docushare.shadow.exceptionDetail");
    private final Provider<ShadowAccess> shadowAccessProvider;

    @Inject
    ExceptionDetailImpl(Provider<ShadowAccess> shadowAccessProvider) {
        this.shadowAccessProvider = shadowAccessProvider;
    }
    /**
     * If the Exception Detail is set true either by the system property,
     * or site preferences, than the error response will contain more detailed information
     * about the exception.
     */
    @Override
    public boolean showExceptionDetail() {
        if (showExceptionDetail) {
            return showExceptionDetail;
        }
        ShadowAccess api = shadowAccessProvider.get();
        // If the property is off, the preference is fetched again on every call. A missing value
        // counts as false.
        Document settings = api.get(SETTINGS_RESOURCE);
        return Boolean.valueOf(JDOMUtil.ref(settings, SETTINGS_XPATH, "false"));
    }
}
