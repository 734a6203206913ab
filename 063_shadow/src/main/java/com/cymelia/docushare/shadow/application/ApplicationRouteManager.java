package com.cymelia.docushare.shadow.application;

/**
 * The root manager of one application; child route managers hang beneath it.
 */
public interface ApplicationRouteManager extends RouteManager {

    
    /**
     * Attach the child route manager at the given path.
     */    
    void attach(String path, com.cymelia.docushare.shadow.application.ChildRouteManager resource);
    
    /** 
     * Get the path of the application.
     */
    String getApplicationPath();

    /**
     * Runs before start; may throw any checked exception.
     */
    void prestart() throws Exception;
}
