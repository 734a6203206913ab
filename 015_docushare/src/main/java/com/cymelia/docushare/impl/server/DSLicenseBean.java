package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.license.DSLicense;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is serializable and provides simple information about a
 * DSLicense object.
 *
 * Currently this class gives a map of Longs representing license modules and
 * 'true' or false Booleans indicating whether the license is valid.
 */
public class DSLicenseBean implements Serializable  {

    static final long serialVersionUID = -8987705828915323858L;    
    private HashMap licenseMap = new HashMap();
    private Date[] dates = null;

    /**
     * constructor
     * @param license license
     * @exception com.cymelia.docushare.DSInvalidLicenseException an exception condition that the license is invalid.
     */
    public DSLicenseBean(DSLicense license) throws DSInvalidLicenseException {
        // Every module code from 1 to 256 is queried once here, so the bean answers later lookups
        // without holding the license itself.
        long i;

        for(i=1; i<=256; i++) {
            licenseMap.put(new Long(i), new Boolean(license.isLicensed(i)));
        }

        try {
            this.dates = license.getEffectiveDate();
        } catch (Exception ex) {
            // If the dates cannot be read, both entries fall back to the epoch, so callers always
            // get a two-element array.
            this.dates = new Date[] {new Date(0), new Date(0)};
        }
    }

    /**
     * Is the license licensed for the given module?
     * @param moduleCode module code
     * @return true if the module is licensed, false otherwise
     */
    public boolean isLicensed(long moduleCode) {
        // Codes outside 1..256 were never stored and so report unlicensed rather than failing.
        Boolean answer = (Boolean)licenseMap.get(new Long(moduleCode));

        if(answer == null) {
            return false;
        } else {
            return answer.booleanValue();
        }
    }

    /**
     * Returns the effective date of the license.
     * @return the date
     */
    public Date[] getEffectiveDate() {
        return this.dates;
    }
}
