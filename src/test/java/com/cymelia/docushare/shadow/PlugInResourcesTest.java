/*
 * Sends one request to each plug-in REST resource or page and checks the status code and a piece
 * of the answer. Each row of requests() gives a label, a "METHOD path" string, an optional body,
 * the expected status and the expected text. answers() sends PAGE rows to platform.page and all
 * others to platform.handle with the named method. It then writes the answer inside
 * platform.inSession and adds the messages of any throwable held by the status. The expected text
 * is looked for in that combined string, so it can come from the body or from a cause. database()
 * builds the request body for the external-database connection test from the install home's JDBC
 * settings.
 */
package com.cymelia.docushare.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.resource.ResourceException;

/**
 * One request to each REST resource of the Falcon (029), Kite (002) and Spyglass (065) plug-ins,
 * through the /v1/shadow application's router, on a site in install mode with no license and no
 * user signed in: what each answers then. Those that read the repository get as far as asking for
 * the Kolvir database, which no license lets start. The audit resources run the audit report
 * query, the Spyglass pages (PAGE) and the other pathways of the plug-ins' configurations
 * (AMBER-INF) their pipelines, as far as that database; in install mode a page that fails shows a
 * bare error page, so its cause is checked.
 */
@RunWith(Parameterized.class)
public class PlugInResourcesTest {
    /**
     * No "!" prefix here: the message is looked for in the combined body and cause text, whatever
     * the status. A row such as AnalyticsResource therefore expects status 200 yet still expects
     * this message.
     */
    private static final String NO_DATABASE = "DatabaseImpl.getInstance failed, service is not started";

