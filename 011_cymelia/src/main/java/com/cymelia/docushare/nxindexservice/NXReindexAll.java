package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.DSXMLIndexStatus;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Date;
import java.util.Vector;

/**
 * All fields are static, so every instance shares one job state and the "this." assignments below
 * write that shared state. Only one reindex can be tracked at a time.
 */
public class NXReindexAll extends Thread {

   /* callback mechanism to root service for status
    */
   private static NXIndexService svc = null;

   /* Session obtained from the index service. */
   private static DSSession session = null;

   /* One class index job per Document based class. */
   private static Vector classjobs = null;

   /* Class job currently being processed. */
   private static NXClassIndexJob cjob = null;

   /* Set by close( ) to stop the run loop. */
   private static boolean stop = false;

   /* Overall job stats
    */
   public static java.util.Date startdate = null;
   public static java.util.Date enddate = null;

   /* Job status: 0 not started, 1 init, 2 init done, 3 running,
    * 4 run done, 5 run exception, 10 init exception.
    */
   private static int status = 0;

   /* Status returned by getIndexStatus( ). */
   private static DSXMLIndexStatus ixstatus = null;

   /* Status should be updated whenever this number of documents
    * is being indexed.
    */
   public static int chunkSize = 100; 

   /* status, keep a count of:
    * 1) total # of documents in indexes
    * 2) # documents filtered in previous completed classes.
    * 3) # documents converted in previous completed classes.
    * 4) # documents indexed in previous completed classes.
    */
   public static int totalDocumentCount = 0; 
   public static int totalFilteredCount = 0;
   public static int totalConvertedCount = 0;
   public static int totalIndexedCount = 0;

   /* State of current class being indexed.
    */
   public static String classname = null;
   public static int totalClassCount = 0;
   public static int totalClassFilteredCount = 0;
   public static int totalClassCvCount = 0;
   public static int totalClassIxCount = 0;

   /* State of current chunk being ixed.
    */
   public static int chunkStart = 0;
   public static int chunkSz = 0;
   public static int filteredCount = 0;
   public static int cvCount = 0;
   public static int ixCount = 0;

   /* Last exception reported. */
   public static java.lang.Exception excp = null;

   /* locks */
   private static Boolean locked = new Boolean(false);

   /* Logger. */
   static DSLogger log = DSLogger.getInstance(NXReindexAll.class);

   public NXReindexAll(NXIndexService svc) throws DSException
   {
       // Reject a null service early, because init( ) and run( ) call it without further checks.
       if (svc == null) 
          throw new DSException(DSException.NULL_PARAMETER, 
                                "NXReindexAll: svc is null.");

       this.svc = svc;

       this.ixstatus = new DSXMLIndexStatus();

       this.status = 0;

   }// end Constructor

   /**
    * Resets the shared counters and builds one job per class derived from Document. Status becomes
    * 1 on entry, 2 on success and 10 on any failure. Any failure is rethrown as a DSException with
    * code 26.
    */
   public void init(int chunksize) throws DSException
   {
      this.session = null;
      this.classjobs = null;
      this.totalDocumentCount = 0; 
      this.totalFilteredCount = 0;
      this.totalIndexedCount = 0;
      this.classname = null;
      this.totalClassCount = 0;
      this.totalClassFilteredCount = 0;
      this.totalClassCvCount = 0;
      this.totalClassIxCount = 0;
      this.chunkStart = 0;
      this.chunkSz = 0;
      this.filteredCount = 0;
      this.cvCount = 0;
      this.ixCount = 0;
      this.excp = null;
      this.stop = false;
      this.status = 1;

      try
      {
         this.classjobs = new Vector();

         /* Get the session from the service. 
         */
         this.session = svc.getSession();

         if (this.session == null)
            throw new DSException(DSException.NO_SESSION, 
                                  "Session is null.");

         // Check the index configuration for the IndexAllChunkSize parameter. 
         
         NXIndexConfigBean bean = svc.getConfig();
         int sz = bean.getIndexAllChunkSize();
         // A configured size of 0 keeps the current chunk size, which starts at 100.
         if (sz != 0)
         {
            log.info("NXReindexAll: setting chunk size to " +  sz);
            this.chunkSize = sz;
         }

         // Override the chunk size if one was passed in.
         // If chunksize == 0, do nothing.
         // If chunksize > 0, override the configuration setting.

         if (chunksize > 0)
         {
            log.info("NXReindexAll: setting chunk size to " +  chunksize);

            this.chunkSize = chunksize;
         }

         // Find the classes.
         // Make a class job to do each.

         DSClass[] cls = this.session.getDSClasses();

         NXClassIndexJob cij;

         for (int i = 0; i < cls.length; i++)
         {
            String clsname = cls[i].getName();
            String baseclsname = cls[i].getOriginalClassName();

            // Only classes whose original class is Document get a job. Their counts are summed, so
            // totalDocumentCount is fixed before run( ) starts.
            if (baseclsname.equals("Document"))
            {
               cij = new NXClassIndexJob(clsname, this.session, this.svc, this);

               this.classjobs.addElement(cij);

               // Keep the total doc count.

               this.totalDocumentCount = this.totalDocumentCount + cij.getTotalCount();
            }// end iff

         }// end for i

         this.status = 2;

      } 
      catch (Exception e)
      {
         this.status = 10;

         log.error("NXReindexAll.init: Caught Exception : " + e.getMessage());

         throw new DSException(DSException.CAUGHT_EXCEPTION, 
                               "NXReindexAll.init: Caught Exception : " + 
                               e.getMessage());
      }

   }// end init( )

