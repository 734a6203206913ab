/*
 * Checks that ObjectHistoryResource builds its audit query path from the request's handle
 * attribute, turning Document-12 into the object id 12 without the Document- prefix.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.restlet.Request;

public class ObjectHistoryResourceTest {

    @Test
    public void queriesTheAuditReportOfTheHandleWithoutItsTypePrefix() {
        ObjectHistoryResource resource = new ObjectHistoryResource();
        resource.setRequest(new Request());
        resource.getRequest().getAttributes().put("handle", "Document-12");

        assertEquals("/object/12/falcon/audit/report/query", resource.getQueryResource());
    }
}
