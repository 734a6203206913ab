package com.cymelia.docushare.shadow.features;

import org.jdom.Document;

public interface License {
    
    /**
     * Licenses are keyed by the user's email address.
     */
    public Document getLicense(String email);
    
    public boolean isLicensed(String email, String request);
    
    /**
     * get the value of a particular field from the relevant license.
     * @param email	user's email address
     * @param fieldName the name of the field whose value you want
     * @return	String representing the field's value
     */
    public String getValue(String email, String fieldName);

}
