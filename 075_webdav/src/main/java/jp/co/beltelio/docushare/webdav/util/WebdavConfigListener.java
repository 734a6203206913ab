package jp.co.beltelio.docushare.webdav.util;

import com.cymelia.docushare.event.DSConfigEvent;

public class WebdavConfigListener
{
    /**
     * Handles a configuration change; currently no value is read,
     * so nothing is done.
     */
    public void configChanged(DSConfigEvent cfg)
    {
        /*
         * Check to make sure that we have an object
         */
        if (cfg == null)
        {
            throw new NullPointerException();
        }

        // The value is never assigned, so the condition below is always false and the method has
        // no effect beyond the null check.
        String descr = cfg.getDescription();
        Object value = null;

        if ((descr != null) && (value != null))
        {
        }
    }

}
