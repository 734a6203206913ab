/*
 * Stand-in for com.parc.sparrow.Config of the Sparrow web-form engine ("Interact"), which no
 * public registry serves: the names under which the engine is installed in the web
 * application, its folder and its servlet, and where its deployment descriptor lives.
 */
package com.parc.sparrow;

import java.io.File;

public class Config {

    private static final String HOME_DIR_NAME = "interact";
    private static final String SERVLET_NAME = "interact";
    private static final String CONFIG_FILE_NAME = "Interact.xml";

    /** Overrides the descriptor path, as the servlet's own init-param of the same name does. */
    public static final String WEBXML_PROPERTY = "sparrow.path.webxml";
    /** The DocuShare installation folder, as the DocuShare start-up sets it. */
    public static final String INSTALL_PROPERTY = "com.cymelia.docushare.install";

    public static String getHomeDirName() {
        return HOME_DIR_NAME;
    }

    public static String getServletName() {
        return SERVLET_NAME;
    }

    /**
     * The path of the engine's deployment descriptor (Interact.xml): the system property
     * sparrow.path.webxml when set, else config/Interact.xml under the DocuShare installation
     * folder (system property com.cymelia.docushare.install), else config/Interact.xml under the
     * working folder.
     */
    public static String getConfigFilePath() {
        String path = System.getProperty(WEBXML_PROPERTY);
        if (path != null && path.length() > 0) {
            return path;
        }
        String home = System.getProperty(INSTALL_PROPERTY);
        if (home == null || home.length() == 0) {
            home = System.getProperty("user.dir");
        }
        return home + File.separator + "config" + File.separator + CONFIG_FILE_NAME;
    }
}
