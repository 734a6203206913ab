/*
 * Starts a fake ACI engine on a free loopback port before each test and stops it afterwards. The
 * engine records each request as one decoded string. It answers status requests with a thread
 * count and any other action with two hits on the same object. The test reuses
 * SearchServerImplTest.Server for the schema and locale and starts it with the IdolSearcher class.
 * It then runs a title search limited to one ACL group and checks the Query action's Text and
 * FieldText, and that the two hits merge into one object.
 */
package com.cymelia.docushare.elf.search.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.util.JDOMUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The newer search server on the IDOL engine: a Kolvir "start" command configures the IDOL
 * searcher, which asks the engine for its status, and a "runCommand" search turns the XML query
 * into an ACI Query action sent over HTTP (here to a small in-process stand-in of the engine)
 * and returns the hits, one per object.
 */
public class IdolSearchTest {

    private HttpServer idol;
    /**
     * Filled on the engine's handler thread and read by the test thread, hence the copy-on-write
     * list; its last entry is the query under test.
     */
    private final List<String> actions = new CopyOnWriteArrayList<String>();

    @Before
    public void startEngine() throws Exception {
        idol = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        idol.createContext("/", ex -> {
            // Joins the path after its leading slash and the raw query with "&" and decodes the
            // result, so the action and its parameters can be matched as one string.
            String action = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1)
                    + "&" + ex.getRequestURI().getRawQuery(), "UTF-8");
            actions.add(action);
            // Comparing a lower-cased prefix accepts GetStatus in any letter case. The Query
            // reply's two references differ only in the suffix after the colon.
            String data = action.toLowerCase().startsWith("action=getstatus")
                    ? "<acithreads>2</acithreads>"
                    : "<autn:numhits>2</autn:numhits><autn:totalhits>2</autn:totalhits>"
                    + "<autn:hit><autn:reference>Document-7:1</autn:reference><autn:weight>88</autn:weight>"
                    + "<autn:summary>the budget</autn:summary></autn:hit>"
                    + "<autn:hit><autn:reference>Document-7:2</autn:reference><autn:weight>80</autn:weight>"
                    + "<autn:summary>budget</autn:summary></autn:hit>";
            // Wraps the data in the autn-namespaced response envelope with a SUCCESS response.
            byte[] reply = ("<autnresponse xmlns:autn='http://schemas.autonomy.com/aci/'><action>X</action>"
                    + "<response>SUCCESS</response><responsedata>" + data + "</responsedata></autnresponse>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply);
            os.close();
        });
        idol.start();
    }

    @After
    public void stopEngine() {
        idol.stop(0);
    }

    private static Document doc(String xml) throws Exception {
        return SearchUtil.xmlToDocument(xml);
    }

    @Test
    public void startedServerSearchesTheEngineWithTheTranslatedQuery() throws Exception {
        SearchServerImplTest.Server server = new SearchServerImplTest.Server();
        // Clearing the initialized flag makes init run again, even if SearchUtil was set up
        // earlier in the same JVM.
        SearchUtil.initialized = false;
        new SearchUtil().init(null);

        // The start config names IdolSearcher and gives the engine's loopback host and the port it
        // was bound to.
        Document started = server.process(doc("<service><start mode='readWrite'><token>t</token><config>"
                + "<SearchServer><Properties/><Searcher><Properties>"
                + "<classname>com.cymelia.docushare.elf.search.server.autonomy.IdolSearcher</classname>"
                + "<searchHost>127.0.0.1</searchHost><searchPort>" + idol.getAddress().getPort()
                + "</searchPort></Properties></Searcher></SearchServer></config></start></service>"));
        assertEquals("true", JDOMUtil.ref(started, "/service/start/status", null));
        try {
            Document found = server.process(doc("<service><runCommand><command><search><query>"
                    + "<from><classname>Document</classname></from>"
                    + "<where><contains><fieldname>title</fieldname><text>budget</text></contains></where>"
                    + "</query><params><aclids><id>Group-2</id></aclids></params></search></command>"
                    + "</runCommand></service>"));

            String query = actions.get(actions.size() - 1);
            assertTrue(actions.toString(), query.toLowerCase().startsWith("action=query"));
            // The title term becomes str_title with no locale part, and the class and ACL
            // conditions go into FieldText as MATCH terms joined by AND.
            assertTrue(query, query.contains("&Text=(budget:str_title)&FieldText="
                    + "(MATCH{Document}:str_classname) AND (MATCH{Group-2}:ref_acl)&"));
            // the two hits of one object are one result
            assertEquals(JDOMUtil.jdomToString(found, true), "Document-7",
                    JDOMUtil.ref(found, "/found/objects/object/@handle", null));
            // Both references carry Document-7 before the colon, so the search returns one object
            // and not two.
            assertEquals(1, JDOMUtil.selectContents(found, "/found/objects/object").size());
        } finally {
            // Stops the service even when an assertion fails, so the searcher does not outlive the
            // engine that the After hook shuts down.
            server.process(doc("<service><stop/></service>"));
        }
    }
}
