/*
 * Adds no methods; the type serves as the lookup key for services groups.
 */
package com.cymelia.docushare.avalon.falcon.services.shadow;

import com.cymelia.docushare.shadow.plugins.GroupManager;

public interface ServicesGroupManager extends GroupManager {
}
