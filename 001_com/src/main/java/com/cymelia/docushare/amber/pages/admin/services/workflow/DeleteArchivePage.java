/*
 * Builds display strings for the dates one year, 30 days, 7 days and 1 day before now. It also
 * builds today's year, month and day as defaults for a form. mShowDelete is set when the DeleteOld
 * parameter is present. cleanup resets only that flag, and the strings stay until the next process
 * call overwrites them.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.amber.util.GenericUtil;

import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DeleteArchivePage extends ServicePage implements LicenseCheckPage {
    
    protected boolean mShowDelete = false;

    // Used for displaying date strings on the UI
    protected String mOneYearAgo = null;
    protected String mOneMonthAgo = null;
    protected String mOneWeekAgo = null;
    protected String mOneDayAgo = null;
    
    // Used for initializing the DeleteOld form
    protected String mMonth = null;
    protected String mDay = null;
    protected String mYear = null;
    
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException {
            
        // Check to see if the "Delete Old" form should be visible
        if(aRequest.getParameter("DeleteOld") != null) {
            mShowDelete = true;
        }
        
        Calendar cal = null;
        
        // Set mOneYearAgo
        cal = Calendar.getInstance(mLocale);
        // Each offset starts from a new Calendar set to now. Reusing cal would stack the offsets,
        // giving one year and then 30 more days.
        cal.add(Calendar.YEAR, -1);
        mOneYearAgo = GenericUtil.dateToString(cal.getTime(), mLocale);
        
        // Set mOneMonthAgo
        cal = Calendar.getInstance(mLocale);
        // This is a fixed 30 days, not a calendar month: from March 31 it gives March 1.
        cal.add(Calendar.DATE, -30);
        mOneMonthAgo = GenericUtil.dateToString(cal.getTime(), mLocale);
        
        // Set mOneWeekAgo
        cal = Calendar.getInstance(mLocale);
        cal.add(Calendar.DATE, -7);
        mOneWeekAgo = GenericUtil.dateToString(cal.getTime(), mLocale);
        
        // Set mOneDayAgo
        cal = Calendar.getInstance(mLocale);
        cal.add(Calendar.DATE, -1);
        mOneDayAgo = GenericUtil.dateToString(cal.getTime(), mLocale);
        
        // Set Month, Day, and Year
        cal = Calendar.getInstance(GenericUtil.mapUiLocaleToJava(mLocale));
        mYear = Integer.toString(cal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so January yields "0".
        mMonth = Integer.toString(cal.get(Calendar.MONTH));
        mDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
    }
    
    public long getDSLicenseCode() {
	return 28L;
    }
    
    protected void cleanup()
    {
        super.cleanup();
        mShowDelete = false;
    }
}
