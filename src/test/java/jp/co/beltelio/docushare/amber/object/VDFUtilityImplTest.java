package jp.co.beltelio.docushare.amber.object;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.DSSession;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.VDFSession;

import org.junit.Test;

/** Date arithmetic offered to view definitions. */
public class VDFUtilityImplTest {

	/** The session of a logged-in user: here only its locale is asked for. */
	private static DSSession session() {
		return (DSSession) Proxy.newProxyInstance(DSSession.class.getClassLoader(),
				new Class[] { DSSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Every other method returns null, so the utility may ask the session for
						// nothing but its locale.
						return method.getName().equals("getLocale") ? Locale.US : null;
					}
				});
	}

	@Test
	public void daysFromDateCountsDaysSinceJanuaryFirst1970() throws Exception {
		VDFUtilityImpl utility = new VDFUtilityImpl(new VDFSession(session(), null));
		Map args = new HashMap();
		args.put("value", "1970-02-10");
		// January has 31 days, so 10 February is 31 + 9 = 40 days after 1 January 1970.
		assertEquals(40, utility.daysFromDate(args));
	}
}
