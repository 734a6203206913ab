package com.cymelia.docushare.impl.util.populator;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *
 *
 * This class is able to populate a docushare server with many complex scenarios that probably represent realistic situations
 * having to do with permissions, multiple collections, and lots of documents.  It will generate Document, Version,
 * and Rendition objects, using files that are picked up from local directories ("contentDirectory")
 * specified in the config bean.
 *
 */
public class filePopulator
{

  private String configFileName = null;
  private PopulatorConfigBean populatorConfigBean = null;
  private DSSession dssession = null;


  /**
   *
   *
   * Constructor that takes in the only parameter it needs - the name of the configuration
   * file.
   *
   */
  public filePopulator (String configFileName)
   {
    this.configFileName = configFileName;
   }


/* Here are the distribution-based data structures.  We set these up when we load the config file.
   Each configured value is added to its list as many times as the percent given for it, and the
   lists are then walked round-robin, so each value comes up in proportion to its percent.
*/
  ArrayList versionDistribution = new ArrayList(100);             // Integers, which hold how many versions an object has
  int nextVersionDistribution = 0;

  ArrayList docsPerCollection = new ArrayList(100);               // Integers, which indicate how many objects to put into each collection
  int nextDocsPerCollection = 0;

  ArrayList nextContentDirectoryContents = new ArrayList(100);  // this array contains File[] handles
  int nextDirectory = 0;                        // indicates which of the above arrayLists to get the next file from

  ArrayList nextFileWithinDirectory = new ArrayList(100);       // this array contains Integers
                                                                // that indicate the next array index to use


