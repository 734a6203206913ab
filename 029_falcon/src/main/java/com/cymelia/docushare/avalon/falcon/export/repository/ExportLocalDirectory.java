/*
 * Exports one object, given by its handle, into the local directory named by an
 * ExportDirectoryBean. setExportRepositoryBean must be called before export, because export reads
 * the bean's path without a null check. export turns the path string into a Path, asks
 * ShadowExportUtil to create the file in that directory, and wraps the returned file path in a
 * response document with status 200. A failure in either step is rethrown as a WebUserException
 * with bad-request status that carries the configured path string.
 */
package com.cymelia.docushare.avalon.falcon.export.repository;

import com.google.common.collect.ImmutableMap;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportDirectoryBean;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean;
import com.cymelia.docushare.avalon.falcon.export.shadow.ShadowExportUtil;
import com.cymelia.docushare.avalon.falcon.export.util.ExportResult;
import com.cymelia.docushare.shadow.error.WebUserException;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;

/**
 * Class for export to a local directory. Implements setExportRepositoryBean and export methods
 * of the interface {@link ExportRepository}.
 *
 */
public class ExportLocalDirectory implements ExportRepository
{
    ExportDirectoryBean exportDirectoryBean;
    private ShadowExportUtil shadowExportUtil;
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
        
    public ExportLocalDirectory(ShadowExportUtil shadowExportUtil)
    {
        this.shadowExportUtil = shadowExportUtil;
    }
    
    @Override
    public void setExportRepositoryBean(ExportRepositoryBean exportRepositoryBean)
    {
        // The cast throws ClassCastException when a bean of another type is passed, so this class
        // only works with directory beans.
        exportDirectoryBean = (ExportDirectoryBean)exportRepositoryBean;
    }
      
    @Override
    public ExportRepositoryBean getExportRepositoryBean()
    {
        return exportDirectoryBean;
    }
    
    @Override
    public ExportResult export(String objectHandle) 
    {
        logger.debug("ExportLocalDirectory.export: exportDirectoryBean --> "+exportDirectoryBean);
        Path exportFilePath = null;
        logger.debug("ExportLocalDirectory.export: Exporting object with handle "+objectHandle+" to destination path "+exportDirectoryBean.getPath());
        Path targetDirectoryPath = null;
        try
        {
            // Paths.get throws InvalidPathException on a malformed path string; the broad catch
            // also turns any other failure here into the invalid-path message.
            targetDirectoryPath = Paths.get(exportDirectoryBean.getPath());
        }
        catch(Exception e)
        {
            logger.debug("ExportLocalDirectory.export: Exception while getting Path "+e);
            throw new WebUserException("falcon/export","messages.xml","error_invalid_destination_directory_path",
                                                ImmutableMap.of("path", exportDirectoryBean.getPath()),e,Status.CLIENT_ERROR_BAD_REQUEST);
        }
        
        try 
        {
            exportFilePath = shadowExportUtil.createLocalFile(objectHandle,targetDirectoryPath);
        }
        catch(Exception e)
        {
            logger.debug("ExportLocalDirectory.export: Failed to create local file. Exception --> "+e);
            // This uses a different message key from the path error, so the user can tell a bad
            // path apart from a failed file creation.
            throw new WebUserException("falcon/export","messages.xml","error_export_directory_failure",
                                                ImmutableMap.of("path", exportDirectoryBean.getPath()),e,Status.CLIENT_ERROR_BAD_REQUEST);
        }
        ExportResult exportResult = new ExportResult();
        // The body is a response element holding one message element whose text is "Exported to "
        // followed by the Path that createLocalFile returned.
        exportResult.setResponseDoc(new Document(new Element("response").addContent(new Element("message").addContent("Exported to "+exportFilePath))));
        exportResult.setStatus(200);
        return exportResult;
    }
}