    /**
     * Declared to throw IOException because database() reads the JDBC properties file while the
     * rows are built. Body is null for GET and DELETE. A ZIP answer, as in DownloadZippedLogs,
     * starts with the bytes PK, so that is all its row expects.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> requests() throws IOException {
        return Arrays.asList(new Object[][] {
            // action icons, add menu, admin menu
            {"ActionDependencyResource", "GET /falcon/dependencies/actionicons", null, 200, "<dependencies id=\"all\" />"},
            {"ActionIcons", "GET /object/x/falcon/actionicons/s", null, 200, "<actions />"},
            {"ActionIconsByGroup", "GET /object/x/falcon/actionicons/s/g", null, 200, "<actions />"},
            {"AllActionsResource", "GET /falcon/actionicons", null, 200, "<actions />"},
            {"ActionIconsIconsResource", "GET /falcon/icons/actionicons", null, 500, NO_DATABASE},
            {"SingleActionResource", "GET /falcon/action/a", null, 200, "<actions />"},
            {"AddResource", "GET /object/x/falcon/addobject/s", null, 200, "<addMenu />"},
            {"AllAddResource", "GET /falcon/addobject/all", null, 200, "<addMenu />"},
            {"AddMenuGroupsResource", "GET /falcon/groups/addMenu", null, 200, "<addMenuGroups />"},
            {"AddMenuIconsResource", "GET /falcon/icons/addobject", null, 500, NO_DATABASE},
            {"ShadowAdminMenuResource", "GET /admin/menu", null, 200, "<adminMenu />"},
            // audit
            {"ActivityHistoryResource", "GET /falcon/activityHistory", null, 500, NO_DATABASE},
            {"AnalyticsResource", "GET /falcon/analytics/activityHistory", null, 200, NO_DATABASE},
            {"ObjectHistoryResource", "GET /object/x/falcon/activityHistory", null, 500, NO_DATABASE},
            // user, clipboard, content
            {"ChangeLoginUserResource", "GET /falcon/remoteLoginUser", null, 200, "<user />"},
            {"FalconClipboard", "GET /object/x/falcon/clipboard", null, 200, "<clipboard xmlns=\"\""},
            {"FalconClipboardCount", "GET /object/x/falcon/clipboard/count", null, 200, "<found><count>0</count></found>"},
            {"ContentLink", "GET /object/x/falcon/content/link", null, 500, NO_DATABASE},
            {"DownloadZip", "POST /falcon/downloadZip", "<request/>", 500, NO_DATABASE},
            {"DownloadZippedLogs", "GET /falcon/zippedLogs?logTypes=web", null, 200, "PK"},
            {"FolderHierarchy", "POST /object/Collection-1/falcon/hierarchy", "<request/>", 200, "<handle>1</handle>"},
            {"UploadResource", "POST /falcon/object/content", "<request/>", 415, "Unsupported Media Type"},
            // content rules and external databases
            {"Convert", "GET /falcon/contentRule/conversion/convert", null, 200, "<RenditionType>application/pdf</RenditionType>"},
            {"ContentRuleExecutionToken", "GET /falcon/contentRules/executionToken", null, 200, "<response><token></token></response>"},
            {"EventOptionsResource", "GET /falcon/events/user/options", null, 200, "<eventOptions />"},
            {"TestExternalDatabaseConnection", "POST /falcon/externalDatabase/testConnection", database(), 200, "<data><result>true</result></data>"},
            {"UpdateExternalDatabase", "POST /falcon/contentRules/actions/updateExternalDatabase",
                    "<action><actionSettings><updateExternalDatabase><databaseSQL>select 1</databaseSQL>"
                    + "</updateExternalDatabase></actionSettings></action>", 400, "Only insert or update query is allowed."},
            // disaster log, viewer, edit selected, e-mail, events
            {"DisasterDelete", "POST /falcon/disasterLog/delete", "<request/>", 204, ""},
            {"DisasterLog", "GET /falcon/disasterLog", null, 500, NO_DATABASE},
            {"SeverityLevels", "GET /falcon/severityLevels", null, 200, "<severity>INFO</severity><severity>WARNING</severity><severity>ERROR</severity><severity>CRITICAL</severity>"},
            {"SubSystems", "GET /falcon/subSystems", null, 200, "<subSystems />"},
            {"DocumentViewerResource", "GET /falcon/DocumentViewer/x", null, 500, NO_DATABASE},
            {"EditSelectedAllResource", "GET /falcon/editSelected", null, 200, "<editSelected />"},
            {"EditSelectedResource", "GET /falcon/editSelected/s", null, 200, "<editSelected socket=\"s\" />"},
            {"EditSelectedIconsResource", "GET /falcon/icons/editSelected", null, 500, NO_DATABASE},
            {"MailAdminPreferences", "POST /falcon/mailAdminPreferences/a", "<request/>", 500, NO_DATABASE},
            {"EventsResource", "GET /falcon/events", null, 200, "<name>com.cymelia.xcm.shadow.systemStarted</name><label>System started</label>"},
            {"EventsGroupsResource", "GET /falcon/events/groups", null, 200, "<eventGroups />"},
            // export
            {"Export", "POST /object/Document-1/falcon/export", "<exportLocation>archive</exportLocation>", 500, NO_DATABASE},
            {"ShadowDocushareAddVersionAction", "POST /falcon/docushareObj/r/addVersion/h", "<request/>", 400, "No object to add as a version was given."},
            {"ShadowDocushareDeleteAction", "DELETE /falcon/docushareObj/r/delete/h", null, 500, NO_DATABASE},
            {"ShadowExportConfig", "POST /falcon/export/config?command=testConnection", "<exportConfigTarget>"
                    + "<name>remote</name><type>docushare</type><basicConfig><host>localhost</host><port>1</port>"
                    + "<exportObjects/></basicConfig></exportConfigTarget>", 500, "No server answers on port 1 of the destination."},
            {"MimeTypeIcons", "GET /falcon/icons/mimetypes", null, 500, NO_DATABASE},
            // LDAP administration: the directory service is held back by the license; most first read
            // the signed-in user's properties (/object/{handle}/falcon/properties)
            {"ShadowLdapAddServer", "POST /falcon/ldap/addLDAPServer", "<request/>", 500, NO_DATABASE},
            {"ShadowLdapAddSingleUser", "POST /falcon/ldap/addUser", "<request><serverName>ldap1</serverName>"
                    + "<rdn>uid=bob,dc=example,dc=com</rdn><userRole>users</userRole></request>", 500, "addSingleUser can only be run in install mode"},
            {"ShadowLdapBrowseServer", "GET /falcon/ldap/BrowseServer", null, 500, NO_DATABASE},
            {"ShadowLdapConnTest", "POST /falcon/ldap/TestConn", "<request/>", 500, NO_DATABASE},
            {"ShadowLdapConnTestwithCustAcc", "POST /falcon/ldap/TestConnwithCustAcc", "<request/>", 500, NO_DATABASE},
            {"ShadowLdapCreateLdapUser", "POST /falcon/ldap/createLdapUser", "<request><serverName>ldap1</serverName>"
                    + "<userName>bob</userName><givenName>Bob</givenName><lastName>Jones</lastName><email/>"
                    + "<password>pw</password><UserLevelGroupAssigned>users</UserLevelGroupAssigned></request>", 500, NO_DATABASE},
            {"ShadowLdapDeleteLdapUser", "POST /falcon/ldap/delete/bob", "<request><serverName>ldap1</serverName></request>", 500, NO_DATABASE},
            {"ShadowLdapDeleteServer", "POST /falcon/ldap/delLDAPServer", "<request/>", 500, NO_DATABASE},
            {"ShadowLdapEditLdapUser", "POST /falcon/ldap/bob", "<request><serverName>ldap1</serverName>"
                    + "<givenName>Bob</givenName><lastName>Jones</lastName><email/></request>", 500, NO_DATABASE},
            {"ShadowLdapGetDeletableServers", "GET /falcon/ldap/GetDeletableServers", null, 500, NO_DATABASE},
            {"ShadowLdapIsSyncing", "GET /falcon/ldap/isSyncing", null, 500, NO_DATABASE},
            {"ShadowLdapServerConfig", "GET /falcon/ldap/ServerConfig", null, 500, NO_DATABASE},
            {"ShadowLdapStopSyncing", "GET /falcon/ldap/stopSyncing", null, 500, NO_DATABASE},
            {"ShadowLdapSyncServer", "POST /falcon/ldap/SyncServer", "<request/>", 500, NO_DATABASE},
            // plug-in permissions, process automation, registry, scan services
            {"CanDoPermissionsResource", "GET /canDoPermissions", null, 200, "<canDo><specificPermissions>true</specificPermissions></canDo>"},
            {"CanDoResource", "GET /falcon/canDo", null, 200, "<canDos />"},
            {"AllQueuesResource", "GET /object/x/falcon/queues/s", null, 200, "<queues />"},
            {"ManagerQueueResource", "GET /object/x/falcon/queues/s/manager", null, 200, "<queues />"},
            {"QueueEntryResource", "GET /object/x/falcon/queueEntry", null, 500, NO_DATABASE},
            {"QueueResource", "GET /object/x/falcon/queues/s/performer", null, 200, "<queues />"},
            {"QueuesResource", "GET /falcon/queues", null, 200, "<queues />"},
            {"GroupMembership", "GET /object/x/falcon/groups", null, 500, "Group membership is only implemented for currently logged in user"},
            {"RedirectResource", "GET /falcon/scanServices/redirect/x", null, 500, NO_DATABASE},
            // schema, search, services, shrink-wrap
            {"SchemaResource", "GET /falcon/schema/classes", null, 500, NO_DATABASE},
            {"GenerateFalconSparql", "POST /falcon/search/sparql", "<request/>", 500, NO_DATABASE},
            {"GenerateSearchQuery", "POST /falcon/search/engine/1", "<request/>", 500, NO_DATABASE},
            {"UrlSearchToQuery", "GET /falcon/search/url/query/1", null, 200, "<query name=\"falcon.search.url\">"},
            {"ShadowServicesResource", "GET /object/x/falcon/services", null, 200, "<services />"},
            {"ShadowShrinkWrappedResource", "GET /falcon/shrinkWrap", null, 500, NO_DATABASE},
            // 002 Kite
            {"CimToken", "GET /cim/token", null, 500, "<error name="},
            // 065 Spyglass
            {"ActionCSSResource", "GET /css/action/theme", null, 500, NO_DATABASE},
            {"CaptureStatisticsResource", "GET /captureStatistics", null, 200, "<captureStatistics><detail>false</detail></captureStatistics>"},
            {"ControlConvertResource", "GET /controlConvert", null, 200, "<controls><convertCheck>true</convertCheck></controls>"},
            {"DependResource", "GET /depend/app/1", null, 500, NO_DATABASE},
            {"ObjectPluginsResource", "GET /object/x/plugins/s", null, 200, "<plugins />"},
            {"PluginsResource", "GET /plugins/s", null, 200, "<plugins />"},
            {"XSLTFormsTransformResource", "POST /xsltforms/serialize", "<form/>", 500, NO_DATABASE},
            // pathways of the plug-ins' configurations that no resource above reaches
            {"EmailServiceMaintenance", "GET /elf/emailService/maintenance", null, 500, NO_DATABASE},
            {"EmailServiceConfig", "GET /falcon/email/config/get", null, 500, NO_DATABASE},
            {"UsersByEmailAddress", "GET /elf/users/emailAddress/a@example.com", null, 500, NO_DATABASE},
            {"Ancestor", "GET /object/x/elf/ancestor/class/c", null, 500, NO_DATABASE},
            {"DescendantsCount", "GET /object/x/elf/descendants/count", null, 500, NO_DATABASE},
            {"GovernanceGroupsCount", "GET /object/x/elf/governanceGroups/count", null, 500, NO_DATABASE},
            {"ClassSchema", "GET /elf/schema/class/c", null, 500, NO_DATABASE},
            {"FalconObjects", "POST /falcon/objects", "<request><objects/></request>", 500, NO_DATABASE},
            {"FalconProperties", "POST /object/x/falcon/properties", "<request><object/></request>", 500, NO_DATABASE},
            {"HomePage", "PAGE /", null, 500, NO_DATABASE},
            {"FalconHomePage", "PAGE /falcon/HomePage", null, 500, NO_DATABASE},
            {"ViewPage", "PAGE /falcon/View/Document-1", null, 500, NO_DATABASE},
            {"ServicesViewPage", "PAGE /falcon/Services/Document-1/View", null, 500, NO_DATABASE},
        });
    }

    /** The site's own PostgreSQL server, as the install home's database settings name it. */
    private static String database() throws IOException {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        Properties jdbc = new Properties();
        try (InputStream in = new FileInputStream("src/main/home/config/JDBCPropertyBean.properties")) {
            jdbc.load(in);
        }
        String url = jdbc.getProperty("url");
        // the server's own maintenance database, which every PostgreSQL server has
        url = url.substring(0, url.lastIndexOf('/') + 1) + "postgres";
        // The database name, user and password are placed as they are into the XML the
        // TestExternalDatabaseConnection resource reads.
        return "<database><provider>postgresql</provider><url>" + url + "</url><database_name>postgres</database_name>"
                + "<user>" + jdbc.getProperty("user") + "</user><password>" + jdbc.getProperty("password")
                + "</password></database>";
    }