  /**
   *
   *
   * This is the primary method for starting the population run.  It basically:
   *
   * 1. Creates test users.
   * 2. Creates test groups.
   * 3. Breaks up the specified number of documents among the specified collections
   * 4. Creates the desired number of Document, and possibly Version and Rendition objects, within each collection
   *
   */
  public void populate ()
   {
    try
     {
      loadConfig ();

      Map versionDistributionMap = this.populatorConfigBean.getVersionDistribution ();
      int nextVersionEntry = 0;
      // The map is a HashMap, so the order of the entries in the list is not defined. Only how
      // often each value appears matters.
      for (Iterator iter = versionDistributionMap.keySet().iterator(); iter.hasNext(); )
       {
        Integer numberOfVersions = (Integer) iter.next ();
        int percentDesired = ((Integer) versionDistributionMap.get (numberOfVersions)).intValue ();
        for (int i = 0; i < percentDesired; i++)
          versionDistribution.add (nextVersionEntry++, numberOfVersions);
       }

      Map docsPerCollectionMap = this.populatorConfigBean.getDocsPerCollection ();
      int nextDocsPerCollectionEntry = 0;
      for (Iterator iter = docsPerCollectionMap.keySet().iterator(); iter.hasNext(); )
       {
        Integer desiredDocsPerCollection = (Integer) iter.next ();
        int percentDesired = ((Integer) docsPerCollectionMap.get (desiredDocsPerCollection)).intValue ();
        for (int i = 0; i < percentDesired; i++)
          docsPerCollection.add (nextDocsPerCollectionEntry++, desiredDocsPerCollection);
       }

      Map contentDirectory = this.populatorConfigBean.getContentDirectory ();
      int nextDirectoryContentsEntry = 0;
      // Each directory's file list is stored once per percent point, with its own file cursor per
      // slot. A directory at 30 percent therefore has 30 independent cursors over the same File
      // array.
      for (Iterator iter = contentDirectory.keySet().iterator(); iter.hasNext(); )
       {
        String nextPath = (String) iter.next ();
        int percentDesired = ((Integer) contentDirectory.get (nextPath)).intValue ();
        // get the contents of each contentDirectory, and put that into an array list
        File[] directoryContents = (new File (nextPath)).listFiles ();
        for (int i = 0; i < percentDesired; i++)
         {
          nextContentDirectoryContents.add (nextDirectoryContentsEntry, directoryContents);
          nextFileWithinDirectory.add (nextDirectoryContentsEntry++, new Integer (0));
         }
       }
     }
    catch (Exception e)
     {
      System.out.println ("Cannot load config because of this error: " + e.getClass ().getName () +
                          " with this message: " +
                            e.getMessage ());
      e.printStackTrace ();
      return;
     }

    try
     {
      int numberOfDocuments = populatorConfigBean.getNumberOfDocs ();
      // Integer division rounds down. With 1000 documents and 15 percent orphans this gives 150.
      int numberOfOrphans = (numberOfDocuments * populatorConfigBean.getPercentOrphans ()) / 100;

      int numberOfContainedDocuments = numberOfDocuments - numberOfOrphans;
      int numberOfRoots = populatorConfigBean.getRootCollections ().size ();
      // Integer division drops the remainder. With 1000 contained documents and 3 roots, each root
      // gets 333 and 1 document is never assigned to a root. If the config lists no root
      // collections, this throws ArithmeticException, which the catch below reports.
      int numberOfDocsPerRoot = (numberOfContainedDocuments / numberOfRoots);

      DSServer server = DSFactory.createServer (populatorConfigBean.getHostName (),
                                                populatorConfigBean.getPortNumber ());

      dssession = server.createSession (server.getSystemDomain (), "admin", populatorConfigBean.getAdminPassword ());


      // make sure the user level is set correctly so that any users we create can create documents
      DSMenuPropDesc userLevelDesc = (DSMenuPropDesc) dssession.getDSClass ("User").getPropDesc ("userLevel");
      // This is checked on the class default before any users are created, so a site set up
      // wrongly exits before anything is made.
      if (!userLevelDesc.getDefaultValue ().equals ("dsFull") && !userLevelDesc.getDefaultValue ().equals ("cpx"))
       {
        System.out.println ("Cannot proceed.  The default user level for the users that I will create on this site is " +
                            "not 'dsFull' or 'cpx'.  The resulting users will not be allowed to create documents");
        System.exit (-1);
       }


      // First, create a group called Everybody, so that we can later add all users to this group
      DSProperties everyBodyProto = dssession.getDSClass ("Group").createPrototype ();
      // A millisecond timestamp keeps the group title different from one run to the next.
      everyBodyProto.setPropValue ("title", "Everybody_New" + Long.toString (System.currentTimeMillis ()));
      everyBodyProto.setPropValue ("domain", dssession.getServer ().getSystemDomain ());
      DSHandle everybodyGroupHandle = dssession.createGroup (everyBodyProto, null);
      DSObject everybodyGroup = dssession.makeEmptyObject (everybodyGroupHandle);


      // Now, create the users that will be the "native" group for each root
      ArrayList rootCollections = populatorConfigBean.getRootCollections ();
      ArrayList usersPerRoot = new ArrayList (rootCollections.size ());
      DSHandle[] foreignGroup = new DSHandle[rootCollections.size ()];

      // find out if there are any users on this site already
      boolean mustCreateUsers = true;
      DSObjectIterator userPool = null;
      int userInstanceCount = dssession.getInstanceCount ("User");
      // Existing users are reused only when there are at least numberOfUsers of them. Each root
      // then takes the next block of numberOfUsers / roots from a single shared iterator.
      if (userInstanceCount >= populatorConfigBean.getNumberOfUsers ())
       {
        System.out.println ("Since the user instance count is " + userInstanceCount + " and we need " +
                            populatorConfigBean.getNumberOfUsers () + ", we can use the existing users");
        mustCreateUsers = false;
        userPool = dssession.instances ("User", DSSelectSet.NO_PROPERTIES);
       }
      else
        System.out.println ("Since the user instance count is " + userInstanceCount + " and we need " +
                            populatorConfigBean.getNumberOfUsers () + ", we'll have to create some");

      for (int i = 0; i < rootCollections.size (); i++)
       {
        // create numberOfUsers / number of root collections of these extra users.  We'll
        // give them permission to read everything that's in this root, to simulate
        // most of a group's objects belonging to their own group.

        DSHandle rootHandle = (DSHandle) rootCollections.get (i);
        String rootIDSuffix = "Root" + Long.toString (rootHandle.getIndex ());

        ArrayList thisRootsUsers = null;
        if (mustCreateUsers)
         {
          // create a unique user seed name for this root, so that we do not have a circumstance where each user
          // is actually listed twice in a group
          thisRootsUsers = createUsers (dssession,
                                        populatorConfigBean.getNumberOfUsers () / rootCollections.size (),
                                        populatorConfigBean.getUserSeedName (),
                                        rootIDSuffix);
         }
        else
         {
          // We have to break out our users, which we already have, into smaller groups, one per root
          thisRootsUsers = copyUsers (userPool, populatorConfigBean.getNumberOfUsers () / rootCollections.size ());
         }
        usersPerRoot.add (i, thisRootsUsers);

        DSProperties prototype = dssession.getDSClass ("Group").createPrototype ();
        String groupName = "Foreign" + populatorConfigBean.getUserSeedName () + rootIDSuffix + "_" + Integer.toString (i);
        prototype.setPropValue ("title", groupName);
        prototype.setPropValue ("domain", dssession.getServer ().getSystemDomain ());
        DSHandle newGroupHandle = dssession.createGroup (prototype, null);
        foreignGroup[i] = newGroupHandle;   // save this so we can add this to the list that goes to the driver threads below
        DSGroup newGroup = (DSGroup) dssession.makeEmptyObject (newGroupHandle);
        DSObject[] children = new DSObject[thisRootsUsers.size ()];
        for (int j=0; j<thisRootsUsers.size (); j++)
          children[j] = dssession.makeEmptyObject ((DSHandle) thisRootsUsers.get (j));
        newGroup.addDestinations ("membership", children);

        // while we're hanging out here, let's also add these new users to the Everybody group:
        everybodyGroup.addDestinations ("membership", children);
       }

      // Now, create a DriverThread for each root collection we have
      DriverThread[] driverThreads = new DriverThread[rootCollections.size ()];
      // startDate is static, so every instance of the populator shares it.
      startDate = new Date ();
      for (int i = 0; i < rootCollections.size (); i++)
       {
        DSHandle rootHandle = (DSHandle) rootCollections.get (i);

        // This list holds every foreign group except this root's own group, so a root never grants
        // itself foreign read access. The capacity of length - 1 is only a size hint.
        ArrayList foreignGroups = new ArrayList(foreignGroup.length - 1);
        for (int j=0; j<foreignGroup.length; j++)
          if (j != i)
            foreignGroups.add (foreignGroup[j]);

        DriverThread d = new DriverThread (this,
                                           dssession,
                                           (DSHandle) rootCollections.get (i),
                                           foreignGroup[i],
                                           numberOfDocsPerRoot,
                                           populatorConfigBean.getCollectionsPerCollection (),
                                           (ArrayList) usersPerRoot.get (i),
                                           foreignGroups,
                                           "Root" + Long.toString (rootHandle.getIndex ()));
        driverThreads[i] = d;
        d.start ();
       }

      // Create one more driver thread for the orphans.  They get no parent collection.
      ArrayList allForeignGroups = new ArrayList();
      for (int i=0; i<foreignGroup.length; i++)
        allForeignGroups.add (foreignGroup[i]);
      // A null root makes DriverThread.run take the orphan path, where the documents are created
      // with no parent collection. The Everybody group stands in as the native group, and the
      // per-collection count is 0.
      DriverThread orphanThread = new DriverThread (this,
                                                    dssession,
                                                    null,
                                                    everybodyGroupHandle,
                                                    numberOfOrphans,
                                                    0,
                                                    new ArrayList(),
                                                    allForeignGroups,
                                                    "Orphan_" + Long.toString (System.currentTimeMillis ()));
      orphanThread.start ();

      // While all this is going on, the main populator thread just sleeps, waking up every so often to
      // determine whether the driver and document creator threads are all done.
      while (!orphanThread.done ())
       {
        try { Thread.currentThread ().sleep (10000); } catch (InterruptedException e) { }
       }
      System.out.println ("no orphans left");


      while (true)
       {
        boolean somebodysRunning = false;
        for (int i=0; i<driverThreads.length; i++)
          if (!driverThreads[i].done ())
           {
            somebodysRunning = true;
            break;
           }
        if (!somebodysRunning)
         {
          System.out.println ("no drivers left");

          // as we've already seen, we typically have a number of background document creators running
          // doing the actual work, so now we have to wait for them all to complete
          while (getNumberOfCreatorThreads () > 0
                 ||
                 getNumberOfWaiters () > 0)
           {
            try { Thread.currentThread ().sleep (10000); } catch (InterruptedException e) { }
           }
          System.out.println ("no background creators left");

          // Everybody's done, so now, let's add some percentage of the documents created to one more
          // collection, so that they are contained in multiple collections:
          System.out.println ("Main populator has determined that everybody's done");

          DSProperties cProto = dssession.getDSClass ("Collection").createPrototype ();
          cProto.setPropValue ("title", "Biggy Collection for " + populatorConfigBean.getUserSeedName ());
          // The extra collection is always created under the first configured root.
          DSObject parentCollection = dssession.makeEmptyObject ((DSHandle) populatorConfigBean.getRootCollections ().get (0));
          DSHandle biggyCollectionHandle = dssession.createObject (cProto,
                                                                   "containment",
                                                                   parentCollection,
                                                                   null,
                                                                   null);
          DSObject biggyCollection = dssession.makeEmptyObject (biggyCollectionHandle);
          System.out.println ("Doing this biggy collection: " + biggyCollectionHandle);

          // reassign docs to multiple collections
          int numberOfDocsInMultipleCollections =
            (populatorConfigBean.getNumberOfDocs () * populatorConfigBean.getPercentDocsInMultipleCollections ()) / 100;

          // add the documents to the collection in chunks rather than one at a time
          int chunkSize = 100;

          int numberOfDocsDone = 0;
          ArrayList nextChunk = new ArrayList ();
          DSObjectIterator iter = dssession.instances ("Document", DSSelectSet.NO_PROPERTIES);
          while (iter.hasNext() && numberOfDocsDone < numberOfDocsInMultipleCollections)
           {
            nextChunk.add (iter.nextObject ());
            // A chunk is flushed when it is full, when it reaches the whole target (a target
            // smaller than 100), or when the iterator runs out. When the target is not a multiple
            // of 100, the last chunk can overshoot it by up to 99.
            if (nextChunk.size () == chunkSize ||
                nextChunk.size () == numberOfDocsInMultipleCollections ||
                !iter.hasNext ())
             {
              biggyCollection.addDestinations ("containment", (DSObject[]) nextChunk.toArray (new DSObject[nextChunk.size ()]));

              numberOfDocsDone += nextChunk.size ();
              nextChunk = new ArrayList ();
             }
           }

          System.out.println ("Successfully added " + numberOfDocsDone + " objects to collection " + biggyCollectionHandle);

          return;
         }
        else
          try { Thread.currentThread ().sleep (10000); } catch (InterruptedException e) { }
       }
     }
    catch (Exception e)
     {
      System.out.println ("Failed to set up and run threads with this exception: " +
                          e.getClass ().getName () + " with this message: " +
                          e.getMessage ());
      e.printStackTrace ();
      return;
     }
   }


