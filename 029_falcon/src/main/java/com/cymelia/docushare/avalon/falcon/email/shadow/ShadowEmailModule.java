/*
 * Registers the mail admin preferences resource with the shadow application when this module is
 * configured.
 */
package com.cymelia.docushare.avalon.falcon.email.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowEmailModule  extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(MailAdminPreferences.class);

    }
}
