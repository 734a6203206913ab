/*
 * Re-indexes every object created or modified at or after a given date and time. The constructor
 * sets the RMI port property from the monitor config, looks up the server, gets a credential
 * through the service interface and opens an administrative session. It stores the server and
 * session in fields for runTest. runTest refuses to start unless the indexing queue is empty, then
 * walks the instances of each class except Version and Rendition types. It collects matching
 * handles and sends them to reIndexHandles in batches of chunksize, plus a final partial batch.
 * main parses the arguments, builds the instance (which connects) and calls runTest.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import com.cymelia.docushare.config.ServiceLocator;

/**
 *
 * run this program to re-index any handles whose createdDate or modifiedDate is
 * later than the given date
 */

public class reindexChangesSince {

   /**
    * Server object built in the constructor; if building it fails the constructor exits the
    * process instead of leaving it null.
    */
   DSServer server = null;

   /**
    * Administrative session opened in the constructor; runTest uses it for every query and reindex
    * call.
    */
   DSSession dssession = null;

   private final static int MAXCHUNKSIZE = 1000;

   public reindexChangesSince() {

      try {
         // First get the config loader in place
         // This is equivalent to having
         // -Dcom.xerox.docushare.rmi.port=<port> on the command line

         System
               .setProperty("com.cymelia.docushare.rmi.port", MonitorConfig.getConfig(".." + File.separator
               + "config" + File.separator + "Monitor.xml").getRMIPortNumber());

         // The server name comes from a registry lookup and is then turned into a server object by
         // the factory.
         String server_name = DSConnect.lookup("DSServer", ServiceLocator.DSSERVICE);
         server = (new DSFactorySpiImpl()).createServer(server_name);
         // lookup the compatibility interface using the RMI registry
         DSService compatInt = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);

         // get credential for the purposes of admin requests
         String host_ticket = "123";
         // The credential from the service interface is what makes the session below
         // administrative.
         DSCredential cred = compatInt.getCredential(host_ticket);

         // create an administrative session
         dssession = server.createSession(cred);

      }

