/*
 * Builds a pool of export repository beans, keyed by target name, from a JDOM configuration
 * document. setConfig stores the document, replaces the pool with a new empty map and then fills
 * it by walking the children of preferences/exportConfigTargets. For each target, a bean is
 * created only when its type text is accepted by an ExportRepositoryType value and is also a key
 * of the injected provider map. The bean is initialized with the target element and stored under
 * the target's name text. The lookup methods return null until setConfig has run, and
 * createRepositoryBean builds a single bean from the same provider map without touching the pool.
 */
package com.cymelia.docushare.avalon.falcon.export.config;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean;
import com.cymelia.docushare.avalon.falcon.export.util.ExportRepositoryType;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class ExportRepositoryConfig
{
    private Document configDoc = null;
    private HashMap<String,ExportRepositoryBean> hmRepositoryConfigBeans;
    /**
     * Maps a type string to the provider for its bean class; the type text in the config must
     * equal a key exactly for a bean to be built.
     */
    private final Map<String, Provider<ExportRepositoryBean>> beanProviderMap;
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    
    @Inject
    public ExportRepositoryConfig(Map<String, Provider<ExportRepositoryBean>> beanProviderMap) 
    {
        this.beanProviderMap = beanProviderMap;
    }

    /*
     * Setting the given Config Document as the current config document and 
     * updating the bean pool map.
     */
    public void setConfig(Document configDoc) 
    {
        this.configDoc = configDoc;
        logger.info("ExportRepositoryConfig: setConfig");
        // A new map is created rather than the old one cleared, so a collection that
        // getAllRepositoryBeans returned earlier keeps showing the previous configuration's beans.
        hmRepositoryConfigBeans = new HashMap<String,ExportRepositoryBean>();
        updateRepositoryBeanPool();
    }

    public Document getConfig() 
    {
        return configDoc;
    }
    
    public ExportRepositoryBean getRepositoryBean(String repositoryName)
    {
        // The map is null until the first setConfig, so lookups before then give null, the same
        // result as an unknown name.
        if(hmRepositoryConfigBeans != null)
        {
            return hmRepositoryConfigBeans.get(repositoryName);
        }
        return null;
    }
    
    /*
     * Return all the repository beans.
     */
    public Collection<ExportRepositoryBean> getAllRepositoryBeans()
    {
        if(hmRepositoryConfigBeans != null)
        {
            // The values view is backed by the live map, so a later clearBeanPool empties a
            // collection a caller already holds.
            return hmRepositoryConfigBeans.values();
        }
        return null;
    }

    /**
     * Create appropriate bean and update the map with beans for all the repositories that are
     * configured.
     */
    private void updateRepositoryBeanPool()
    {
        logger.debug("ExportRepositoryConfig:updateRepositoryBeanPool start");
        // JDOM clone makes a deep copy, so beans are initialized with detached copies of the
        // target elements rather than nodes of the live config document.
        Element exportTargetsElement = (Element)JDOMUtil.selectElement(configDoc, "preferences/exportConfigTargets").clone();
        logger.debug("ExportRepositoryConfig:updateRepositoryBeanPool exportTargetsElement");
        @SuppressWarnings("rawtypes")
        List exportTargets = exportTargetsElement.getChildren();
        for (Iterator it = exportTargets.iterator(); it.hasNext();)
        {
            // The flag is reset for every target, so the log message at the end reports
            // unsupported types one target at a time.
            boolean beanAdded = false;
            Element exportTargetElement = (Element)it.next();
            String targetType = JDOMUtil.selectElement(exportTargetElement, "type").getText();
            logger.debug("ExportRepositoryConfig:updateRepositoryBeanPool targetType "+targetType);
            for(ExportRepositoryType repositoryType : ExportRepositoryType.values())
            {
                if(repositoryType.equalsName(targetType))
                {
                    String targetName = JDOMUtil.selectElement(exportTargetElement, "name").getText();
                    
                    // Getting provider for the repository type.
                    for (Map.Entry<String, Provider<ExportRepositoryBean>> entry : beanProviderMap.entrySet())
                    {
                        // The key is compared to the raw type text with case-sensitive equals,
                        // which can be stricter than the equalsName check above; a type that
                        // passes equalsName but has no exact key gets no bean.
                        if (entry.getKey().equals(targetType))
                        {
                            beanAdded = true;
                            logger.debug("ExportRepositoryConfig:updateRepositoryBeanPool Creating bean for type "+targetType+", and name "+targetName);
                            ExportRepositoryBean repositoryBean = entry.getValue().get();
                            repositoryBean.initialize(exportTargetElement);
                            logger.debug("ExportRepositoryConfig:updateRepositoryBeanPool Created "+repositoryBean);
                            // A second target with the same name text replaces the earlier bean,
                            // so the last one in document order wins.
                            hmRepositoryConfigBeans.put(targetName,repositoryBean);
                            break;
                        }
                    }
                }
            }
            // An unsupported or unmatched type is only logged at debug level; the target is
            // skipped and the rest of the pool is still built.
            if(!beanAdded)
            {
                logger.debug("ExportRepositoryConfig:updateRepositoryBeanPool type "+targetType+", is not supported.");
            }
        }
        
        logger.debug("ExportRepositoryConfig:updateRepositoryBeanPool Final bean pool map "+hmRepositoryConfigBeans);        
    }
    
    /*
     * Create the bean for the exportTargetElement
     */
    public ExportRepositoryBean createRepositoryBean(Element exportTargetElement)
    {
        logger.debug("ExportRepositoryConfig.createRepositoryBean start");
        ExportRepositoryBean repositoryBean = null;
        String targetType = JDOMUtil.selectElement(exportTargetElement, "type").getText();
        logger.debug("ExportRepositoryConfig.createRepositoryBean targetType "+targetType);
        String targetName = JDOMUtil.selectElement(exportTargetElement, "name").getText();
        
        // Getting provider for the repository type.
        for (Map.Entry<String, Provider<ExportRepositoryBean>> entry : beanProviderMap.entrySet())
        {
            if (entry.getKey().equals(targetType))
            {
                logger.debug("ExportRepositoryConfig.createRepositoryBean Creating bean for type "+targetType+", and name "+targetName);
                repositoryBean = entry.getValue().get();
                repositoryBean.initialize(exportTargetElement);
                logger.debug("ExportRepositoryConfig.createRepositoryBean Created "+repositoryBean);
                return repositoryBean;
            }
        }
        return repositoryBean;
    }
    
    /*
     * Clears the bean pool map, if it exists.
     */
    public void clearBeanPool()
    {
        // The map stays non-null after clearing, so lookups afterwards give null per name and an
        // empty collection, not null.
        if(hmRepositoryConfigBeans != null)
        {
            hmRepositoryConfigBeans.clear();
        }
    }
}
