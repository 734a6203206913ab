/*
 * Drives SolrTool through processCommand against an install tree built in a temporary folder,
 * which the com.cymelia.docushare.install system property points at. Each test writes the index
 * and search server configs plus the shard's solrconfig.xml and jetty.xml, calls init so the tool
 * loads them, and runs one command. It then reads the files back or looks for the copied output.
 * The restore hook puts the install property back after every test, so one test's folder never
 * reaches the next.
 */
package com.cymelia.docushare.elf.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SolrTool command line: "setport" moves a stopped Solr shard to another port in the
 * shard's jetty.xml and in the index and search server configs, which the tool then loads again
 * as consistent.
 */
public class SolrToolTest {

    /**
     * Gives every test a fresh root folder that JUnit deletes afterwards; every relative name
     * below resolves against it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the install property's value from before a test set it, or null when it was unset, so
     * restore can tell the two cases apart.
     */
    private String oldInstall;

    @After
    public void restore() {
        if (oldInstall == null)
            System.clearProperty("com.cymelia.docushare.install");
        else
            System.setProperty("com.cymelia.docushare.install", oldInstall);
    }

    /**
     * Writes the text as UTF-8 under the temporary root and creates any missing parent directories
     * first, so nested paths such as solr1/etc/jetty.xml need no other setup.
     */
    private void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Parses the named file from disk each time, so assertions see what the tool wrote rather than
     * anything it holds in memory.
     */
    private Document read(String name) throws Exception {
        return new SAXBuilder().build(new File(folder.getRoot(), name));
    }

    @Test
    public void setportMovesAStoppedShardEverywhere() throws Exception {
        // a port nothing listens on, so the shard counts as stopped
        ServerSocket socket = new ServerSocket(0);
        // Binding port 0 lets the OS pick a free port, and closing the socket right away leaves a
        // port that nothing listens on.
        String oldPort = String.valueOf(socket.getLocalPort());
        socket.close();
        String home = folder.getRoot().getPath();
        write("config/IndexServerConfig.xml", "<IndexServer><Properties/><Indexer><Properties/>"
                + "<shards count='1'><shard><id>1</id><name>solr1</name><host>127.0.0.1</host><port>" + oldPort
                + "</port><online>true</online><installdir>" + home + "/solr1</installdir></shard></shards>"
                + "</Indexer></IndexServer>");
        write("config/SearchServerConfig.xml", "<SearchServer><Properties/><Searcher><Properties/><shards>"
                + "<shard><id>1</id><name>solr1</name><host>127.0.0.1</host><port>" + oldPort + "</port></shard>"
                + "</shards></Searcher></SearchServer>");
        write("solr1/solr/collection1/conf/solrconfig.xml", "<config><dataDir>${solr.data.dir:}</dataDir></config>");
        // jetty.xml holds the port as the default attribute of the jetty.port SystemProperty,
        // which is the value the first assertion reads back.
        write("solr1/etc/jetty.xml", "<Configure><Call name='addConnector'><Arg><New>"
                + "<Set name='host'>127.0.0.1</Set><Set name='port'><SystemProperty name='jetty.port' default='"
                + oldPort + "'/></Set></New></Arg></Call></Configure>");
        // setProperty returns the previous value, which restore needs in order to put it back.
        oldInstall = System.setProperty("com.cymelia.docushare.install", home);

        SolrTool tool = new SolrTool();
        tool.init();
        // Before this call, the free port found above appears in all three files; afterwards each
        // of them must hold 18999.
        tool.processCommand("setport solr1 18999");

        assertEquals("18999", JDOMUtil.ref(read("solr1/etc/jetty.xml"),
                "/Configure/Call/Arg/New/Set[@name='port']/SystemProperty/@default", null));
        assertEquals("18999", JDOMUtil.ref(read("config/IndexServerConfig.xml"),
                "/IndexServer/Indexer/shards/shard/port", null));
        assertEquals("18999", JDOMUtil.ref(read("config/SearchServerConfig.xml"),
                "/SearchServer/Searcher/shards/shard/port", null));
        // the tool refuses to load when the two ports disagree
        new SolrTool().init();
    }

    @Test
    public void backupCopiesTheShardsConfiguredDataDir() throws Exception {
        String home = folder.getRoot().getPath();
        write("config/IndexServerConfig.xml", "<IndexServer><Properties/><Indexer><Properties/>"
                + "<shards count='1'><shard><id>1</id><name>solr1</name><host>127.0.0.1</host><port>18998"
                + "</port><online>true</online><installdir>" + home + "/solr1</installdir></shard></shards>"
                + "</Indexer></IndexServer>");
        // the data directory was moved with setdatadir
        write("solr1/solr/collection1/conf/solrconfig.xml", "<config><dataDir>" + home + "/moved</dataDir></config>");
        // The segment file exists only in the moved directory and not under solr1, so finding it
        // in the backup shows the tool followed the dataDir in solrconfig.xml.
        write("moved/segments_1", "index");
        write("solr1/etc/jetty.xml", "<Configure/>");
        oldInstall = System.setProperty("com.cymelia.docushare.install", home);

        SolrTool tool = new SolrTool();
        tool.init();
        tool.processCommand("backup solr1 " + home + "/bk");

        // The backup puts the shard's data under bk/solr1/data, and segments_1 arrives there
        // gzipped as segments_1.gz.
        assertTrue(new File(folder.getRoot(), "bk/solr1/data/segments_1.gz").isFile());
    }
}
