/*
 * Runs SearchServerImpl against a fake Solr endpoint that speaks javabin and is started fresh
 * before each test. The endpoint takes its parameters from the query string, or from the body when
 * there is one, and records the decoded q, fq and sort of /select requests. It answers every
 * select with one hit, Document-7, and numFound 1. One test sends a full start and search and
 * checks the three recorded parameters. Another calls SolrQueryProcessor.toQueryString directly to
 * see how a class condition leaves the query. The last sends malformed commands to a server that
 * was never started.
 */
package com.cymelia.docushare.elf.search.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.elf.search.server.solr.SolrQueryProcessor;
import com.cymelia.docushare.util.JDOMUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.util.JavaBinCodec;
import org.apache.solr.common.util.NamedList;
import org.jdom.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The newer search server as the web app runs it: a Kolvir "start" command configures the Solr
 * searcher, and a "runCommand" search turns the XML query into a Solr query, sends it to Solr
 * (here a small in-process stand-in speaking Solr's binary format) and returns the hits.
 */
public class SearchServerImplTest {

    /** The schema and the locale come from the web app's shadow REST; the test hands them in. */
    static class Server extends SearchServerImpl {
        /**
         * Only passes on whatever the superclass constructor throws.
         */
        Server() throws Exception {
        }

        /**
         * Base gives Document two searchable properties, a string title and an integer size, and
         * their types decide the field prefixes in the translated query.
         */
        @Override
        public Document getSchema() throws Exception {
            return SearchUtil.xmlToDocument("<classes>"
                    + "<mixin name='Base'><property name='title'><type dstype='string'/>"
                    + "<capabilities><searchable>true</searchable></capabilities></property>"
                    + "<property name='size'><type dstype='integer'/>"
                    + "<capabilities><searchable>true</searchable></capabilities></property></mixin>"
                    + "<class name='Document'><label>Document</label><mixin name='Base'/></class>"
                    + "</classes>");
        }

        @Override
        public String getLocale() {
            return "en";
        }
    }

    private HttpServer solr;
    /**
     * Holds the decoded q, fq and sort parameters in the order the requests arrive.
     */
    private final List<String> queries = new ArrayList<String>();

    @Before
    public void startSolr() throws Exception {
        solr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        solr.createContext("/solr/docushare", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    String params = ex.getRequestURI().getRawQuery();
                    InputStream in = ex.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;)
                        body.write(buf, 0, n);
                    // A non-empty body replaces the query string, so a POSTed form is parsed the
                    // same way as a GET.
                    if (body.size() != 0)
                        params = body.toString("UTF-8");
                    NamedList<Object> rsp = new NamedList<Object>();
                    NamedList<Object> header = new NamedList<Object>();
                    header.add("status", 0);
                    rsp.add("responseHeader", header);
                    if (ex.getRequestURI().getPath().endsWith("/select")) {
                        // Only q, fq and sort are kept, each still prefixed with its name, for
                        // example "sort=match_title desc".
                        for (String p : params.split("&"))
                            if (p.startsWith("q=") || p.startsWith("fq=") || p.startsWith("sort="))
                                queries.add(URLDecoder.decode(p, "UTF-8"));
                        SolrDocumentList docs = new SolrDocumentList();
                        SolrDocument doc = new SolrDocument();
                        doc.addField("id", "Document-7");
                        docs.add(doc);
                        docs.setNumFound(1);
                        rsp.add("response", docs);
                    } else {
                        // Any other path gets status OK next to the header.
                        rsp.add("status", "OK");
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    new JavaBinCodec().marshal(rsp, out);
                    ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, out.size());
                    OutputStream os = ex.getResponseBody();
                    os.write(out.toByteArray());
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        solr.start();
    }

    @After
    public void stopSolr() {
        solr.stop(0);
    }

    private static Document doc(String xml) throws Exception {
        return SearchUtil.xmlToDocument(xml);
    }

    @Test
    public void startedServerSearchesSolrWithTheTranslatedQuery() throws Exception {
        Server server = new Server();
        // Clearing the flag makes SearchUtil.init run again for this test.
        SearchUtil.initialized = false;
        new SearchUtil().init(null);

        // The searcher class, host, port and docushare collection match the /solr/docushare
        // context that the fake serves.
        Document started = server.process(doc("<service><start mode='readWrite'><token>t</token><config>"
                + "<SearchServer><Properties/><Searcher><Properties>"
                + "<classname>com.cymelia.docushare.elf.search.server.solr.SolrSearcher</classname>"
                + "<searchHost>127.0.0.1</searchHost><searchPort>" + solr.getAddress().getPort()
                + "</searchPort><collectionName>docushare</collectionName>"
                + "</Properties></Searcher></SearchServer></config></start></service>"));
        assertEquals("true", JDOMUtil.ref(started, "/service/start/status", null));
        try {
            Document found = server.process(doc("<service><runCommand><command><search><query>"
                    + "<from><classname>Document</classname></from>"
                    + "<where><and><contains><fieldname>title</fieldname><text>budget</text></contains>"
                    + "<gt><fieldname>size</fieldname><text>5</text></gt></and></where>"
                    + "<sort><title order='desc'/></sort>"
                    + "</query><params><aclids><id>Group-2</id></aclids></params></search></command>"
                    + "</runCommand></service>"));

            assertEquals("1", JDOMUtil.ref(found, "/found/totalhits", null));
            assertEquals("Document-7", JDOMUtil.ref(found, "/found/objects/object/@handle", null));
            // The condition gt 5 on the integer size becomes int_size from 5 upward minus exactly
            // 5. title goes to the locale field str_en_title because getLocale returns en.
            assertTrue(queries.toString(), queries.contains(
                    "q=(((str_en_title:budget) AND ((int_size:[5 TO *] AND (*:* NOT int_size:[5 TO 5])))))"));
            // The class and ACL conditions move to the filter query, each required with a plus
            // sign, and the hyphen in Group-2 is escaped.
            assertTrue(queries.toString(), queries.contains("fq=+((match_classname:Document)) +(ref_acl:Group\\-2)"));
            // a string property sorts on the match_ field the index server writes for it
            assertTrue(queries.toString(), queries.contains("sort=match_title desc"));
        } finally {
            // Stops the service even when an assertion fails, before the After hook shuts down the
            // endpoint.
            server.process(doc("<service><stop/></service>"));
        }
    }

    @Test
    public void aClassConditionAfterATextConditionLeavesNoDanglingAnd() throws Exception {
        new Server();
        // toQueryString runs with no started server, so the default locale is set directly to give
        // title its str_en_ field.
        SearchServerImpl.defaultLocale = "en";
        SearchUtil.initialized = false;
        new SearchUtil().init(null);
        // toQueryString puts the class names it takes out of the condition into this set.
        Set<String> clscope = new HashSet<String>();

        String q = SolrQueryProcessor.toQueryString(doc("<and>"
                + "<contains><fieldname>title</fieldname><text>budget</text></contains>"
                + "<contains><fieldname>classname</fieldname><text>Document</text></contains></and>").getRootElement(), clscope);

        // The classname condition leaves the query for clscope, so only the title term remains and
        // no AND is left with nothing after it.
        assertEquals("((str_en_title:budget))", q);
        assertEquals(Set.of("Document"), clscope);
    }

    @Test
    public void searchCommandsWithoutAQueryOrACommandAreRefused() throws Exception {
        Server server = new Server();
        // A search with no query element is refused with status false and an error message, even
        // though no start command was sent.
        Document noQuery = server.process(doc("<service><runCommand><command><search/></command>"
                + "</runCommand></service>"));
        assertEquals("false", JDOMUtil.ref(noQuery, "/service/runCommand/status", null));
        assertEquals("Search query is null.", JDOMUtil.ref(noQuery, "/service/runCommand/errorMessage", null));

        Document unknown = server.process(doc("<service><runCommand><command><index/></command>"
                + "</runCommand></service>"));
        // The unknown command's name follows "Invalid command, " in the message.
        assertEquals("Invalid command, index", JDOMUtil.ref(unknown, "/service/runCommand/errorMessage", null));

        // A config with an empty SearchServer element fails the check.
        Document badConfig = server.process(doc("<service><checkConfig><config><SearchServer/></config>"
                + "</checkConfig></service>"));
        assertEquals("false", JDOMUtil.ref(badConfig, "/service/checkConfig/status", null));
    }
}
