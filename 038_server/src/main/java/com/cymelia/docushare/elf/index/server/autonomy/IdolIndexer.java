/*
 * Connects the IDOL search back end to the index server's Indexer interface. init loads
 * IdolIndexerConfig and gets the shared IdolIndexMgr. It then blocks while it checks the DiSH,
 * IDOL, IDOL component, content and FileSystemFetch services through their GetStatus actions. If
 * FileSystemFetch's import fields no longer match the schema's multi-valued properties, it
 * rewrites that config and restarts FileSystemFetch. Jobs go to IdolIndexMgr, and index upkeep
 * goes to the IdolAdmin singleton, with database names built as "db_" plus an Integer id taken
 * from clientdata. Instance and manager are static, so init must run before submit or
 * refreshConfigData, and close clears both.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.autonomy.aci.AciResponse;
import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.elf.index.server.IndexServerConfig;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.elf.index.server.IndexUtil;
import com.cymelia.docushare.elf.index.server.Indexer;
import com.cymelia.docushare.elf.index.server.JobData;
import com.cymelia.docushare.elf.index.server.PropData;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class IdolIndexer implements Indexer {

    /**
     * Single shared instance handed out by getIdolIndexer; close resets it to null.
     */
    private static IdolIndexer indexer = null;
    /**
     * Manager that receives submitted jobs and config refreshes; it is null until init runs and
     * again after close.
     */
    private static IdolIndexMgr ixmgr = null;

    public IdolIndexer() {
        cat().info("IdolIndexer: creating new instance...");
    }

    /**
     * Creates the instance lazily on first call; after close, the next call builds a fresh one.
     */
    public static IdolIndexer getIdolIndexer() {
        if (indexer == null) {
            indexer = new IdolIndexer();
        }
        return indexer;
    }

    /**
     * Order matters: the indexer config is initialised and the manager obtained before any service
     * is probed, so even a failed init leaves ixmgr set. DiSH gets a single check with no retry.
     * IDOL, its components and FileSystemFetch are retried within idolInitTimeout minutes. Content
     * servers, like DiSH, get one check each.
     */
    @Override
    public void init(Object clientdata) throws Exception {
        cat().info("IdolIndexer.init: called; calling getConfig()...");
        IdolIndexerConfig ixc = IdolIndexerConfig.getConfig();
        ixc.init(clientdata);
        cat().info("IdolIndexer.init:calling getIdolIndexMgr()...");
        ixmgr = IdolIndexMgr.getIdolIndexMgr();

        try {
            // Reads the DiSH, IDOL, content and FileSystemFetch settings from installdir; the
            // FileSystemFetch port and host later come from this same object.
            IdolServerConfig icfg = new IdolServerConfig(IdolIndexMgr.installdir);

            // Check DISH
            int dishport = stringToInt(icfg.getDiSHConfigProperty("Service", "ServicePort"));
            // stringToInt gives -1 when the property is absent or not numeric, so either case
            // stops init here.
            if (dishport == -1) {
                throw new Exception("Invalid DiSH service port.");
            }
            String dishhost = icfg.getdishHost();
            if (dishhost == null) {
                dishhost = "localhost";
            }
            String resp = null;
            String stat = null;
            // A failed call leaves the exception message in stat, so an unreachable server is
            // handled like any status other than Running.
            try {
                resp = IdolAdmin.doHttpAction("GetStatus", null, dishhost, dishport);
                stat = IdolAdmin.getTagValue(resp, "RESPONSE");
            } catch (Exception e) {
                stat = e.getMessage();
            }
            cat().info("IdolIndexer.init: dish status = " + stat);
            if (!stat.equalsIgnoreCase("Running")) {
                throw new Exception("DiSH server is not running.");
            }

            // Check IDOL main
            String idolhost = icfg.getidolHost();
            int isvcport = stringToInt(icfg.getIDOLConfigProperty("Service", "ServicePort"));
            if (isvcport == -1) {
                throw new Exception("Invalid IDOL service port.");
            }
            int retry = 0;
            // Retry budget: with idolInitTimeout = 5 the limit is 300000 ms, so retry reaches 10
            // on the tenth failure (10*30000 >= 300000) and init throws after nine 30-second
            // sleeps.
            int sleepms = 30000;
            while (true) {
                try {
                    resp = IdolAdmin.doHttpAction("GetStatus", null, idolhost, isvcport);
                    stat = IdolAdmin.getTagValue(resp, "RESPONSE");
                } catch (Exception e) {
                    stat = e.getMessage();
                }
                cat().info("IdolIndexer.init: idol status = " + stat);
                if (stat.equalsIgnoreCase("Running")) {
                    break;
                }
                retry++;
                cat().info("IdolIndexer.init: Retrying on idol server (" + retry + ")...");
                if ((retry*sleepms) >= (IdolIndexMgr.idolInitTimeout*60000)) {
                    throw new Exception("IDOL server is not running.");
                }
                try {
                    Thread.sleep(sleepms);
                } catch (Exception e) {/*ignore*/}
            }

            // Check IDOL components
            int aciport = stringToInt(icfg.getIDOLConfigProperty("Server", "Port"));
            if (aciport == -1) {
                throw new Exception("Invalid IDOL aci port.");
            }
            // retry is reset only once, before this loop, so no-component answers, failed calls
            // and non-running components all draw on one shared budget.
            retry = 0;
            boolean doretry = false;
            // Each pass asks IDOL for its full status again. All later checks run inside this
            // loop, and only the break at its end exits normally.
            while (true) {
                AciResponse comp = null;
                try {
                    doretry = false;
                    AciResponse aciresp = IdolAdmin.doAction("GetStatus", null, idolhost, aciport);
                    // Takes the first "component" element; its children are the individual
                    // components whose status is checked below.
                    comp = aciresp.findFirstOccurrence("component");
                    if (comp == null) {
                        cat().info("IdolIndexer.init: [1] Retrying on idol components (" + retry + ")...");
                        retry++;
                        if ((retry*sleepms) >= (IdolIndexMgr.idolInitTimeout*60000)) {
                            // This throw is inside the try, so the catch below takes it, raises
                            // retry again, finds it still over the limit and throws the same
                            // message out of the loop.
                            throw new Exception("IDOL server and its component(s) are not running.");
                        }
                        try {
                            Thread.sleep(sleepms); 
                        } catch (Exception e) {/*ignore*/}
                        continue;
                    }
                } catch (Exception e) {
                    cat().error("IdolIndexer.init: exception calling idol getstatus: " + e.getMessage());
                    cat().info("IdolIndexer.init: [1] Retrying (" + retry + ")...");
                    retry++;
                    if ((retry*sleepms) >= (IdolIndexMgr.idolInitTimeout*60000)) {
                        throw new Exception("IDOL server and its component(s) are not running.");
                    }
                    try {
                        Thread.sleep(sleepms);
                    } catch (Exception ignored) {}
                    continue;
                }
                AciResponse chcomp = comp.child();
                // Walks the component siblings in order. The first one not Running causes a sleep,
                // sets doretry and stops the walk, so the next pass queries everything again.
                while (chcomp != null) {
                    String name = chcomp.getName();
                    // The default of "" makes a component with no status tag count as not running.
                    stat = chcomp.getTagValue("status", "");
                    cat().info("IdolIndexer.init: " + name + " status = " + stat);
                    if (stat == null || !stat.equalsIgnoreCase("Running")) {
                        doretry = true;
                        retry++;
                        if ((retry*sleepms) >= (IdolIndexMgr.idolInitTimeout*60000)) {
                            throw new Exception(name + " server is not running.");
                        }
                        try {
                            Thread.sleep(sleepms);
                        } catch (Exception e) {/*ignore*/}
                        break;
                    }
                    chcomp = chcomp.next();
                }
                if (doretry) {
                    cat().info("IdolIndexer.init: [2] Retrying on idol components (" + retry + ")...");
                    continue; // retry all over again
                }

                // Check all IDOL contents
                int contentcount = icfg.getContentCount();
                Vector vcontents = icfg.getContents();
                // Content servers are checked only when more than one is configured, and any one
                // not Running ends init at once without a retry.
                if (contentcount > 1) {
                    for (int i=0; i<vcontents.size(); i++) {
                        Map cmap = (Map)vcontents.elementAt(i);
                        String str = (String)cmap.get("Service.ServicePort");
                        // A missing or non-numeric port leaves svcport at 0, and the status call
                        // is still tried on that port.
                        int svcport = 0;
                        try {
                            svcport = Integer.parseInt(str);
                        } catch (Exception e) {/*ignore*/}
                        try {
                            resp = IdolAdmin.doHttpAction("GetStatus", null, idolhost, svcport);
                            stat = IdolAdmin.getTagValue(resp, "RESPONSE");
                        } catch (Exception e) {
                            stat = e.getMessage();
                        }
                        cat().info("IdolIndexer.init: content" + i + " status = " + stat);
                        if (!stat.equalsIgnoreCase("Running")) {
                            throw new Exception("content"+i+" server is not running.");
                        }
                    }
                }

                // Everything is running
                // See if multi-valued DocuShare props and FSF props are the same
                // If not, update cfg
                // May need to restart FSF if props are updated to make the changed effective
                
                // 1. Get multi-valued props list from DocuShare schema
                Vector schMvProps = getMultivaluedPropsFromSchema();
                if (cat().isDebugEnabled()) {
                    cat().debug("IdolIndexer.init: multi-valued fields from schema = " + schMvProps);
                }

                // 2. Get multi-valued list from FSF
                IdolFSFConfig fsfcfg = new IdolFSFConfig();
                Vector fsfMvProps = fsfcfg.getImportFields();
                if (cat().isDebugEnabled()) {
                    cat().debug("IdolIndexer.init: multi-valued fields from FSF = " + fsfMvProps);
                }

                // 3. Compare if same or not; if not same, update FSF cfg
                boolean fsfchanged = false;
                // A nonzero result means the two field lists differ.
                if (IndexUtil.compareList(schMvProps, fsfMvProps) != 0) {
                    cat().info("IdolIndexer.init: multi-valued fields list is not the same; updating FSF cfg...");
                    // The schema list replaces FileSystemFetch's import fields in its config; the
                    // running process picks up the change only after the restart below.
                    fsfcfg.setImportFields(schMvProps);
                    cat().info("IdolIndexer.init: Done updating FSF cg.");
                    cat().info("*** IdolIndexer.init: NEED TO RE-START FileSystemFetch to make cfg changes effective. ****");
                    fsfchanged = true;
                } else {
                    cat().info("IdolIndexer.init: multi-valued fields list are the same; FSF cfg is up-to-date.");
                }

                // 4. If FSF cfg changed, stop and re-start FSF
                cat().info("*** IdolIndexer.init: fsfchanged = " + fsfchanged);
                if (fsfchanged) {
                    // Reloads the server config so the FileSystemFetch port and host read next
                    // match the file just written.
                    icfg = new IdolServerConfig(IdolIndexMgr.installdir);
                }
                cat().info("*** IdolIndexer.init: getting fsf ports...");
                int fsfport = stringToInt(icfg.getFSFConfigProperty("Service", "ServicePort"));
                if (fsfport == -1) {
                    throw new Exception("Invalid FileSystemFetch service port.");
                }
                String fsfhost = icfg.getfsfHost();
                if (fsfchanged) {
                    cat().info("IdolIndexer.init: stopping FSF ...");
                    try {
                        // A failed Stop is only logged; the status poll that follows decides
                        // whether FileSystemFetch actually stopped.
                        resp = IdolAdmin.doHttpAction("Stop", null, fsfhost, fsfport);
                    } catch (Exception fe) {
                        cat().error("IdolIndexer.init: caught exception stopping FSF: "+fe+": "+fe.getMessage());
                    }
                    try {
                        // Gives FileSystemFetch 10 seconds to act on Stop before the first poll.
                        Thread.sleep(10000);
                    } catch (Exception e) {/*ignore*/}
                    // This loop polls every 5 s while FSF answers Running, and gives up once
                    // idolInitTimeout minutes have passed.
                    long stopt0 = System.currentTimeMillis();
                    while (true) {
                        resp = null;
                        stat = null;
                        cat().info("IdolIndexer.init: getting fsf status ... ");
                        try {
                            resp = IdolAdmin.doHttpAction("GetStatus", null, fsfhost, fsfport);
                            stat = IdolAdmin.getTagValue(resp, "RESPONSE");
                        } catch (Exception e) {
                            cat().error("IdolIndexer.init: caught exception getting fsf status: "+e+": "+e.getMessage());
                            stat = e.getMessage();
                        }
                        cat().info("IdolIndexer.init: fsf status = " + stat);
                        if (stat.equalsIgnoreCase("Running")) {
                            cat().info("IdolIndexer.init: FSF is still running.");
                            // The 60000L literal makes this a long product, compared against the
                            // time elapsed since stopt0.
                            if ((System.currentTimeMillis() - stopt0) >= (IdolIndexMgr.idolInitTimeout*60000L)) {
                                throw new Exception("FileSystemFetch server did not stop.");
                            }
                            try {
                                Thread.sleep(5000);
                            } catch (Exception e) {/*ignore*/}
                            continue;
                        }
                        cat().info("IdolIndexer.init: FSF is now stopped.");
                        break;
                    }

                    // The start script differs by platform. Its path is built from the
                    // com.cymelia.docushare.install system property, and waitFor blocks until the
                    // script exits.
                    String osname = System.getProperty("os.name").toLowerCase();
                    if (osname.indexOf("windows") != -1) { // Windows
                        cat().info("IdolIndexer.init: starting FSF ...");
                        String dshome = System.getProperty("com.cymelia.docushare.install");
                        String startfsf = dshome + "/bin/startfsf.bat";
                        Process cproc = Runtime.getRuntime().exec(new String[] {startfsf});
                        // waitFor blocks until the script ends; its exit value is only logged, and
                        // step 5 decides whether the start worked.
                        int exitval = cproc.waitFor();
                        cat().info("IdolIndexer.init: startfsf exit value = " + exitval);
                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {/*ignore*/}
                        cat().info("IdolIndexer.init: started FSF.");
                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {/*ignore*/}
                    } else { // non-Windows
                        cat().info("*** IdolIndexer.init: starting FSF ...");
                        String dshome = System.getProperty("com.cymelia.docushare.install");
                        String[] startfsf = {dshome + "/bin/idol", "startfsf"};
                        Process cproc = Runtime.getRuntime().exec(startfsf);
                        int exitval = cproc.waitFor();
                        cat().info("IdolIndexer.init: startfsf exit value = " + exitval);
                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {/*ignore*/}
                        cat().info("IdolIndexer.init: started FSF.");
                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {/*ignore*/}
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {/*ignore*/}
                }

                // 5. Check FSF server is running
                long t0 = System.currentTimeMillis();
                // A fixed two-minute limit, independent of idolInitTimeout. This check runs
                // whether or not FileSystemFetch was restarted.
                long fsftimeout = (2*60*1000); // 2 minutes
                while (true) {
                    resp = null;
                    stat = null;
                    cat().info("IdolIndexer.init: getting fsf status ... ");
                    try {
                        resp = IdolAdmin.doHttpAction("GetStatus", null, fsfhost, fsfport);
                        stat = IdolAdmin.getTagValue(resp, "RESPONSE");
                    } catch (Exception e) {
                        cat().error("IdolIndexer.init: caught exception getting fsf status: "+e+": "+e.getMessage());
                        stat = e.getMessage();
                    }
                    cat().info("IdolIndexer.init: fsf status = " + stat);
                    if (stat.equalsIgnoreCase("Running")) {
                        cat().info("IdolIndexer.init: FSF is running.");
                        break;
                    }
                    // Timing example: polls run about 5 s apart from t0, so once more than 120000
                    // ms have passed without Running, the next failed poll throws.
                    if ((System.currentTimeMillis() - t0) > fsftimeout) {
                        throw new Exception("FileSystemFetch server is not running.");
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {/*ignore*/}
                }

                break; /* success */
            } // while
        } catch (Exception e) { 
            cat().error("IdolIndexer.init: Caught exception: " + e + ": " + e.getMessage());
            throw new Exception("IdolIndexer.init: Caught exception: " + e + ": " + e.getMessage());
        }
    }

    /**
     * A null job is logged and reported as true without reaching the manager. Any other job is
     * passed to ixmgr, so init must already have run.
     */
    @Override
    public boolean submit(JobData job, Object clientdata) throws Exception {
        if (job == null) {
            cat().error("IdolIndexer.submit: Job is null. No job to process. Skipping.");
            return true;
        }
        return ixmgr.submit(job, clientdata);
    }

    /**
     * clientdata must be an Integer index id or null, and null means 0. A value of another type
     * raises ClassCastException, which is wrapped like any other failure.
     */
    @Override
    public void createIndex(Object clientdata) throws Exception {
        try {
            int id = (clientdata == null) ? 0 : ((Integer)clientdata).intValue();
            IdolAdmin.getIdolAdmin().createDB(id);
        } catch (Exception e) {
            cat().error("IdolIndexer.createIndex: Caught exception: " + e.getMessage());
            throw new Exception("IdolIndexer.createIndex: Caught exception: " + e.getMessage());
        }
    }

    /**
     * The id maps to a database name. For example, clientdata 3 gives "db_3", and null gives
     * "db_0".
     */
    @Override
    public void deleteIndex(Object clientdata) throws Exception {
        try {
            int id = (clientdata == null) ? 0 : ((Integer)clientdata).intValue();
            String dbname = "db_" + id;
            IdolAdmin.getIdolAdmin().deleteDB(dbname);
        } catch (Exception e) {
            cat().error("IdolIndexer.deleteIndex: Caught exception: " + e.getMessage());
            throw new Exception("IdolIndexer.deleteIndex: Caught exception: " + e.getMessage());
        }
    }

    /**
     * Runs in order: delete all databases, create db_0, reset the databases, wait 5 s, then sync.
     * The first two steps get one attempt each. The last two each retry at one-second intervals.
     */
    @Override
    public void resetIndex(Object clientdata) throws Exception {
        try {
            IdolAdmin.getIdolAdmin().deleteAllDBs();
        } catch (Exception e) {
            cat().error("IdolIndexer.resetIndex: Caught exception deleting all DBs: " + e.getMessage());
            throw new Exception("IdolIndexer.resetIndex: Caught exception deleting all DBs: " + e.getMessage());
        }
        try {
            IdolAdmin.getIdolAdmin().createDB(0);
        } catch (Exception e) {
            cat().error("IdolIndexer.resetIndex: Caught exception creating db_0: " + e.getMessage());
            throw new Exception("IdolIndexer.resetIndex: Caught exception creating db_0: " + e.getMessage());
        }
        // The eleventh failure pushes retrycount to 11 (> 10) and throws, so each retried step
        // gets 11 attempts.
        int retrycount = 0;
        while (true) {
            try {
                IdolAdmin.getIdolAdmin().resetDBs();
            } catch (Exception e) {
                cat().error("IdolIndexer.resetIndex("+retrycount+"): resetDB: Caught exception: " + e.getMessage());
                if (++retrycount > 10) {
                    throw new Exception("IdolIndexer.resetIndex: resetDB: Caught exception: " + e.getMessage());
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {/*ignore*/}
                continue;
            }
            break; // success
        }
        // Fixed 5-second pause between the reset and the sync.
        try {
            Thread.sleep(5000);
        } catch (Exception e) {/*ignore*/}
        retrycount = 0;
        while (true) {
            try {
                IdolAdmin.getIdolAdmin().dreSync();
            } catch (Exception e) {
                cat().error("IdolIndexer.resetIndex("+retrycount+"): dreSync: Caught exception: " + e.getMessage());
                if (++retrycount > 10) {
                    throw new Exception("IdolIndexer.resetIndex: dreSync: Caught exception: " + e.getMessage());
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {/*ignore*/}
                continue;
            }
            break; // success
        }
    }

    /**
     * Only the exact command "DRECOMPACT" compacts the databases; null or any other string does
     * nothing. Non-String clientdata fails the cast and is rethrown wrapped.
     */
    @Override
    public void optimizeIndex(Object clientdata) throws Exception {
        try {
            String command = (String)clientdata;
            if (command != null && command.equals("DRECOMPACT")) {
                IdolAdmin.getIdolAdmin().compactDBs();
            }
        } catch (Exception e) {
            cat().error("IdolIndexer.optimizeIndex: Caught exception: " + e.getMessage());
            throw new Exception("IdolIndexer.optimizeIndex: Caught exception: " + e.getMessage());
        }
    }

    /**
     * The answer depends only on the MIME type; clientdata is ignored.
     */
    @Override
    public boolean canIndex(String mimetype, Object clientdata) throws Exception {
        return IdolIndexerConfig.getConfig().canIndex(mimetype);
    }

    /**
     * Closes the manager once and clears both statics, so after this, submit needs a fresh init.
     */
    @Override
    public void close(Object clientdata) {
        if (ixmgr != null) {
            ixmgr.close();
            ixmgr = null;
        }
        indexer = null;
    }

    /**
     * Re-initialises the shared config from clientdata and then tells the manager to reread it.
     * This needs a prior init, because ixmgr is used directly.
     */
    @Override
    public void refreshConfigData(Object clientdata) throws Exception {
        IdolIndexerConfig ixc = IdolIndexerConfig.getConfig();
        ixc.init(clientdata);
        ixmgr.updateConfigData();
    }

    /**
     * Dispatches on the exact command string. DRESYNC syncs, getTotalIndexedCount returns a boxed
     * Long, and setDbReadOnly expects a Boolean param. Any other command is passed to doCommand
     * with the db name and param as a String. Everything except getTotalIndexedCount returns null.
     * Any failure, including a null command, is rethrown wrapped.
     */
    @Override
    public Object execute(String command, Object param, Object clientdata) throws Exception {
        if (cat().isDebugEnabled()) {
            cat().debug("IdolIndexer.execute: called; command = " + command + "; param = " + param + "; clientdata = " + clientdata);
        }
        try {
            if (command.equals("DRESYNC")) {
                IdolAdmin.getIdolAdmin().dreSync();
                return null;
            } else if (command.equals("getTotalIndexedCount")) {
                long count = IdolAdmin.getIdolAdmin().getTotalIndexedCount();
                return new Long(count);
            } else if (command.equals("setDbReadOnly")) {
                int id = (clientdata == null) ? 0 : ((Integer)clientdata).intValue();
                String dbname = "db_" + id;
                IdolAdmin.getIdolAdmin().setDbReadOnly(dbname, (Boolean)param);
                return null;
            } else {
                int id = (clientdata == null) ? 0 : ((Integer)clientdata).intValue();
                String dbname = "db_" + id;
                IdolAdmin.getIdolAdmin().doCommand(command, dbname, (String)param);
            }
        } catch (Exception e) {
            cat().error("IdolIndexer.execute: Caught exception: " + e + "; " + e.getMessage());
            throw new Exception("IdolIndexer.execute: Caught exception: " + e + "; " + e.getMessage());
        }
        return null;
    }

    /** Get the indexer configuration.
     * 
     *  @return the indexer configuration
    **/
    @Override
    public IndexServerConfig getConfig(Object clientdata) throws Exception {
        return IdolIndexerConfig.getConfig();
    }

    /** Set the indexer configuration properties.
     * 
     *  @param props a properties object
    **/
    @Override
    public void setConfig(Properties props, Object clientdata) throws Exception {
        IdolIndexerConfig.getConfig().setProperties(props);
    }

    @Override
    public boolean updateConfig(Object clientdata) throws Exception {
        // clientdata is passed to the config as a String, so other types fail the cast.
        return IdolIndexerConfig.getConfig().updateConfig((String)clientdata);
    }

    /**
     * Turns a port string into an int, giving -1 for null or non-numeric input. Callers treat -1
     * as an invalid port.
     */
    private int stringToInt(String str) {
        int result = -1;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {/*ignore*/}
        return result;
    }

    /** Returns the mapped names of the multi-valued properties in the schema. **/
    private Vector getMultivaluedPropsFromSchema() throws Exception {
        // When the schema map is unavailable, null is returned in place of an empty list.
        Map propsmap = IndexUtil.getIndexUtil().getPropsMap();
        if (propsmap == null) {
            return null;
        }
        Vector mprops = new Vector();
        Set keys = propsmap.keySet();
        Iterator it = keys.iterator();
        String pname = null;
        Map map = null;
        String ptype = null;
        String iname = null;
        while (it.hasNext()) {
            pname = (String)it.next();
            map = (Map)propsmap.get(pname);
            // Only entries whose "multi" value is exactly "true" are collected; null entries are
            // skipped.
            if (map != null && ((String)map.get("multi")).equals("true")) {
                iname = IndexUtil.internalName(pname);
                // skip over "acl" and "parents"
                if ((iname.equals("acl") == false) && (iname.equals("parents") == false)) {
                    ptype = (String)map.get("type");
                    mprops.addElement(getMappedPropName(iname, PropData.stringTypeToInt(ptype)));
                }
            }
        }
        return mprops;
    }

    /**
     * Builds the indexed field name from a type-based prefix. For example, name "size" with
     * PropData.LONG gives "num_size", DATETIME gives "date_size", and any type not listed falls to
     * "str_size".
     */
    public static String getMappedPropName(String name, int itype) {
        if (name == null) {
            return null;
        }
        String prefix = null;
        switch (itype) {
            case PropData.INTEGER:
            case PropData.FLOAT:
            case PropData.BIGDECIMAL:
            case PropData.LONG:
                prefix = "num_";
                break;
            case PropData.DATE:
            case PropData.DATETIME:
                prefix = "date_";
                break;
            case PropData.TEXT:
                prefix = "txt_";
                break;
            case PropData.REFERENCE:
                prefix = "ref_";
                break;
            default:
                prefix = "str_";
                break;
        }
        return prefix+name;
    }

    /**
     * Shares the index server's logger, so output from this class goes to the same log as
     * IndexServerImpl.
     */
    private static Logger cat() {
        return IndexServerImpl.cat;
    }

    /**
     * Returns a constant 0. The count returned by execute("getTotalIndexedCount") comes from
     * IdolAdmin instead.
     */
    @Override
    public long getTotalIndexedCount() {
        return 0L;
    }
}
