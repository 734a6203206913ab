package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.content.ContentNotFoundException;
import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.content.ContentStoreException;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * An implementation of ContentStore Implementation.
 * 
 */
public class ContentStoreImpl extends UnicastRemoteObject implements ContentStore, IConfigurable, DSService {

  private ContentStorePropertyBean propertyBean = new ContentStorePropertyBean ();

  // The name of the config file
  private String configFileName = null;

  /**
   * This set holds the ids currently being added or removed. It is static, so it is shared by
   * every instance in the JVM, and every access locks on the set itself. While an id is listed,
   * the read and write operations on that id fail with 702.
   */
  private static HashSet docStatusSet = new HashSet ();

  private String state = "Unknown";
  private String mode = "ReadWrite";

  /**
   * To construct ContentStore, it will register IConfigurable interface and DSService interface to naming service.
   */
  protected ContentStoreImpl () throws DSException, RemoteException {
    super ();

    // set the configFileName to the default and try to read it.
    ServiceLocator serviceLocator;
    String configURL;
    String dsserviceURL;
    try {
      // The name is assigned before load, so the error message can show the path. If
      // getConfigLocation itself fails, the message shows null.
      configFileName = DSUtil.getConfigLocation ("ContentStore.properties");
      propertyBean.load (configFileName);
    }// end of try
    catch (Exception e) {
      throw new DSException (
          19,
          new StringBuffer ().append ("Content Store subsystem couldn't find config file at '").append (configFileName)
              .append ("'").toString (), e);
    }// end of catch

    // now try to register the items
    try {
      // We need to register IConfigurable and DSService interfaces
      state = "Booting";

      // set up Locator parameters
      Properties locatorParams = new Properties ();

      serviceLocator = ConfigLocatorFactory.createServiceLocator (locatorParams);

      // register this object as an IConfigurable interface
      configURL = serviceLocator.getAddress ("ContentStore", 2);

      System.out.println (new StringBuffer ().append ("Binding the ContentStore's IConfigurable under this name: ")
          .append (configURL).toString ());

      // rebind replaces any object already bound under the name. Both addresses are bound to this
      // same object.
      Naming.rebind (configURL, this);

      // register this object as an DSService interface
      dsserviceURL = serviceLocator.getAddress ("ContentStore", 1);

      System.out.println (new StringBuffer ().append ("Binding the ContentStore's DSService impl under this name: ")
          .append (dsserviceURL).toString ());

      Naming.rebind (dsserviceURL, this);

      // This is reached only when both bindings succeeded. Otherwise the constructor throws.
      state = "Initialized";

    }// end of try
    catch (Exception e) {
      throw new DSException (
          21,
          "Content Store couldn't bind its IConfigurable or bind its DSService", e);
    }// end of catch
  }// end of constructor

  /* DSService interface */
  /**
   * Starts the server.
   */
  public boolean startService (String sPassword, ServiceStatus ssStartState) throws RemoteException, DSException,
      MonitorException {
    // change system states to running.
    state = "Running";
    // The mode decides which calls are allowed. ReadWrite permits all of them, ReadOnly permits
    // only getContent, containsId and getContentLength, and any other value blocks them all.
    mode = ssStartState.getServiceSystemState ();

    // need to check config peramter
    String msg = null;
    if ((msg = checkConfig (propertyBean)) != null) {
      throw new DSException (700, msg);
    }// end of if ()

    // Success.
    return true;
  }// end of startService()

  public boolean serviceRestarted (String sPassword, String sServiceName) {
    // Nothing to reinitialize, so this is a noop.

    return true;
  }// serviceRestarted()

