/*
 * Runs each extension-function expression as the only step of a small pipeline over a fixed input
 * document and compares the outcome with the expected value. The Parameterized runner builds one
 * instance per row of calls(). answers() turns the expression into pipeline XML, runs it through
 * ShadowPlatform.get(), and reads the text of the returned r element. Any exception becomes "!"
 * followed by its chain of messages. Expected values starting with "!" are matched as substrings
 * of that failure text, and all others as whole-string regular expressions. Only the Content row
 * also checks a file written as a side effect.
 */
package com.cymelia.docushare.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.util.JDOMUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each XSLT/XPath extension function of the platform and its plug-ins (025, 027, 029, 055, 063, 065),
 * called through Saxon from a pipeline's XPath, with the extension namespaces declared as p
 * (pipeline) and r (resources), a variable v = 'x' in scope, and the pipeline's document as
 * context. Expected values are regular expressions; "!" expects the call to fail with that text.
 * No user is signed in, so the user's time zone is the server's; the site is in install mode
 * without its database.
 */
@RunWith(Parameterized.class)
public class ExtensionFunctionsTest {
    /**
     * The leading "!" marks an expected failure; answers() strips it before looking for the text
     * in the failure messages.
     */
    private static final String NO_DATABASE = "!DatabaseImpl.getInstance failed, service is not started";
    /**
     * The pipeline's context document. a and b feed the calls that read the input, and /in/data is
     * what p:content writes to the temporary file, which answers() then expects to hold "hello".
     */
    private static final String INPUT = "<in><a>1</a><b>x</b><data>aGVsbG8=</data></in>";
    /**
     * An XPath string literal, quotes included, for a noon UTC instant. Because of the quotes it
     * can be pasted straight in as an argument. The expected patterns fix only the date part and
     * leave the hour open, since the hour depends on the server's zone.
     */
    private static final String NOON = "'2020-01-02T12:00:00Z'";

