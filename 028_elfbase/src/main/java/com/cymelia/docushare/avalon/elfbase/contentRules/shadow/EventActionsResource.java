package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;

/**
 * Lists the event actions, as ActionsResource does, under the path from which RunEventAction and
 * RunWalker look up the resource of each action by name.
 */
@BaseRoute("/shadow")
@Path("/elf/contentRules/actions/event")
@Documentation("documentation.xml")
public class EventActionsResource extends ActionsResource {

    @Inject
    public EventActionsResource(ConfigMaster configMaster, Provider<ActionComparator> actionComparatorProvider) {
        super(configMaster, actionComparatorProvider);
    }
}
