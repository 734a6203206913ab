package jp.co.beltelio.docushare.amber.portlet.impl;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.object.DSUser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/** A portlet's settings kept in the user's layout defaults. */
public class PortletPreferencesImplTest {

	/** A user with no stored layout defaults. */
	private static DSUser user() {
		return (DSUser) Proxy.newProxyInstance(DSUser.class.getClassLoader(),
				new Class[] { DSUser.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
	}

	@Test
	public void settingBeforeReadingKeepsTheValue() throws Exception {
		PortletPreferencesImpl prefs = new PortletPreferencesImpl("news", user());
		prefs.setContent("pageSize", "10");
		assertEquals("10", prefs.getPref("pageSize"));
	}
}