  public boolean startService (String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
      throws RemoteException, DSException, MonitorException {
    return startService (sPassword, ssStartState);
  }// end of startService()

  public boolean stopService (String sPassword) throws RemoteException, DSException, MonitorException {
    return true;
  }// end of stopService()

  public void killService (String sPassword) throws RemoteException, DSException, MonitorException {
  }// end of killService()

  public boolean pauseService (String sPassword) throws RemoteException, DSException, MonitorException {
    // pausing is not supported.
    return false;
  }// edn of pauselService()

  public ServiceStatus statusService (String sPassword) throws RemoteException, DSException, MonitorException {
    return new ServiceStatus ("ContentStore", state, mode);
  }// end of statusService()

  public boolean canPause (String sPassword) throws RemoteException, DSException, MonitorException {
    // this service can't be paused.
    return false;
  }// end of canPause()

  /**
   * Only the mode changes here; the state stays as it was.
   */
  public boolean changeState (String sPassword, ServiceStatus ssNewState) throws RemoteException, DSException,
      MonitorException {
    // --This method is called when state of Component is changing.
    // --If its change to read only, change component behavior to neglect Write request.

    mode = ssNewState.getServiceSystemState ();

    // Success.
    return true;
  }// end of changeState()

  public DSCredential getCredential (String sPassword, DSHandle userHandle) throws RemoteException, DSException,
      MonitorException {
    throw new DSException (1, "Not implemented");
  }// getCredential()

  /** Return the convert id for content store */
  private String changeId (String id) throws ContentNotFoundException {
    if (id == null) {
      throw new ContentNotFoundException (710, "Content ID is null.");
    }// end of if ()
    // The id itself becomes the file name, so it must hold no separator and must not be "." or
    // "..".
    if (!isPathSegment (id)) {
      throw new ContentNotFoundException (710, "Content ID is not a valid file name.");
    }// end of if ()

    String bucket = null;
    String doc = null;
    String vir = null;
    String ren = null;
    String contentDirName = null;

    // if this is a created object, we want to work with just the "core" string in the id.
    // remove the "-" from the front, along with anything before it (expected to be a capitalized word)
    try {
      // Example: id "Document-42_3_1_x" with NumberOfDirectories 10 gives numStr "42", doc
      // "File-42", bucket "b002" (42 % 10 = 2), vir "3" and ren "1". The result is
      // "b002/File-42/3/1" using the platform separator. Without a "-", indexOf gives -1 and
      // parsing starts at the whole id. Fewer than three "_" after the number make substring
      // throw, and the id falls back to "etc".
      int idx = id.indexOf ("-");
      String subStr = id.substring (idx + 1);

      idx = subStr.indexOf ("_");
      String numStr = subStr.substring (0, idx);
      doc = new StringBuffer ().append ("File-").append (numStr).toString ();

      // determine the bucket
      int contentDirNum = (Integer.parseInt (numStr)) % (propertyBean.getNumberOfDirectories ());
      // create the folder name in the form b###
      bucket = String.valueOf (contentDirNum);
      // Remainders 0-9 become b000-b009 and 10-99 become b010-b099. Every remainder of 100 or more
      // shares the bucket "etc", which still gets the doc/vir/ren subfolders below it.
      if (bucket.length () == 1) {
        bucket = new StringBuffer ("b00").append (bucket).toString ();
      }// end of if ()
      else if (bucket.length () == 2) {
        bucket = new StringBuffer ("b0").append (bucket).toString ();
      }// end of else()
      else {
        // three or more characters
        bucket = "etc";
      }// end of else if ()

      // then find the rest of the string in three parts
      subStr = subStr.substring (idx + 1);
      idx = subStr.indexOf ("_");
      vir = subStr.substring (0, idx);

      subStr = subStr.substring (idx + 1);
      idx = subStr.indexOf ("_");
      ren = subStr.substring (0, idx);

      contentDirName = new StringBuffer ().append (bucket).append (File.separator).append (doc).append (File.separator)
          .append (vir).append (File.separator).append (ren).toString ();
    }// end of try ()
    catch (Exception ex)// if it's not created object
    {
      // Unparsable ids are stored directly in "etc" under the root, with no subfolders.
      // removeContent compares against this exact string to decide how many parent folders it may
      // remove.
      return "etc";
    }// end of catch

    // A part cut from between underscores can still be "..", for example in "A-1_.._.._x", even
    // though the whole id passed the first check. So vir and ren are checked again. doc and bucket
    // are built from parsed digits only.
    if (!isPathSegment (vir) || !isPathSegment (ren)) {
      throw new ContentNotFoundException (710, "Content ID is not a valid file name.");
    }// end of if ()

    return contentDirName;
  }// end of changeId()

  /**
   * Tests whether the given name stays a single entry inside its directory.
   */
  private boolean isPathSegment (String name) {
    // '/' is always rejected. On platforms whose separator differs, that separator is rejected
    // too.
    return !(name.equals (".") || name.equals ("..") || name.indexOf ('/') != -1
        || name.indexOf (File.separatorChar) != -1);
  }// end of isPathSegment()

  /**
   * Checks if the last string is File separator. If it is not File separator, it adds File separator at the end of
   * string.
   * 
   * @param dirpath
   *          the directory path
   * @return the dirpath
   */
  private String checkLastString (String dirpath) {
    if (!dirpath.endsWith (File.separator)) {
      dirpath = new StringBuffer ().append (dirpath).append (File.separator).toString ();
    }// end of if ()

    return dirpath;
  }// end of checkLastString()

  /**
   * Attempts to break the given String up into path components.
   * 
   * @param path
   *          the string to parse
   * @return the parsed string
   */
  private String[] parseDirComponents (String path) {
    // A set, so the platform separator, which equals one of the two literals, is not added twice.
    // The order of delimiter characters does not matter to StringTokenizer.
    HashSet delimiters = new HashSet ();
    delimiters.add ("\\");
    delimiters.add ("/");
    delimiters.add (File.separator);

    // get a right one for tokenizer
    StringBuffer pathDelimiters = new StringBuffer ();
    Iterator iter = delimiters.iterator ();
    while (iter.hasNext ()) {
      pathDelimiters.append ((String) (iter.next ()));
    }// end of while ()

    // get the token
    ArrayList pathElements = new ArrayList ();
    // StringTokenizer drops a leading delimiter. The "/" is removed here and put back on the first
    // component so that an absolute Unix path stays absolute when it is rejoined.
    boolean unixFromRoot = path.startsWith ("/");
    if (unixFromRoot) {
      path = path.substring (1, path.length ());
    }// end of if ()

    StringTokenizer st = new StringTokenizer (path, pathDelimiters.toString ());
    while (st.hasMoreTokens ()) {
      pathElements.add (st.nextToken ());
    }// end of while ()

    // change string
    String[] returnThese = (String[]) pathElements.toArray (new String[pathElements.size ()]);

    if (unixFromRoot) {
      returnThese[0] = new StringBuffer ().append ("/").append (returnThese[0]).toString ();
    }// end of if ()

    return returnThese;
  }// end of parseDirComponents()

  /**
   * Creates the directories of the given path one component at a time. Used when java.io.File.mkdirs() fails.
   */
  private boolean dsmkdirs (String pathFromRoot) {
    String[] components = parseDirComponents (pathFromRoot);
    String pathInProgress = null;
    // Each prefix is created in turn and existing ones are skipped. The method stops with false at
    // the first component that cannot be created.
    for (int i = 0; i < components.length; i++) {
      if (pathInProgress == null) {
        pathInProgress = components[i];
      }// end of if ()
      else {
        pathInProgress = new StringBuffer ().append (pathInProgress).append (File.separator).append (components[i])
            .toString ();
      }// end of else ()

      File nextComponent = new File (pathInProgress);
      if (!nextComponent.exists () && !nextComponent.mkdir ()) {
        return false;
      }// end of if ()
    }// end of for ()

    return true;
  }// end of dsmkdirs()

  /*
   * Check if this directory exists, and if not, create it with mkdirs(), falling back to dsmkdirs().
   */
  private void checkDirectory (String dir) {
    // The root is joined without a separator, so ContentStoreRoot must end with one for the path
    // to fall inside it.
    File directory = new File (new StringBuffer ().append (propertyBean.getContentStoreRoot ()).append (dir).toString ());

    if (!directory.isDirectory ()) {
      if (!directory.mkdirs ()) {
        dsmkdirs (new StringBuffer ().append (propertyBean.getContentStoreRoot ()).append (dir).toString ());
      }
    }
  }// end of checkDirectory()

  /*
   * Returns a DSContentElement backed by an InputStream that is reading the content specified by the given id.
   */
  public DSContentElement getContent (String id) throws ContentStoreException, DSBadStateException {
    // file
    String fileName;

    // ReadWrite and ReadOnly both allow this read. Any other mode, or any state other than
    // "Running", is refused.
    if (!state.equals ("Running") || !(mode.equals ("ReadWrite") || mode.equals ("ReadOnly"))) {
      throw new DSBadStateException (24,
          "Operation failed because system is not in read or read-write mode");
    }

    try {
      // if content is being added or removed, don't allow getContent
      // it might be in an inconsistent state

      synchronized (docStatusSet) {
        // contains alone decides; isEmpty only skips the lookup.
        if (!docStatusSet.isEmpty () && docStatusSet.contains (id)) {
          throw new ContentStoreException (702, "Anyone access this content");
        }// end of if ()
      }// end of synchronized

      String contentDirName = this.changeId (id);

      // return a content filename.
      fileName = new StringBuffer ().append (propertyBean.getContentStoreRoot ()).append (contentDirName)
          .append (File.separator).append (id).toString ();

      new File (fileName);

      // make the FileContentElement and return it
      return (new FileContentElement (fileName, false));
    }// end of try ()
    catch (IOException ex) {
      throw new ContentStoreException (700, ex.getMessage (), ex);
    }// end of catch
  }// end of getContent()

  /**
   * Attempts to put the data available behind the provided InputStream into the location specified by the id. If the id
   * is already in use and overwriting is not allowed, a ContentStoreException is thrown. If an InputStream is
   * specified, it will be opened if not already opened.
   */
  public int addContent (String id, DSContentElement is) throws ContentStoreException, DSBadStateException,
      DSContentElementException {
    // check running state and read-write mode.
    if (!state.equals ("Running") || !mode.equals ("ReadWrite")) {
      throw new DSBadStateException (24,
          "Operation failed because system is not in read-write mode");
    }

    int totalSize = 0; // used to count the aggregate sume

    OutputStream os = null;

    // handle to a file
    File content;

    String newFileName = null;

    try {
      if (is == null) {
        throw new ContentStoreException (707, "InputStream is null");
      }// end of if()

      synchronized (docStatusSet) {
        if (!docStatusSet.isEmpty () && docStatusSet.contains (id)) {
          throw new ContentStoreException (702, "Anyone access this content");
        }// end of if ()

        // The id is marked before any file is touched, so concurrent calls on it get 702 until the
        // finally below releases it.
        docStatusSet.add (id);
      }// end of synchronized

      try {
        String contentDirName = this.changeId (id);

        // check the directory. create new directory if it does not exist.
        checkDirectory (contentDirName);

        // create new file with rename
        // If we rename successfully, we just return the length of the file
        newFileName = new StringBuffer ().append (propertyBean.getContentStoreRoot ()).append (contentDirName)
            .append (File.separator).append (id).toString ();
        content = new File (newFileName);
        // An existing file is refused only when overwriting is disabled. Otherwise the rename or
        // the FileOutputStream, which truncates, replaces it.
        if (content.exists () && !(propertyBean.getOkayToOverwriteDirectories ())) {
          throw new ContentStoreException (710, new StringBuffer ()
              .append ("The slot in the buckets described by this id: >").append (id)
              .append ("< already exists.  Cannot create object.  File name: >").append (newFileName).append ("<")
              .toString ());
        }// end of if ()

        // A move is tried first; bytes are copied only when the rename fails. Both paths report
        // the size as an int, so a file of 2 GiB or more does not fit.
        if (!is.renameTo (newFileName)) {
          if (!is.isOpen ()) {
            is.open ();
          }// end of if ()
          // reading from InputStream, copy it into file stream.
          // using buffer to speed up
          os = new FileOutputStream (content);
          int nChar;
          byte[] buffer = new byte[propertyBean.getBufferSize ()];
          while ((nChar = is.read (buffer)) != -1) {
            totalSize += nChar;
            os.write (buffer, 0, nChar);
          }// end of while()

          os.close ();
        }// end of if ()
        else // renaming from DSContentElement succeed.
        {
          File newContent = new File (newFileName);
          totalSize = (int) newContent.length ();
        }// end of else
        // end writing.
      }// end of try ()
      finally {
        // release the id, also when adding failed
        synchronized (docStatusSet) {
          docStatusSet.remove (id);
        }// end of synchronized ()
      }// end of finally

      // Before returning. close DSContentElement.
      is.close ();

    }// end of try ()
    catch (IOException ex) {
      throw new ContentStoreException (700, ex.getMessage (), ex);
    }// end of catch ()

    return totalSize;
  }// end of addContent()

  /**
   * Removes the content specified by the given id, along with its parent folders if they are left empty.
   */
  public boolean removeContent (String id) throws ContentStoreException, DSBadStateException {
    // check running state and read-write mode.
    if (!state.equals ("Running") || !mode.equals ("ReadWrite")) {
      throw new DSBadStateException (25,
          "Operation failed because system is not in read-write mode");
    }

    boolean res;

    try {
      String contentDirName = this.changeId (id);

      // check the directory. exit if directory does not exist.
      File content = new File (new StringBuffer ().append (propertyBean.getContentStoreRoot ()).append (contentDirName)
          .append (File.separator).append (id).toString ());

      if (!content.exists ()) {
        return false;
      }// end of if ()

      // The file delete and the folder cleanup both run while holding the lock, so no other thread
      // can check or mark any id meanwhile.
      synchronized (docStatusSet) {
        // if this content is not finish for adding, do not delete it.
        if (!docStatusSet.isEmpty () && docStatusSet.contains (id)) {
          return false;
        }// end of if ()

        // mark the content as busy while deleting it
        docStatusSet.add (id);
        res = content.delete ();
        docStatusSet.remove (id);

        // For "b002/File-42/3/1" these are .../3/1, .../3 and .../File-42. The bucket folder
        // itself is never removed.
        File immediateParent = new File (new StringBuffer ().append (propertyBean.getContentStoreRoot ()).append (
            contentDirName).toString ());
        File grandParent = immediateParent.getParentFile ();
        File greatGrandParent = grandParent.getParentFile ();

        // remove folders if they're empty.
        if ((immediateParent.list ()).length == 0) {
          immediateParent.delete ();
        }// end of if ()
        // For "etc", the grandparent is the content store root itself, so only the "etc" folder
        // may be removed.
        if (!contentDirName.equals ("etc") && (grandParent.list ()).length == 0) {
          grandParent.delete ();
        }// end of if ()
        if (!contentDirName.equals ("etc") && (greatGrandParent.list ()).length == 0) {
          greatGrandParent.delete ();
        }// end of if ()
      }// end of synchronized ()
    }// end of try ()
    catch (Exception ex) {
      // Every failure, including an invalid id rejected by changeId, yields false instead of an
      // exception.
      return false;
    }// end of catch ()

    // return whether the content file was deleted.
    return res;
  }// end of removeContent()

  /**
   * Requests the content data for the given id and copies it into the destination file passed.
   */
  public boolean getContentInto (String id, File destinationFile) throws ContentStoreException, DSBadStateException {
    // check running state and read-write mode.
    if (!state.equals ("Running") || !mode.equals ("ReadWrite")) {
      throw new DSBadStateException (25,
          "Operation failed because system is not in read-write mode");
    }

    InputStream is;

    OutputStream os;

    try {
      // get the InputStream of the content.
      is = this.getContent (id);
      // refuse if the content is being added or removed.
      synchronized (docStatusSet) {
        if (!docStatusSet.isEmpty () && docStatusSet.contains (id)) {
          throw new ContentStoreException (702, "Anyone access this content");
        }// end of if ()
      }// end of synchronize

      // InputStream is OK. read.
      // using buffer to speed up
      os = new FileOutputStream (destinationFile);

      int nChar;
      byte[] buffer = new byte[propertyBean.getBufferSize ()];
      while ((nChar = is.read (buffer)) != -1) {
        os.write (buffer, 0, nChar);
      }// end of while()

      // closing all stream
      os.close ();
      is.close ();

    }// end of try ()
    catch (ContentNotFoundException e) {
      // missing content
      return false;
    }// end of catch ()
    catch (IOException ex) {
      throw new ContentStoreException (700, ex.getMessage (), ex);
    }// end of catch ()

    return true;
  }// end of getContentInto()

  /**
   * Tests whether the content store has the document with the specified id.
   */
  public boolean containsId (String id) throws ContentStoreException, DSBadStateException {
    // check read or read-write mode.
    if (!state.equals ("Running") || !(mode.equals ("ReadWrite") || mode.equals ("ReadOnly"))) {
      throw new DSBadStateException (24,
          "Operation failed because system is not in read or read-write mode");
    }

    String[] contentList;
    File contentdir;
    String contentDirName;
    try {
      synchronized (docStatusSet) {
        if (!docStatusSet.isEmpty () && docStatusSet.contains (id)) {
          throw new ContentStoreException (702, "Anyone access this content");
        }// end of if ()
      }// end of synchronized

      contentDirName = this.changeId (id);
      // check the directory. return if there's no directory.
      contentdir = new File (new StringBuffer ().append (propertyBean.getContentStoreRoot ()).append (contentDirName)
          .toString ());

      if (!(contentdir.isDirectory ())) {
        return false;
      }// end of if()

      // directory is OK. real checking
      contentList = contentdir.list ();
      // Names are compared exactly, so a difference only in letter case counts as absent even on
      // file systems that ignore case.
      for (int i = 0; i < contentList.length; i++) {
        if (contentList[i].equals (id)) {
          return true;
        }// end of if ()
      }// end of for()
    }// end of try ()
    catch (Exception ex) {
      // Every failure here, including 702 and an invalid id, is rewrapped as 700.
      throw new ContentStoreException (700, ex.getMessage (), ex);
    }// end of catch ()

    return false;
  }// end of containsId()

  /**
   * Gets the size of the content.
   */
  public long getContentLength (String id) throws ContentStoreException, DSBadStateException {
    // check read or read-write mode.
    if (!state.equals ("Running") || !(mode.equals ("ReadWrite") || mode.equals ("ReadOnly"))) {
      throw new DSBadStateException (24,
          "Operation failed because system is not in read or read-write mode");
    }

    String contentDirName = null;
    long contentLength = 0;
    File content;

    try {
      synchronized (docStatusSet) {
        if (!docStatusSet.isEmpty () && docStatusSet.contains (id)) {
          throw new ContentStoreException (702, "Anyone access this content");
        }// end of if ()
      }// end of synchronized

      contentDirName = this.changeId (id);

      // check the directory. exit if directory does not exist.
      content = new File (new StringBuffer ().append (propertyBean.getContentStoreRoot ()).append (contentDirName)
          .append (File.separator).append (id).toString ());
      if (!content.exists ()) {
        throw new ContentNotFoundException (703, "Content is not found");
      }// end of if ()

      // get content length
      contentLength = content.length ();
    }// end of try ()
    catch (Exception ex) {
      // A missing file (703) also comes out wrapped as 700.
      throw new ContentStoreException (700, ex.getMessage (), ex);
    }// end of catch()

    // return content length.
    return contentLength;
  }// end of getContentLength()

  /*
   * IConfigurable interface
   */

  /**
   * <p>
   * Returns a ContentStorePropertyBean bean of the ContentStore properties.
   * </p>
   * <p>
   * The credential parameter is not used by the ContentStore and can be null.
   * </p>
   * 
   * @param credential
   *          (not used and can be null)
   * @return the ContentStore properties in ContentStorePropertyBean format
   * @exception Exception
   *              if the properties could not be returned for some reason
   */
  public Object getConfig (Object credential) throws Exception {
    return propertyBean;
  }// end of getConfig()

  /**
   * This object is used to update the configuration settings of the ContentStore. The credential must be "123".
   */
  public void setConfig (Object configData, Object credential) throws Exception {
    if (!"123".equals (credential))
      throw new Exception ("Invalid credential");

    // before saving to a file, we check the inputs.

    // make sure ContentStoreRoot exists and is an actual directory
    String msg = null;
    if ((msg = checkConfig ((ContentStorePropertyBean) configData)) != null) {
      // create an exception
      throw new DSException (700, msg);
    }// end of if()

    // OK. all argument is valid.
    // it will save new information.
    this.propertyBean = (ContentStorePropertyBean) configData;

    // Preserve the properties
    propertyBean.store (this.configFileName);
  }// end of setConfig()

  private String checkConfig (ContentStorePropertyBean configBean) {
    // make sure ContentStoreRoot exists and is an actual directory
    File rootDir = new File (configBean.getContentStoreRoot ());

    if (!rootDir.exists ()) {
      return "The ContentStoreRoot directory does not exist";
    }
    else if (!rootDir.isDirectory ()) {
      return "The ContentStoreRoot is not a directory";
    }
    else if (configBean.getNumberOfDirectories () < 0) {
      return "The NumberOfDirectories config setting has to be a positive number";
    }// end of else if ()
    else if (configBean.getBufferSize () < 0) {
      return "The BufferSize config setting has to be a positive number";
    }

    // Everything is fine
    return null;
  }// end of checkConfig()
}
