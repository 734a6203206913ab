package com.cymelia.docushare.lifecyclemanager.session;

import static org.junit.Assert.assertNull;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.testing.CoreServer;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

/**
 * A policy's searches run in its creator's own session: a creator who cannot log in (disabled or
 * removed) gets no session, not the administrator's.
 */
public class UserSessionTest {

    private static final String INSTALL_KEY = "com.cymelia.docushare.install";

    /** The lifecycle manager's log reads the install home, as in the service's JVM. */
    private final String install = System.getProperty(INSTALL_KEY);

    /**
     * Clears the property only when this test set it, so an install home the JVM was started with
     * stays for the other tests.
     */
    @After
    public void restore() {
        if (install == null) {
            System.clearProperty(INSTALL_KEY);
        }
    }

    @Test
    public void creatorWithoutCredentialGetsNoSession() {
        if (install == null) {
            System.setProperty(INSTALL_KEY, CoreServer.HOME.getPath());
        }
        DSAdminSession admin = (DSAdminSession) Proxy.newProxyInstance(DSAdminSession.class.getClassLoader(),
            new Class<?>[] { DSAdminSession.class }, (p, m, a) -> {
                if (m.getName().equals("getCredential")) {
                    throw new DSException("User-5 is disabled");
                }
                return null;
            });
        // The answer is no session at all, not a fall-back to the admin session.
        assertNull(UserSession.getUserDSSession(admin, "User-5", null));
    }
}
