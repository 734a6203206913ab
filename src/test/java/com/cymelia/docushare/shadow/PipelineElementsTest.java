/*
 * Runs each element named by a row of pipelines() inside a <pipeline> root over a fixed input
 * document and checks what comes back. A successful run is recorded as the status code, a space
 * and the returned text with its XML declaration removed. A failure is recorded as "!" followed by
 * its chain of exception messages. The check requires success or failure to match the expectation,
 * and the expected piece to appear in the result. count.xsl is written into the platform's home
 * before every run so that the Transform row has a stylesheet to name.
 */
package com.cymelia.docushare.shadow;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.pipeline.restlet.Stuple;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each element of the pipeline engine (055), of the platform (063), of the plug-ins (028) and of
 * the web UI (065),
 * in a pipeline run over &lt;in&gt;&lt;a&gt;1&lt;/a&gt;&lt;b&gt;x&lt;/b&gt;&lt;b&gt;y&lt;/b&gt;&lt;/in&gt;
 * on a site in install mode without its database or a license. Expected is the status and a
 * piece of the document the pipeline gives back, or "!" and a piece of the failure.
 */
@RunWith(Parameterized.class)
public class PipelineElementsTest {
    /**
     * The leading "!" marks an expected failure and is dropped before the text is looked for.
     */
    private static final String NO_DATABASE = "!DatabaseImpl.getInstance failed, service is not started";
    /**
     * Two b elements give the positional and counting rows their values: b[2] is y, and ForEach
     * increments n once per b, from 0 to 2.
     */
    private static final String INPUT = "<in><a>1</a><b>x</b><b>y</b></in>";

    /**
     * Each row is a label, the body placed inside <pipeline>, and the expected piece. Markup built
     * by XPath inside attributes is written as &lt; and &gt;. In While, i goes 0, 1, 2, 3 and
     * stops when $i lt 3 is false. In While (document), the first pass replaces the document with
     * <r/>, so not(/r) ends the loop with i = 1.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> pipelines() {
        return Arrays.asList(new Object[][] {
            // 055 engine
            {"Variable", "<variable name='v' select='/in/a'/><replace select=\"concat('&lt;r&gt;', $v, '&lt;/r&gt;')\"/>", "200 <r>1</r>"},
            {"Variable (number)", "<variable name='v' select='/in/a' type='number'/><replace select=\"concat('&lt;r&gt;', $v * 2, '&lt;/r&gt;')\"/>", "200 <r>2</r>"},
            {"Set", "<variable name='v' select='/in/a'/><set name='v' select=\"'2'\"/><replace select=\"concat('&lt;r&gt;', $v, '&lt;/r&gt;')\"/>", "200 <r>2</r>"},
            {"Replace", "<replace select='/in/b[2]'/>", "200 <b>y</b>"},
            {"Replace (default namespace)", "<replace xmlns='urn:x' select='/child::in/b[2]'/>", "200 <b>y</b>"},
            {"If", "<if test=\"/in/a = '1'\"><replace select='/in/b[1]'/></if><if test=\"/in/a = '2'\"><replace select='/in/a'/></if>", "200 <b>x</b>"},
            {"Choose", "<choose><when test=\"/in/a = '2'\"><replace select='/in/a'/></when><otherwise><replace select='/in/b[2]'/></otherwise></choose>", "200 <b>y</b>"},
            {"ForEach", "<variable name='n' select='0' type='integer'/><forEach nodeset='/in/b' variable='b'><set name='n' select='$n + 1' type='integer'/></forEach><replace select=\"concat('&lt;r&gt;', $n, '&lt;/r&gt;')\"/>", "200 <r>2</r>"},
            {"ForEach (document)", "<variable name='n' select=\"'-'\"/><forEach nodeset='/in' select='b[2]'><set name='n' select='string(/b)'/></forEach><replace select=\"concat('&lt;r&gt;', $n, '&lt;/r&gt;')\"/>", "200 <r>y</r>"},
            {"While", "<variable name='i' select='0' type='integer'/><while test='$i lt 3'><set name='i' select='$i + 1' type='integer'/></while><replace select=\"concat('&lt;r&gt;', $i, '&lt;/r&gt;')\"/>", "200 <r>3</r>"},
            {"While (document)", "<variable name='i' select='0' type='integer'/><while test='not(/r) and $i lt 5'><set name='i' select='$i + 1' type='integer'/><replace select=\"'&lt;r/&gt;'\"/></while><replace select=\"concat('&lt;r&gt;', $i, '&lt;/r&gt;')\"/>", "200 <r>1</r>"},
            {"InnerPipeline", "<pipeline><replace select='/in/b[1]'/></pipeline>", "200 <b>x</b>"},
            {"ErrorStatus", "<status code='404'/>", "404 <in>"},
            {"Assert", "<assert type='nope'/>", "!element 'assert' with unknown attribute 'type' value=nope"},
            {"Convert", "<convert mediatype='text/plain'/>", "!Unable to convert mediatype: application/xml to text/plain"},
            {"LogXML", "<logXML level='ERROR' message='logged'/>", "200 <in><a>1</a>"},
            {"State", "<state/>", "200 <in><a>1</a>"},
            {"State (twice)", "<state/><state/>", "200 <in><a>1</a>"},
            {"Transform", "<transform resource='count.xsl'/>", NO_DATABASE},
            {"Action", "<action method='get' resource='/echo?q=1'/>", NO_DATABASE},
            // 063 platform
            {"Try", "<try><assert type='nope'/><catch><replace select=\"'&lt;caught/&gt;'\"/></catch></try>", "200 <caught />"},
            {"Macro", "<macro name='none'/>", "!Unknown macro: none"},
            {"InvalidateCache", "<invalidateCache name='none'/>", "200 <in><a>1</a>"},
            {"Validate", "<validate><schema src='/elf/logging/schema/rnc'/></validate>", "!RNCSchemaValidator for shadow:/elf/logging/schema/rnc missing \"start\""},
            {"Event", "<event name='com.cymelia.test'><replace select='/in/b[1]'/></event>", NO_DATABASE},
            {"AssertLicense", "<assert type='license' name='falcon' select='/license/contentRules'/>", "!This feature is not licensed."},
            {"AssertMembership", "<assert type='groupMembership'>administrators</assert>", NO_DATABASE},
            // 028 governance groups
            {"AssertGovernance", "<assert type='governance'>administrators</assert>", NO_DATABASE},
            // 065 spyglass
            {"Template (text)", "<template type='text'><templateName>t.txt</templateName></template>", NO_DATABASE},
            {"Template (ftl)", "<template type='ftl'><templateName>t.ftl</templateName></template>", NO_DATABASE},
            {"Serialize", "<serialize/>", NO_DATABASE},
            {"Filter", "<filter name='none'/>", "!Unknown filter: none"},
            {"Redirect", "<redirect resource='/x'/>", NO_DATABASE},
            {"Application", "<application select=\"'falcon'\"/>", "200 <in><a>1</a>"},
        });
    }

    /**
     * The element body, wrapped in <pipeline> by runs().
     */
    private final String body;
    /**
     * Either "status text", looked for in the successful result, or "!" and a piece of the failure
     * messages.
     */
    private final String expected;

