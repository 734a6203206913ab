package jp.co.beltelio.docushare.webdav.servlet;

import java.util.EventListener;

import jp.co.beltelio.docushare.webdav.DSWebdavException;

/**
 * Registered with DSWebdavConfig.addConfigChangeListener to be told when the WebDAV settings
 * change.
 */
public interface ConfigChangeListener extends EventListener
{
    /**
     * Called after the settings are loaded or changed; may throw DSWebdavException.
     */
    public void configChanged(ConfigChangeEvent cceEvent) throws DSWebdavException;
}
