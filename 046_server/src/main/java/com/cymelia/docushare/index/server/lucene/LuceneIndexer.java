/*
 * Adapts the index server's Indexer contract to Apache Lucene, keeping one shared instance plus
 * static state: the index manager, the data directory, the default charset and a map from mime
 * type to whether it may be indexed. init must run before the other calls, because it fetches the
 * manager, reads dataDir and defaultCharSet from the server config and fills the mime map from a
 * resource bundle. Job submission and config updates go to the manager, while reset, create,
 * delete and optimize work on the data directory directly through an IndexWriter. close drops the
 * manager and the map, so init has to run again before those are used.
 */
package com.cymelia.docushare.index.server.lucene;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.index.server.IndexServerConfig;
import com.cymelia.docushare.index.server.IndexUtil;
import com.cymelia.docushare.index.server.Indexer;
import com.cymelia.docushare.index.server.JobData;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;

/**
 * LuceneIndexer.java
 * <p>
 * This Indexer uses Apache Lucene to index resources.
 */
public class LuceneIndexer implements Indexer
{
    /**
     * Shared instance, set by getLuceneIndexer or by the first init call on any instance.
     */
    private static LuceneIndexer indexer = null;
    private static LuceneIndexMgr ixmgr = null;
    public static String datadir = null;
    /**
     * Maps a mime type string to a Boolean indexable flag; it is rebuilt from scratch on each
     * init.
     */
    public static Map indexableMap = null;
    /**
     * Used unless the server config supplies a non-empty defaultCharSet.
     */
    public static String defaultCharSet = "UTF-8";
    static DSLogger cat = DSLogger.getInstance(LuceneIndexer.class);
    /**
     * Base name of the resource bundle whose keys are mime types and whose values are flags or OS
     * lists.
     */
    private final static String indexabledata =
        "com.cymelia.docushare.index.server.lucene.Index";
    
    public LuceneIndexer()
    {
        cat.info("LuceneIndexer: creating new instance...");
    }

    // Make sure that the shared instance is initialised only once.
    public static LuceneIndexer getLuceneIndexer() throws DSException
    {
        // Created lazily; init(null) then loads the manager, config and mime map before the
        // instance is returned.
        if (indexer == null)
        {
            indexer = new LuceneIndexer();
            indexer.init(null);
        }
        return indexer;
    }
    
    /** @see Indexer#init(Object) */
    public void init(Object clientdata) throws DSException
    {
        // When init is called on a directly constructed object, it becomes the shared instance
        // only if none exists yet.
        if (indexer == null)
            indexer = this;
        
        try
        {
            ixmgr = LuceneIndexMgr.getLuceneIndexMgr();
            datadir = IndexServerConfig.getProperty("dataDir");
            // A missing or empty dataDir stops init here; the catch below rewraps it with only its
            // message.
            if (datadir == null || datadir.length() == 0)
                throw new DSException(DSException.INVALID_PARAMETER,
                    "Undefined data directory.");
            
            String str = IndexServerConfig.getProperty("defaultCharSet");
            if (str != null && str.length() != 0)
                defaultCharSet = str;

            // A new map is made before loading because loadIndexableData is static and writes
            // straight into this field.
            indexableMap = new HashMap();
            loadIndexableData();
        }
        catch (Exception e)
        {
            // Every failure, including a missing bundle or data directory, surfaces as
            // CAUGHT_EXCEPTION carrying just the original message.
            cat.error("LuceneIndexer: Caught exception: " + e.getMessage());
            throw new DSException(
                DSException.CAUGHT_EXCEPTION, "LuceneIndexer: Caught exception: " 
                    + e.getMessage());
        }
    }

    /** @see Indexer#submit(JobData,Object) */
    public boolean submit(JobData job, Object clientdata) throws DSException
    {
        if (job == null)
        {
            cat.error("LuceneIndexer.submit: Job is null. " +
                "No job to process. Skipping.");
            // A null job is logged and reported as handled (true) instead of reaching the manager.
            return true;
        }
        
        return ixmgr.submit(job, clientdata);
    }

    /** @see Indexer#resetIndex(Object) */
    public void resetIndex(Object clientdata) throws DSException
    {
        try
        {
            cleanDataDir();
            // After the directory is emptied, the create flag true makes Lucene write a new empty
            // index there.
            IndexWriter ixw = new IndexWriter(
                    datadir, new StandardAnalyzer(), true);
            ixw.close();
        }
        catch (Exception e)
        {
            cat.error("LuceneIndexer.resetIndex: Caught exception: " 
                + e.getMessage());
            throw new DSException(
                DSException.CAUGHT_EXCEPTION, "LuceneIndexer.resetIndex: Caught exception: " 
                    + e.getMessage());
        }
    }

    /** @see Indexer#createIndex(Object) */
    public void createIndex(Object clientdata) throws DSException
    {
        try
        {
            // The create flag true replaces any index in datadir with an empty one, without
            // deleting other files first.
            IndexWriter ixw = new IndexWriter(
                datadir,  new StandardAnalyzer(), true);
            ixw.close();
        }
        catch (Exception e)
        {
            cat.error("LuceneIndexer.createIndex: Caught exception: " 
                + e.getMessage());
            throw new DSException(
                DSException.CAUGHT_EXCEPTION, 
                "LuceneIndexer.createIndex: Caught exception: " 
                    + e.getMessage());
        }
    }

    /** @see Indexer#deleteIndex(Object) */
    public void deleteIndex(Object clientdata) throws DSException
    {
        try
        {
            cleanDataDir();
        }
        catch (Exception e)
        {
            cat.error("LuceneIndexer.deleteIndex: Caught exception: " 
                + e.getMessage());
            throw new DSException(
                DSException.CAUGHT_EXCEPTION, 
                "LuceneIndexer.deleteIndex: Caught exception: " 
                    + e.getMessage());
        }
    }

