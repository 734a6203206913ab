/*
 * XML names for dependency configuration; each constant is its literal passed through the identity
 * helper k, so ID is the attribute DependencyManagerImpl matches against.
 */
package com.cymelia.docushare.shadow.application.dependency;

public abstract class DependencyConstants {
    
    private static String k(String x) {
        return x;
    }

    public static final String DEPENDENCIES		= k("dependencies");
    public static final String DEPENDENCY		= k("dependency");
    public static final String ASSET			= k("asset");
    public static final String TYPE				= k("type");
    public static final String SRC				= k("src");
    public static final String ID				= k("id");
    
}
