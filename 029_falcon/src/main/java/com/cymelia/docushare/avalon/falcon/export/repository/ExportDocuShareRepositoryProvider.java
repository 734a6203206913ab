/*
 * Guice provider that builds a new ExportDocuShareRepository on each get call and passes it the
 * ShadowExportUtil injected once into the provider; the narrower return type still satisfies
 * Provider<ExportRepository>.
 */
package com.cymelia.docushare.avalon.falcon.export.repository;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.export.shadow.ShadowExportUtil;

public class ExportDocuShareRepositoryProvider implements Provider<ExportRepository>
{
    private ShadowExportUtil shadowExportUtil;
    
    @Inject
    public ExportDocuShareRepositoryProvider(ShadowExportUtil shadowExportUtil)
    {
        this.shadowExportUtil = shadowExportUtil;
    };
    
    @Override
    public ExportDocuShareRepository get()
    {
        ExportDocuShareRepository exportDocuShareRepository = new ExportDocuShareRepository(shadowExportUtil);
        return exportDocuShareRepository;
    }
}
