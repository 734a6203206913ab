/*
 * Prints a fixed marker line, then the string forms of the task and the event it was passed, each
 * time processEvent is called; it changes no workflow state.
 */
package com.cymelia.docushare.workflow.sample;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.workflow.DSEventCallback;
import com.cymelia.docushare.workflow.DSTask;

public class SampleDSEventCallback implements DSEventCallback {
     public void processEvent(DSTask task, DSEventObj event) throws DSException {
         System.out.println("SampleDSEventCallback called!");
         System.out.println("task = " + task);
         System.out.println("event = " + event);
     }
}
