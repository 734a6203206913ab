/*
 * Extends the base populator's environment map with values for the current user, the license, the
 * application and the server base. addEnvironmentData first lets the superclass add its entries,
 * then adds five more through the inherited three-argument helper. Each value is read from an
 * injected collaborator at call time, except serverBase, which is fixed when the object is
 * constructed.
 */
package com.cymelia.docushare.avalon.elfbase.pipeline.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.EnvironmentVariablePopulator;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.platform.DefaultLicense;
import com.cymelia.docushare.spyglass.platform.ApplicationInfo;
import com.cymelia.docushare.spyglass.platform.ApplicationName;

import java.util.Map;

/**
 * Environment variables for use by artifacts
 */
public class EnvironmentVariablePopulatorImpl extends com.cymelia.docushare.shadow.pipeline.EnvironmentVariablePopulatorImpl implements EnvironmentVariablePopulator {

    private final UserHandleProvider userHandleProvider;
    private final DefaultLicense defaultLicense;
    private final ApplicationName applicationName;
    private final ApplicationInfo applicationInfo;
    private final String serverBase;

    @Inject
    public EnvironmentVariablePopulatorImpl(UserHandleProvider userHandleProvider,
            DefaultLicense defaultLicense,
            ApplicationName applicationName,
            ApplicationInfo applicationInfo,
            @Named("com.cymelia.docushare.serverBase") String serverBase) {
        this.userHandleProvider = userHandleProvider;
        this.defaultLicense = defaultLicense;
        this.applicationName = applicationName;
        this.applicationInfo = applicationInfo;
        this.serverBase = serverBase;
    }

    @Override
    public void addEnvironmentData(Map<String, Object> dataModel) throws IllegalArgumentException {
        // Called before the additions below, so the base entries are added first.
        super.addEnvironmentData(dataModel);

        // Add current user.
        String handle = userHandleProvider.get();
        // A missing handle becomes an empty string, so currentUserHandle gets "" rather than null.
        addEnvironmentData(dataModel, "currentUserHandle", (handle == null) ? "" : handle);

        // License name, URL base and application name are read fresh on every call and passed on
        // without any null check.
        addEnvironmentData(dataModel, "platformLicenseName", defaultLicense.getLicenseName());

        addEnvironmentData(dataModel, "applicationURLBase", applicationInfo.getURLBase());

        addEnvironmentData(dataModel, "currentApplication", applicationName.get());

        // Exposed as injected from the "com.cymelia.docushare.serverBase" binding, without any
        // adjustment here.
        addEnvironmentData(dataModel, "serverBase", serverBase);

    }
}