  /**
   *
   *
   * This is a simple accessor that allows anybody to get the bean we read into memory from the config file.
   *
   * @returns Our in-memory representation of the config file, represented by a PopulatorConfigBean
   */
  public PopulatorConfigBean getConfigBean ()
   {
    return populatorConfigBean;
   }


  /**
   *
   *
   * This method is able to pick off the next number-of-versions that we should use, following the distribution
   * that the user specified in the config file. This method is synchronized so that multiple threads
   * can all use it simultaneously.
   *
   * @returns the next Version count to use
   */
  public synchronized int getNumberOfVersions ()
   {
    // The cursor wraps round to 0 before each read, so with a 100-entry list each value comes up
    // in proportion to its percent. If the version distribution is empty, the get throws.
    if (nextVersionDistribution == versionDistribution.size ())
      nextVersionDistribution = 0;
    return ((Integer) versionDistribution.get (nextVersionDistribution++)).intValue ();
   }


  /**
   *
   *
   * This method is able to pick off the next number-of-docs-per-collection that we should use,
   * following the distribution that the user specified in the config file. This method is
   * synchronized so that multiple threads can all use it simultaneously.
   *
   * @returns the next number of docs per collection to use
   */
  public synchronized int getNumberOfDocsPerCollection ()
   {
    if (nextDocsPerCollection == docsPerCollection.size ())
      nextDocsPerCollection = 0;
    return ((Integer) docsPerCollection.get (nextDocsPerCollection++)).intValue ();
   }


  /**
   *
   *
   * This method is able to return the next fully qualified file name that we should use, by using the
   * directory information supplied by the user in the config file.  This method is
   * synchronized so that multiple threads can all use it simultaneously.
   *
   * @returns a String that contains the fully qualified file name that we should use next.
   */
  public synchronized String getNextFileName ()
   {
    // The directory slots are walked round-robin, one file per call. Each slot keeps its own
    // position, which wraps round to 0 at the end of the directory.
    if (nextDirectory == nextContentDirectoryContents.size ())
      nextDirectory = 0;

    File[] filesInDirectory = (File[]) nextContentDirectoryContents.get (nextDirectory);

    int nextFileToUse = ((Integer) nextFileWithinDirectory.get (nextDirectory)).intValue ();
    // An empty directory has length 0, so index 0 is out of bounds and the read below throws.
    if (nextFileToUse == filesInDirectory.length)
      nextFileToUse = 0;

    nextFileWithinDirectory.set (nextDirectory, new Integer (nextFileToUse + 1));
    nextDirectory++;

    return filesInDirectory[nextFileToUse].getPath ();
   }


  /**
   *
   *
   * This method creates a single document.  It is responsible for figuring out how many versions
   * the document will have, and then it creates all the wrapper objects, including Versions, Renditions,
   * and Content Elements (as File-based objects).  The given access control list is applied when
   * the document is created.
   *
   * @param rootCollectionHandle the parent handle, under which we should create the document
   * @param nextOwner the owner of the documents to create
   * @param aclEntries the access control list to be applied to each document
   * @returns void
   */
  public void createDocument (DSHandle rootCollectionHandle,
                              DSLoginPrincipal nextOwner,
                              DSAclEntry[] aclEntries,
                              String rootIDSuffix) throws DSException
   {
    // First, get the proto for the document, version, and rendition objects. We then
    // set a few properties

    int numberOfVersions = getNumberOfVersions ();

    DSProperties proto = dssession.getDSClass ("Document").createPrototype ();
    proto.setPropValue ("title", "Doc_" + rootIDSuffix);
    proto.setPropValue ("max_versions", new Integer (numberOfVersions));

    DSProperties vProto = dssession.getDSClass ("Version").createPrototype ();
    vProto.setPropValue ("title", "Version_" + rootIDSuffix);

    DSProperties rProto = dssession.getDSClass ("Rendition").createPrototype ();
    rProto.setPropValue ("title", "Rendition_" + rootIDSuffix);

    String fileName = getNextFileName ();

    DSObject parentObject = null;
    if (rootCollectionHandle != null)
      parentObject = dssession.makeEmptyObject (rootCollectionHandle);

      try
       {
        DSHandle docHandle =
          dssession.createDocument (proto,
                                    vProto,
                                    rProto,
                                    new FileContentElement[] {new FileContentElement (fileName, false)},
                                    null,
                                    "containment",
                                    parentObject,
                                    nextOwner,
                                    aclEntries);

        // The first version is made together with the document, so only numberOfVersions - 1 more
        // are added, and each reuses the same file.
        if (numberOfVersions == 1)
          return;

        // add the remaining versions, following the configured version distribution
        DSDocument doc = (DSDocument) dssession.makeEmptyObject (docHandle);
        for (int i=0; i<numberOfVersions-1; i++)
         {
          DSProperties vProto2 = dssession.getDSClass ("Version").createPrototype ();
          vProto2.setPropValue ("title", "Version_" + rootIDSuffix + "V_" + Integer.toString (i));

          DSProperties rProto2 = dssession.getDSClass ("Rendition").createPrototype ();
          rProto2.setPropValue ("title", "Rendition_" + rootIDSuffix + "V_" + Integer.toString (i));

          doc.addVersion (vProto2, rProto2, new FileContentElement[] {new FileContentElement (fileName, false)});
         }
       }
      catch (Exception e)
       {
        System.out.println ("Got this exception in createDocument: " + e.getClass ().getName () +
          " with this message: " + e.getMessage ());
        System.out.println ("Exitting populator...");
        e.printStackTrace ();
        // Any failure while creating a document ends the whole JVM with status 0.
        System.exit (0);
       }
   }


