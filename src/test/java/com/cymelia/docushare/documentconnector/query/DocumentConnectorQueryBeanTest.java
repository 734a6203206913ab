package com.cymelia.docushare.documentconnector.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSTextMatchExp;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The document connector's query library: the URL parameters of a search request go through
 * every parameter parser into the query bean, which renders them as one DocuShare query
 * expression and as the hidden fields of the search form.
 */
public class DocumentConnectorQueryBeanTest {

    /**
     * Pairs are split once on the first "=", so a value may hold more "=" signs. Every pair needs
     * one, or nv[1] is out of range. Values go into the map still percent-encoded.
     */
    private static HttpServletRequest request(final String queryString) {
        final Map<String, String[]> params = new HashMap<String, String[]>();
        for (String pair : queryString.split("&")) {
            String[] nv = pair.split("=", 2);
            params.put(nv[0], new String[] { nv[1] });
        }
        // Every method but these two returns null, which the proxy turns into a
        // NullPointerException for a method with a primitive result.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getQueryString"))
                        return queryString;
                    if (method.getName().equals("getParameterMap"))
                        return params;
                    return null;
                });
    }

    /** The query bean of a search request, after every URL parameter parser has read it. */
    private static DocumentConnectorQueryBean parse(String queryString) throws Exception {
        DocumentConnectorContext context = new DocumentConnectorContext(request(queryString), null);
        // Every parser reads the same context, in the order of the enum.
        for (DocumentConnectorURLParam param : DocumentConnectorURLParam.values())
            param.getParser().parse(context);
        return context.getQueryBean();
    }

    @Test
    public void urlParametersBecomeOneQueryAndTheFormFields() throws Exception {
        DocumentConnectorQueryBean bean = parse(
                "SYSTEM_content-contains-or=budget&SYSTEM_owner-equals=User-2&maxNumResults=20&sortKeys=title_1");

        assertEquals(20, bean.getMaxNumberOfResults());
        // No type parameter is given, so the bean's list starts with Document.
        assertEquals("Document", bean.getObjectTypes().get(0));
        // the operator token of an expression joins it to the next one
        DSLogicalExp exp = (DSLogicalExp) bean.toDSQueryExp();
        // The "-or" suffix on the content term joins it to the owner term.
        assertEquals(DSLogicalExp.OR, exp.operator);
        assertEquals(2, exp.expressions.size());
        assertEquals("content", ((DSTextMatchExp) exp.expressions.get(0)).propname);
        assertEquals("owner", ((DSTextMatchExp) exp.expressions.get(1)).propname);

        String form = bean.toHTMLFormElements();
        assertTrue(form, form.contains("name='nresults' value='20'"));
        // The "_1" suffix of the sort key does not reach the field.
        assertTrue(form, form.contains("name='sort_key0' value='title'"));
        assertTrue(form, form.contains("name='string_value0' value='budget'"));
        // The operator is HTML-escaped inside the attribute.
        assertTrue(form, form.contains("name='boolean_op0' value='&lt;OR&gt;'"));
    }

    @Test
    public void anEncodedAmpersandOrEqualsSignStaysInsideItsValue() throws Exception {
        // %26 and %3D are "&" and "="; they must be decoded only after the query is split, so the
        // value stays whole and is escaped in the form.
        String form = parse("SYSTEM_content-contains=R%26D%3D1&maxNumResults=20").toHTMLFormElements();
        assertTrue(form, form.contains("name='string_value0' value='R&amp;D=1'"));
    }
}