    /**
     * The test's display name is the first column, the function's label. An expression may hold
     * several calls separated by commas; their values are joined with "|", so expected patterns
     * escape the pipe, as in true\|false.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> calls() {
        return Arrays.asList(new Object[][] {
            // 055 pipeline functions
            {"GetMediaType", "p:getMediaType()", "application/xml"},
            {"GetQuery", "p:getQuery()", "q=1"},
            {"IsEmptyRepresentation", "p:isEmptyRepresentation()", "false"},
            {"IsErrorStatus", "p:isErrorStatus('404'), p:isErrorStatus('200')", "true\\|false"},
            {"IsMediaTypeCompatible", "p:isMediaTypeCompatible('application/*', 'application/xml'), p:isMediaTypeCompatible('text/plain', 'application/xml')", "true\\|false"},
            {"IsVariableDefined", "p:isVariableDefined('v'), p:isVariableDefined('w')", "true\\|false"},
            {"MediaTypeIncludes", "p:mediaTypeIncludes('text/*', 'text/plain'), p:mediaTypeIncludes('text/plain', 'text/*')", "true\\|false"},
            {"ResolveResourceVariables", "p:resolveResourceVariables('/a/{v}/b')", "/a/x/b"},
            {"Status", "p:status()/status/code", "200"},
            {"ExtensionFunctionWrapper", "r:lastIndexOf('a')", "!Function r:lastIndexOf must have 2 arguments"},
            // 063 pipeline functions
            {"ClassFromHandle", "p:class('Document-12')", NO_DATABASE},
            {"Content", "p:content('/in/data', '${file}')", "5"},
            {"GetDateTimeFormat", "p:getDateTimeFormat('time_24')", "HH:mm:ss z"},
            {"GetHeader", "p:getHeader('Accept'), p:getHeader('None')", "application/xml\\|"},
            {"GetMediaTypeFromExtension", "p:getMediaTypeFromExtension('a.pdf')", NO_DATABASE},
            {"GetRepresentationText", "p:getRepresentationText()", "(?s).*<a>1</a>.*"},
            {"GetResourcePath", "p:getResourcePath()", NO_DATABASE},
            {"GetShadowSessionUID", "p:getShadowSessionUID()", "\\d+"},
            {"LongHandle", "p:longHandle('Document-12')", "Document-12"},
            {"ProtocolToCommandBase", "p:protocolToCommandBase('shadow:/x')", NO_DATABASE},
            {"RemoveClassFromHandle", "p:removeClassFromHandle('Document-12')", "12"},
            {"RemoveShadowProtocol", "p:removeShadowProtocol('shadow:/x')", NO_DATABASE},
            // 063 transform functions
            {"AncestorClassHierarchy", "r:ancestorHierarchyClasses('Document')", NO_DATABASE},
            {"AppendUsersTimeZone", "r:appendUsersTimeZone('2020-01-02T03:04:05'), r:appendUsersTimeZone('2020-01-02')", "2020-01-02T03:04:05(Z|[+-]\\d\\d:\\d\\d)\\|2020-01-02"},
            {"BeginningOfWeek", "r:beginningOfWeek()", "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:00Z"},
            {"BeginningOfWeekLocalTime", "r:beginningOfWeekLocalTime()", "\\d{4}-\\d\\d-\\d\\dT00:00:00(Z|[+-]\\d\\d:\\d\\d)"},
            {"CapabilitySetMatch", "r:capabilitySetMatch(/in, /in/a)", "custom"},
            {"ChangeToUsersTimeZone", "r:changeToUsersTimeZone(" + NOON + ")", "2020-01-02T\\d\\d:\\d\\d:00[+-]\\d\\d:\\d\\d"},
            {"ContainsAll", "r:containsAll(('a', 'b'), 'a'), r:containsAll('a', ('a', 'b'))", "true\\|false"},
            {"DateFormatFull", "r:iso8601StringToFull(" + NOON + ")", "Thursday, January 2, 2020"},
            {"DateFormatLong", "r:iso8601StringToLong(" + NOON + ")", "January 2, 2020"},
            {"DateFormatMedium", "r:iso8601StringToMedium(" + NOON + ")", "Jan 2, 2020 \\d{1,2}:\\d\\d [AP]M"},
            {"DateFormatShort", "r:iso8601StringToShort(" + NOON + ")", "1/2/2020"},
            {"DateFormatString", "r:getFormatString('date_long')", "MMMM d, yyyy"},
            {"DateTimeFormatFull", "r:iso8601StringToDateTimeFull(" + NOON + ")", "Thursday, January 2, 2020 \\d{1,2}:\\d\\d:00 [AP]M .+"},
            {"DateTimeFormatShort", "r:iso8601StringToDateTimeShort(" + NOON + ")", "1/2/20 \\d{1,2}:\\d\\d [AP]M"},
            {"DateTimeToUTC", "r:dateTimeToUTC('2020-01-02T03:04:05+01:00')", "2020-01-02T02:04:05Z"},
            {"EmptyIntersection", "r:emptyIntersection('a', 'b'), r:emptyIntersection(('a', 'b'), 'b')", "true\\|false"},
            {"EventScopeClassHierarchy", "r:eventScopeHierarchyClasses('Document')", NO_DATABASE},
            {"FullHandle", "r:longHandle('Document-12')", "Document-12"},
            {"GetQueryModulePath", "Q{http://www.cymelia.com/2011/docushare/extensions/file}getQueryModulePath('m.xq')", "!allowed only in XQuery"},
            {"GetServerZoneId", "r:getServerZoneId()", "${zone}"},
            {"GetUserAgentHeader", "r:getUserAgentHeader()", "ShadowPlatform"},
            {"GetZoneIdLabel", "r:getZoneIdLabel('America/New_York', 'en-US')", "Eastern Time"},
            {"GuessMimeType", "r:guessMimeType('a.html')", NO_DATABASE},
            {"LastIndexOf", "r:lastIndexOf('a/b/c', '/'), r:lastIndexOf('abc', '/')", "4\\|-1"},
            {"LocalDateTimeNow", "r:localDateTimeNow()", "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d.*"},
            {"PeriodToString", "r:PeriodToString('P2Y')", "2 years"},
            {"PeriodToString (units)", "r:PeriodToString('P1Y2D')", "1 years 2 days"},
            {"ProtocolToCommandBase (resources)", "r:protocolToCommandBase('shadow:/x')", NO_DATABASE},
            {"RemoveClassFromHandle (resources)", "r:removeClassFromHandle('Document-12')", "12"},
            {"RemoveNamespaces", "r:removeNamespaces('<a xmlns=\"u\"><b/></a>')", "<a><b ?/></a>"},
            {"ShowExceptionDetail", "r:showExceptionDetail()", NO_DATABASE},
            {"TimeFormatMarker", "r:iso8601StringToTimeMarker(" + NOON + ")", "[AP]M"},
            {"TimeFormatShort", "r:iso8601StringToTimeShort(" + NOON + ")", "\\d{1,2}:\\d\\d [AP]M"},
            {"TimeFormatShort2", "r:iso8601StringToTimeShort2(" + NOON + ")", "\\d{1,2}:\\d\\d"},
            {"TimeZoneFormatLong", "r:iso8601StringToTimeZoneLong(" + NOON + ")", ".+"},
            {"TimeZoneFormatShort", "r:iso8601StringToTimeZoneShort(" + NOON + ")", ".+"},
            {"UsersTimeZoneAsDuration", "r:usersTimeZoneAsDuration()", "-?PT\\d+H(\\d+M)?"},
            // 025 and 027
            {"ShadowLabAccess", "p:hasShadowLabAccess('lab')", "false"},
            {"IsGovernanceGroupMember", "r:isGovernanceGroupMember('administrators')", NO_DATABASE},
            // 029 and 065
            {"CanExpungeAll", "p:haveTrashEventsForExpungeAll()", NO_DATABASE},
            {"HaveTrashEvents", "p:haveTrashEventsOnSubtree('Collection-1')", NO_DATABASE},
            {"VerifyPassword", "p:verifyPassword('secret')", "!LDAP service is not in readWrite mode"},
            {"AddEtagHeader", "p:addEtagHeader('v1', false())", "v1"},
            {"GetApplicationFromURLBase", "p:getApplicationFromURLBase('/spyglass/x')", NO_DATABASE},
            {"GetApplicationURLBase", "p:getApplicationURLBase()", NO_DATABASE},
            {"GetSpyglassCommandBase", "p:getSpyglassCommandBase()", NO_DATABASE},
        });
    }

    /**
     * The XPath to evaluate, possibly with a ${file} placeholder for the temporary file's URI.
     */
    private final String expression;
    /**
     * A regex over the joined values, or "!" and a piece of the failure text; a ${zone}
     * placeholder is filled in at run time.
     */
    private final String expected;

