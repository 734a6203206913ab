package com.cymelia.docushare.avalon.elfbase.license.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.shadow.ShadowPlatform;

import org.junit.Test;
import org.restlet.data.Method;

/**
 * A license that the licensor did not sign is refused and not applied: the site still has no
 * license afterwards.
 */
public class LicenseResourceTest {

    @Test
    public void refusesAnUnsignedLicense() throws Exception {
        ShadowPlatform platform = ShadowPlatform.get();
        // The body carries no signature from the licensor, so it must be refused.
        String answer = ShadowPlatform.text(platform.handle(Method.POST, "/elf/license/falcon",
                "<license><contentRules>true</contentRules><emailSend>true</emailSend></license>"));
        assertTrue(answer, answer.contains("<license applied=\"false\"><error>The license is invalid.</error></license>"));
        // The XML declaration is stripped before comparing, so only the empty license element is
        // checked: nothing was applied.
        assertEquals("<license />", ShadowPlatform.text(platform.handle(Method.GET, "/elf/license/falcon", null))
                .replaceAll("<\\?xml[^>]*\\?>", "").trim());
    }
}
