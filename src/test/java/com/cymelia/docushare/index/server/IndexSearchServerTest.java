package com.cymelia.docushare.index.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.index.server.lucene.LuceneIndexJob;
import com.cymelia.docushare.index.server.lucene.LuceneIndexMgr;
import com.cymelia.docushare.index.server.lucene.LuceneIndexer;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.server.SearchServerImpl;
import com.cymelia.docushare.search.server.lucene.LuceneSearcher;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.MonitoredService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

/**
 * The classic search server started as the monitor starts it, against the running server, with the
 * install's settings pointing the index server and the search server at a Lucene index: the index
 * server's Lucene job indexes two groups of the site (the index server itself does not start
 * without a conversion server, and the site, running expired, takes no new document), and a search
 * of the session, which the core server hands to the search server, finds the one whose title holds
 * the word.
 */
public class IndexSearchServerTest {

    @Test
    public void theSearchServerAnswersASessionSearchFromTheIndex() throws Exception {
        CoreServer.start();
        File config = new File(CoreServer.HOME, "config");
        String index = new File(CoreServer.HOME, "data/lucene").getPath();
        String idol = new File(CoreServer.HOME, "IDOLServer").getPath();
        File idolCfg = new File(idol, "IDOL/AutonomyIDOLServer.cfg");
        idolCfg.getParentFile().mkdirs();
        Files.write(idolCfg.toPath(), "[LanguageTypes]\nDefaultLanguageType=englishUTF8\nDefaultEncoding=UTF8\n"
            .getBytes(StandardCharsets.UTF_8));
        File indexCfg = replace(new File(config, "IndexServerConfig.xml"), "<IndexServer><Properties><logLevel>INFO</logLevel>"
            + "<chunkSize>100</chunkSize><timing>false</timing></Properties><Indexer><Properties><classname>"
            + LuceneIndexer.class.getName() + "</classname><dataDir>" + index + "</dataDir><installdir>" + idol
            + "</installdir></Properties></Indexer></IndexServer>");
        File searchCfg = replace(new File(config, "SearchServerConfig.xml"), "<SearchServer><Properties><logLevel>INFO</logLevel>"
            + "<searchLimit>1000</searchLimit></Properties><Searcher><Properties><classname>"
            + LuceneSearcher.class.getName() + "</classname><dataDir>" + index + "</dataDir><installdir>" + idol
            + "</installdir></Properties></Searcher></SearchServer>");
        try (MonitoredService searchServer = MonitoredService.start("SearchServer", true, SearchServerImpl.class)) {
            assertTrue(searchServer.output(), searchServer.started());
            // the index job of the index server, which itself cannot start without a conversion server
            IndexServerConfig.getConfig();
            IndexServerConfig.init();
            LuceneIndexer.datadir = index;
            LuceneIndexMgr.datadir = index;
            new LuceneIndexer().createIndex(null);
            Vector<JobEntry> entries = new Vector<JobEntry>();
            entries.add(entry("Group-2", "Content Administrators"));
            entries.add(entry("Group-4", "All Users"));
            LuceneIndexJob job = new LuceneIndexJob(new JobData(entries, JobData.INDEX), null);
            job.run();
            assertEquals(JobData.DONE, job.status);

            DSSession admin = CoreServer.adminSession();
            try {
                DSQuery query = new DSQuery(DSQuery.contains("content"));
                query.setLimit(10);
                Set<DSHandle> found = new HashSet<DSHandle>();
                DSResultIterator hits = admin.search(query).iterator();
                while (hits.hasNext()) {
                    found.add(hits.nextObject().getObject().getHandle());
                }
                assertEquals(searchServer.output(), Collections.singleton(new DSHandle("Group-2")), found);
            } finally {
                admin.close();
            }
        } finally {
            restore(indexCfg);
            restore(searchCfg);
        }
    }

    private static JobEntry entry(String handle, String title) {
        JobEntry entry = new JobEntry(new DSHandle(handle), true);
        entry.objdata = new Vector();
        entry.objdata.addElement(new PropData("title", title, 12));
        entry.objdata.addElement(new PropData("classname", "Group", 10));
        return entry;
    }

    /** Keeps a copy of the install's settings file and writes the test's in its place. */
    private static File replace(File file, String xml) throws Exception {
        File saved = new File(file.getPath() + ".saved");
        Files.copy(file.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
        return saved;
    }

    private static void restore(File saved) throws Exception {
        String name = saved.getPath();
        Files.move(saved.toPath(), new File(name.substring(0, name.length() - ".saved".length())).toPath(),
            StandardCopyOption.REPLACE_EXISTING);
    }
}