    /**
     * Returns "" for a null throwable, so a status without one adds nothing to the text. Otherwise
     * each message in the chain is put on its own line after a newline.
     */
    private static String causes(Throwable t) {
        StringBuilder messages = new StringBuilder();
        for (; t != null; t = t.getCause()) {
            messages.append('\n').append(t.getMessage());
        }
        return messages.toString();
    }

    /**
     * Method and path separated by a single space, or PAGE and a page path.
     */
    private final String request;
    /**
     * The request entity, or null when the request sends none.
     */
    private final String body;
    private final int status;
    private final String expected;

    /**
     * The resource label only names the test and is not kept.
     */
    public PlugInResourcesTest(String resource, String request, String body, int status, String expected) {
        this.request = request;
        this.body = body;
        this.status = status;
        this.expected = expected;
    }

    @Test
    public void answers() throws Exception {
        // Splitting on the space gives, for example, ["GET", "/falcon/zippedLogs?logTypes=web"],
        // so paths must not contain spaces.
        String[] methodAndPath = request.split(" ");
        ShadowPlatform platform = ShadowPlatform.get();
        // PAGE marks a page rendered through platform.page rather than a request method passed to
        // Method.valueOf.
        Response response = "PAGE".equals(methodAndPath[0]) ? platform.page(methodAndPath[1])
                : platform.handle(Method.valueOf(methodAndPath[0]), methodAndPath[1], body);
        // as RestServlet does, the answer is written within the request's shadow session
        String text;
        try {
            // Adding the status's causes is what lets a page in install mode, which shows a bare
            // error page, still be checked for its database message.
            text = platform.inSession(() -> ShadowPlatform.text(response)) + causes(response.getStatus().getThrowable());
        } catch (ResourceException e) {
            // an answer streamed after its status fails as it is written
            text = causes(e);
        }
        // The whole text is the assertion message, so a wrong status shows the body and causes
        // that came with it.
        assertEquals(text, status, response.getStatus().getCode());
        // Containment, not equality, because answers carry declarations, namespaces or further
        // elements around the expected piece.
        assertTrue(text, text.contains(expected));
    }
}
