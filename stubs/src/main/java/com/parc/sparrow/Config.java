/*
 * Stand-in for com.parc.sparrow.Config of the Sparrow web-form engine ("Interact"), which no
 * public registry serves: the names under which the engine is installed in the web
 * application, its folder and its servlet.
 */
package com.parc.sparrow;

public class Config {

    private static final String HOME_DIR_NAME = "interact";
    private static final String SERVLET_NAME = "interact";

    public static String getHomeDirName() {
        return HOME_DIR_NAME;
    }

    public static String getServletName() {
        return SERVLET_NAME;
    }
}
