/*
 * Runs IndexServerImpl in-process against a fake Solr endpoint on a free loopback port; both are
 * started once for the whole class. The Server subclass replaces the repository lookups: it
 * supplies the schema and locale, offers one object on the first poll only, and records each
 * setProperties document in committed. The endpoint decodes javabin updates, keeps added documents
 * in added and delete-by-id handles in deleted, and answers with a status-0 header. Tests that
 * stop the service start it again in readWrite mode, so the next test finds it running.
 */
package com.cymelia.docushare.elf.index.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.elf.index.server.solr.SolrIndexer;
import com.cymelia.docushare.util.JDOMUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.solr.client.solrj.request.JavaBinUpdateRequestCodec;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.JavaBinCodec;
import org.apache.solr.common.util.NamedList;
import org.jdom.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The newer index server as the web app runs it: a Kolvir "start" command in readWrite mode sets
 * up the Solr indexer, the change receiver finds an object that needs indexing, the block is sent
 * to Solr (here a small in-process stand-in that keeps what it is sent) and the object's indexing
 * state is written back; once the service is restarted, the "execute delete" command an
 * administrator sends removes the objects it names from the index.
 */
public class IndexServerImplTest {

    /**
     * The schema, the locale and the objects that need indexing come from the web app's
     * repository, whose database no license lets start; the test hands them in.
     */
    static class Server extends IndexServerImpl {
        /**
         * The server's indexing thread fills this list while the test thread polls it, hence the
         * copy-on-write list.
         */
        final List<Document> committed = new CopyOnWriteArrayList<Document>();
        /**
         * Set by the first poll; every later poll gets an empty found element, so Document-7 is
         * offered once and a restart does not offer it again.
         */
        private boolean offered;

        Server() throws Exception {
        }

        @Override
        public Document getSchema() throws Exception {
            return IndexUtil.parse("<classes>"
                    + "<mixin name='com.cymelia.xcm.elf.Base'><capabilities><searchable>true</searchable></capabilities>"
                    + "<property name='title'><type dstype='string'/>"
                    + "<capabilities><searchable>true</searchable></capabilities></property></mixin>"
                    + "<mixin name='com.cymelia.xcm.elf.NeedsIndexing'/>"
                    + "<class name='Document'><label>Document</label><mixin name='com.cymelia.xcm.elf.Base'/>"
                    + "<mixin name='com.cymelia.xcm.elf.NeedsIndexing'/></class></classes>");
        }

        @Override
        public String getLocale() {
            return "en";
        }

        @Override
        public Document getExpungedObjects(int count) {
            return null;
        }

        /**
         * Synchronized so two polls cannot both see offered as false and hand the object out
         * twice. The prefixes map the Base and NeedsIndexing element names to the mixin names, and
         * the object has a title and indexContent false.
         */
        @Override
        public synchronized Document getObjectsToIndex(int offset, int size, String changeTime) throws Exception {
            if (offered)
                return IndexUtil.parse("<found/>");
            offered = true;
            return IndexUtil.parse("<found><prefixes>"
                    + "<prefix name='Base'>com.cymelia.xcm.elf.Base/</prefix>"
                    + "<prefix name='NeedsIndexing'>com.cymelia.xcm.elf.NeedsIndexing/</prefix></prefixes>"
                    + "<objects><object handle='Document-7' class='Document'><Base><title>Budget</title></Base>"
                    + "<NeedsIndexing><indexContent>false</indexContent><changeTime>2026-01-01T00:00:00Z</changeTime>"
                    + "</NeedsIndexing></object></objects></found>");
        }

        /**
         * Reports one matching object for every query.
         */
        @Override
        public Document searchDb(String query) throws Exception {
            // the object that triggers the expunged events is there already
            return IndexUtil.parse("<found><count>1</count></found>");
        }

        /**
         * Captures the indexing-state document the server writes back, where the real server would
         * write to the repository.
         */
        @Override
        public void setProperties(Document doc) {
            committed.add(doc);
        }
    }

    /** The Solr indexer, keeping the commands the server gives it. */
    public static class RecordingIndexer extends SolrIndexer {
        /**
         * Static because the server builds the indexer itself from the class name in the start
         * config, so the test can reach what it recorded only through class state.
         */
        static final List<String> commands = new CopyOnWriteArrayList<String>();

        @Override
        public Object execute(String command, Object param, Object clientdata) throws Exception {
            commands.add(command + "=" + param);
            // Passes every command on, so the recording indexer acts exactly as SolrIndexer does.
            return super.execute(command, param, clientdata);
        }
    }

