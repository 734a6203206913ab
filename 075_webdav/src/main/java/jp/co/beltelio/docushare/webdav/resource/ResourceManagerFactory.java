package jp.co.beltelio.docushare.webdav.resource;

/**
 *
 * Factory for obtaining a system wide or user-specific resource manager
 * appropriate for the current context.
 * <p/>
 * <b>Implementation note:</b> Implementations should be thread safe if the
 * supplied results are cached.
 * 
 */
public interface ResourceManagerFactory
{
    
    /**
     * Returns the system wide or user specific resource manager. The context
     * is set by the factories implementaion.
     * 
     * @return The resource manager.
     */
    public ResourceManager getResourceManager(); 
}
