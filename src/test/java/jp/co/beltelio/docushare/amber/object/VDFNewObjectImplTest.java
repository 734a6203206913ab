package jp.co.beltelio.docushare.amber.object;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSession;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.VDFSession;

import org.junit.Test;

/** The form proxy of an object not yet created. */
public class VDFNewObjectImplTest {

	/** A class whose original is the given class; an original names itself. */
	private static DSClass dsClass(final String original) {
		// Every method but getOriginalClassName returns null; a method declared to return a
		// primitive would throw NullPointerException.
		return (DSClass) Proxy.newProxyInstance(DSClass.class.getClassLoader(),
				new Class[] { DSClass.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getOriginalClassName") ? original : null;
					}
				});
	}

	/** A session that knows the classes Document and its clone MyDocument. */
	private static DSSession session() {
		return (DSSession) Proxy.newProxyInstance(DSSession.class.getClassLoader(),
				new Class[] { DSSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getDSClass")) {
							// Any class name, MyDocument included, resolves to a class whose
							// original is Document.
							return dsClass("Document");
						}
						return method.getName().equals("getLocale") ? Locale.US : null;
					}
				});
	}

	/**
	 * The test fails instead of hanging if it runs longer than five seconds.
	 */
	@Test(timeout = 5000)
	public void originalClassnameOfACloneIsItsOriginal() throws Exception {
		VDFNewObjectImpl obj = new VDFNewObjectImpl("MyDocument", new VDFSession(session(), null), null);
		assertEquals("Document", obj.original_classname());
	}
}
