package com.cymelia.docushare.avalon.falcon.features;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.spyglass.platform.ApplicationName;

/**
 * Application name for the session. Defaults to falcon and can be changed with set.
 */
@ShadowSessionScoped
public class ApplicationNameImpl implements ApplicationName {

    /**
     * Session scoped, so set only changes the name for the current session.
     */
    private String applicationName = "falcon";

    @Inject
    ApplicationNameImpl() {}

    /**
     * @see com.cymelia.docushare.spyglass.platform.ApplicationName#get()
     */
    @Override
    public String get() {

    	return applicationName;
    }
    public void set(String name) {
    	applicationName = name;
    }
}
