package com.cymelia.docushare.lifecyclemanager.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The lifecycle manager's settings read as a number with a default: a setting left out of the file
 * gives the default.
 */
public class PropertyManagerTest {

    @Test
    public void missingSettingGivesTheDefault() {
        // The default is passed as a string and comes back parsed as an int.
        assertEquals(7, PropertyManager.getPropertyAsInt("noSuchLifecycleManagerSetting", "7"));
    }
}
