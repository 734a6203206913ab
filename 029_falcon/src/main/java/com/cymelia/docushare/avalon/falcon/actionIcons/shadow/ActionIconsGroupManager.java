/*
 * Marker type that lets ActionIconComparator request only the group managers meant for action
 * icons.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.cymelia.docushare.shadow.plugins.GroupManager;

public interface ActionIconsGroupManager extends GroupManager {
}
