/*
 * Action-icon group manager whose behaviour all comes from BaseGroup; ShadowActionIconsModule
 * registers it with the ConfigManagerBinder.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.plugins.BaseGroup;

public class ActionIconsGroup extends BaseGroup implements ActionIconsGroupManager {

    @Inject
    ActionIconsGroup() {
    }

}
