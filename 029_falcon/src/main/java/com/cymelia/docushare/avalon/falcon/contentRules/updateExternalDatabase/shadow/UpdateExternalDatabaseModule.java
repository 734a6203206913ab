/*
 * Registers the update-external-database action resource and its connection-test resource with the
 * shadow application, so both routes are served.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.updateExternalDatabase.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class UpdateExternalDatabaseModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(UpdateExternalDatabase.class);
        bindResource(TestExternalDatabaseConnection.class);
    }

}
