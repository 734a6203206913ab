package com.cymelia.docushare.avalon.falcon.audit.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;

@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/activityHistory")
@Documentation("documentation.xml")
public class ObjectHistoryResource extends BaseActivityHistory {

    @Inject
    public ObjectHistoryResource() {
    }

    @Override
    protected String getQueryResource() {
        // Only the part after the last "-" is queried, e.g. "Document-12" becomes "12"; a handle
        // without "-" is used as given.
        String h = (String) getRequest().getAttributes().get("handle");
        int index = h.lastIndexOf("-");
        if (index != -1)  {
            h = h.substring(index + 1);
        }
        return String.format("/object/%s/falcon/audit/report/query", h);
    }
}
