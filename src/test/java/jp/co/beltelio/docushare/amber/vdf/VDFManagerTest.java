package jp.co.beltelio.docushare.amber.vdf;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.DSSession;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.VDFSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A view definition (VDF) is found in its locale folder, parsed, and resolved: definitions,
 * expressions in the text and if/else branches.
 */
public class VDFManagerTest {

	@Rule
	public TemporaryFolder base = new TemporaryFolder();

	/** The session of a logged-in user: here only its locale is asked for. */
	private static DSSession session(final Locale locale) {
		return (DSSession) Proxy.newProxyInstance(DSSession.class.getClassLoader(),
				new Class[] { DSSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getLocale") ? locale : null;
					}
				});
	}

	/** Writes the view definition to pages/name.vdf of en_US, then looks it up and resolves it. */
	private String resolve(String name, String viewdef) throws Exception {
		File pages = base.newFolder("en_US", "pages");
		FileOutputStream out = new FileOutputStream(new File(pages, name + ".vdf"));
		out.write(viewdef.getBytes("UTF-8"));
		out.close();

		VDFManager manager = new VDFManager(base.getRoot(), new String[] { "pages" });
		VDF vdf = manager.lookup(name, Locale.US);
		return vdf.resolve(new VDFSession(session(Locale.US), manager), null);
	}

	@Test
	public void viewDefinitionResolvesToPageText() throws Exception {
		String page = resolve("hello", "<viewdef><define id=\"who\">World</define>"
				+ "<p class=\"greeting\">Hello ${who}: ${2 + 3 * 4}</p>"
				+ "<if cond=\"${1 == 2}\">one<else>two</else></if></viewdef>");

		assertEquals("<p class=\"greeting\">Hello World: 14</p>two", page);
	}

	@Test
	public void comparingTwoDifferentBooleansIsFalse() throws Exception {
		assertEquals("false", resolve("cmp", "<viewdef>${(1 == 1) == (1 == 2)}</viewdef>"));
	}
}
