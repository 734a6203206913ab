/*
 * Writes a previous AuthConfigCommon.xml with one provider row labelled Web into a temporary prev
 * folder, creates a new configuration through initConfig in a separate cur folder, and calls
 * updateConfig with the prev folder. The provider table, read statically afterwards, must then
 * hold the Web row.
 */
package com.cymelia.docushare.authentication.impl;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An upgrade carries the providers of the previous AuthConfigCommon.xml into the current one. */
public class AuthenticationConfigCommonTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void updateConfigMergesPreviousProviders() throws Exception {
        File prev = folder.newFolder("prev");
        // The SpiFactory element takes the factory's name from the class itself rather than from a
        // written-out string.
        Files.write(new File(prev, "AuthConfigCommon.xml").toPath(), ("<AuthConfigCommon><Config><ProviderTable>"
            + "<ProviderTableRow><Label>Web</Label><Type>External</Type><ServerClass>a.B</ServerClass>"
            + "<Enabled>true</Enabled><Editable>true</Editable></ProviderTableRow></ProviderTable>"
            + "<SpiFactory>" + AuthenticationFactorySpiImpl.class.getName() + "</SpiFactory>"
            + "<LogLevel>INFO</LogLevel></Config></AuthConfigCommon>").getBytes("UTF-8"));
        AuthenticationConfigCommon config =
            AuthenticationConfigCommon.initConfig(new File(folder.newFolder("cur"), "AuthConfigCommon.xml").getPath());

        // The previous configuration is passed as the folder that holds AuthConfigCommon.xml, not
        // as the file path.
        config.updateConfig(prev.getPath());

        // getProviderTable is static, so the check reads shared state rather than the config
        // object.
        assertTrue(AuthenticationConfigCommon.getProviderTable().containsKey("Web"));
    }
}
