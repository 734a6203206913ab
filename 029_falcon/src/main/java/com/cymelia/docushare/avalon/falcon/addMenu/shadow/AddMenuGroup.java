package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.plugins.BaseGroup;

/**
 * Base class for Add Menu Item Groups.
 *
 * 
 *
 */
public class AddMenuGroup extends BaseGroup implements AddMenuGroupManager {

    //
    // Configuration
    //

    @Inject
    AddMenuGroup() {
    }
    
}