  /**
   *
   *
   * This method will create some number of users, using a seed name passed in
   * as a parameter.
   *
   * @param numberToCreate the number of users to create
   * @param userSeedName the seed name that determines the first part of the user name
   * @returns ArrayList the handles of the created users
   */
  public ArrayList createUsers (DSSession dssession, int numberToCreate, String userSeedName, String rootIDSuffix) throws DSException
   {
    System.out.println ("createUsers: Creating " + numberToCreate + " users with seed " + userSeedName + " and suffix " + rootIDSuffix);
    DSProperties prototype = dssession.getDSClass ("User").createPrototype ();

    // make sure I create users at a level that can create documents:
    if (!prototype.getPropValue ("userLevel").equals ("dsFull") && !prototype.getPropValue ("userLevel").equals ("cpx"))
     {
      System.out.println ("Please change the default value of the 'userLevel' property on the class 'User' to be "
                          + "'dsFull' or 'cpx'");
      System.exit (-1);
     }

    ArrayList createdHandles = new ArrayList ();
    for (int i=0; i<numberToCreate; i++)
     {
      // Names are lower-cased and carry the root suffix, so every root gets its own distinct
      // users. Rerunning with the same seed and roots makes the same names again.
      String userName = (userSeedName + "_" + rootIDSuffix + "_" + Integer.toString (i)).toLowerCase ();
      prototype.setPropValue ("title", userName);
      prototype.setPropValue ("username", userName);
      prototype.setPropValue ("last_name", userName + "_LastName");
      createdHandles.add (dssession.createUser (prototype, dssession.getServer ().getSystemDomain (), userName, userName));
     }

    return createdHandles;
   }


  /**
   *
   *
   * This method will return the next 'n' users from a pool of users returned by the iterator passed in.
   * We use this method when the site already has enough users.
   *
   * @param iter the DSObjectIterator that contains the next users to be added to a group
   * @param numberToCopy the number of users to copy from that iterator
   * @returns ArrayList the Arraylist containing the user handles
   */
  public ArrayList copyUsers (DSObjectIterator iter, int numberToCopy) throws DSException
   {
    System.out.println ("copyUsers:  returning the next " + numberToCopy + " user handles ");
    ArrayList copiedHandles = new ArrayList ();
    // This stops early when the shared iterator runs dry, so later roots can get fewer users than
    // asked for, or none.
    for (int i=0; i<numberToCopy && iter.hasNext(); i++)
     {
      copiedHandles.add (iter.nextObject ().getHandle ());
     }
    return copiedHandles;
   }


  // The threads waiting for a document creator to be freed up, oldest first.  Only the thread at the
  // head of this list may start the next document creator.
  private ArrayList sleeperList = new ArrayList ();
  private int numberOfCreatorThreads = 0;


  /**
   *
   *
   * This method creates 'n' documents according to the user's instructions (through
   * the config file).  It puts a limit on the number of "background document creators"
   * that may run, again according to configuration instructions.
   *
   * @param numberOfDocs number of documents to create
   * @param parentCollection the parent collection to hold the document
   * @param caller the DriverThread that called this method
   */
  public void createDocumentsBackground (int numberOfDocs,
                                         DSHandle parentCollection,
                                         DSAclEntry[] aclEntries,
                                         DriverThread caller,
                                         String rootIDSuffix) throws DSException
   {
    synchronized (sleeperList)
     {
      // A new creator may start at once only when nobody is already queued. Otherwise a newcomer
      // could jump ahead of threads that are waiting, and the queue would no longer be first come,
      // first served.
      if (sleeperList.size () == 0
          &&
          numberOfCreatorThreads < populatorConfigBean.getNumberOfThreads ())
       {
        numberOfCreatorThreads++;
        DocCreatorThread docThread =
          new DocCreatorThread (this, numberOfDocs, parentCollection, aclEntries, caller, rootIDSuffix);
        docThread.start ();
        return;
       }

      // else this thread is going to have to wait.  Remember its handle
      sleeperList.add (Thread.currentThread ());
     }
      // tell the user that this thread will have to sleep and wait for a document creator to be freed up
      System.out.println ("A thread will have to sleep, to wait for a Document Creator to be freed up");

      // basically, we just sleep in this loop until it's our turn.
      while (true)
       {
        synchronized (sleeperList)
         {
          // A waiter starts a creator only when it is at the head of the queue and a slot is free.
          // Checking and claiming the slot inside the same lock keeps the count from going over
          // numberOfThreads.
          if (sleeperList.size () > 0
              &&
              ((Thread) sleeperList.get (0)).equals (Thread.currentThread ())
              &&
              numberOfCreatorThreads < populatorConfigBean.getNumberOfThreads ())
           {
            // if it's our turn, start up the thread
            numberOfCreatorThreads++;
            DocCreatorThread docThread =
              new DocCreatorThread (this, numberOfDocs, parentCollection, aclEntries, caller, rootIDSuffix);
            docThread.start ();

            System.out.println ("createDocumentsBackground:  started a thread for this winner: " + (Thread) sleeperList.get (0));
            sleeperList.remove (0);
            break;
           }
         }

        // basically, we don't have the current winner, so wait quietly for it
        try { Thread.currentThread ().sleep (10000); } catch (InterruptedException e) { }
       }

      System.out.println ("createDocumentsBackground: A thread has been woken up, because a Document Creator has been freed up");
   }


  /**
   *
   *
   * Whenever a background document creator thread runs out of work to do, it executes this method.
   * Note that it's synchronized so that we can return the fact that we can use one more creator thread
   * in the event that there are sleepers waiting for their turn.
   *
   * @returns void.
   */
  public void createThreadDone ()
   {
    synchronized (sleeperList)
     {
      System.out.println ("createThreadDone: decrementing the number of creator threads since we gave one back, to " +
                          (numberOfCreatorThreads - 1));
      numberOfCreatorThreads--;
      // Only the oldest sleeper is woken, because only it can claim the freed slot. Any others
      // keep polling.
      if (sleeperList.size () > 0)
       {
        // if there are sleepers, wake up the oldest one
        System.out.println ("createThreadDone: Since there are sleepers, I'll wake up this one: " + sleeperList.get (0));
        ((Thread) sleeperList.get (0)).interrupt ();
       }
     }
   }


  /**
   *
   *
   * Returns the current number of document creater threads that are running.
   *
   * @returns nnumberOfCreatorThreads
   */
  public int getNumberOfCreatorThreads ()
   {
    return numberOfCreatorThreads;
   }


  /**
   *
   *
   * Returns the number of threads that are sitting around waiting for a document creator thread to
   * be freed up so that they can run as well.
   *
   * @returns sleeperList.size()
   */
  public int getNumberOfWaiters ()
   {
    return sleeperList.size ();
   }



  private int totalDocsDone = 0;
  private static Date startDate = null;


  /**
   *
   *
   * This method is called to allow the populator to keep track of the total number of document the
   * populator has created.  It's incremented every time one of the DocCreatorThreads run a batch
   * of documents.
   *
   * @param thisMany the number of documents that were just created
   * @returns void
   */
  public void didThisMany (int thisMany)
   {
    // This is not synchronized, and several creator threads call it.
    totalDocsDone += thisMany;
    System.out.println ("COMPLETED " + totalDocsDone + " documents so far out of " +
                        populatorConfigBean.getNumberOfDocs () +
                        " total.  Start time: " + startDate + ", current time: " + new Date ());
   }