    /**
     * The element label only names the test and is not kept.
     */
    public PipelineElementsTest(String element, String body, String expected) {
        this.body = body;
        this.expected = expected;
    }

    @Test
    public void runs() throws Exception {
        ShadowPlatform platform = ShadowPlatform.get();
        // Rewritten on every run, so each row sees the same stylesheet. It counts the b elements
        // of its input.
        Files.write(platform.home.resolve("count.xsl"), ("<xsl:stylesheet version='2.0'"
                + " xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='/'>"
                + "<count><xsl:value-of select='count(//b)'/></count></xsl:template></xsl:stylesheet>")
                .getBytes("UTF-8"));
        String result;
        try {
            Stuple stuple = platform.pipeline("<pipeline>" + body + "</pipeline>", INPUT);
            // The declaration is removed so that an expected piece such as "200 <in><a>1</a>" can
            // match the status followed directly by the root element.
            result = stuple.status.getCode() + " " + stuple.representation.getText().replaceAll("<\\?xml[^>]*\\?>\\s*", "");
        } catch (Exception e) {
            // Every message down the cause chain is kept, so the expected piece can come from a
            // nested cause.
            StringBuilder messages = new StringBuilder("!");
            for (Throwable t = e; t != null; t = t.getCause()) {
                messages.append(t.getMessage()).append('\n');
            }
            result = messages.toString();
        }
        // Requiring the result's "!" to agree with the expectation's stops a failure from passing
        // a success row, or a success from passing a failure row, just because the text happens to
        // contain the piece.
        boolean failed = expected.startsWith("!");
        assertTrue(result, result.startsWith("!") == failed
                && result.contains(failed ? expected.substring(1) : expected));
    }
}
