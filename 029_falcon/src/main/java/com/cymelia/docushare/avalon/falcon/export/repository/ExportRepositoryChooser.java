package com.cymelia.docushare.avalon.falcon.export.repository;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean;
import com.cymelia.docushare.avalon.falcon.export.config.ExportRepositoryConfig;
import com.cymelia.docushare.shadow.error.WebUserException;

import java.util.Map;

import org.apache.log4j.Logger;
import org.restlet.data.Status;

/**
 * This class has a method to get the appropriate repository by looking into the
 * configured repositories and create and returns a export repository. The export  
 * repository can be any class that implements {@link ExportRepository}
 */
public class ExportRepositoryChooser
{
    /**
     * Maps a configured target name to a new repository instance bound to that target's bean.
     */
    private final ExportRepositoryConfig exportRepositoryConfig;
    /**
     * Keys must equal the toString of a bean's type for that bean to find its repository.
     */
    private final Map<String, Provider<ExportRepository>> repositoryProviderMap;
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    
    @Inject
    public ExportRepositoryChooser(ExportRepositoryConfig exportRepositoryConfig,
            Map<String, Provider<ExportRepository>> repositoryProviderMap) 
    {
        this.exportRepositoryConfig = exportRepositoryConfig;
        this.repositoryProviderMap = repositoryProviderMap;
    }

    /*
     * Create and return the export repository that matches the passed export repository bean
     * is available in the pool.
     */
    public ExportRepository getExportRepository(ExportRepositoryBean repositoryBean, String repositoryName) 
    {
        ExportRepository exportRepository = null;
        if (repositoryBean != null) 
        {
            // Getting the provider from the repository providers map
            for (Map.Entry<String, Provider<ExportRepository>> entry : repositoryProviderMap.entrySet()) 
            {
                // Matches on toString while the log uses name; these agree only when the type's
                // toString is not overridden.
                if (entry.getKey().equals(repositoryBean.getBeanType().toString())) 
                {
                    logger.debug("ExportRepository.getExportRepository: Creating repository of type "+repositoryBean.getBeanType().name());
                    exportRepository = entry.getValue().get();
                    logger.debug("ExportRepository.getExportRepository: Setting bean "+repositoryBean+", for reporsitory "+exportRepository);
                    // No break follows, so with several matching keys the last one built is
                    // returned and earlier instances are dropped.
                    exportRepository.setExportRepositoryBean(repositoryBean);
                }
            }
        } 
        else 
        {
            throw new WebUserException("falcon/export","messages.xml","error_no_configuration",
                                                ImmutableMap.of("repositoryName", repositoryName),Status.CLIENT_ERROR_BAD_REQUEST);
        }
        return exportRepository;
    }

    /*
     * Create the export repository that maps the repository bean matching the bean type 
     * and returns the export repository instance.
     */
    public ExportRepository getExportRepository(String repositoryName) 
    {
        ExportRepositoryBean exportRepositoryBean = null;
        exportRepositoryBean = exportRepositoryConfig.getRepositoryBean(repositoryName);
        logger.debug("ExportRepositoryChooser:getExportRepository repositoryBeanType "+exportRepositoryBean);
        return getExportRepository(exportRepositoryBean, repositoryName);
    }    
}
