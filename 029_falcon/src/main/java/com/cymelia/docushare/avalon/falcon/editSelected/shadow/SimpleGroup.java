/*
 * Guice-injectable edit-selected group manager whose behaviour all comes from BaseGroup.
 */
package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.plugins.BaseGroup;

/**
 * A very simple group implementation.
 */
public class SimpleGroup
        extends BaseGroup implements EditSelectedGroupManager {

    @Inject
    SimpleGroup() {
    }
}
