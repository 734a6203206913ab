package com.cymelia.docushare.routing;

import com.cymelia.docushare.common.WorkflowInit;

/**
 * The routing's one-time setup, which the workflow server loads by name once its engine runs:
 * routing events, the routing event handler, the nightly cleanup and the upgrades of
 * DSRouting.initRouting(). It succeeds when routing holds its admin session.
 */
public class WorkflowInitImpl implements WorkflowInit {

    public boolean init() {
        DSRouting.initRouting();
        // Success is judged only by whether initRouting left an admin session in place.
        return DSRouting.mAdminSession != null;
    }

}