  /**
   *
   *
   * This method loads the configuration file into memory, so that we know all of the parameters
   * that the user has entered as inputs
   *
   * @returns void
   */
  private void loadConfig () throws Exception
   {
    XMLReader r = XMLReaderFactory.createXMLReader ("org.apache.xerces.parsers.SAXParser");
    // do not resolve external entities or load external DTDs
    r.setFeature ("http://xml.org/sax/features/external-general-entities", false);
    r.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
    r.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    PopulatorContentHandler contentHandler = new PopulatorContentHandler ();
    InputSource inputSource = new InputSource (new FileInputStream (new File (configFileName)));
    r.setContentHandler (contentHandler);
    r.parse (inputSource);

    populatorConfigBean = contentHandler.getConfigBean ();
   }


  /**
   *
   *
   * This is the entry point for the populator.  You can pass in the name of the configuration
   * file as the first parameter.  We'll print to the screen so that you can track all the
   * activity and see how long it took to run.
   *
   * @param args the input arguments; the first one is the name of the configuration file
   * @returns void
   */
  public static void main (String[] args)
   {
    filePopulator p = new filePopulator (args[0]);
    System.out.println ("=============================== starting at " + System.currentTimeMillis ());
    long t1 = System.currentTimeMillis ();
    p.populate ();
    System.out.println ("============================== all done in " + ((System.currentTimeMillis () - t1) / 1000) + " seconds ");
    System.exit (0);
   }


  /**
   *
   *
   * The class represents our in-memory version of the config file.  We instantiate one of us when
   * we do a SAX parse of the configuration file, when the user is starting up the populator.
   *
   */
  class PopulatorConfigBean
   {
    private String adminPassword = null;
    private String hostName = null;
    private int portNumber = 0;
    private int percentOrphans = 0;
    private int numberOfDocs = 0;
    private int averagePercentAccessible = 0;
    private Map docsPerCollection = new HashMap ();       // number of docs to each collection -> percent for that
    private int collectionsPerCollection = 0;
    private int percentDocsInMultipleCollections = 0;
    private int numberOfUsers = 0;
    private String userSeedName = null;
    private int numberOfThreads = 0;
    private Map versionDistribution = new HashMap ();     // number of versions -> percent
    private Map contentDirectory = new HashMap ();        // path to content directory -> percent

    // that root collections that presumably exist prior to the populator's run
    private ArrayList rootCollections = new ArrayList ();

    /**
     * Default constructor for our PopulatorConfigBean.
     */
    public PopulatorConfigBean ()
     {
     }


    /**
     * getHostName
     *
     * @return hostName
     */
    public String getHostName ()
     {
      return hostName;
     }


    /**
     * setHostName
     *
     * @param hostName the host name where the DocuShare server is running
     */
    public void setHostName (String hostName)
     {
      this.hostName = hostName;
     }


    /**
     * getAdminPassword
     *
     * @return the password of the admin we're going to log in as
     */
    public String getAdminPassword ()
     {
      return adminPassword;
     }


    /**
     * setAdminPassword
     *
     * @param adminPassword the DocuShare server admin's password
     */
    public void setAdminPassword (String adminPassword)
     {
      this.adminPassword = adminPassword;
     }


    /**
     * getPortNumber
     *
     * @return portNumber the appserver port number for the target DocuShare server
     */
    public int getPortNumber ()
     {
      return portNumber;
     }


    /**
     * setPortNumber
     *
     * @param portNumber the app server port number for the target app server
     */
    public void setPortNumber (int portNumber)
     {
      this.portNumber = portNumber;
     }


    /**
     * getPercentOrphans
     *
     * @return percentOrphans the percent of documents that are not contained in any collections.
     */
    public int getPercentOrphans ()
     {
      return percentOrphans;
     }


    /**
     * setPercentOrphans
     *
     * @param percentOrphans the percentage of documents that should not be contained in any parent collections
     */
    public void setPercentOrphans (int percentOrphans)
     {
      this.percentOrphans = percentOrphans;
     }


    /**
     * getNumberOfDocs
     *
     * @return numberOfDocs the number of documents the populator should build
     */
    public int getNumberOfDocs ()
     {
      return numberOfDocs;
     }


    /**
     * setNumberOfDocs
     *
     * @param numberOfDocs the number of Document objects that should be created.
     */
    public void setNumberOfDocs (int numberOfDocs)
     {
      this.numberOfDocs = numberOfDocs;
     }


    /**
     * getAveragePercentAccessible
     *
     * @return averagePercentAccessible the average percent of documents that will be readable by foreign groups
     */
    public int getAveragePercentAccessible ()
     {
      return averagePercentAccessible;
     }


    /**
     * setAveragePercentAccessible
     *
     * @param averagePercentAccessible the percentage of objects that should be accessible by any given foreign group
     */
    public void setAveragePercentAccessible (int averagePercentAccessible)
     {
      this.averagePercentAccessible = averagePercentAccessible;
     }


    /**
     * getDocsPerCollection
     *
     * @return docsPerCollection the data structure which controls how many documents are to be put into any collection
     */
    public Map getDocsPerCollection ()
     {
      return docsPerCollection;
     }


    /**
     * setDocsPerCollection
     *
     * @param docsPerCollection Map of numberOfDocs -> percentOfCollectionsThatGetThat.
     * This is the data structure which specifies how many documents we should put into any given collection.
     */
    public void setDocsPerCollection (Map docsPerCollection)
     {
      this.docsPerCollection = docsPerCollection;
     }


    /**
     * getCollectionsPerCollection
     *
     * @return collectionsPerCollection the number of Collection objects that will be created within each collection.
     */
    public int getCollectionsPerCollection ()
     {
      return collectionsPerCollection;
     }


    /**
     * setCollectionsPerCollection
     *
     * @param collectionsPerCollection the number of children that should gets created
     *                                 within each Collections
     */
    public void setCollectionsPerCollection (int collectionsPerCollection)
     {
      this.collectionsPerCollection = collectionsPerCollection;
     }


    /**
     * getPercentDocsInMultipleCollections
     *
     * @return percentDocsInMultipleCollections the percentage of the documents that we want to make appear in multiple Collections
     */
    public int getPercentDocsInMultipleCollections ()
     {
      return percentDocsInMultipleCollections;
     }


    /**
     * setPercentDocsInMultipleCollections
     *
     * @param percentDocsInMultipleCollections the percentage of documents that should be placed in multiple collections.
     */
    public void setPercentDocsInMultipleCollections (int percentDocsInMultipleCollections)
     {
      this.percentDocsInMultipleCollections = percentDocsInMultipleCollections;
     }


    /**
     * getNumberOfUsers
     *
     * @returns numberOfUsers the total number of Users to populate the server with
     */
    public int getNumberOfUsers ()
     {
      return numberOfUsers;
     }


    /**
     * setNumberOfUsers
     *
     * @param numberOfUsers the number of total users to populate the server with
     */
    public void setNumberOfUsers (int numberOfUsers)
     {
      this.numberOfUsers = numberOfUsers;
     }


