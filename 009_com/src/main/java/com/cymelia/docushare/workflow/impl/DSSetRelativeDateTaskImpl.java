/*
 * Computes a date relative to the current moment and writes it into one property of a target
 * object. Configuration setters forward to the remote task in tTask, so setRemoteDSTask must run
 * before any of them. perform reads the configuration back through getAttribute and checks each
 * value. It then picks an anchor date (now, month start or end, or a quarter or year boundary
 * counted from a configured month and day), shifts it by a signed period, and saves the result
 * through the workflow's session. A missing or unknown value stops perform with a logged or
 * printed message and no change, while an exception is logged and rethrown as DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSSetRelativeDateTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class is the base implementation for the set relative date task
 *
 */
public class DSSetRelativeDateTaskImpl extends DSSynchronousTaskImpl implements DSSetRelativeDateTask, Serializable 
{
    /**
     * Static, so every instance shares one logger; debug output is built only when isDebugEnabled
     * is true.
     */
    private static Logger mLogger = Logger.getLogger("com.cymelia.docushare.workflow.drala");
    /**
     * Typed view of the remote task used by the setters and by perform; it stays null until
     * setRemoteDSTask is called.
     */
    private RemoteDSSetRelativeDateTask tTask = null;
    
    /**
     * Stores the task in the superclass and keeps a cast copy; passing a remote task of another
     * type throws ClassCastException here.
     */
    @Override
    public void setRemoteDSTask(RemoteDSTask remoteTask)
    {
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDSSetRelativeDateTask) remoteTask;
    }

    /**
     * Every setter below forwards one value to the remote task and rewraps a RemoteException as
     * DSException with code NETWORK_COMMUNICATION_PROBLEM; calling one before setRemoteDSTask
     * fails on the null tTask.
     */
    public void setDSObjectHandle(String dshandle)throws DSException
    {
        try {
            tTask.setDSObjectHandle(dshandle);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setProperty(String property)throws DSException
    {
        try {
            tTask.setProperty(property);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * The quantity is passed as given; perform makes it negative when BeforeAfter is "before".
     */
    public void setPeriodQuantity(int periodQuantity)throws DSException
    {
        try {
            tTask.setPeriodQuantity(periodQuantity);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setPeriodUnits(String periodUnits)throws DSException
    {
        try {
            tTask.setPeriodUnits(periodUnits);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setBeforeAfter(String beforeAfter)throws DSException
    {
        try {
            tTask.setBeforeAfter(beforeAfter);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setRelativeDate(String relativeDate)throws DSException
    {
        try {
            tTask.setRelativeDate(relativeDate);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    public void setMonthStart(String monthStart)throws DSException
    {
        try {
            tTask.setMonthStart(monthStart);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setDayStart(String dayStart)throws DSException
    {
        try {
            tTask.setDayStart(dayStart);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Nothing is loaded ahead of time; perform reads all inputs from attributes when it runs.
     */
    @Override
    public final void load ()throws DSException 
    {
    }
   
    /**
     *  This method computes a date relative to now and sets it on the target dsobject property 
     */
    @Override
    public final void perform ()throws DSException 
    {
        // Exceptions from anywhere in the body, such as a ClassCastException from an attribute of
        // the wrong type or a NumberFormatException from MonthStart, reach the catch at the end.
        try {
            if (mLogger.isDebugEnabled()) 
                mLogger.debug("DSSetRelativeDateTaskImpl.perform() Begin");
                
            String sTargetDSObject = null;
            String sProperty = null;
            Integer iPeriodQuantity = null;
            String sPeriodUnits = null; // day, week, month, quarter, year
            String sBeforeAfter = null; // before, after
            String sRelativeDate = null; 
                //
                // now, monthStart, monthEnd, 
                // quarterStart, quarterEnd,
                // yearStart, yearEnd
                //
            String sMonthStart = null;
            String sDayStart = null;

            //
            // Get target handle.
            //
            sTargetDSObject = (String) getAttribute("DSObjectHandle");
            // Each required-value check logs and returns normally, so the caller gets no exception
            // and the object is left unchanged.
            if (sTargetDSObject == null) {
                    mLogger.error("Missing dsObject handle where the date is to be set!");
                    return;
            }
            
            //
            // Get Property name.
            //
            sProperty = (String) getAttribute("Property");
            if (sProperty == null) {
                    mLogger.error("Missing Property value!");
                    return;
            }

            //
            // Get PeriodQuantity.
            //
            iPeriodQuantity = (Integer) getAttribute("PeriodQuantity");
            if (iPeriodQuantity == null) {
                    mLogger.error("Missing PeriodQuantity value!");
                    return;
            }

            //
            // Get PeriodUnits.
            //
            sPeriodUnits = (String) getAttribute("PeriodUnits");
            if (sPeriodUnits == null) {
                    mLogger.error("Missing PeriodUnits value!");
                    return;
            }

            //
            // Get BeforeAfter.
            //
            sBeforeAfter = (String) getAttribute("BeforeAfter");
            if (sBeforeAfter == null) {
                    mLogger.error("Missing BeforeAfter value!");
                    return;
            }

            //
            // Get RelativeDate.
            //
            sRelativeDate = (String) getAttribute("RelativeDate");
            if (sRelativeDate == null) {
                    mLogger.error("Missing RelativeDate value!");
                    return;
            }
            // Only these four anchors, matched without regard to case, need MonthStart and
            // DayStart, which give the 1-based month and day on which the year begins.
            boolean bMonthDayRequired = 
                (sRelativeDate.equalsIgnoreCase("quarterStart") 
                || sRelativeDate.equalsIgnoreCase("quarterEnd") 
                || sRelativeDate.equalsIgnoreCase("yearStart") 
                || sRelativeDate.equalsIgnoreCase("yearEnd"));
            
            
            //
            // Get MonthStart.
            //
            sMonthStart = (String) getAttribute("MonthStart");
            if (bMonthDayRequired && sMonthStart == null) {
                    mLogger.error("Missing MonthStart value!");
                    return;
            }

            //
            // Get DayStart.
            //
            sDayStart = (String) getAttribute("DayStart");
            if (bMonthDayRequired && sDayStart == null) {
                    mLogger.error("Missing DayStart value!");
                    return;
            }

            // Starts at the current moment in the default time zone and locale; the anchors change
            // only date fields, so the current time of day is carried into the saved value.
            Calendar calenderNew = Calendar.getInstance();
            int iYearStart = 0;
            int iMonthStart = 0;
            int iDayStart = 0;
            
            int iYearStartQtr = 0;
            int iMonthStartQtr = 0;
            int iDayStartQtr = 0;
            
            int iYearEndQtr = 0;
            int iMonthEndQtr = 0;
            int iDayEndQtr = 0;
            
            // For "now" the anchor stays at the current moment and only the period shift applies.
            if (sRelativeDate.equalsIgnoreCase("now")) {
                // no change
            }
            //
            // Set to first day of the month.
            //
            else if (sRelativeDate.equalsIgnoreCase("monthStart")) {
                calenderNew.set(Calendar.DATE, 1);
            }
            //
            // Set to last day of the month.
            //
            else if (sRelativeDate.equalsIgnoreCase("monthEnd")) {
                // Uses the real length of the current month, so in February of a leap year the
                // date becomes the 29th.
                int iMaxDaysInMonth = calenderNew.getActualMaximum(Calendar.DAY_OF_MONTH);
                calenderNew.set(Calendar.DATE, iMaxDaysInMonth);
            }
            else if (bMonthDayRequired) {
                //
                // Calculate year start/end based on Month start and Day start. 
                //
                Calendar calOldDateYearStart = Calendar.getInstance();
                Calendar calCurrent = Calendar.getInstance();
            
                // Example: MonthStart "4" and DayStart "1" give month index 3 and day 1, a year
                // starting on the first of April.
                iMonthStart = Integer.parseInt(sMonthStart) - 1;   // Calendar MONTH value is 0-based, e.g. Jan = 0.
                iDayStart = Integer.parseInt(sDayStart);
                int iCurrentYear = calCurrent.get(Calendar.YEAR);
                // Only year, month and day are set, so the time of day stays at now; the
                // comparison below therefore counts a start falling today as already begun.
                calOldDateYearStart.set(iCurrentYear, iMonthStart, iDayStart);
                
                // Example: today is 15 February of year Y and the year starts on 1 April; 1 April
                // of Y is after today, so the current year began in Y-1.
                if (!calOldDateYearStart.after(calCurrent)) {
                    // Start of year based on (month, day) setting is before current date.
                    iYearStart = iCurrentYear;
                }
                else {
                    // Start of year based on (month, day) setting is after current date.
                    iYearStart = iCurrentYear - 1;
                }
                // Printed to standard output on every run, not through the logger.
                System.out.println("Start of YEAR: " + iYearStart);
                
                //
                // If needed, calculate Quarter Start and Quarter End.
                //
                if (sRelativeDate.equalsIgnoreCase("quarterStart") 
                    || sRelativeDate.equalsIgnoreCase("quarterEnd")) {
                    
                    // Each quarter n spans from the year start plus 3n months to the year start
                    // plus 3(n+1) months. The lower bound is moved back one day because after() is
                    // strict, so the quarter's own first day still matches. Example with the year
                    // starting 1 April of Y-1 and today 15 February of Y: for n=3 the lower bound
                    // is 31 December of Y-1 and the upper bound is 1 April of Y, so that quarter
                    // is chosen.
                    Calendar calRangeLower = Calendar.getInstance();
                    Calendar calRangeUpper = Calendar.getInstance();
                    
                    //
                    // Iterate through all 4 quarters within the year,
                    // counted from the (month, day) start of year.
                    //
                    calRangeLower.set(iYearStart, iMonthStart, iDayStart);
                    calRangeUpper.set(iYearStart, iMonthStart, iDayStart);
                    
                    boolean bFound = false;
                    // The loop never breaks, so all four quarters are tested and a later match
                    // would overwrite the values from an earlier one.
                    for (int n=0; n<4; n++) {
                        calRangeLower.set(iYearStart, iMonthStart, iDayStart);
                        calRangeUpper.set(iYearStart, iMonthStart, iDayStart);
                        
                        // Both calendars are reset from the year start at the top of each pass, so
                        // the month and day offsets never build up across passes.
                        calRangeLower.add(Calendar.MONTH, 3*n);
                        calRangeLower.add(Calendar.DATE, -1);
                        calRangeUpper.add(Calendar.MONTH, 3*(n+1)); // get end of quarter + 1 day
                        
                        //    
                        // Get lower/upper date range of quarter.
                        //
                        if (calCurrent.after(calRangeLower) && calCurrent.before(calRangeUpper)) {
                            bFound = true;

                            // Add + 1 day back to lower range.    
                            calRangeLower.add(Calendar.DATE, 1);
                            
                            // Months are stored 0-based. The end fields hold the first day of the
                            // next quarter, and quarterEnd later subtracts one day from it.
                            iYearStartQtr = calRangeLower.get(Calendar.YEAR);
                            iMonthStartQtr = calRangeLower.get(Calendar.MONTH);
                            iDayStartQtr = calRangeLower.get(Calendar.DATE);
                            
                            iYearEndQtr = calRangeUpper.get(Calendar.YEAR);
                            iMonthEndQtr = calRangeUpper.get(Calendar.MONTH);
                            iDayEndQtr = calRangeUpper.get(Calendar.DATE);

                            //
                            // Calendar.MONTH value is 0-based.  
                            // e.g. 0 for January
                            //
                            if (mLogger.isDebugEnabled()) {
                                mLogger.debug("Month value is 0-based. e.g. 0 for " + "January");
                                mLogger.debug("Set iYearStartQtr = " + iYearStartQtr);
                                mLogger.debug("Set iMonthStartQtr = " + iMonthStartQtr);
                                mLogger.debug("Set iDayStartQtr = " + iDayStartQtr);
                                mLogger.debug("Set iYearEndQtr = " + iYearEndQtr);
                                mLogger.debug("Set iMonthEndQtr = " + iMonthEndQtr);
                                mLogger.debug("Set iDayEndQtr = " + iDayEndQtr);
                            }
                        }   
                        else {
                            calRangeLower.add(Calendar.DATE, 1);
                        }
                    }
                    
                    // When no quarter contains today, the method returns normally without setting
                    // the property.
                    if (! bFound) {
                        mLogger.error("Error getting Relative Date for Start/End of Quarter.");
                        return;
                    }
                }            
                if (sRelativeDate.equalsIgnoreCase("quarterStart") ) {
                    calenderNew.set(iYearStartQtr, iMonthStartQtr, iDayStartQtr);
                }
                else if (sRelativeDate.equalsIgnoreCase("quarterEnd")) {
                    // Example: a quarter whose stored end is 1 April gives 31 March.
                    calenderNew.set(iYearEndQtr, iMonthEndQtr, iDayEndQtr);
                    calenderNew.add(Calendar.DATE, -1);
                }
                else if (sRelativeDate.equalsIgnoreCase("yearStart")) {
                    calenderNew.set(iYearStart, iMonthStart, iDayStart);
                }   
                else if (sRelativeDate.equalsIgnoreCase("yearEnd")) {
                    // Example: a year starting on 1 April of Y-1 ends on 31 March of Y.
                    calenderNew.set(iYearStart, iMonthStart, iDayStart);
                    calenderNew.add(Calendar.YEAR, 1);   // one year after the start, minus one day, is the year end
                    calenderNew.add(Calendar.DATE, -1);
                }   
            }
            else {
                // Any other RelativeDate value is reported only on standard output, and the method
                // returns without saving.
                System.out.println("RelativeDate value is not valid.");
                return;   
            }
            
            //
            // Log relative date.
            //
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Relative Calendar.YEAR: " + calenderNew.get(Calendar.YEAR));
                mLogger.debug("Relative Calendar.MONTH: " + calenderNew.get(Calendar.MONTH));
                mLogger.debug("Relative Calendar.DATE: " + calenderNew.get(Calendar.DATE));
            }

        
            //
            // Add/subtract based upon the period x units.
            //
            int iSignPeriodQty;
            // The comparison ignores case; any other word stops the method. Example:
            // PeriodQuantity 2 with "before" gives -2.
            if (sBeforeAfter.equalsIgnoreCase("before"))
                iSignPeriodQty = (-1) * iPeriodQuantity.intValue();         // subtract BEFORE
            else if (sBeforeAfter.equalsIgnoreCase("after"))
                iSignPeriodQty = iPeriodQuantity.intValue();                // add AFTER
            else {
                mLogger.error("BeforeAfter value is not valid.");
                return;   
            }
            
            // Calendar.add rolls the value over into larger fields. For MONTH and YEAR it also
            // moves a day that does not exist back to the last valid day, so 31 January plus one
            // month becomes the last day of February.
            if (sPeriodUnits.equalsIgnoreCase("day")) {
                calenderNew.add(Calendar.DATE, iSignPeriodQty);
            }
            else if (sPeriodUnits.equalsIgnoreCase("week")) {
                // A week is handled as exactly 7 days.
                calenderNew.add(Calendar.DATE, iSignPeriodQty * 7);
            }
            else if (sPeriodUnits.equalsIgnoreCase("month")) {
                calenderNew.add(Calendar.MONTH, iSignPeriodQty);
            }
            else if (sPeriodUnits.equalsIgnoreCase("quarter")) {
                // A quarter is handled as 3 calendar months.
                calenderNew.add(Calendar.MONTH, iSignPeriodQty * 3);
            }
            else if (sPeriodUnits.equalsIgnoreCase("year")) {
                calenderNew.add(Calendar.YEAR, iSignPeriodQty);
            }
            else {
                mLogger.error("PeriodUnits value is not valid.");
                return;   
            }
            
            //
            // Log result.
            //
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Final Calendar.YEAR: " + calenderNew.get(Calendar.YEAR));
                mLogger.debug("Final Calendar.MONTH: " + calenderNew.get(Calendar.MONTH));
                mLogger.debug("Final Calendar.DATE: " + calenderNew.get(Calendar.DATE));
            }

            Date datePropValue = calenderNew.getTime();
            Object propValue = (Object) datePropValue;
            if (mLogger.isDebugEnabled())
                mLogger.debug("Set date to: " + propValue.toString());

            // tTask is checked only after the date has been computed; without a remote task the
            // method returns without saving.
            if (tTask == null) {
                    mLogger.error("Missing Task");
                    return;
            }

            //
            // Set new date property.
            //
            DSWorkflow workflow = tTask.getWorkflow();
            DSSession dsSession = WorkflowUtility.getDSSession(workflow);
            // The object is loaded by its handle and the computed Date replaces the named
            // property. save() then persists the change, and any failure there reaches the catch
            // below.
            DSObject dsObject = dsSession.getObject(new DSHandle(sTargetDSObject));
            dsObject.set(sProperty, propValue);
            dsObject.save();
                        
            if (mLogger.isDebugEnabled()) 
                mLogger.debug("DSSetRelativeDateTaskImpl.perform() End");
                
        } catch (Exception e) {
            // The error is logged and its stack trace printed before it is rethrown wrapped in a
            // DSException.
            mLogger.error("DSSetRelativeDateTaskImpl.perform(): " + e);
            e.printStackTrace();
            throw new DSException(e);
        }
    }
}
