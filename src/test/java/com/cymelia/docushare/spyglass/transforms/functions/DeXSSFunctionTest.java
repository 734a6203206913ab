/*
 * Evaluates x:dexss on each sample of HTML inside a started web application and compares the
 * results with the expected cleaned strings. The work runs through IsolatedWebApp.run, which loads
 * Evaluate in a class loader of its own, so only a list of strings crosses back.
 */
package com.cymelia.docushare.spyglass.transforms.functions;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.session.ShadowSessionImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionImplFactory;
import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmAtomicValue;

import org.junit.Test;

/**
 * The x:dexss function that the spyglass FunctionsModule registers with the platform's Saxon
 * processor for its stylesheets: HTML that a user typed is stripped of scripts, event handlers and
 * script URLs before a page shows it.
 */
public class DeXSSFunctionTest {

    /**
     * Each pair is input, then expected output. onclick, a style with expression and a javascript
     * href are removed as attributes, while script and iframe elements are dropped with their
     * content. A plain http link is kept, and a bare ampersand is escaped.
     */
    private static final String[][] CASES = {
        {"plain words 42", "plain words 42"},
        {"<b onclick=\"steal()\">bold</b> & <i>it</i>", "<b>bold</b> &amp; <i>it</i>"},
        {"<script>alert(1)</script>ok", "ok"},
        {"<a href=\"javascript:alert(1)\">x</a>", "<a>x</a>"},
        {"<a href=\"http://example.org/\">y</a>", "<a href=\"http://example.org/\">y</a>"},
        {"<p style=\"width:expression(alert(1))\">s</p>", "<p>s</p>"},
        {"<iframe src=\"http://example.org/\"></iframe>t", "t"},
    };

    @Test
    public void stylesheetsStripScriptingFromUserHtml() throws Exception {
        List<String> expected = new ArrayList<String>();
        for (String[] c : CASES) {
            expected.add(c[1]);
        }
        assertEquals(expected, IsolatedWebApp.run(Evaluate.class));
    }

    public static class Evaluate implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                XPathCompiler xpath = injector.getInstance(Processor.class).newXPathCompiler();
                xpath.declareNamespace("x", "http://dexss.org/2012/dexss");
                xpath.declareVariable(new QName("v"));
                // The namespace and the variable v are declared before compiling, and the one
                // loaded selector is reused for every case by resetting v.
                XPathSelector dexss = xpath.compile("x:dexss($v)").load();
                // A shadow session is associated while the cases are evaluated and dissociated in
                // finally, also when a case fails.
                ShadowSessionImpl session = injector.getInstance(ShadowSessionImplFactory.class).associate();
                try {
                    List<String> result = new ArrayList<String>();
                    for (String[] c : CASES) {
                        dexss.setVariable(new QName("v"), new XdmAtomicValue(c[0]));
                        result.add(dexss.evaluateSingle().getStringValue());
                    }
                    return result;
                } finally {
                    session.dissociate();
                }
            });
        }
    }
}