    /**
     * The label is used only to name the test, so it is not stored.
     */
    public ExtensionFunctionsTest(String function, String expression, String expected) {
        this.expression = expression;
        this.expected = expected;
    }

    @Test
    public void answers() throws Exception {
        ShadowPlatform platform = ShadowPlatform.get();
        // A fresh file is made in the platform's home on every run, even when the expression does
        // not use it.
        Path file = Files.createTempFile(platform.home, "content", ".bin");
        // The call goes into a double-quoted select attribute, so &, < and " are escaped. & goes
        // first: otherwise the &lt; made by the second replace would be turned into &amp;lt;.
        String call = expression.replace("${file}", file.toUri().toString())
                .replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        // the values, joined by |, are escaped and written out as the text of an r element
        String pipeline = "<pipeline xmlns:p=\"http://www.cymelia.com/2011/docushare/extensions/pipeline\""
                + " xmlns:r=\"http://www.cymelia.com/2011/docushare/extensions/resources\">"
                + "<variable name=\"v\" select=\"'x'\"/>"
                + "<replace select=\"concat('&lt;r&gt;', replace(replace(string-join(for $x in (" + call
                + ") return string($x), '|'), '&amp;', '&amp;amp;'), '&lt;', '&amp;lt;'), '&lt;/r&gt;')\"/></pipeline>";
        String result;
        try {
            // Parsing the r element undoes the escaping done inside the pipeline. For example,
            // LastIndexOf gives <r>4|-1</r>, and the root text 4|-1 matches 4\|-1.
            result = JDOMUtil.jdomParse(platform.pipeline(pipeline, INPUT).representation.getText())
                    .getRootElement().getText();
        } catch (Exception e) {
            // Messages from the whole cause chain are kept, one per line. That way the expected
            // text can be found whether it belongs to the outer exception or to a cause nested
            // below it.
            StringBuilder messages = new StringBuilder("!");
            for (Throwable t = e; t != null; t = t.getCause()) {
                messages.append(t.getMessage()).append('\n');
            }
            result = messages.toString();
        }
        // For GetServerZoneId the expected value is the JVM's default zone ID, since that is what
        // the server's zone is.
        String wanted = expected.replace("${zone}", TimeZone.getDefault().getID());
        if (wanted.startsWith("!")) {
            // A failure is matched by containment, not as a regex, so message text with dots,
            // quotes or parentheses is compared literally.
            assertTrue(result, result.startsWith("!") && result.contains(wanted.substring(1)));
        } else {
            // String.matches must cover the whole result. That is why partial checks are written
            // as ".+" or "(?s).*<a>1</a>.*".
            assertTrue(result, result.matches(wanted));
        }
        // Only the Content row refers to ${file}; its call must also have written the file.
        if (expression.contains("${file}")) {
            assertEquals("hello", new String(Files.readAllBytes(file), "UTF-8"));
        }
    }
}