    private static HttpServer solr;
    private static final List<SolrInputDocument> added = new CopyOnWriteArrayList<SolrInputDocument>();
    private static final List<String> deleted = new CopyOnWriteArrayList<String>();
    private static Server server;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 binds a free port, and start reads the actual port back from getAddress.
        solr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        solr.createContext("/solr/docushare", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;)
                body.write(buf, 0, n);
            if (ex.getRequestURI().getPath().endsWith("/update")) {
                // The unmarshal callback adds each streamed document to added. getDeleteById is
                // null when the request deletes nothing, so it becomes an empty list.
                List<String> ids = Objects.requireNonNullElse(new JavaBinUpdateRequestCodec().unmarshal(
                        new ByteArrayInputStream(body.toByteArray()),
                        (doc, req, commitWithin, overwrite) -> added.add(doc)).getDeleteById(), List.of());
                // Solr refuses to delete this one
                if (ids.contains("Document-13")) {
                    // Answering 500 with no body before addAll keeps a refused handle out of
                    // deleted, so the refused-delete test cannot disturb the exact list compared
                    // in the delete test.
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                    return;
                }
                deleted.addAll(ids);
            }
            // Each reply that is not refused is a javabin NamedList whose responseHeader carries
            // status 0.
            NamedList<Object> rsp = new NamedList<Object>();
            NamedList<Object> header = new NamedList<Object>();
            header.add("status", 0);
            rsp.add("responseHeader", header);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new JavaBinCodec().marshal(rsp, out);
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, out.size());
            OutputStream os = ex.getResponseBody();
            os.write(out.toByteArray());
            os.close();
        });
        solr.start();
        server = new Server();
        // The service is started once here and shared by every test; its indexing begins polling
        // right after the start.
        start();
    }

    private static void start() throws Exception {
        start("readWrite", SolrIndexer.class.getName());
    }

    private static void start(String mode, String indexer) throws Exception {
        // chunkSize 10 and disabled content indexing go in the IndexServer properties. The Indexer
        // properties name the indexer class and give the endpoint's host, port and the docushare
        // collection, which matches the /solr/docushare context.
        Document started = server.process(IndexUtil.parse("<service><start mode='" + mode + "'><token>t</token><config>"
                + "<IndexServer><Properties><chunkSize>10</chunkSize><enableContentIndexing>false</enableContentIndexing>"
                + "</Properties><Indexer><Properties>"
                + "<classname>" + indexer + "</classname>"
                + "<host>127.0.0.1</host><port>" + solr.getAddress().getPort() + "</port>"
                + "<collectionName>docushare</collectionName></Properties></Indexer></IndexServer>"
                + "</config></start></service>"));
        // A start that does not report status true stops the setup here.
        assertEquals("true", JDOMUtil.ref(started, "/service/start/status", null));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // The service is stopped before the endpoint it sends to is shut down.
        server.process(IndexUtil.parse("<service><stop/></service>"));
        solr.stop(0);
    }

    @Test
    public void indexesAnObjectThatNeedsIndexingIntoSolr() throws Exception {
        // Waits up to 300 × 100 ms, which is 30 seconds, and leaves as soon as committed has an
        // entry.
        for (int i = 0; i < 300 && server.committed.isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(1, server.committed.size());
        assertEquals("Document-7", JDOMUtil.ref(server.committed.get(0), "/request/objects/object/@handle", null));
        assertEquals(1, added.size());
        // The Solr document's id is the object's handle.
        assertEquals("Document-7", added.get(0).getFieldValue("id"));
        // a string property of the schema goes to the field of the site's language
        assertEquals("Budget", added.get(0).getFieldValue("str_en_title"));
    }

    @Test
    public void deletesTheObjectsAnAdministratorNamesAfterARestart() throws Exception {
        // the web app stops a service and starts it again when its license goes and comes back
        server.process(IndexUtil.parse("<service><stop/></service>"));
        // Starts again in readWrite mode with SolrIndexer, as the class setup did.
        start();
        Document answer = server.process(IndexUtil.parse("<service><runCommand><command><execute><params>"
                + "<command>delete</command><handles>Document-8,Document-9</handles>"
                + "</params></execute></command></runCommand></service>"));
        assertEquals("OK", JDOMUtil.ref(answer, "/response/status", null));
        // deleted holds exactly the two handles in the order given, so no other test may leave
        // entries in it.
        assertEquals(List.of("Document-8", "Document-9"), deleted);
    }

    @Test(timeout = 60000)
    public void aServerStartedReadOnlyMakesTheIndexReadOnly() throws Exception {
        server.process(IndexUtil.parse("<service><stop/></service>"));
        try {
            // The server builds the RecordingIndexer itself from its class name, and its commands
            // land in the static list.
            start("readOnly", RecordingIndexer.class.getName());
            // The recorded commands are the failure message, so a miss shows what the indexer did
            // receive.
            assertTrue(RecordingIndexer.commands.toString(), RecordingIndexer.commands.contains("setDbReadOnly=true"));
        } finally {
            // Runs whatever the assertion did, so the shared service goes back to readWrite with
            // SolrIndexer for the other tests.
            server.process(IndexUtil.parse("<service><stop/></service>"));
            start();
        }
    }

    @Test(timeout = 60000)
    public void aDeleteThatSolrRefusesIsReportedAsFailed() throws Exception {
        Document answer = server.process(IndexUtil.parse("<service><runCommand><command><execute><params>"
                + "<command>delete</command><handles>Document-13</handles>"
                + "</params></execute></command></runCommand></service>"));
        // The refusal shows up as status false under /service/runCommand, while the successful
        // delete answers under /response.
        assertEquals("false", JDOMUtil.ref(answer, "/service/runCommand/status", null));
    }
}
