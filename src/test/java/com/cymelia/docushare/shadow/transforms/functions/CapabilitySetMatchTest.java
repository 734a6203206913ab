/*
 * Calls CapabilitySetMatch's two-element call method on parsed XML and checks the name it returns
 * for a set of permissions: that of a preference whose settings the set holds, or custom.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.util.JDOMUtil;

import java.lang.reflect.Method;

import org.jdom.Element;
import org.junit.Test;

/**
 * A set of permissions is named after the preference whose settings it holds, or "custom" when no
 * preference matches.
 */
public class CapabilitySetMatchTest {

    /**
     * getDeclaredMethod with setAccessible reaches call even if it is not public; both arguments
     * are root elements of the parsed strings.
     */
    private static String match(String permissions, String preferences) throws Exception {
        Method call = CapabilitySetMatch.class.getDeclaredMethod("call", Element.class, Element.class);
        call.setAccessible(true);
        return (String) call.invoke(new CapabilitySetMatch(),
                JDOMUtil.jdomParse(permissions).getRootElement(),
                JDOMUtil.jdomParse(preferences).getRootElement());
    }

    @Test
    public void theMatchingPreferenceNamesThePermissions() throws Exception {
        String preferences = "<preferences>"
                + "<pref><permission name=\"Reader\"/><settings>read</settings></pref>"
                + "<pref><permission name=\"Writer\"/><settings>write</settings></pref>"
                + "</preferences>";
        // write is among Writer's settings, so Writer; owner and delete match neither preference,
        // so custom.
        assertEquals("Writer", match(
                "<permissions><settings>write</settings><settings>delete</settings></permissions>", preferences));
        assertEquals("custom", match(
                "<permissions><settings>owner</settings><settings>delete</settings></permissions>", preferences));
    }
}
