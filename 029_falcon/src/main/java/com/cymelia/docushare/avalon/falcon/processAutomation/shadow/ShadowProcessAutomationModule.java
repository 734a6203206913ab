/*
 * Registers the process-automation REST resources and declares the queue manager implementations
 * with a ConfigManagerBinder. One module wires both the routes and the managers those resources
 * look up through ConfigMaster.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class ShadowProcessAutomationModule extends AbstractShadowModule implements Module {

    public void configure() {
        bindResource(AllQueuesResource.class);
        bindResource(QueueResource.class);
        bindResource(QueuesResource.class);
        bindResource(ManagerQueueResource.class);
        bindResource(QueueEntryResource.class);

        // Declares routing and plain variants for both performers and task managers, plus the
        // queue entry manager.
        ConfigManagerBinder m = new ConfigManagerBinder(binder());
        m.def(RoutingManagerImpl.class);
        m.def(TaskManagerRoutingImpl.class);
        m.def(QueueManagerImpl.class);
        m.def(TaskManagerQueueImpl.class);
        m.def(QueueEntryManagerImpl.class);
    }
}
