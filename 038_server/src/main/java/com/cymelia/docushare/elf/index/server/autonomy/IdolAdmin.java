package com.cymelia.docushare.elf.index.server.autonomy;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciCache;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;
import com.cymelia.docushare.elf.index.server.BlockMgr;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class IdolAdmin {

   private static IdolAdmin     admin    = null; // singleton
   private static Logger        cat      = IndexServerImpl.cat;

   private IdolAdmin() {
   }


   /**
    * Get the instance.
    */

   public static IdolAdmin getIdolAdmin() {
      // Lazy creation without synchronization; two threads calling at once could each build an
      // instance.
      if (admin == null) {
         admin = new IdolAdmin();
      }
      return admin;
   }


   /***********************************************************
    * Create database:
    *
    * http://127.0.0.1:9000/DRECREATEDBASE?DREDbName=db_n
    *
    ***********************************************************/

   public void createDB(int id)
         throws
            Exception {

      String command  = "DRECREATEDBASE";
      // Database names follow the pattern "db_" plus the id. For example, id 15 gives db_15.
      String dbname   = "db_"+id;
      cat.info("IdolAdmin.createDB: creating db, name = "+dbname);
      String jid      = doCommand(command,dbname);
      cat.info("Database created with jid = "+jid);
      waitForJobCompletion(jid);
   }

   /***********************************************************
    * Delete database:
    *
    * http://127.0.0.1:9000/DREREMOVEDBASE?DREDbName=alias_name
    *
    ***********************************************************/

   public void deleteDB(String dbname)
         throws
            Exception {
      String command  = "DREREMOVEDBASE";
      cat.info("IdolAdmin.deleteDB: deleting db, name = "+dbname);
      String jid      = doCommand(command,dbname);
      cat.info("Database deleted with jid = "+jid);
      waitForJobCompletion(jid);
   }


   /***********************************************************
    * delete all DBs
    *
    ***********************************************************/

   public void deleteAllDBs()
         throws
            Exception {

      // get a list of all dbs

      Vector dbs  = getAllDBs();
      if (dbs == null) {
         throw new Exception("IdolAdmin.deleteAllDBs: could not get the database list.");
      }

      // delete them

      for (int i = 0; i < dbs.size(); i++) {
         // Each deletion waits for its job to finish before the next one starts.
         deleteDB((String)dbs.elementAt(i));
         cat.info("IdolAdmin.deleteAllDBs: deleted "+(String)dbs.elementAt(i));
      }
   }


   /***********************************************************
    * delete all DBs, and re-initialize to a default state
    *
    ***********************************************************/

   public void resetDBs()
         throws
            Exception {

      // call DREINITIAL
      cat.info("IdolAdmin.resetDBs: calling DREINITIAL...");
      String jid  = doCommand("DREINITIAL",null);
      waitForJobCompletion(jid);

   }


   /***********************************************************
    * issue a DRESYNC
    *
    ***********************************************************/

   public void dreSync() throws Exception {

      // call DRESYNC
      cat.info("IdolAdmin.dreSync: calling DRESYNC...");
      String jid  = doCommand("DRESYNC",null);
      waitForJobCompletion(jid);
   }


   /***********************************************************
    * compact the DBs
    *
    ***********************************************************/

   public void compactDBs() throws Exception {

      String command  = "DRECOMPACT";

      // call DRECOMPACT
      cat.info("IdolAdmin.compactDBs: calling DRECOMPACT...");
      String jid      = doCommand(command,null);
      waitForJobCompletion(jid);
   }


   /***********************************************************
    * change the db read only status
    * @param dbname the name of the db
    * @param val - the read only value; true or false
    * @throws Exception
    *
    ***********************************************************/

   public void setDbReadOnly(String dbname, boolean val) throws Exception {

      //  http://127.0.0.1:9000/DREDBSETOPTIONS?DREDbName=db_15&ReadOnly=

      cat.info("IdolAdmin.setDBReadOnly: val="+val);
      // The option goes out as "ReadOnly=true" or "ReadOnly=false" after the database name.
      String jid      = doCommand("DREDBSETOPTIONS",dbname,"ReadOnly="+val);
      waitForJobCompletion(jid);
   }


   /***********************************************************
    * execute a command
    *
    ***********************************************************/

   public String doCommand(String command, String dbname) throws Exception {
      return doCommand(command,dbname,null);
   }

   /**
    * Sends the command as an HTTP request to the index port and returns the job id the server
    * reports, or null if no INDEXID line comes back.
    */
   public String doCommand(String command, String dbname, String params) throws Exception {

      // initialize values.

      String sidolurl   = "http://"+IdolIndexMgr.idolServer+":"+IdolIndexMgr.iNDXPort+"/"+command;

      if (dbname != null && dbname.length() != 0) {
         // The database name starts the query string, so params are appended with "&". If params
         // are given without a database name, the URL gets "&" with no "?" before it.
         sidolurl    += "?DREDbName="+dbname;
      }

      // add additional parameters if specified

      if (params != null && params.length() != 0) {
         sidolurl += "&"+params;
      }

      // create the idol server url
      URL    idolurl      = new URL(sidolurl);

      // initialize

      URLConnection  uconn  = null;

      try {

         // open the connection

         if (cat.isDebugEnabled()) cat.debug("Opening connection...sidolurl="+sidolurl);
         uconn = idolurl.openConnection();

         // Marking the connection for output lets the request carry a body.
         uconn.setDoOutput(true);

         if (cat.isDebugEnabled()) cat.debug("connecting...");
         uconn.connect();
      }
      catch (Exception ie) {
         cat.error("Error connecting: "+ie.getMessage());
         throw ie;
      }

      if (cat.isDebugEnabled()) cat.debug("Getting response...");

      try {

         // get the response back from idol

         // get it as a character stream

         BufferedReader in = new BufferedReader(new InputStreamReader(uconn.getInputStream()));

         // read it in

         String response   = null;
         String id         = null;

         // read the response in line by line, keeping only the index id

         while ((response = in.readLine()) != null) {

            // Only lines beginning with INDEXID are kept, and the value is the text between the
            // first and second "=". If several lines match, the last one wins. If none match, the
            // method returns null, which is then passed to waitForJobCompletion.
            if (response.startsWith("INDEXID")) {
               String nhtmp = response.split("=")[1];
               id  = nhtmp;
            }
         }

         return id;
      }
      catch (Exception e2) {
         cat.error("Error getting response: "+e2.getMessage());
         throw e2;
      }
   }


   /***********************************************************
    * insert a record
    *
    ***********************************************************/

   public String dreAdd(String idxfilename)
         throws
            Exception {

      // initialize values.

      String sidolurl   = "http://"+IdolIndexMgr.idolServer+":"+IdolIndexMgr.iNDXPort+"/DREADD?"+idxfilename+"&DREDbName=db_0";

      // create the idol server url
      URL    idolurl      = new URL(sidolurl);

      // initialize

      URLConnection  uconn  = null;

      try {

         // open the connection

         if (cat.isDebugEnabled()) cat.debug("Opening connection...");
         uconn = idolurl.openConnection();

         uconn.setDoOutput(true);

         if (cat.isDebugEnabled()) cat.debug("connecting...");
         uconn.connect();
      }
      catch (Exception ie) {
         cat.error("Error connecting: "+ie.getMessage());
         throw ie;
      }

      if (cat.isDebugEnabled()) cat.debug("Getting response...");

      try {

         // get the response back from idol

         // get it as a character stream

         BufferedReader in = new BufferedReader(new InputStreamReader(uconn.getInputStream()));

         // read it in

         String response   = null;
         String id         = null;

         // read the response in line by line, keeping only the index id

         while ((response = in.readLine()) != null) {

            if (response.startsWith("INDEXID")) {
               String nhtmp = response.split("=")[1];
               id  = nhtmp;
            }
         }

         return id;
      }
      catch (Exception e2) {
         cat.error("Error getting response: "+e2.getMessage());
         throw e2;
      }
   }


   /********************************************************
    * perform an http action with the specified parameters
    *
    ********************************************************/

   public static String doHttpAction(String command, String param, int port) throws Exception {
      return doHttpAction(command,param,"localhost",port);
   }

   public static String doHttpAction(String command, String param, String host, int port) throws Exception {

      // initialize values.

      String url   = "http://"+host+":"+port+"/action="+command;

      if (param != null && param.length() != 0)
         url += "?"+param;

      // create the idol server url
      URL          idolurl  = new URL(url);

      // initialize

      URLConnection     uconn = null;

      try {

         // open the connection

         uconn = idolurl.openConnection();

         uconn.setDoOutput(true);

         uconn.connect();
      }
      catch (Exception ie) {
         cat.error("Error connecting: "+ie.getMessage());
         throw ie;
      }

      try {

         // get the response back from idol

         // create a buffered reader on the input stream

         BufferedReader in = new BufferedReader(new InputStreamReader(uconn.getInputStream()));

         // read it in

         StringBuffer  buf = new StringBuffer();
         String        str = null;

         while ((str = in.readLine()) != null) {
            buf.append(str);
         }

         return buf.toString();
      }
      catch (Exception e2) {
         cat.error("Error getting response: "+e2.getMessage());
         throw e2;
      }
   }


   /********************************************************
    * perform an aci action with the specified parameters
    *
    ********************************************************/

   public static AciResponse doAction(String command, ArrayList params, int aciport) throws Exception {
      return doAction(command,params,"localhost",aciport);
   }

   public static AciResponse doAction(String command, ArrayList params, String host, int aciport) throws Exception {

      try {

         // establish an aci connection to the idol server
         AciConnection conn     = new AciConnection(host,aciport);
         // aciConnectionTimeout is set in minutes and turned into milliseconds here. For example,
         // 5 becomes 300000 ms.
         conn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60000);
         conn.setRetries(10);

         // set up the action and its parameters
         AciAction action     = new AciAction(command);
         if (params != null && params.size() != 0) {
            action.setParameters(params);
         }

         return conn.aciActionExecute(action);
      }
      catch (Exception e) {
         cat.error("IdolAdmin.doAction: Exception: "+e.getMessage());
         throw e;
      }
   }


   /***************************************************
    * get the status of an index job on the server
    *
    **********************************************/

   private void getStatus(String id) throws Exception {

      try {

         // establish an aci connection to the idol server for the status check

         AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer,IdolIndexMgr.iACIPort);
         aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60000);
         aciStatusConn.setRetries(10);

         // set up the status check action

         AciAction aciStatusAction = new AciAction("IndexerGetStatus");
         aciStatusAction.setParameter(new ActionParameter("Index",id));

         // execute the aci status action once to get the initial status

         AciResponse aciStatusResp  = aciStatusConn.aciActionExecute(aciStatusAction);
         String sJobStatus        = aciStatusResp.getTagValue("status","");

         // A first status of "-1" skips polling and all logging. Otherwise polling continues while
         // the status is "-7" or "0", every 100 ms with no limit.
         if (!sJobStatus.equalsIgnoreCase("-1")) {

            // until the job is finished, keep calling get status

            int iProgMeter          = 1;

            while(sJobStatus.equalsIgnoreCase("-7") || sJobStatus.equalsIgnoreCase("0")) {

               // execute the action...
               aciStatusResp    = aciStatusConn.aciActionExecute(aciStatusAction);
               sJobStatus       = aciStatusResp.getTagValue("status","");

               // wait a bit
               try {
                  Thread.sleep(100);
               }
               catch (Exception e) {}
            }

            // done!
            cat.info("\tCurrent Status:\t" + sJobStatus);

            // output processed percentage and status

            cat.info("\tPercentage Processed:\t" + aciStatusResp.getTagValue("percentage_processed", ""));

            // output the status description

            cat.info("\tDescription:\t" + aciStatusResp.getTagValue("description","") + "\n");
         }
      }
      catch (Exception e) {
         cat.error("IdolAdmin.getStatus: Exception: "+e.getMessage());
         throw e;
      }
   }


   /***********************************************************
    * get all DBs
    *
    ***********************************************************/

   private Vector getAllDBs() {

      // initialize

      Vector dbnames = new Vector();

      // create the connection

      AciConnection aciConn  = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
      aciConn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60000);
      aciConn.setRetries(10);

      // get status

      AciAction action     = new AciAction("GetStatus");

      try {

         // execute the aci action
         AciResponse resp     = aciConn.aciActionExecute(action);

         // check the response
         if (resp.checkForSuccess()) {

            cat.info("IdolAdmin.getAllDBs: Get Status Complete");

            // walk all database tags

            for (AciResponse db=resp.findFirstOccurrence("database");db!=null; db=db.next()) {

               // get the name from the current database tag.

               String dbname  = db.getTagValue("name");
               cat.info("IdolAdmin.getAllDBs: found name = "+dbname);

               // add to the list unless it's _DELETED_

               if (dbname != null && ! dbname.equals("_DELETED_")) {
                  cat.info("IdolAdmin.getAllDBs: adding "+dbname+" to the list...");
                  dbnames.addElement(dbname);
               }

               cat.info("IdolAdmin.getAllDBs: getting next db...");
            }

            return dbnames;

         }
         else {
            cat.error("IdolAdmin.getAllDBs: There was a problem getting status.");
            cat.info(resp.toString());
            return null;
         }
      }
      catch (Exception Exp) {
         cat.error("IdolAdmin.getAllDBs: There was an Exception thrown when getting status:"+Exp.getMessage());
         return null;
      }
   }

   public void optimize(int collid, int optType, String locale) throws Exception {
   }


   /**
    * return a tag value from the xml passed in
    *
    * @param   xml    - the xml fragment to extract the tag from
    * @param   tag    - the tag value to extract
    * @return         - the value of extracted tag
    */

   public static String getTagValue(String xml, String tag) throws Exception {

      // The fragment is wrapped in a root element so that input with several top-level elements
      // still parses. If the tag is absent, getChild returns null and getText throws a
      // NullPointerException.
      String str   = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>"+xml+"</root>";
      SAXBuilder builder   = JDOMUtil.newSAXBuilder();
      Document doc         = builder.build(new StringReader(str));
      Element root         = doc.getRootElement();
      if (root == null) {
         return null;
      }

      // extract the tag value

      Element tagEl  = root.getChild(tag);
      return tagEl.getText();
   }


   /**
    * wait for the queued job to complete.
    *
    * @param  id  - the queued job id
    */

   public void waitForJobCompletion(String id) throws Exception {
      waitForJobCompletion(id,IdolIndexMgr.iACIPort);
   }

   /**
    * Polls IndexerGetStatus for the job on the given ACI port once a second until it finishes.
    * There is no overall timeout, so an unfinished job blocks the caller for as long as the server
    * keeps answering.
    */
   public void waitForJobCompletion(String id, int port) throws Exception {

      int         retry    = 0;
      AciResponse resp     = null;

      try {
         String      action   = "IndexerGetStatus";
         ArrayList   params   = new ArrayList(1);
         params.add(new ActionParameter("Index",id));

         // loop until get status reports and finished or complete has value. -1 should
         // return status as well.

         long t0  = System.currentTimeMillis();

         // initialize

         String   desc        = null;
         String   docs        = null;

         while (true) {
            try {
               resp     = doAction(action,params,port);
            }
            catch (Exception ae) {
               cat.warn("IdolAdmin.waitForJobCompletion: id = "+id+": Caught exception calling doAction: "+ae.getMessage());

               // increase the retry count, don't retry forever!

               retry++;
               // A retry counter of maxIndexRetry is still allowed; the exception escapes only
               // when the count passes it. For example, with a limit of 3 there are four failed
               // calls, and 10 s of sleep before each retry.
               if (retry > IdolIndexMgr.maxIndexRetry) {
                  throw ae;
               }

               // sleep for a few, then retry!

               try {
                  Thread.sleep(10000);
               }
               catch (Exception ie) {};

               cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": retrying ("+retry+")...");
               continue;
            }

            AciResponse    rdata    = resp.findFirstOccurrence("responsedata");

            // The job counts as unreadable when the response has no responsedata element, or that
            // element or its first child prints as empty; this throws at once and is not caught by
            // the retry branch above, so only connection failures in doAction are retried.
            if (rdata == null || rdata.toString().length() == 0 || rdata.child() == null || rdata.child().toString().length() == 0) {
               cat.error("IdolAdmin.waitForJobCompletion:  No response data.");
               throw new Exception("IdolAdmin.waitForJobCompletion: id = "+id+"; No response data.");
            }

            // check the status response info

            if (cat.isDebugEnabled() && BlockMgr.verbose)
               cat.info("IdolAdmin.waitForJobCompletion: response = "+rdata.toString());

            String stat       = resp.getTagValue("status","");
            resp.getTagValue("percentage_processed","");
            desc              = resp.getTagValue("description","");
            docs              = resp.getTagValue("documents_processed","");
            String endtime    = resp.getTagValue("end_time","");

            // The loop ends when any one of three signals appears: a status of "-1", an end_time
            // of "Finished", or a description of "Finished". Matching on end_time and description
            // ignores case; the status must match exactly.
            if (stat.equals("-1") || endtime.equalsIgnoreCase("Finished") || desc.equalsIgnoreCase("Finished")) {
               break;
            }
            else
            {
               // if we're delayed syncing, then just break out if the status is complete, but the desc is "Pending commit"

               if (IdolIndexMgr.idolcfg.getDelayedSync() && (stat.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
                  cat.debug("delayedSync: "+IdolIndexMgr.idolcfg.getDelayedSync()+" stat: "+stat);
                  break;
               }
            }

            // wait a moment!

            try {
               Thread.sleep(1000);
            }
            catch (Exception ie) {};

            // keep track of the total time spent

            long t1  = System.currentTimeMillis();
            // A progress line is logged about once a minute. Resetting t0 to t1 restarts that
            // window, so a long job logs repeatedly rather than only once.
            if (t1 - t0 >= 60000) {
               cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
               t0    = t1;
            }
         }

         // done -- log it

         cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
      }
      catch (Exception e) {
         cat.error("IdolAdmin.waitForJobCompletion: Exception: "+e.getMessage());
         throw e;
      }
   }

   /**
    * With exactly one content this waits on the single job. Otherwise it ignores the id and waits
    * for the pending queues of all contents to drain.
    */
   public void waitForJobCompletion2(String id) throws Exception {

      if (IdolIndexMgr.idolcfg.getContentCount() == 1) {
         waitForJobCompletion2(id,IdolIndexMgr.iACIPort);
      }
      else {
         waitOnQueuedJobs();
      }
   }

   /**
    * Same polling as waitForJobCompletion, but every exception in a pass, including an empty
    * response, counts toward maxIndexRetry. It can also return early when the pending queue is
    * short.
    */
   public void waitForJobCompletion2(String id, int port) throws Exception {

      int         retry = 0;
      AciResponse resp  = null;

      try {

         String      action   = "IndexerGetStatus";
         ArrayList   params   = new ArrayList(1);
         params.add(new ActionParameter("Index",id));

         // loop until get status reports and finished or complete has value. -1 should
         // return status as well.

         long t0  = System.currentTimeMillis();

         // initialize

         String   desc        = null;
         String   docs        = null;
         int      n           = 0;

         while (true) {
            n++;
            try {
               resp     = doAction(action,params,port);

               AciResponse    rdata    = resp.findFirstOccurrence("responsedata");

               // In this variant the empty-response check sits inside the try block, so the
               // exception it throws is caught below and counted as a retry, unlike in
               // waitForJobCompletion.
               if (rdata == null || rdata.toString().length() == 0 || rdata.child() == null || rdata.child().toString().length() == 0) {
                  cat.error("IdolAdmin.waitForJobCompletion:  No response data.");
                  throw new Exception("IdolAdmin.waitForJobCompletion: id = "+id+"; No response data.");
               }

               // check the status response info

               if (cat.isDebugEnabled() && BlockMgr.verbose)
                  cat.info("IdolAdmin.waitForJobCompletion: response = "+rdata.toString());

               String stat       = resp.getTagValue("status","");
               resp.getTagValue("percentage_processed","");
               desc              = resp.getTagValue("description","");
               docs              = resp.getTagValue("documents_processed","");
               String endtime    = resp.getTagValue("end_time","");

               if (stat.equals("-1") || endtime.equalsIgnoreCase("Finished") || desc.equalsIgnoreCase("Finished")) {
                  break;
               }
               else
               {
                  // if we're delayed syncing, then just break out if the status is complete, but the desc is "Pending commit"

                  if (IdolIndexMgr.idolcfg.getDelayedSync() && (stat.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
                     cat.debug("delayedSync: "+IdolIndexMgr.idolcfg.getDelayedSync()+" stat: "+stat);
                     break;
                  }
               }

               try {
                  // every 10th pass, check the pending job count

                  if ((n % 10 == 0) && getPendingJobsCount(port) < IdolIndexMgr.maxPendingIDOLJobs)
                     break;
               }
               catch (Exception pe) {
                  cat.warn("IdolAdmin.waitForJobCompletion: Caught exception calling getPendingJobsCount: "+pe.getMessage());
               }

               // wait a moment!

               try {
                  Thread.sleep(1000);
               }
               catch (Exception ie) {};

               // keep track of the total time spent

               long t1  = System.currentTimeMillis();
               if (t1 - t0 >= 60000) {
                  cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
                  t0    = t1;
               }
            }
            catch (Exception ae) {
               cat.warn("IdolAdmin.waitForJobCompletion: id = "+id+": Caught exception: "+ae.getMessage());

               // increase the retry count, don't retry forever!

               retry++;
               if (retry > IdolIndexMgr.maxIndexRetry) {
                  throw ae;
               }

               // sleep for a few, then retry!

               try {
                  Thread.sleep(10000);
               }
               catch (Exception ie) {};

               cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": retrying ("+retry+")...");
               continue;
            }

            // Reached when the try block completes without break or continue, that is while the
            // job is still running. Poll again.
            continue;
         }

         // done -- log it

         cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
      }
      catch (Exception e) {
         cat.error("IdolAdmin.waitForJobCompletion: Exception: "+e.getMessage());
         throw e;
      }
   }


   /**
    * wait until all queued jobs are complete
    */

   public void waitOnQueuedJobs() throws Exception {

      // the total size of queued jobs that we're waiting on!

      boolean done   = false;

      // need to wait anytime there's more than one content

      if (IdolIndexMgr.idolcfg.getContentCount() > 1) {
         // A null contents list means there is nothing to wait on.
         Vector contents = IdolIndexMgr.idolcfg.getContents();
         if (contents == null) {
            return;
         }

         // Loops until every content's port reports no more than maxPendingIDOLJobs pending jobs,
         // checking once a second. The test here is "greater than", while waitForJobCompletion2
         // uses "less than", so a count equal to the limit passes here but not there.
         while (true) {
            // done only if no content has too many pending jobs
            done = true;
            for (int i = 0; i < contents.size(); i++) {
               Map map = (Map)contents.elementAt(i);
               String sport = (String)map.get("Server.Port");

               if (cat.isDebugEnabled()) cat.debug("IdolAdmin.waitOnQueuedJobs: i = "+i+"; sport = "+sport);
               // Each content map needs a numeric "Server.Port" entry. A missing or non-numeric
               // value makes parseInt throw out of this method.
               int port  = Integer.parseInt(sport);
               int pending = getPendingJobsCount(port);
               if (pending > IdolIndexMgr.maxPendingIDOLJobs)
                  done = false;
            }

            if (done)
               break;
            else {
               // sleep for 1 second, and check again!

               try {
                  Thread.sleep(1000);
               }
               catch (Exception e) {}
            }
         }
      }

      if (cat.isDebugEnabled()) cat.debug("IdolAdmin.waitOnQueuedJobs: done.");
   }


   /*****************************************************************
    * get the number of pending jobs
    *
    *****************************************************************/


   public int getPendingJobsCount(int port) throws Exception {

      // Counts the "Pending" items among up to 10 DREADD jobs on the port. Counting stops at the
      // first finished item, so pending items listed after it are not counted.
      int   count = 0;
      int   retry = 0;

      AciResponse resp  = null;

      // establish an aci connection to the idol server

      AciConnection  conn   = new AciConnection(IdolIndexMgr.idolServer,port);
      conn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60000);
      // Retries here are left to executeAci, which sleeps between attempts, rather than to the
      // connection.
      conn.setRetries(0);

      // set up the status check action

      AciAction action = new AciAction("IndexerGetStatus");
      // Only 10 items are requested, so the returned count never exceeds 10.
      action.setParameter(new ActionParameter("MaxResults",10));
      action.setParameter(new ActionParameter("IndexCmd","DREADD"));

      // execute the action and get the return response back

      resp = executeAci(conn, action);

      // setup some local vars

      String desc       = null;
      String stat       = null;
      String endtime    = null;

      AciResponse item = resp.findFirstOccurrence("item");

      for (;item != null; item = item.next()) {
         desc              = item.getTagValue("description","");
         stat              = item.getTagValue("status","");
         endtime           = item.getTagValue("end_time","");

         if (stat.equals("-1") || desc.equalsIgnoreCase("Finished") || endtime.equalsIgnoreCase("Finished")) {
            break;
         }

         if (desc.equalsIgnoreCase("Pending")) {
            count++;
         }
      }

      // done, return the pending count

      if (cat.isDebugEnabled() && BlockMgr.verbose)
         cat.debug("IdolAdmin.getPendingJobsCount: port = "+port+"; returning "+count);

      return count;
   }


   /*****************************************************************
    * execute the action, retry if necessary.
    *
    * @param conn   the connection info
    * @param action the action of interest
    * @return AciResponse   the response of the execution
    *****************************************************************/

   public AciResponse executeAci(AciConnection conn, AciAction action) throws Exception {
      int retry=0;
      AciResponse resp = null;
      // Repeats the action until it succeeds or the retry limit is reached. A successful call
      // breaks out with its response.
      while(true) {

         // try to execute the statement
         try {
            resp = conn.aciActionExecute(action);
            break;
         }

         // something bad happened, retry only so many times. then throw the error
         catch (Exception e) {
            cat.warn("IdolAdmin.executeAci (getstatus): caught exception: "+e+": "+e.getMessage());

            // only let this happen so many times.

            retry++;
            // Unlike waitForJobCompletion, this throws once the counter reaches maxIndexRetry,
            // giving maxIndexRetry attempts in all. For example, a limit of 3 allows three calls
            // and two 10 s sleeps.
            if (retry < IdolIndexMgr.maxIndexRetry) {
               // wait a bit if not finished
               try {
                  Thread.sleep(10000);
               }
               catch (Exception sleepy) {}
               cat.info("IdolAdmin.executeAci: retry "+retry+"...");
            }
            else
               throw e;
         }
      }
      return resp;
   }


   /*****************************************************************
    * get the total indexed content from idol
    *
    *****************************************************************/

   public long getTotalIndexedCount()
         throws
            Exception {

      // initialize

      AciConnection  aciConn        = null;
      AciAction      aciQueryAction = null;
      AciCache       acache         = null;
      AciResponse    resp           = null;

      try {

         // instantiate the actions

         aciConn              = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
         aciConn.setRetries(0);
         // The query gets twice the usual timeout. For example, a setting of 5 gives 600000 ms,
         // and no connection-level retries are made.
         aciConn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60000 * 2);

         aciQueryAction       = new AciAction("Query");

         // set up the aci query

         aciQueryAction.setParameter(new ActionParameter("Text","*"));
         aciQueryAction.setParameter(new ActionParameter("totalResults","true"));
         aciQueryAction.setParameter(new ActionParameter("Predict","false"));
         aciQueryAction.setParameter(new ActionParameter("AnyLanguage","true"));
         aciQueryAction.setParameter(new ActionParameter("Combine","Simple"));
         aciQueryAction.setParameter(new ActionParameter("Print","NoResults"));

         // set up the aci cache

         acache         = AciCache.getInstance();
         // AciCache is a shared instance, so this caching time applies beyond this query.
         acache.setMaxCachingTime(3000);

         // execute

         resp           = aciConn.aciActionExecute(aciQueryAction);

         boolean        success  = false;
         int            retry    = 0;
         int            retrywait= 2000;
         long           total    = 0;

         while (true) {

            // check for errors in the response

            if (resp.checkForSuccess()) {
               success = true;
               break;
            }

            retry++;

            // things were unsuccessful -- log it out

            String   errorstring = resp.getTagValue("errorstring");
            String   errordesc   = resp.getTagValue("errordescription");
            String   errorcode   = resp.getTagValue("errorcode");
            cat.error("IdolAdmin.getTotalIndexedCount: status: "+errorcode+"; "+errorstring+"; "+errordesc);

            // retry if error is No Engines Available.

            if (errorstring.equals("No Engines Available") && retry < 5) {
               cat.info("IdolAdmin.getTotalIndexedCount: retry("+retry+")...");
               try {
                  Thread.sleep(retrywait);
               }
               catch (Exception e) {}
               resp           = aciConn.aciActionExecute(aciQueryAction);
               continue;
            }

            // throw exception

            cat.error("IdolAdmin.getTotalIndexedCount: Error getting total indexed count.");
            throw new Exception("Error getting total indexed count.");
         }

         // if there were no errors, then go ahead and extract the number of hits.

         String snumhits   = null;

         if (success) {

            // A missing, empty or non-numeric totalhits value leaves the total at 0 instead of
            // failing.
            snumhits    = resp.getTagValue("autn:totalhits");
            if (snumhits != null && snumhits.length() != 0) {
               try {
                  total = Long.parseLong(snumhits);
               }
               catch (Exception e) {}
            }

            if (cat.isDebugEnabled() || BlockMgr.verbose) {
               cat.info("IdolAdmin.getTotalIndexedCount: total hits = "+total);
            }
         }

         return total;
      }
      catch (Exception e) {
         cat.error("IdolAdmin.getTotalIndexedCount: caught exception: "+e+"; "+e.getMessage());
         if (aciConn != null) aciConn = null;
         if (aciQueryAction != null) aciQueryAction = null;
         if (acache != null) acache = null;
         if (resp != null) resp = null;
         throw e;
      }
      finally {
         aciConn        = null;
         aciQueryAction = null;
         acache         = null;
         resp           = null;
      }
   }


   /***********************************************************
    * main to be executed at the cmd-line
    * @param args args
    *
    ***********************************************************/

   public static void main(String[] args) {

      if (args.length != 2) {
         System.out.println("Usage: test <op> <param>");
         System.exit(0);
      }

      String op      = args[0];
      String param   = args[1];

      try {
         IdolAdmin   test  = IdolAdmin.getIdolAdmin();

         if (op.equals("deleteAllDBs")) {
            test.deleteAllDBs();
         }
         else if (op.equals("createDB")) {
            // A non-numeric id or a failed creation is swallowed here, and "Done." is still
            // printed.
            try {
               int id = Integer.parseInt(param);
               test.createDB(id);
            }
            catch (Exception e) {}
         }
         else if (op.equals("deleteDB")) {
            test.deleteDB(param);
         }

         System.out.println("Done.");
      }
      catch (Exception e) {
         System.out.println("Exception: "+e);
         e.printStackTrace();
      }
      System.exit(0);
   }
}
