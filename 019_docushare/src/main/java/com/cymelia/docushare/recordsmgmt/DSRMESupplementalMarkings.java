package com.cymelia.docushare.recordsmgmt;

/**
 * The markings come back as a String array, the same form that hasSupplementalAccess takes for the
 * record's marks.
 */
public interface DSRMESupplementalMarkings
{
    /***
     * Get supplemental markings for security purposes.
     *
     * @return The supplemental markings.
     */
    public String[] getSupplementalMarkings();
}
