package com.cymelia.docushare.shadow.features;

import java.util.List;

/**
 * 
 * A list of various versions of the server. 
 */
public interface ServerVersion
{
    /**
     * The version number to be displayed to the user.
     * 
     * @return The user-visible version.  The format of this is unspecified.
     */
    public String getVersion();

    /**
     * The computer-visible version, suitable for comparison (greater than, less than).
     */
    public String getBuildNumber();

    /**
     * The product edition. 
     * 
     * @return The Product Edition - The Edition that the program is running as (Enterprise Edition, etc.)
     */
    public String getEdition();

    /**
     * Return a list of the names of the patches that have been applied.
     * 
     * @return a list of strings of patch names 
     */
    public List<String> getPatches();
}
