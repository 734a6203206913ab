package com.cymelia.docushare.opencmis.fileshare;

/**
 * Class <code>DSLinkDesc<code> holds link name constants
 */
public class DSLinkDesc { 
    
    /** Containment */
    public static final String containment ="containment";
   
}