    /**
     * getUserSeedName
     *
     * @returns userSeedName Every user will be named with this prefix, followed by a counter
     */
    public String getUserSeedName ()
     {
      return userSeedName;
     }


    /**
     * setUserSeedName
     *
     * @param userSeedName the seed name that will dictate the first part of all the user names
     */
    public void setUserSeedName (String userSeedName)
     {
      this.userSeedName = userSeedName;
     }


    /**
     * getNumberOfThreads
     *
     * @returns numberOfThreads the number of "build Document object" threads to run
     */
    public int getNumberOfThreads ()
     {
      return numberOfThreads;
     }


    /**
     * setNumberOfThreads
     *
     * @param numberOfThreads The number of threads to use to build documents
     */
    public void setNumberOfThreads (int numberOfThreads)
     {
      this.numberOfThreads = numberOfThreads;
     }


    /**
     * getVersionDistribution
     *
     * @return versionDistribution the Map that indicates how many versions any object will have
     */
    public Map getVersionDistribution ()
     {
      return versionDistribution;
     }


    /**
     * setVersionDistribution
     *
     * @param versionDistribution Versions@Percent mapping, which indicates the probable number of versions that we'll have per object
     */
    public void setVersionDistribution (Map versionDistribution)
     {
      this.versionDistribution = versionDistribution;
     }


    /**
     * getContentDirectory
     *
     * @return contentDirectory the Map of directories that contain content that we will populate
     */
    public Map getContentDirectory ()
     {
      return contentDirectory;
     }


    /**
     * setContentDirectory
     *
     * @param contentDirectory Indicates the directories where we should obtain the content that we should use.
     */
    public void setContentDirectory (Map contentDirectory)
     {
      this.contentDirectory = contentDirectory;
     }


    /**
     * getRootCollections
     *
     * @return the list of root collections, represented by an ArrayList of DSHandles
     */
    public ArrayList getRootCollections ()
     {
      return rootCollections;
     }


    /**
     * addRootCollection
     *
     * @param nextHandle the handle for another root collection
     */
    public void addRootCollection (DSHandle nextHandle)
     {
      rootCollections.add (nextHandle);
     }
   }





  /**
   *
   *
   * This represents a thread that drives a new root collection. This thread doesn't actually
   * build documents itself - rather, it hands off this work to other threads,
   * the "document creator threads".
   *
   */
  class DriverThread extends Thread
   {
    private filePopulator parent;
    private DSSession dssession;
    private DSHandle rootCollectionHandle;
    private DSHandle nativeGroup;             // the set of native users for this root
    private int numberOfDocs;
    private int collectionsPerCollection;
    private ArrayList userHandles;            // the list of user handles that belong to this root
    private ArrayList foreignGroups;          // The set of foreign groups that are supposed to get to a root's documents
    private String rootIDSuffix;              // this is a unique suffix that we'll use to name everything that gets created under this root

    private ArrayList owners = new ArrayList ();
    private DSHandle manager;
    private DSHandle[] editors;
    private DSHandle searcher;

    private DSHandle emptyGroup;        // an empty group, granted the same access as the native group

    private int nextOwner = 0;                        // used to hold the next index into "owners" to use

    // the foreign groups (or nulls) to grant read access to, walked round-robin
    private ArrayList nextForeignGroup = new ArrayList (100);
    private int nextForeignGroupIndex = 0; // this contains the index into nextForeignGroup for which to find the next group to add

    private boolean allDone = false;
    private Exception lastException = null;

    // the total number of docs and collections we've had to build up until now, which is important because
    // we may want to stop building collections once we've built enough
    private int numberDocsCreatedTotal = 0;
    private int numberCollectionsCreatedTotal = 0;


    /**
     * Constructor for our DriverThread.
     *
     * @param rootCollectionHandle the root under which we should be putting our creation work
     * @param nativeGroup the main users that are allowed access to this root
     * @param numberOfDocs the numberOfDocuments we should put under each root (divided into other collections)
     * @param userHandles the handles of the users belonging to this root
     * @throws DSException if we can't create a DirverThread because of something that happened in DocuShare
     */
    public DriverThread (filePopulator parent,
                         DSSession dssession,
                         DSHandle rootCollectionHandle,
                         DSHandle nativeGroup,
                         int numberOfDocs,
                         int collectionsPerCollection,
                         ArrayList userHandles,
                         ArrayList foreignGroups,
                         String rootIDSuffix) throws DSException
     {
      this.parent = parent;
      this.dssession = dssession;
      this.rootCollectionHandle = rootCollectionHandle;
      this.numberOfDocs = numberOfDocs;
      this.collectionsPerCollection = collectionsPerCollection;
      this.userHandles = userHandles;
      this.foreignGroups = foreignGroups;
      this.nativeGroup = nativeGroup;
      this.rootIDSuffix = rootIDSuffix;

      // Every driver creates its own owners, manager, editors and searcher with the root suffix.
      // The orphan thread does this too, using its timestamp suffix.
      ArrayList createdUserHandles = parent.createUsers (dssession, 2, "User_Owner_", rootIDSuffix);
      for (int i=0; i<createdUserHandles.size (); i++)
        owners.add (i, dssession.makeEmptyObject ((DSHandle) createdUserHandles.get (i)));

      createdUserHandles = parent.createUsers (dssession, 1, "User_Manager_", rootIDSuffix);
      manager = (DSHandle) createdUserHandles.get (0);

      createdUserHandles = parent.createUsers (dssession, 2, "User_Edit_", rootIDSuffix);
      editors = new DSHandle[createdUserHandles.size ()];
      for (int i=0; i<createdUserHandles.size (); i++)
        editors[i] = (DSHandle) createdUserHandles.get (i);

      createdUserHandles = parent.createUsers (dssession, 1, "User_Searcher_", rootIDSuffix);
      searcher = (DSHandle) createdUserHandles.get (0);

      DSProperties prototype = dssession.getDSClass ("Group").createPrototype ();
      String groupName = "Group_Empty_" + rootIDSuffix;
      prototype.setPropValue ("title", groupName);
      prototype.setPropValue ("domain", dssession.getServer ().getSystemDomain ());
      emptyGroup = dssession.createGroup (prototype, null);


      // Fill the 100 slots of nextForeignGroup: the first percentForeignReadable slots cycle through
      // the foreign groups, the rest stay null so those objects get no foreign reader.
      int percentWeAreDoing = (numberOfDocs * 100) / parent.getConfigBean ().getNumberOfDocs ();
      // The share is subtracted from averagePercentAccessible. With 50 and 33, the first 17 of the
      // 100 slots name a foreign group and the other 83 stay null. A result of 0 or less leaves
      // every slot null.
      int percentForeignReadable = parent.getConfigBean ().getAveragePercentAccessible () - percentWeAreDoing;
      if (percentForeignReadable > 0
          &&
          foreignGroups.size () > 0)
       {
        int nextSourceForeignGroup = 0;
        nextForeignGroupIndex = 0;        // start at the beginning of whatever array we're passed
        // Foreign groups are dealt out round-robin, so with 2 groups and 17 slots the slots
        // alternate A, B, A, B and so on.
        while (nextForeignGroupIndex < percentForeignReadable)
         {
          if (nextSourceForeignGroup == foreignGroups.size ())
            nextSourceForeignGroup = 0;
          nextForeignGroup.add (nextForeignGroupIndex++, foreignGroups.get (nextSourceForeignGroup++));
         }
        // Now just add nulls, so that some number of documents will get no foreign reader:
        while (nextForeignGroupIndex < 100)
          nextForeignGroup.add (nextForeignGroupIndex++, null);
        // The index must go back to 0 here, because it was used to build the list and
        // addForeignReader reads from it.
        nextForeignGroupIndex = 0;        // reset for further activities
       }
      else
        // no foreign readers at all, so every slot is null
        for (int i=0; i<100; i++)
          nextForeignGroup.add (i, null);
     }


