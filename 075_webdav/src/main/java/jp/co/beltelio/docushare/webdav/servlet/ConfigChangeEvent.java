package jp.co.beltelio.docushare.webdav.servlet;

import java.util.EventObject;

/**
 * Tells the listeners of DSWebdavConfig that its settings were loaded or changed; the config
 * type says which settings ("webdav").
 */
public class ConfigChangeEvent extends EventObject
{
    private final String _sConfigType;

    /**
     * oSource is the object that fired the event; EventObject rejects a null source.
     */
    public ConfigChangeEvent(Object oSource, String sConfigType)
    {
        super(oSource);
        _sConfigType = sConfigType;
    }

    public String getConfigType()
    {
        return _sConfigType;
    }
}