    /** @see Indexer#optimizeIndex(Object) */
    public void optimizeIndex(Object clientdata) throws DSException
    {
        try
        {
            // The create flag false opens the existing index, so this throws if datadir holds no
            // index.
            IndexWriter ixw = new IndexWriter(
                datadir,  new StandardAnalyzer(), false);
            ixw.optimize();
            ixw.close();
        }
        catch (Exception e)
        {
            cat.error("LuceneIndexer.optimize: Caught exception: " 
                + e.getMessage());
            throw new DSException(
                DSException.CAUGHT_EXCEPTION, "LuceneIndexer.optimize: Caught exception: " 
                    + e.getMessage());
        }
    }

    /** @see Indexer#canIndex(String,Object) */
    public boolean canIndex(String mimetype, Object clientdata)
    {
        // Mime types absent from the bundle are never indexable; present ones return their stored
        // flag.
        if (indexableMap.containsKey(mimetype))
            return ((Boolean) indexableMap.get(mimetype)).booleanValue();
        
        return false;
    }

    /** @see Indexer#close(Object) */
    public void close(Object clientdata)
    {
        // Each field is nulled after release, so a second close does nothing.
        if (ixmgr != null)
        {
            ixmgr.close();
            ixmgr = null;
        }
        
        if (indexableMap != null)
        {
            indexableMap.clear();
            indexableMap = null;
        }
    }

    /** @see Indexer#updateConfig(Object) */
    public void updateConfig(Object clientdata) throws DSException
    {
        // Relies on init having set ixmgr.
        ixmgr.updateConfigData();
    }

    /** @see Indexer#execute(String,Object,Object) */
    public void execute(String command, Object param, Object clientdata)
        throws DSException
    {
    }

    //---------------------- Private functions used only by this class ------
    
    /** 
     * Delete all of the files and sub directories in the specified data
     * directory, if it already exists.  If not, create it.
     */
    private void cleanDataDir() throws DSException
    {
        try
        {
            File cdir = new File(datadir);
            // The File is never null, so only the existence test matters; a missing directory is
            // created and there is nothing to clear.
            if (cdir == null || !cdir.exists())
            {
                cdir.mkdir();
                return;
            }
            
            File[] files = cdir.listFiles();
            if (files == null || files.length == 0)
                return;
            
            // Subdirectories are removed recursively through IndexUtil, plain files one by one;
            // the data directory itself is kept.
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                    IndexUtil.deleteDir(files[i]);
                else
                    files[i].delete();
            }
        }
        catch (Exception e)
        {
            throw new DSException(DSException.CAUGHT_EXCEPTION, 
                "LuceneIndexer.cleanDataDir: Caught Exception: ", e);
        }
    }

    /**
     * Load the Index property file that specifies what mime types
     * Lucene can index.
     */
    private static void loadIndexableData()
    {
        // getBundle throws when the bundle cannot be found, which init turns into a DSException.
        ResourceBundle res = ResourceBundle.getBundle(indexabledata);
        if (res == null)
            return;
        
        Enumeration eEnum = res.getKeys();
        if (eEnum == null)
            return;
        
        while (eEnum.hasMoreElements())
        {
            String mimetype = (String) eEnum.nextElement();
            String val = res.getString(mimetype);
            // Empty or "0" disables the type and "1" enables it; any other value is read as a
            // comma-separated OS list, e.g. "Windows, Linux" enables the type on a Linux host.
            if (val == null || val.length() == 0 || val.equals("0"))
            {
                cat.info("loadIndexableData: adding " + mimetype + " = 0");
                indexableMap.put(mimetype, new Boolean(false));
            }
            else if (val.equals("1"))
            {
                cat.info("loadIndexableData: adding " + mimetype + " = 1");
                indexableMap.put(mimetype, new Boolean(true));
            }
            else
            {
                boolean isEnabled = isOSEnabled(val);
                cat.info("loadIndexableData: adding " + mimetype 
                    + " = " + (isEnabled ? "1" : "0") + " for this OS.");
                indexableMap.put(mimetype, new Boolean(isEnabled));
            }
        }
    }

    /** 
     * @param
     *      val property value to compare with the current system's os.name.
     */
    private static boolean isOSEnabled(String val)
    {
        if (cat.isDebugEnabled())
            cat.debug("isOSEnabled: called with value = " + val);
        
        if (val == null || val.length() == 0 || val.trim().length() == 0)
            return false;
        
        // Lower-cased so the comparison with each token ignores case.
        String osname = System.getProperty("os.name").toLowerCase();
        

        String str = val.trim();
        StringTokenizer stok = new StringTokenizer(str, ",");
        while (stok.hasMoreTokens())
        {
            String osn = stok.nextToken().trim();
            // A token made only of spaces, such as the middle of "Linux, ,SunOS", is empty after
            // trim and skipped.
            if (osn == null || osn.length() == 0)
                continue;
            // Substring match: token "win" matches os.name "Windows XP", since "windows xp"
            // contains "win".
            if (osname.indexOf(osn.toLowerCase()) != -1)
            {
                if (cat.isDebugEnabled())
                    cat.debug("isOSEnabled: returning true.");
                return true;
            }
        }
        
        if (cat.isDebugEnabled())
            cat.debug("isOSEnabled: returning false.");
        
        return false;
    }

    /** @see Indexer#redoUpdateSummary(Vector) */
    public int redoUpdateSummary(Vector handles) throws DSException
    {
        // Always reports 0 and ignores the handles.
        return 0;
    }
}
