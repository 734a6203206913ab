/*
 * Exposes the system-wide activity history at /shadow/falcon/activityHistory. It reuses all
 * parameter handling, negotiation and export from BaseActivityHistory and only names the audit
 * report query resource to search.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;

@BaseRoute("/shadow")
@Path("/falcon/activityHistory")
@Documentation("documentation.xml")
public class ActivityHistoryResource extends BaseActivityHistory {
    @Inject
    public ActivityHistoryResource() {
    }

    @Override
    protected String getQueryResource() {
        return "/falcon/audit/report/query";
    }
}
