package com.cymelia.docushare.ext;

/**
 * The DSLicense object provides information on the license.
 */
public interface DSLicense {
  
    /**
     *  The server is licensed for enterprise goodies, 
     * e.g. permissions.
     **/
    public static final long enterprise = 0x1;
    /**
     * The server is licensed for guest user access,
     * public access (only) to objects in the repository
     * that allow it.
     **/
    public static final long guest = 0x2;
    /**
     * The server is licensed for dynamically loading
     * custom classes.
     **/
    public static final long customClass = 0x4;
    /**
     * The server is licensed for LDAP (Light Directory
     * Access Protocol) authentication.
     **/
    public static final long ldap = 0x8;
    /**
     * The server is licensed for the WebUI access.
     **/
    public static final long webui = 0x10;
    /**
     * The server is licensed for the HTTP access
     * using XML documents.
     **/
    public static final long http_xml = 0x20;
    /**
     * The server is licensed for WebDAV
     **/
    public static final long webdav = 0x40;
    
    /**
     * returns a license key that can be persisted.
     **/
    public String toExternalForm();
    
    /**
     * returns the licensed product version number.
     **/
    public String getLicensedVersion();
    /**
     * returns the licensed Server ID.
     **/
    public String getLicensedServerID();
    /**
     * returns the number of milliseconds after Jan 1, 1970, 
     * 00:00:00 GMT when the license expires. 
     **/
    public long getLicenseExpiredMillis();
    /**
     * returns the number of users the server is licensed for.
     **/
    public int getLicensedUserCount();
    /**
     * returns the number of documents the server is
     * licensed for.
     **/
    public int getLicensedDocumentCount();
    /**
     * returns the number of languages the server is licensed for.
     **/
    public int getLicensedLanguageCount();
    
    
    /**
     * gets the set of modules the server is licensed for.
     * These correspond to each of the constants, bit-wise ORed
     * together.
     **/
    public long getLicensedModules();
    
    /**
     * returns all of the information in the
     * DSLicense in human readable form. 
     **/
    public String toString();
}