    /**
     * done
     *
     * @return boolean value indicating whether all the work under this root collection is complete
     */
    public boolean done ()
     {
      return allDone;
     }


     /**
     * Returns the exception (if any) that we got on our last pass of work.
     */
    public Exception getLastException ()
     {
      return lastException;
     }


    public void run ()
     {
      try
       {
        if (rootCollectionHandle == null)
         {
          // This is a special case.  We were told to dole out a certain number of
          // orphan documents, which we create without any parent collection.
          ArrayList aclEntries = new ArrayList ();
          // The same rights values are used on every collection and orphan batch: 127 for the
          // manager, 126 for editors, 8 for the searcher, and 108 for the native group, the empty
          // group and any foreign reader.
          aclEntries.add (new DSAclEntry (manager, 127));
          for (int j=0; j<editors.length; j++)
            aclEntries.add (new DSAclEntry (editors[j], 126));
          aclEntries.add (new DSAclEntry (searcher, 8));
          aclEntries.add (new DSAclEntry (nativeGroup, 108));
          aclEntries.add (new DSAclEntry (emptyGroup, 108));

          // so that objects get some foreign read permission:
          addForeignReader (aclEntries);

          DSAclEntry[] aclArray = (DSAclEntry[]) aclEntries.toArray (new DSAclEntry[aclEntries.size ()]);

          // The value returned here is thrown away, so this call only moves the shared
          // docs-per-collection cursor forward by one. Orphans all go in one batch of
          // numberOfDocs.
          parent.getNumberOfDocsPerCollection ();
          parent.createDocumentsBackground (numberOfDocs, null, aclArray, this, rootIDSuffix);
         }
        else
         {
          ArrayList createUnderThis = new ArrayList ();
          createUnderThis.add (rootCollectionHandle);
          createNextLevel (createUnderThis);
         }
       }
      catch (Exception e)
       {
        System.out.println ("DriverThread got this this exception: " +
                            e.getClass ().getName () + " with this message: " +
                            e.getMessage ());
        e.printStackTrace ();
       
        allDone = true;
        lastException = e;
        return;
       }

      allDone = true;   // if we get this far, we think we're done without error
     }


    /**
     * Called to create the next level of collections.  This is called recursively.
     */
    private void createNextLevel (ArrayList parentCollections)
     {
      // Recursion ends when the previous level created no collections. This happens when
      // collectionsPerCollection is 0, and then fewer than numberOfDocs documents may be made.
      if (parentCollections.size () == 0)
        return;

      ArrayList collectionsICreated = new ArrayList ();

      try
       {
        for (int i=0; i<parentCollections.size (); i++)
         {
          DSHandle nextParentCollection = (DSHandle) parentCollections.get (i);
          DSObject parentObject = dssession.makeEmptyObject (nextParentCollection);

          for (int j=0; j<collectionsPerCollection; j++)
           {
            // create a Collection object
            DSProperties cProto = dssession.getDSClass ("Collection").createPrototype ();
            cProto.setPropValue ("title", "Coll_" + rootIDSuffix + Integer.toString (numberCollectionsCreatedTotal++));
            DSHandle newlyCreatedCollection =
              dssession.createObject (cProto, "containment", parentObject, getNextOwner (), null);

            collectionsICreated.add (newlyCreatedCollection);

            // grant a bunch of permissions
            ArrayList aclEntries = new ArrayList ();
            aclEntries.add (new DSAclEntry (manager, 127));
            for (int k=0; k<editors.length; k++)
              aclEntries.add (new DSAclEntry (editors[k], 126));
            aclEntries.add (new DSAclEntry (searcher, 8));
            aclEntries.add (new DSAclEntry (nativeGroup, 108));
            aclEntries.add (new DSAclEntry (emptyGroup, 108));
            addForeignReader (aclEntries);

            DSAclEntry[] aclArray = (DSAclEntry[]) aclEntries.toArray (new DSAclEntry[aclEntries.size ()]);

            // now create documents within this collection. Adjust the number of documents we create every time
            int numberOfDocsThisPass = parent.getNumberOfDocsPerCollection ();

            parent.createDocumentsBackground (numberOfDocsThisPass, newlyCreatedCollection, aclArray, this, rootIDSuffix + Integer.toString (numberDocsCreatedTotal));
            numberDocsCreatedTotal += numberOfDocsThisPass;
            // The running total counts documents handed to creator threads, not documents already
            // finished. The last batch can push it past numberOfDocs, because a batch size comes
            // from the distribution and is never cut down.
            if (numberDocsCreatedTotal >= numberOfDocs)
              // make sure we can break out out outer loops
              break;
           }
          // The inner break only leaves the per-collection loop, so the same check is repeated
          // here to also stop walking the remaining parents.
          if (numberDocsCreatedTotal >= numberOfDocs)
            // make sure we can break out out outer loops
            break;
         }

          // If we haven't created enough docs yet, keep going one level deeper.  If we have, this
          // stuff should all unwind very quickly.
          if (numberDocsCreatedTotal < numberOfDocs)
            createNextLevel (collectionsICreated);
       }
      catch (DSException e)
       {
        System.out.println ("DriverThread.createNextLevel got this this exception: " +
                           e.getClass ().getName () + " with this message: " +
                           e.getMessage ());
        e.printStackTrace ();

        allDone = true;
        lastException = e;

        return;
       }
     }


    /**
     * Add a DSAclEntry that lets the next foreign group read from us, if the next slot holds one.
     * Slots holding null add nothing.
     */
    private void addForeignReader (ArrayList aclEntries)
     {
      // The 100 slots are walked round-robin, so each collection or orphan batch takes the next
      // slot. Only non-null slots add a read entry.
      if (nextForeignGroupIndex == nextForeignGroup.size ())
        nextForeignGroupIndex = 0;

      // if the group at this index isn't null, then it's a valid foreign group
      if (nextForeignGroup.get (nextForeignGroupIndex) != null)
        aclEntries.add (new DSAclEntry ((DSHandle) nextForeignGroup.get (nextForeignGroupIndex), 108));

      nextForeignGroupIndex++;
     }


    /**
     * Returns the next owner.
     */
    public synchronized DSLoginPrincipal getNextOwner ()
     {
      // Owners are handed out round-robin. This is synchronized because the creator threads for
      // this driver call it at the same time.
      if (nextOwner == owners.size ())
        nextOwner = 0;

      return (DSLoginPrincipal) owners.get (nextOwner++);
     }

   }





