/*
 * Sends one request per row through ShadowPlatform and checks how the shadow application answers
 * it. Each row of requests() becomes one run of answers(). A row holds a display name, the method
 * and path as one string, an optional body, the status code expected and a piece of text the
 * response body must contain. The constructor keeps every column but the name. answers() splits
 * the request string, hands it to the platform and checks the status and then the body, using the
 * body text as the failure message in both checks.
 */
package com.cymelia.docushare.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * One request to each REST resource and shadow command of the platform and its plug-ins
 * (024-026, 028, 063), through the /v1/shadow application's router, on a site in install mode
 * with no license: what each answers then. The resources that read or write the repository get
 * as far as asking for the Kolvir database, which no license lets start. Those that check
 * governance (the observers look the groups up before anything is written) run the governance
 * groups' query as far as that database, and so do those that run the other searches and
 * resources the plug-ins' configurations define (AMBER-INF).
 */
@RunWith(Parameterized.class)
public class ShadowResourcesTest {
    /**
     * The message that resources which need the repository put into their 500 body. Many rows
     * share it, so one constant keeps them in step.
     */
    private static final String NO_DATABASE = "DatabaseImpl.getInstance failed, service is not started";
    /**
     * The path of one service under /elf/service. The service rows add /config, /diag, /start and
     * /config/initial to it, so all of them address the same service.
     */
    private static final String ALARM = "/elf/service/com.cymelia.docushare.avalon.elfbase.alarm.AlarmService";

