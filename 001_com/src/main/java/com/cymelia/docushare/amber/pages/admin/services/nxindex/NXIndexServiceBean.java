package com.cymelia.docushare.amber.pages.admin.services.nxindex;

import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DynamicConfigBean;

/**
 * Config bean whose attribute list is supplied from outside through setAttributes instead of being
 * held in fixed fields.
 */
public class NXIndexServiceBean implements DynamicConfigBean {
	/**
	 * Stays null until setAttributes is called, so getAttributes can return null.
	 */
	private Attribute[] props = null;

    /*
     * Create the Config bean
     * 
     * @param attr[] - a list of attributes that you need to register in the
     * configuration page. Each list item requires 2 label props, the first
     * label is the property name and the second is the goodname for that
     * property.
     */
    public void setAttributes(Attribute attr[]) {
        // Stores the caller's array itself without copying it, so later changes to that array show
        // up here.
        props = attr;
    }

    /**
     * Accessor for the bean's attributes.
     */
    @Override
    public Attribute[] getAttributes() {
        return  props;
    }

}