   @Override
   public void run()
   {
      log.info("NXReindexAll is running.");

      this.status = 3;

      this.startdate = new java.util.Date();

      long t1 = System.currentTimeMillis();

      try
      {
         // The stop flag is only checked between classes. close( ) closes the current job itself
         // rather than waiting for this loop.
         for (int i = 0; (i < this.classjobs.size()) && (! this.stop); i++)
         {
            this.cjob = (NXClassIndexJob)this.classjobs.elementAt(i);

            String clsname = this.cjob.classname;

            // Run the job. 

            this.totalClassCount = this.cjob.totalCount;

            try
            {
               // A class with no documents is closed without being processed.
               if (this.totalClassCount == 0)
               {
                  log.info("NXReindexAll.run: Nothing to index for class " + clsname);

                  this.cjob.close();
                  this.cjob = null;
               }
               else 
               {
                  this.cjob.process();

                  this.cjob.close();
                  this.cjob = null;
               }
            }// end try
            catch (Exception e)
            {
               /* Log the problem, continue on to the next class.
                */

               log.error("NXReindexAll.run: Caught Exception processing " + 
                         clsname + ": " + e.getMessage());

               // Clean up.
               if (this.cjob != null)
               {
                  try
                  {
                     this.cjob.close();
                  }
                  catch (Exception ce)
                  {}
                  // Clear the current job so close( ) does not close it a second time.
                  this.cjob = null;
               }
            }

         }// end for i

         // All done.

         this.enddate = new java.util.Date();

         // Status 4 is also set when the loop ended early because of close( ).
         this.status = 4;

         long t2 = System.currentTimeMillis();

         log.info("NXReindexAll.run: DONE.");
         log.info("NXReindexAll.run: Elapsed time = " + (t2-t1) + " ms.");
         log.info("NXReindexAll.run: Total objects indexed = " + totalIndexedCount);

         // Clear the top level doingIndex_all flag.

         this.svc.doingIndex_all = false;

      }// end try
      catch (Exception e)
      {
         log.error("NXReindexAll.run: Caught Exception: " + e.getMessage());

         this.status = 5;

         this.excp = e;

         // Clear the top level doingIndex_all flag.

         this.svc.doingIndex_all = false;
      }

   }// end run( )

   public boolean isDone()
   {
      // Status 10 (init failure) is not counted as done, so a failed init never reports completion
      // here.
      if ((this.status == 5) ||
          (this.status == 4))
         return true;

      return false;

   }// end isDone( )

   /**
    * Sets the stop flag, closes the running class job on a best-effort basis, and drops the job
    * list. Errors while closing are ignored.
    */
   public void close() throws DSException
   {
      this.stop = true;

      // Shut down the class job.

      if (this.cjob != null)
      {
         try
         {
             this.cjob.close();
         }
         catch (Exception ce)
         {}
         this.cjob = null;
      }

      // Clear stuff.

      if (this.classjobs != null)
      {
         this.classjobs.clear();
         this.classjobs = null;
      }

   }// end close( )

   // Callback mechanism for jobs to update in memory status. 

   public static void updateStatus(String clsname, int class_tot, 
                                   int class_count, int chunk_start,
                                   int chunk_count, int ixd_count, 
                                   java.lang.Exception ex)
   {
       // Serialize updates coming from multiple threads.

       synchronized (locked)
       {
          // Update the job status. 

          totalIndexedCount += ixd_count;
          classname = clsname;          
          totalClassCount = class_tot;
          totalClassIxCount = class_count;
          chunkStart = chunk_start;
          chunkSz = chunk_count;
          excp = ex;
       }
   }// end updateStatus( )

   // Get for the overall job status.

   public DSXMLIndexStatus getIndexStatus()
   {
      this.ixstatus.clear();

      this.ixstatus.put("status_key", new Integer(this.status));

      // Always write these out: will be 0 if none.

      this.ixstatus.put("total_object_count_key", new Integer(this.totalDocumentCount));
      this.ixstatus.put("total_filtered_count_key", new Integer(this.totalFilteredCount));
      this.ixstatus.put("total_convertedd_count_key", new Integer(this.totalConvertedCount));
      this.ixstatus.put("total_indexed_count_key", new Integer(this.totalIndexedCount));
      this.ixstatus.put("classname_key", this.classname);
      this.ixstatus.put("class_count_key", new Integer(this.totalClassCount));
      this.ixstatus.put("class_filtered_count_key", new Integer(this.totalClassFilteredCount));
      this.ixstatus.put("class_converted_count_key", new Integer(this.totalClassCvCount));
      this.ixstatus.put("class_indexed_count_key", new Integer(this.totalClassIxCount));
      this.ixstatus.put("chunk_start_key", new Integer(this.chunkStart));
      this.ixstatus.put("chunk_count_key", new Integer(this.chunkSz));
      this.ixstatus.put("chunk_filtered_count_key", new Integer(this.filteredCount));
      this.ixstatus.put("chunk_converted_count_key", new Integer(this.cvCount));
      this.ixstatus.put("chunk_indexed_count_key", new Integer(this.ixCount));

      // The exception entry appears only while an exception is recorded.
      if (this.excp != null)
         this.ixstatus.put("exception", this.excp);

      return ixstatus;

   }// end getIndexStatus( )

}// end NXReindexAll