    /**
     * The name pattern {0} names each run after the first column. That column is read only here:
     * the constructor takes it but does not keep it, so two rows with the same name would only be
     * harder to tell apart in a report.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> requests() {
        // Columns in each row: name, "METHOD path", body or null, status, expected text. A GET row
        // passes null as its body. An expected text of "" is contained in any string, so such rows
        // check the status alone. Expected text is matched against the raw response, so XML
        // escaping shows in it: the echo row sends ?a=b&c and expects a=b&amp;c. Paths are
        // relative to the application, while messages that name the full path show the
        // /docushare/v1/shadow prefix.
        return Arrays.asList(new Object[][] {
            // 024 WADL
            {"ShadowWadl", "GET /wadl", null, 500, NO_DATABASE},
            {"ShadowWadlFile", "GET /wadl/x", null, 500, NO_DATABASE},
            {"ShadowWadlGrammar", "GET /wadl/grammar/app/a.rnc", null, 500, "Unable to find the schema /asset/app/a.rnc"},
            // 025 debug
            {"ConfigsResource", "GET /configs", null, 200, "<managers managerClass=\"com.cymelia.docushare.shadow.application.config.ConfigManager\""},
            {"ManagersResource", "GET /managers", null, 200, "<managerClasses"},
            {"NoConfigsResource", "GET /configs/", null, 200, "<managers managerClass=\"\""},
            {"ShadowEcho", "GET /echo?a=b&c", null, 200, "<QUERY_STRING>a=b&amp;c</QUERY_STRING>"},
            {"FakeObjectResource", "POST /fake/object", "<object class=\"Doc\"/>", 200, "<object class=\"Doc\" handle=\"Doc-"},
            {"GuiceBindingsResource", "GET /guice/bindings", null, 200, "com.cymelia.docushare.shadow.restlet.ShadowRestletApplication"},
            {"ShadowRefreshConfigsResource", "GET /refreshConfigs", null, 200, "<refresh><debugJar>false</debugJar></refresh>"},
            {"StatisticsHistoryResource", "GET /statistics", null, 200, "<statisticsHistory"},
            {"StatisticsResource", "GET /statistics/unknown", null, 404, ""},
            {"StatisticsTotals", "GET /statisticsTotals", null, 200, "<statisticsTotals"},
            // 026 schema
            {"ShadowRNCToRNG", "GET /schema/convert/rnc/rng?rnc=/elf/logging/schema/rnc", null, 200, "<define name=\"logging\">"},
            // 028 admin, content, content rules
            {"ShadowLicensedComponentsResource", "GET /about/licensed-components", null, 500, NO_DATABASE},
            {"CIMRecoveryResource", "GET /elf/cimRecovery/batchTasks/x", null, 500, NO_DATABASE},
            {"Content", "GET /object/x/elf/content", null, 500, NO_DATABASE},
            {"ContentPath", "GET /object/x/elf/content/path", null, 500, NO_DATABASE},
            {"ContentResource", "POST /elf/content", "<request/>", 500, "ContentStore: Not started yet."},
            {"ObjectsResource", "POST /elf/objects", "<request/>", 500, NO_DATABASE},
            {"ActionsResource", "GET /elf/contentRules/actions", null, 200, "<actions />"},
            {"SystemActionsResource", "GET /elf/contentRules/actions/system", null, 200, "<actions />"},
            // 028 e-mail (the e-mail service is held back: no license)
            {"EmailServiceConfigInfo", "GET /elf/emailService/configInfo/x", null, 500, "No response from the service"},
            {"RestartEmailService", "POST /elf/service/com.cymelia.docushare.emailservicefalcon.KVServiceImpl/restart", "<request><command>restart</command></request>", 200, "<runCommand><status>false</status>"},
            {"SendEmailService", "POST /elf/email", "<request/>", 500, NO_DATABASE},
            {"SendEmailToPrintService", "GET /objects/x/elf/print", null, 500, NO_DATABASE},
            {"SplitDocumentsForPrint", "GET /objects/x/elf/print/splits", null, 500, NO_DATABASE},
            {"SplitDocumentsToSendBasedOnMaxSize", "GET /objects/x/elf/splits/x", null, 500, NO_DATABASE},
            {"TestReadConnectionService", "POST /elf/email/testReadConnection", "<request/>", 500, "Error testing reading connection."},
            {"TestSendConnectionService", "POST /elf/email/testSendConnection", "<request/>", 500, "Error testing sending connection."},
            // 028 events, external databases, governance groups
            {"EventsResource", "GET /elf/events/system", null, 200, "<events />"},
            {"SimulateTimedEvent", "POST /elf/events/simulateTimedEvent/x", "<request/>", 500, NO_DATABASE},
            {"UserEventsResource", "GET /elf/events/user", null, 200, "<label>System started</label>"},
            {"ShadowExternalDatabaseList", "GET /falcon/externalDatabase/databaseNames", null, 200, "<database name=\"postgresql\" label=\"PostgreSQL\""},
            {"GovernanceGroupsResource", "GET /elf/governanceGroups", null, 500, NO_DATABASE},
            // 028 index commands, refused in install mode
            {"Execute", "POST /elf/index/execute", "<request/>", 403, ""},
            {"GetReindexStatus", "POST /elf/index/getReindexStatus", "<request/>", 403, ""},
            {"Index", "POST /elf/index/index", "<request/>", 403, ""},
            {"IndexAll", "POST /elf/index/index_all", "<request/>", 403, ""},
            {"Recover", "POST /elf/index/recover", "<request/>", 403, ""},
            {"ReindexSince", "POST /elf/index/reindexSince", "<request/>", 403, ""},
            {"Stop", "POST /elf/index/stop", "<request/>", 403, ""},
            {"ValidateHandles", "POST /elf/index/validateHandles", "<request/>", 403, ""},
            // 028 license, logging, OAuth
            {"LicenseResource", "GET /elf/license/falcon", null, 200, "<license />"},
            {"LoggingResource", "GET /elf/logging", null, 200, "<logging maxIndex=\"10\" maxSize=\"10\"><web level=\"INFO\" />"},
            {"LoggingSchemaResource", "GET /elf/logging/schema/rnc", null, 200, "logging = element logging {"},
            {"CreateServiceAccounts", "POST /elf/oauth/serviceAccounts", "<request/>", 500, NO_DATABASE},
            {"OAuthCommand", "GET /elf/oauth/command/createAccessToken", null, 400, "Missing owner"},
            // 028 objects and permissions
            {"ChangeClassTypeResource", "POST /elf/properties/classType", "<request/>", 500, NO_DATABASE},
            {"DependentPropertiesResource", "GET /elf/dependentProperties/x", null, 500, NO_DATABASE},
            {"ExpungeObject", "POST /elf/walker/expunge", "<request/>", 500, NO_DATABASE},
            {"PropertiesResource", "POST /elf/properties", "<request/>", 500, NO_DATABASE},
            {"PropertyRNCSchemaResource", "GET /elf/property/schema/rnc/x/x", null, 500, NO_DATABASE},
            {"ShadowObject", "GET /object/x/elf", null, 500, NO_DATABASE},
            {"ShadowObjects", "GET /objects/x/elf", null, 500, NO_DATABASE},
            {"ACLMembership", "GET /object/x/elf/acl/x", null, 500, NO_DATABASE},
            {"EffectiveACL", "GET /object/x/elf/ACL/permissions/user/x/effectiveACL", null, 500, NO_DATABASE},
            {"EffectiveACLAllPermissions", "GET /object/x/elf/ACL/permissions/effectiveACL", null, 500, NO_DATABASE},
            {"EffectiveACLSpecificPermissions", "GET /object/x/elf/ACL/permissions/x", null, 500, NO_DATABASE},
            {"NewEffectiveACL", "POST /object/x/elf/ACL/permissions/user/x/newEffectiveACL", "<request/>", 200, "<effectiveACL />"},
            // 028 preferences
            {"ShadowClassPreferences", "GET /elf/preferences/x/x/class/x", null, 500, NO_DATABASE},
            {"ShadowClassPreferencesAccessLevel", "GET /elf/preferences/x/x/class/x/x", null, 400, ""},
            {"ShadowInitialPreferences", "GET /elf/preferences/elfbase.populator/systemObjects/initial", null, 200, "<preferences name=\"systemObjects\">"},
            {"ShadowObjectPreferences", "GET /object/x/elf/preferences/x/x", null, 500, NO_DATABASE},
            {"ShadowObjectPreferencesAccessLevel", "GET /object/x/elf/preferences/x/x/x", null, 400, "Unknown accessLevel: x"},
            {"ShadowPreferences", "GET /elf/preferences/x", null, 204, ""},
            {"ShadowPreferencesMerge", "GET /elf/preferences", null, 200, "<application name=\"elfbase.site\"><preference>applications</preference><preference>guest</preference></application>"},
            {"ShadowPreferencesRNCSchema", "GET /elf/schema/rnc/preferences/x/x", null, 500, NO_DATABASE},
            {"ShadowSitePreferences", "GET /elf/preferences/x/x/site", null, 500, NO_DATABASE},
            {"ShadowSitePreferencesAccessLevel", "GET /elf/preferences/x/x/site/x", null, 400, ""},
            // 028 schema and search
            {"GenerationResource", "GET /elf/generation", null, 500, NO_DATABASE},
            {"SchemaResetIndexes", "POST /elf/schema/resetIndexes", "<request/>", 412, ""},
            {"SchemaResource", "GET /elf/schema/classes", null, 500, NO_DATABASE},
            {"UpgradeResource", "GET /elf/upgrade", null, 500, NO_DATABASE},
            {"ValidateResource", "POST /elf/schema/classes/validate/x", "<request/>", 400, ""},
            // a query name that names no resource is refused (the named queries run in the rows
            // of the resources that use them)
            {"ShadowSearch", "GET /elf/search?query=q", null, 500, "Unable to find: q"},
            {"ShadowSearchContent", "GET /elf/search/content", null, 500, "java.lang.NullPointerException"},
            {"ShadowSearchNoPrefixes", "POST /elf/search/noPrefixes", "<request/>", 415, ""},
            // 028 services: held back by the license, so start leaves them notLicensed
            {"InitialConfigResource", "GET " + ALARM + "/config/initial", null, 200, "<alarm name=\"com.cymelia.dsbu.events.elf.TimerEvent\""},
            {"ListServicesResource", "GET /elf/services", null, 200, "<service name=\"com.cymelia.docushare.avalon.elfbase.alarm.AlarmService\" state=\"notLicensed\""},
            {"ServiceConfigResource", "GET " + ALARM + "/config", null, 500, NO_DATABASE},
            {"ServiceDiagnosticsResource", "GET " + ALARM + "/diag", null, 200, "<diagnostics />"},
            {"ServiceStartResource", "POST " + ALARM + "/start", "<start/>", 200, "state=\"notLicensed\""},
            {"ServicesModeResource", "POST /elf/service/x", "<mode/>", 404, ""},
            // 028 site and session store
            {"LanguagePacksResource", "GET /elf/languagePacks", null, 200, "<locale default=\"true\">en</locale>"},
            {"SubmissionStoreResource", "POST /elf/sessionStore?submission=k", "<form/>", 200, "<key>k</key>"},
            // 063 platform
            {"ShadowGenerationIDRestlet", "GET /generation/0/echo", null, 500, NO_DATABASE},
            {"ShadowAssetResource", "GET /asset/x/x", null, 500, NO_DATABASE},
            {"ShadowLocalizedAssetResource", "GET /l10n/asset/x/x", null, 500, NO_DATABASE},
            {"ShadowSessionScopedAssetResource", "GET /requestscopedasset/x", null, 200, "<assets xml:base="},
            {"DependencyResource", "GET /dependencies/x/1", null, 404, "DependencyManager not found: x with id 1"},
            {"ShadowResourceRNCSchemaResource", "GET /resource/schema/rnc/x/x/x", null, 500, NO_DATABASE},
            {"ShadowResourceRNCXSchemaResource", "GET /resource/schema/rncx/x/x/x", null, 500, NO_DATABASE},
            {"ShadowThemesResource", "GET /themes/x", null, 500, NO_DATABASE},
            {"ShadowMessagesFileResource", "GET /l10n/messages/x/x", null, 500, NO_DATABASE},
            {"ShadowPathwayResource", "GET /pathway/x", null, 500, "Unable to find: /docushare/v1/shadow/pathway/x"},
            {"ShadowDefaultResource", "GET /nothing/here", null, 500, "Unable to find: /docushare/v1/shadow/nothing/here"},
            // /object/user names the signed-in user's object; no user is signed in, and no resource
            // answers /object/{handle} itself
            {"UserFilter", "GET /object/user", null, 404, "Unable to find: /object/null"},
        });
    }

    /**
     * The method and path as one string separated by a single space. answers() splits it apart.
     */
    private final String request;
    /**
     * The entity sent with the request. It is null for the GET rows.
     */
    private final String body;
    /**
     * The HTTP status code the response must carry.
     */
    private final int status;
    /**
     * Text that must appear somewhere in the response body. It is a substring check, not equality,
     * so rows can pin only the stable part of a document, such as an element's start.
     */
    private final String expected;

