/*
 * Models a rendition: it exposes its content elements, a related DSVersion, type, size, detail, a
 * generated flag and preferred file names, with setGenerated as its only setter.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;

public interface DSRendition extends DSObject {

    public static final String classname = "Rendition";

    public static final String rendition_type = "rendition_type";
    public static final String size = "size";
    public static final String generated = "generated";
    public static final String rendition_detail = "rendition_detail";

    /**
     * These two content-element calls declare only DSException, while the remaining methods also
     * declare DSAuthorizationException.
     */
    public int getContentElementCount ( )
                        throws DSException;

    public DSContentElement[] getContentElements ( )
                        throws DSException;

    public DSVersion getVersion ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;


    public String getRenditionType ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Size is an int, so values above Integer.MAX_VALUE cannot be represented through this getter.
     */
    public int getSize ( )
                        throws DSException,
                        DSAuthorizationException;

    public boolean getGenerated ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getRenditionDetail ( )
                        throws DSException,
                        DSAuthorizationException;


    public void setGenerated ( boolean b )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Returns an array, so several file names can be offered; no setter for them is declared here.
     */
    public String[] getPreferredFileNames ( )
                        throws DSException,
                        DSAuthorizationException;
}
