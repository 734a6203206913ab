package com.cymelia.docushare.avalon.falcon.export.repository;

import com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean;
import com.cymelia.docushare.avalon.falcon.export.util.ExportResult;

/**
 * This is the interface for the export to a configured repository.
 * Implement the following methods for the configured repository
 * 	setExportRepositoryBean
 * 	export 
 */
public interface ExportRepository
{
    public void setExportRepositoryBean(ExportRepositoryBean exportRepositoryBean);
    
    public ExportRepositoryBean getExportRepositoryBean();
    
    public ExportResult export(String handle);
}