    /**
     * Parameterized runs call this once per row, passing the columns in order. The resource
     * argument is accepted so that the arity matches the rows, and is then dropped.
     */
    public ShadowResourcesTest(String resource, String request, String body, int status, String expected) {
        this.request = request;
        this.body = body;
        this.status = status;
        this.expected = expected;
    }

    /**
     * The one check that runs once for each row.
     */
    @Test
    public void answers() throws Exception {
        // The string is split on single spaces, so a path must contain no spaces. Without spaces
        // it splits into exactly two parts: the method name in [0] and the path in [1]. A query
        // string such as ?query=q stays part of the path.
        String[] methodAndPath = request.split(" ");
        // Method.valueOf turns the name, such as GET or POST, into a Restlet method. The path and
        // body go to the platform unchanged.
        Response response = ShadowPlatform.get().handle(Method.valueOf(methodAndPath[0]), methodAndPath[1], body);
        // The body is read once and reused in both assertions below. This avoids reading the
        // response entity a second time.
        String text = ShadowPlatform.text(response);
        // The body is the assertion message, so a wrong status reports what the resource actually
        // answered, for example the NO_DATABASE text.
        assertEquals(text, status, response.getStatus().getCode());
        // This runs only after the status matched. It shows the whole body when the expected text
        // is missing.
        assertTrue(text, text.contains(expected));
    }
}
