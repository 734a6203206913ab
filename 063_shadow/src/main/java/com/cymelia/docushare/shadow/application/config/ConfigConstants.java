/*
 * Holds element names of the config.xml layout. ConfigMasterImpl uses MANAGER_CLASS_XPATH to find
 * managerClass elements, and k returns its argument unchanged.
 */
package com.cymelia.docushare.shadow.application.config;

public abstract class ConfigConstants {

    private static String k(String x) {
        return x;
    }

    public static final String CONFIG = k("config");

    public static final String MANAGER = k("manager");

    public static final String MANAGER_CLASS = k("managerClass");

    public static final String SRC = k("src");

    public static final String MANAGER_CLASS_XPATH = k("/config/manager/managerClass");
}
