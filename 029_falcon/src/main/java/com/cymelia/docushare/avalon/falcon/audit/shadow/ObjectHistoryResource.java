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
        // When the handle contains no "-", index is -1 and the substring from 0 leaves it
        // unchanged. A handle that does contain "-" is also used as given.
        String h = (String) getRequest().getAttributes().get("handle");
        int index = h.lastIndexOf("-");
        if (index == -1)  {
            h = h.substring(index + 1);
        }
        return String.format("/object/%s/falcon/audit/report/query", h);
    }
}
