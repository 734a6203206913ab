/*
 * Guice assisted-inject factory for CSVRepresentation. AuditReportingModule installs it, so no
 * hand-written implementation exists; callers pass the request values, and Guice adds the injected
 * ShadowAccess.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import com.google.inject.assistedinject.Assisted;

public interface CSVRepresentationFactory {
    public CSVRepresentation create(@Assisted("preferenceName") String preferenceName,
                                    @Assisted("eventTypeFilter") String eventTypeFilter,
                                    @Assisted("userFilter") String userFilter,
                                    @Assisted("start") int start,
                                    @Assisted("pageSize") int pageSize,
                                    @Assisted boolean unlimited,
                                    @Assisted("startDate") String startDate,
                                    @Assisted("endDate") String endDate,
                                    @Assisted("queryResource") String queryResource);
}
