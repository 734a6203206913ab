/*
 * Logs the same credential in twice through the DSSessionManager singleton and checks which cookie
 * value still maps to it.
 */
package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.common.CookieSetter;

import org.junit.Test;

/**
 * A login kept under a new session id: the browser's new AmberUser cookie names it, and the
 * cookie it sent before no longer does.
 */
public class DSSessionManagerTest {

    @Test
    public void theOldCookieEndsWhenTheLoginMoves() throws Exception {
        // A one-slot array lets the anonymous CookieSetter keep the latest cookie value, because a
        // local captured by an inner class must be effectively final.
        final String[] cookie = new String[1];
        CookieSetter browser = new CookieSetter() {
            public void addCookie(String name, String value, String domain, boolean secure) {
                cookie[0] = value;
            }

            public void removeCookie(String name, String domain) {
                cookie[0] = null;
            }

            public String getCookieValue(String name) {
                return cookie[0];
            }
        };
        DSCredential credential = () -> null;
        DSSessionManager manager = DSSessionManager.getInstance();
        manager.updateMapsAndCookie(browser, null, credential, false);
        // The first value is kept here because the second call replaces cookie[0] with the new
        // session id.
        String oldCookie = cookie[0];

        manager.updateMapsAndCookie(browser, null, credential, false);

        assertSame(credential, manager.lookupCredential(cookie[0]));
        // A null answer shows that the earlier value no longer resolves to any credential.
        assertNull(manager.lookupCredential(oldCookie));
    }
}