      catch (Exception e) {

         System.out.println("Caught this Exception trying to create the server: " + e.getClass().getName() + " with this message: "
               + e.getMessage());
         e.printStackTrace();
         // Any failure in this chain exits with -1, so runTest is never reached without a session.
         System.exit(-1);

      }

   }

   /**
    * The date string is the date and time joined by main, for example "05/30/08" and "13:15:00"
    * become "05/30/08 13:15:00"; a ParseException reaches the outer handler and exits with -1.
    */
   private void runTest(String datestring, boolean skipRecords, int chunksize) {

      try {

         SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
         Date date = format.parse(datestring);

         // get administrative status
         DSEventRemainingCapacity[] capacity = this.dssession.getAdminSession().getEventRemainingCapacity();
         // The run goes ahead only when indexingQ's remaining capacity equals its limit; with a
         // limit of 1000 and 990 remaining it reports 10 pending events and exits.
         for (int i = 0; i < capacity.length; i++) {
            if (capacity[i].getQueueName().equals("indexingQ")) {
            	if (capacity[i].getRemainingCapacity() != capacity[i].getQueueLimit()) {
                  System.out.println("Cannot run.  The indexingQ has " + 
                  (capacity[i].getQueueLimit()-capacity[i].getRemainingCapacity()) + " events left to process");
                  System.exit(-1);
            	}
            }
         }
         
         System.out.println("About to index things changed or created since " + date);
         DSClass[] classes = this.dssession.getDSClasses();
         DSObjectIterator iterator;
         ArrayList<DSHandle> handles = new ArrayList<DSHandle>();
         DSObject o;
         DSHandle h;
         int count = 0;
         
         for (int i = 0; i < classes.length; i++) {
        	                 	
        	 // Classes that are types of Version or Rendition are skipped entirely.
        	 if (this.dssession.isTypeOf(classes[i].getName(),"Version")) continue;
        	 if (this.dssession.isTypeOf(classes[i].getName(),"Rendition")) continue;
        	 System.out.println(classes[i].getName());
        	 // Only the dates, and isRecord when records are skipped, are requested, which are the
        	 // fields read from each object below.
        	 DSSelectSet selectset = new DSSelectSet(new String[] {"modified_date","create_date"});
        	 if (skipRecords) selectset.add("isRecord");
        	 iterator = this.dssession.instances(classes[i].getName(),selectset);
        	 while (iterator.hasNext()) { 
        		 o = iterator.nextObject();
        		 if (skipRecords && o.getIsRecord()) continue;
        		 Date createDate = o.getCreateDate();
        		 Date modDate = o.getModifiedDate();
        		 // An object is skipped only if it was created strictly before the cutoff and was
        		 // either never modified or modified strictly before it. With a cutoff of
        		 // 13:15:00, an object created at 09:00 and modified at 13:20 is included, and one
        		 // created exactly at 13:15:00 is also included.
        		 if (createDate.getTime() < date.getTime() && 
        		     (modDate == null || modDate.getTime() < date.getTime())) {
        			 continue;
        		 }
        			 System.out.println("   adding " + o.getHandle() + ", whose createDate is " +
        					 createDate + ", and whose modifiedDate is " + ((modDate!=null) ? modDate : "(not modified)") + "...");
        		 // The list is not cleared between classes, so one batch can hold handles of
        		 // several classes.
        		 handles.add(o.getHandle());
				// Break up into chunks of chunksize
        		 if (handles.size() == chunksize) {
        			 try {
        				 System.out.println("    Beginning index on the next " + handles.size() + " handles.");
        				 // A batch is sent when the list reaches exactly chunksize. A DSException
        				 // with code 26 is printed and the scan continues; any other code is
        				 // rethrown to the outer handler.
        				 dssession.reIndexHandles(handles.toArray(new DSHandle[handles.size()]));
        				 System.out.println("    indexed the next " + handles.size() + " handles.");
        			 } catch (DSException e) {
        				 if (e.getErrorCode() == 26) {
        					 System.out.println("    Error happend during reindexing.  Detail: " + e.getMessage());
        				 } else throw e;
        			 }
        			 // The count grows by the batch size whether or not the code 26 branch was
        			 // taken, and the list is emptied for the next batch.
        			 count += handles.size();
        			 handles.clear();
        		 }
        	 }
         }

         // Do this for the last chunk (and in some cases, the first and only chunk.):
         if (handles.size() > 0) {
        	 try {
        		 System.out.println("    Beginning index on the next " + handles.size() + " handles.");
        		 dssession.reIndexHandles(handles.toArray(new DSHandle[handles.size()]));
        		 // Here the count is raised only after reIndexHandles returns.
        		 count += handles.size();
        		 System.out.println("    indexed the next " + handles.size() + " handles.");
        	 }  catch (DSException e) {
        		 if (e.getErrorCode() == 26) {
        			 System.out.println("    Error happend during reindexing.  Detail: " + e.getMessage());
        		 } else throw e;
        	 }
         }
         
         System.out.println("Indexed " + count + " objects altogether");
         
         // The process ends here with status 0 once all batches are sent.
         System.exit(0);
      }
      
      catch (Exception e) {
         System.out.println("Caught this DSException adding the doc: " + e.getClass().getName() + " with this message: "
               + e.getMessage());
         e.printStackTrace();
         System.exit(-1);
      }
   }
   
   /**
    * Arguments are the date and time as two tokens, then optional skip_records, then an optional
    * chunksize. "05/30/08 13:15:00 skip_records 200" gives skipRecords true and chunksize 200,
    * while "05/30/08 13:15:00 300" gives chunksize 300. A non-numeric chunksize throws
    * NumberFormatException from parseInt, which is not caught here.
    */
   public static void main(String args[]) {
	   if ((args.length != 2 && args.length != 3 && args.length != 4) || args[0].equalsIgnoreCase("-h") ||
			   args[0].equalsIgnoreCase("h")) {
		   System.out.println("Usage: reindexChangesSince <date> [skip_records] [chunksize]");
		   System.out.println("");
		   System.out.println("       <date> is of the format MM/dd/yyyy hh:mm:ss, given a 24 hour clock, as in 05/30/08 13:15:00");
		   System.out.println("       Don't put quotes around the date");
		   System.out.println("       re-indexes everything that's been created or modified since the given date");
		   System.out.println("       use the option 'skip_records' if you don't want to re-index declared Records");
		   System.out.println("       the 'chunksize' parameter is a positive integer.  Default is 500.  Recommendation:  keep it below a few thousand");
		   System.exit(-1);
	   }
	   // Connecting happens here, before the optional arguments are parsed.
	   reindexChangesSince rcs = new reindexChangesSince();
	   boolean skipRecords = false;
	   int chunksize = 500;
	   if (args.length >= 3 && args[2].equalsIgnoreCase("skip_records")) {
		   skipRecords = true;
		   if (args.length == 4) chunksize = Integer.parseInt(args[3]);
	   } else if (args.length == 3) {
		   chunksize = Integer.parseInt(args[2]);
	   }
	   rcs.runTest(args[0] + " " + args[1],skipRecords,chunksize);            
   }
}
