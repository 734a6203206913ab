package com.cymelia.docushare.impl.server;

/**
 * A configuration bean whose settings are listed as name/value attributes, so that the
 * configuration pages and the XML property stores can show and write them without knowing the
 * bean's own type.
 */
public interface DynamicConfigBean {

    /**
     * @return the bean's settings as attributes
     */
    public Attribute[] getAttributes();
}
