/*
 * Runs index jobs through the Lucene indexer against a new index in a temporary folder and checks
 * the results with the Lucene searcher. Setup writes a small install home whose index server
 * config names the Lucene indexer and the index folder, points the install property at that home,
 * and copies the same folder into the static data folder fields of the indexer, the manager and
 * the searcher, which every instance in the JVM shares. It then creates an empty index. The test
 * runs jobs and searches in turn, since each search sees only what the jobs before it wrote, and
 * the teardown puts back the system properties setup changed.
 */
package com.cymelia.docushare.index.server.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.index.server.IndexServerConfig;
import com.cymelia.docushare.index.server.JobData;
import com.cymelia.docushare.index.server.JobEntry;
import com.cymelia.docushare.index.server.PropData;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.SearchResults;
import com.cymelia.docushare.search.server.lucene.LuceneSearcher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The classic Lucene index server path: index jobs write the objects into a real index in a temp
 * folder, and the Lucene searcher of the classic search server finds them from a DSQuery.
 */
public class LuceneIndexJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String oldInstall;
    private String oldConfig;

    @Before
    public void createIndex() throws Exception {
        // the index server reads its settings from config/IndexServerConfig.xml of the install
        File home = folder.newFolder("home");
        // The same folder goes into the config here and into the static fields below, so the
        // indexer, the manager and the searcher all use one index.
        String dir = folder.newFolder("index").getPath();
        // Timing is off, and the indexer's class name, data folder and install folder are the
        // properties the assertion after init reads back.
        write(new File(home, "config/IndexServerConfig.xml"), "<IndexServer><Properties><timing>false</timing>"
                + "</Properties><Indexer><Properties><classname>" + LuceneIndexer.class.getName()
                + "</classname><dataDir>" + dir + "</dataDir><installdir>" + home.getPath()
                + "</installdir></Properties></Indexer></IndexServer>");
        write(new File(home, "IDOL/AutonomyIDOLServer.cfg"),
                "[LanguageTypes]\nDefaultLanguageType=englishUTF8\nDefaultEncoding=UTF8\n");
        // setProperty returns the earlier value, or null if there was none, so restore() can tell
        // whether to clear or reset it.
        oldInstall = System.setProperty("com.cymelia.docushare.install", home.getPath());
        // the web UI's setup, run by other tests of this JVM, names its config folder first
        oldConfig = System.clearProperty("com.cymelia.docushare.config");
        // The config is loaded from the new home before init, so the dataDir read below comes from
        // the XML written above.
        IndexServerConfig.getConfig();
        IndexServerConfig.init();
        assertEquals(dir, IndexServerConfig.getProperty("dataDir"));

        // These fields are static, so they are set before any job or search runs.
        LuceneIndexer.datadir = dir;
        LuceneIndexMgr.datadir = dir;
        LuceneSearcher.datadir = dir;
        LuceneSearcher.contentSearchEnabled = false;
        // Writes an empty index for the first job to add to.
        new LuceneIndexer().createIndex(null);
    }

    @After
    public void restore() {
        if (oldInstall == null)
            System.clearProperty("com.cymelia.docushare.install");
        else
            System.setProperty("com.cymelia.docushare.install", oldInstall);
        // If the config property was unset before, the clear in setup already left it unset, so
        // there is nothing to put back.
        if (oldConfig != null)
            System.setProperty("com.cymelia.docushare.config", oldConfig);
    }

    /**
     * Parent folders are made first, because the config and IDOL files sit in subfolders of the
     * new home.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * The created flag tells the job whether the object is new or modified; each entry carries a
     * title and a Document class name.
     */
    private static JobEntry entry(String handle, boolean created, String title) {
        JobEntry entry = new JobEntry(new DSHandle(handle), created);
        entry.objdata = new Vector();
        entry.objdata.addElement(new PropData("title", title, 12));
        entry.objdata.addElement(new PropData("classname", "Document", 10));
        return entry;
    }

    /**
     * The job runs on this thread, so when run() returns, the index already holds the change and
     * the following search can see it.
     */
    private static JobData run(int op, JobEntry... entries) throws Exception {
        Vector v = new Vector();
        for (JobEntry e : entries)
            v.addElement(e);
        JobData job = new JobData(v, op);
        LuceneIndexJob ijob = new LuceneIndexJob(job, null);
        ijob.run();
        assertNull(ijob.getException());
        assertEquals(JobData.DONE, ijob.status);
        return job;
    }

    /**
     * The result is null, not an empty list, when nothing matches, as the checks after the modify
     * and the delete show.
     */
    private static SearchResults search(String word) throws Exception {
        DSQuery query = new DSQuery(DSQuery.contains(word));
        query.setLimit(10);
        return new LuceneSearcher().search(query, Locale.ENGLISH, null);
    }

    @Test
    public void indexedObjectsAreFoundAndModifiedAndDeletedOnes() throws Exception {
        // an empty keyword list is left out of the indexed document
        JobEntry pictures = entry("Document-12", true, "Holiday pictures");
        pictures.objdata.addElement(new PropData("keywords", new String[0], 12));
        run(JobData.INDEX, entry("Document-11", true, "Quarterly budget report"), pictures);

        // Only Document-11 has "budget" in its title, so exactly one hit is expected.
        SearchResults found = search("budget");
        assertEquals(1, found.results.size());
        assertEquals("Document-11", ((SearchResult) found.results.get(0)).handle.toString());
        assertEquals(1, search("pictures").results.size());

        // an object indexed again (re-indexing hands it on as created) keeps one entry
        run(JobData.INDEX, entry("Document-11", true, "Quarterly budget report"));
        assertEquals(1, search("budget").results.size());

        // a modified object replaces its old entry
        run(JobData.INDEX, entry("Document-11", false, "Yearly forecast"));
        // The old title no longer matches once the entry is replaced, so the searcher returns
        // null.
        assertNull(search("budget"));
        assertEquals(1, search("forecast").results.size());

        // A delete entry carries only the handle and no property data.
        run(JobData.DELETE, new JobEntry(new DSHandle("Document-12")));
        assertNull(search("pictures"));
        // Deleting Document-12 leaves Document-11, now titled with "forecast", still findable.
        assertTrue(search("forecast") != null);
    }
}