  /**
   *
   *
   * The class represents a background document creator thread.  It's one of the threads that does most
   * of the heavy lifting in terms of building DocuShare.
   *
   */
  class DocCreatorThread extends Thread
   {
    private filePopulator parent;
    private int numberOfDocs;
    private DSHandle parentCollectionHandle;
    private DSAclEntry[] aclEntries;
    private DriverThread caller;
    private String rootIDSuffix;

    public DocCreatorThread (filePopulator parent, int numberOfDocs, DSHandle parentCollectionHandle, DSAclEntry[] aclEntries, DriverThread caller, String rootIDSuffix)
     {
      this.parent = parent;
      this.numberOfDocs = numberOfDocs;
      this.parentCollectionHandle = parentCollectionHandle;
      this.aclEntries = aclEntries;
      this.caller = caller;
      this.rootIDSuffix = rootIDSuffix;
     }


    public void run ()
     {
      try
       {
        System.out.println ("DocCreatorThread " + this + " is starting " + numberOfDocs + " documents");
        for (int i = 0; i<numberOfDocs; i++)
          parent.createDocument (parentCollectionHandle, caller.getNextOwner (), aclEntries, rootIDSuffix + "_" + Integer.toString (i));

        System.out.println ("DocCreatorThread " + this + " is about to announce the completion of " + numberOfDocs + " documents");
        parent.didThisMany (numberOfDocs);
        // The slot must be given back on both the success path and the failure path below.
        // Otherwise numberOfCreatorThreads never reaches 0, and populate waits forever.
        parent.createThreadDone ();
       }
      catch (Exception e)
       {
        System.out.println ("Document creator thread got this exception: " + e.getClass ().getName () +
                            " with this message: " +
                            e.getMessage ());
        e.printStackTrace ();
        parent.createThreadDone ();
       }
     }
   }





  class PopulatorContentHandler implements ContentHandler
   {
    private PopulatorConfigBean configBean;
    private StringBuffer currentText;

    public PopulatorContentHandler ()
     {
      currentText = null;
      configBean = new PopulatorConfigBean ();
     }

    public PopulatorConfigBean getConfigBean ()
     {
      return configBean;
     }

    public void startDocument ()
     {
     }

    public void startElement (String uri, String localName, String qName, Attributes atts)
     {
      // if we're starting the percent-docs-per-collection entry, pick those up...
      if (localName.equals ("docsPerCollection"))
       {
        // new Integer throws NumberFormatException when an attribute is missing or not a number,
        // and that aborts the parse. A repeated key replaces the earlier percent.
        Integer numberOfDocs = new Integer (atts.getValue ("numberOfDocs"));
        Integer percent = new Integer (atts.getValue ("percent"));
        Map docsPerCollection = configBean.getDocsPerCollection ();
        docsPerCollection.put (numberOfDocs, percent);
       }
      else if (localName.equals ("versionDistribution"))
       {
        Integer numberOfVersions = new Integer (atts.getValue ("numberOfVersions"));
        Integer percent = new Integer (atts.getValue ("percent"));
        Map versionDistribution = configBean.getVersionDistribution ();
        versionDistribution.put (numberOfVersions, percent);
       }
      else if (localName.equals ("contentDirectory"))
       {
        Integer percent = new Integer (atts.getValue ("percent"));
        Map contentDirectory = configBean.getContentDirectory ();
        contentDirectory.put (atts.getValue ("name"), percent);
       }
      else if (localName.equals ("adminPassword"))
       currentText = new StringBuffer ();
      else if (localName.equals ("hostName"))
       currentText = new StringBuffer ();
      else if (localName.equals ("portNumber"))
       currentText = new StringBuffer ();
      else if (localName.equals ("percentOrphans"))
       currentText = new StringBuffer ();
      else if (localName.equals ("numberOfDocs"))
       currentText = new StringBuffer ();
      else if (localName.equals ("averagePercentAccessible"))
       currentText = new StringBuffer ();
      else if (localName.equals ("collectionsPerCollection"))
       currentText = new StringBuffer ();
      else if (localName.equals ("percentDocsInMultipleCollections"))
       currentText = new StringBuffer ();
      else if (localName.equals ("numberOfUsers"))
       currentText = new StringBuffer ();
      else if (localName.equals ("userSeedName"))
       currentText = new StringBuffer ();
      else if (localName.equals ("numberOfThreads"))
       currentText = new StringBuffer ();
      else if (localName.equals ("rootCollection"))
       currentText = new StringBuffer ();
     }

    public void startPrefixMapping (String prefix, String uri)
     {
     }

    public void skippedEntity (String name)
     {
     }

    public void setDocumentLocator (Locator locator)
     {
     }

    public void processingInstruction (String target, String data)
     {
     }

    public void ignorableWhitespace (char[] ch, int start, int length)
     {
     }

    public void endPrefixMapping (String prefix)
     {
     }

    public void endElement (String uri, String localName, String qName)
     {
      // Each value is trimmed before it is stored. Numeric fields throw if the text is not an
      // integer.
      if (localName.equals ("adminPassword"))
        configBean.setAdminPassword (currentText.toString ().trim ());
      else if (localName.equals ("hostName"))
        configBean.setHostName (currentText.toString ().trim ());
      else if (localName.equals ("portNumber"))
        configBean.setPortNumber ((new Integer (currentText.toString ().trim ())).intValue ());
      else if (localName.equals ("percentOrphans"))
        configBean.setPercentOrphans ((new Integer (currentText.toString ().trim ())).intValue ());
      else if (localName.equals ("numberOfDocs"))
        configBean.setNumberOfDocs ((new Integer (currentText.toString ().trim ())).intValue ());
      else if (localName.equals ("averagePercentAccessible"))
        configBean.setAveragePercentAccessible ((new Integer (currentText.toString ().trim ())).intValue ());
      else if (localName.equals ("collectionsPerCollection"))
        configBean.setCollectionsPerCollection ((new Integer (currentText.toString ().trim ())).intValue ());
      else if (localName.equals ("percentDocsInMultipleCollections"))
        configBean.setPercentDocsInMultipleCollections ((new Integer (currentText.toString ().trim ())).intValue ());
      else if (localName.equals ("numberOfUsers"))
        configBean.setNumberOfUsers ((new Integer (currentText.toString ().trim ())).intValue ());
      else if (localName.equals ("userSeedName"))
        configBean.setUserSeedName (currentText.toString ().trim ());
      else if (localName.equals ("numberOfThreads"))
        configBean.setNumberOfThreads ((new Integer (currentText.toString ().trim ())).intValue ());
      else if (localName.equals ("rootCollection"))
        configBean.addRootCollection (new DSHandle (currentText.toString ().trim ()));
     }

    public void endDocument ()
     {
     }

    public void characters (char[] ch, int start, int length)
     {
      if (currentText == null)
        currentText = new StringBuffer ();
      currentText.append (new String (ch, start, length));
     }
   }



}
