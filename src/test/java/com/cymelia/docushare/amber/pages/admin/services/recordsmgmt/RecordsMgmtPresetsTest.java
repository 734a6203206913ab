/*
 * Posts an Up action with no preset selected to the RecordsMgmtPresets page, and checks that the
 * classification preset markup still carries the posted comma-separated order. The request is a
 * dynamic proxy over a parameter map. The page subclass sets its request field, has no
 * configuration, returns message keys as text and has an empty JSP body.
 */
package com.cymelia.docushare.amber.pages.admin.services.recordsmgmt;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.config.IConfigurable;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** Up or down with no preset selected shows the posted order again. */
public class RecordsMgmtPresetsTest {

    @Test
    public void upWithoutSelectionKeepsPresetList() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("up", "Up");
        params.put("presets", "collection,group,user");
        // getParameterValues wraps the single map value in an array, so a name absent from the map
        // yields an array holding null rather than null itself.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (p, m, a) ->
                m.getName().equals("getParameterNames") ? Collections.enumeration(params.keySet())
                : m.getName().equals("getParameterValues") ? new String[] { params.get(a[0]) }
                : m.getName().equals("getParameter") ? params.get(a[0]) : null);
        RecordsMgmtPresets page = new RecordsMgmtPresets() {
            {
                mRequest = request;
            }
            protected IConfigurable getIConfigurable(String name, int type) {
                return null;
            }
            protected String getMessage(String key) {
                return key;
            }
            public void _jspService(HttpServletRequest q, HttpServletResponse r) {
            }
        };
        page.process(request, null);
        assertTrue(page.classificationPresets, page.classificationPresets != null
            && page.classificationPresets.contains("value=\"collection,group,user\""));
    }
}
