/*
 * Drives ApplyChangeOwner.run with a hand-built WebRequest that targets the Site handle, and
 * expects a DSWebInfoException. Setup must come in order: the install property is set when absent,
 * a MessageDB is built, and then the sessions are made from proxies. Last, a UserChooser is stored
 * in the SessionDataManager under the id the request later returns. The install field holds the
 * property's value from when the instance was made, so restore can tell whether the test set it.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.UserChooser;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;

import org.junit.After;
import org.junit.Test;

/** The apply of the change-owner page. */
public class ApplyChangeOwnerTest {

    private static final String INSTALL_KEY = "com.cymelia.docushare.install";

    /** The web config reads the install home when it is first built. */
    private final String install = System.getProperty(INSTALL_KEY);

    @After
    public void restore() {
        // Clears only when the property was absent at the start; the test sets it only in that
        // case, so an existing value is left alone.
        if (install == null) {
            System.clearProperty(INSTALL_KEY);
        }
    }

    /**
     * The proxy answers false for any boolean method, Locale.US for any method returning Locale,
     * and null for all others.
     */
    private static <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE
                : m.getReturnType() == Locale.class ? Locale.US : null));
    }

    /** A single apply on the Site, which has no object behind it, is refused as missing. */
    @Test(expected = DSWebInfoException.class)
    public void singleApplyOnTheSiteIsRefused() throws Exception {
        if (install == null) {
            System.setProperty(INSTALL_KEY, new File(".").getAbsolutePath());
        }
        new MessageDB(new File("src/main/home/amber").getAbsolutePath() + File.separator, Locale.ENGLISH);
        final DSSession dssession = proxy(DSSession.class);
        // VDFSession gets the session proxy and an HttpSession proxy, with null for the other four
        // arguments.
        final VDFSession vdfSession = new VDFSession(dssession, null, null, null, proxy(HttpSession.class), null);
        // The first key, "apply-site", is the same string getId returns below.
        SessionDataManager.getInstance().put("apply-site", UserChooser.createKey(),
            new UserChooser(dssession, false, null));
        // The parameter map, parameter values and parameter names all return null, so the command
        // sees only the two named parameters.
        WebRequest request = new WebRequest() {
            public DSHandle getHandle() {
                return new DSHandle("Site");
            }
            public DSSession getDSSession() {
                return dssession;
            }
            public VDFSession getVDFSession() {
                return vdfSession;
            }
            public String getId() {
                return "apply-site";
            }
            public String getParameter(String name) {
                // apply is set to Apply and possible_owners to User-2, and any other name yields
                // null.
                return name.equals("apply") ? "Apply" : name.equals("possible_owners") ? "User-2" : null;
            }
            public String[] getParameterValues(String name) {
                return null;
            }
            public Map getParameterMap() {
                return null;
            }
            public Iterator getParameterNames() {
                return null;
            }
            public void close() {
            }
        };

        // No assertion follows; the test passes only if run throws the DSWebInfoException declared
        // in @Test(expected).
        new ApplyChangeOwner().run(request);
    }
}
