package com.cymelia.docushare.impl.server;

/**
 * An interface with methods to set and get the mime types configuration info
 *
 */
public interface IMimeTypesPropertyDatastore {

    /**
     * Returns the mime types configuration for the given credential.
     */
    public MimeTypesBean getMimeTypesBean( Object credential ) throws Exception;
    /**
     * Takes an Object, so callers pass a MimeTypesBean without a cast.
     */
    public void setMimeTypesBean( Object mimeTypesBean ) throws Exception;

}
