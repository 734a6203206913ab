/*
 * Checks that the settings bean's scanning flag reads true when exactly one of SMB and FTP
 * scanning is switched on and the other is off.
 */
package com.cymelia.docushare.amber.jmx.settings;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AmberSettingsBeanTest {

    @Test
    public void scanningIsEnabledWhenOnlyOneKindIsEnabled() {
        AmberSettingsBean smbOnly = new AmberSettingsBean();
        smbOnly.setEnableSmbScanning(true);
        smbOnly.setEnableFtpScanning(false);
        AmberSettingsBean ftpOnly = new AmberSettingsBean();
        ftpOnly.setEnableSmbScanning(false);
        ftpOnly.setEnableFtpScanning(true);

        assertTrue(smbOnly.getEnableScanning());
        assertTrue(ftpOnly.getEnableScanning());
    }
}
