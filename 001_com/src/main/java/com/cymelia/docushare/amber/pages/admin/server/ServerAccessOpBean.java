package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DynamicConfigBean;

/**
 * Stores a set of attributes as a dynamic configuration bean.
 */
public class ServerAccessOpBean implements DynamicConfigBean
{
    /**
     * Null until setAttributes is called; the array is kept and returned as given, without a copy.
     */
    private Attribute[] props = null;

    public ServerAccessOpBean() 
    {
    }

    public void setAttributes(Attribute[] attr)
    {
        props = attr;
    }

    public Attribute[] getAttributes()
    {
        return props;
    }
}
