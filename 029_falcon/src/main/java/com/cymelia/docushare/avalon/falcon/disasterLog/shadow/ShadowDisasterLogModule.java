/*
 * Registers the disaster log, severity list, subsystem list and disaster delete resources with the
 * shadow application.
 */
package com.cymelia.docushare.avalon.falcon.disasterLog.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowDisasterLogModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(DisasterLog.class);
        bindResource(SeverityLevels.class);
        bindResource(SubSystems.class);
        bindResource(DisasterDelete.class);
    }

}
