/*
 * Guice provider that builds a new ExportLocalDirectory on each get call and passes along the
 * ShadowExportUtil it was injected with; the caller must still set a directory bean on it.
 */
package com.cymelia.docushare.avalon.falcon.export.repository;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.export.shadow.ShadowExportUtil;

public class ExportLocalDirectoryProvider implements Provider<ExportRepository>
{
    private ShadowExportUtil shadowExportUtil;
    
    @Inject
    public ExportLocalDirectoryProvider(ShadowExportUtil shadowExportUtil)
    {
        this.shadowExportUtil = shadowExportUtil;
    };
    
    @Override
    public ExportLocalDirectory get()
    {
        ExportLocalDirectory exportLocalDirectory = new ExportLocalDirectory(shadowExportUtil);
        return exportLocalDirectory;
    }
}
