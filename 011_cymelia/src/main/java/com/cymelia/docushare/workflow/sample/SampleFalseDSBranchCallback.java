/*
 * Branch condition whose evaluate returns false for every task and never looks at the task.
 */
package com.cymelia.docushare.workflow.sample;

import com.cymelia.docushare.workflow.DSBranchCallback;
import com.cymelia.docushare.workflow.DSTask;

public class SampleFalseDSBranchCallback implements DSBranchCallback {

     public boolean evaluate(DSTask task) {
         return false;
     }
}
