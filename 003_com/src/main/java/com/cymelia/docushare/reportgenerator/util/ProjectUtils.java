/*
 * Works out a market code from the session server's companyBrand property: "fx" when it equals FX
 * ignoring case, otherwise "xrx". A null property or a DSException also gives "xrx".
 */
package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

public class ProjectUtils {
    /**
     * get market specific to session server
     *
     * @param dssession DSSession
     * @return String
     */
    public static String getMarket(DSSession dssession) {
        String mkt = "xrx";
        try {
            String companyBrand = (String) dssession.getServerProperty("companyBrand");
            mkt = (companyBrand != null && companyBrand.equalsIgnoreCase("FX")) ?
                  "fx" : "xrx";
        } catch (DSException ex) {
            // Each failure builds a new LogWriter, which opens the log file again.
            ReportGeneratorConstants.getLogger().write("Exception while getting market:",
                                          ex);
        }
        return mkt;
    }
}
