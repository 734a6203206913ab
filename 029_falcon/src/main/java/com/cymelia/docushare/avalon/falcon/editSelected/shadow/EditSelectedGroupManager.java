package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.cymelia.docushare.shadow.plugins.GroupManager;

/**
 * <p>
 * GroupManager interface specific to EditSelected; binding resolves to any GroupManager, this
 * differentiates.
 * </p>
 * <p>
 * Groups are used to organize the Edit Selected actions under labelled headings.
 * </p>
 */
public interface EditSelectedGroupManager extends GroupManager {

}
