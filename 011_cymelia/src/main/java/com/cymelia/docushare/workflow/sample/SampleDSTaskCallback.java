/*
 * Logs the numeric task ID on each of the four lifecycle callbacks it overrides, leaves every
 * other callback to DSTaskCallbackAdapter, and keeps no state between calls.
 */
package com.cymelia.docushare.workflow.sample;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskCallbackAdapter;

public class SampleDSTaskCallback extends DSTaskCallbackAdapter {

     public void initialize(DSTask task) throws DSException {
       // The ID lookup can throw DSException, and since none of these methods catches it, it
       // passes straight up to the caller.
       System.out.println("initialize called..." + task.getDSTaskID().getValue());
     }

     public void perform(DSTask task) throws DSException {
       System.out.println("peform called..." + task.getDSTaskID().getValue());
     }

     public void exception(DSTask task) throws DSException {
       System.out.println("exception called..." + task.getDSTaskID().getValue());
     }

     public void done(DSTask task) throws DSException {
       System.out.println("done called..." + task.getDSTaskID().getValue());
     }
 }
