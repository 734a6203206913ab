package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;

import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * This Class will get the Locales
 * 
 * 
 */

public class Localized {

    /** This method will return the Locale of the user
    * 
    * @param req
    * @return
    */
    public static Locale getRequestLocale(HttpServletRequest req) {
      // English is returned when the locale cannot be read from the request.
      Locale currentUILocale = Locale.ENGLISH; // default locale is english
        try {
            AmberUtility amberUtility = AmberUtility.getInstance();
            currentUILocale = amberUtility.getLocale(req);
        }
        catch(ServletException e) {
          ReportGeneratorConstants.getLogger().write("Exception while getting locale of the UI i.e via request ",1, e);
        }
        return currentUILocale;
    }
    
    /** This method will return the Locale of the dssession object
    * 
    * @param dssession
    * @return
    */
    public static Locale getDSSessionLocale(DSSession dssession) {
      // English is returned when the session locale cannot be read.
      Locale currentDssessionLocale = Locale.ENGLISH; // default locale is english
        try {  
          currentDssessionLocale = dssession.getLocale();
        }catch(DSException e) {
          ReportGeneratorConstants.getLogger().write("Exception while getting locale from dssession ",1, e);
        }
        return currentDssessionLocale;
    }
    
}
