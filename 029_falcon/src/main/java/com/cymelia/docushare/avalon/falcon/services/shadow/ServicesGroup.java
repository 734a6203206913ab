/*
 * Services group manager whose behaviour comes entirely from BaseGroup, made injectable by Guice.
 */
package com.cymelia.docushare.avalon.falcon.services.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.plugins.BaseGroup;

public class ServicesGroup extends BaseGroup implements ServicesGroupManager {
    @Inject
    ServicesGroup() {}
}
