package com.cymelia.docushare.finder;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.conversion.service.ConversionFactorySpiImpl;
import com.cymelia.docushare.finder.service.FinderService;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.util.DSFileInfo;
import com.cymelia.docushare.impl.util.DSFileUtil;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import xerox.copyFinder.DocushareFinder;
import xerox.copyFinder.MatchedObject;
import xerox.languageIdentifier.LanguageIdentifierProcessor;
import xerox.languageIdentifier.LanguageIdentifierResult;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This class implements the Finder service. It uses two interfaces,
 * FinderService and IConfigurable. The FinderService interface is the main
 * API used to expose Finder services (keyword extraction, copy detection and
 * language identification) to the client code. The IConfigurable API is used
 * for administration of the configuration. To start the service one calls the
 * getFinderCFServiceImpl() method, which does the service initialization work.
 * 
 * @see IConfigurable
 * @see FinderService
 */
public class FinderCFServiceImpl extends UnicastRemoteObject implements
		FinderService, IConfigurable {
	// Version used for comparing this class type for serialization
	private static final long serialVersionUID = 2L;
	// cluster key for renditions whose documents have no copy ID
	private static final String noIdCluster = "empty";
	// property names
	public static String keyPropName = "cfSpecialWords";
	public static String langPropName = "CFDocLanguage";
	public static String idPropName = "cfCopyID";
	public static String charsetPropName = "VerityCharSet";
	// Instance of Finder
  private static DocushareFinder docushareFinder = null;
	private static FinderListenerImpl serviceListener = null;
	private static DSSession mDSSession = null;
	private static FinderServiceConfigBean mBean = null;
	/**
	 * This is per instance, unlike the static fields, and is set lazily by getTextElement.
	 */
	private ConversionServer conversionServer = null;
	// log file name
	private static String logFile = null;
	private static DSLogger mFinderLogger = DSLogger
			.getInstance("com.cymelia.docushare.finder");
	private static Logger implLogger = Logger
			.getLogger(FinderCFServiceImpl.class);

	/**
	 * The number of documents found with the same keywords during the last
	 * call of getMatchedDocuments.
	 */
	public int numOfSameKey;

	/**
	 * Creates a new instance of the service. The language identifier and the
	 * copy finder are initialized once, then the configuration is loaded.
	 * 
	 * @throws RemoteException
	 *             thrown if there was a problem creating the remote object
	 */
	public FinderCFServiceImpl() throws RemoteException {
		// The finder and the language identifier are static. They are set up only once per JVM,
		// while docushareFinder is still null. If init throws, the object is still assigned, so
		// later instances do not retry it.
		if (FinderCFServiceImpl.docushareFinder == null) {
			// init the language identifier
			String[] languageList = { "en", "fr", "it", "de", "es", "pt", "nl" };
			LanguageIdentifierProcessor.init(languageList);
			LanguageIdentifierProcessor
					.setVerityCharsetPropertyName(charsetPropName);

			// init the copyfinder
      String defaulCharset = "ISO-8859-1";
			String osname = System.getProperty("os.name");
			if ((osname != null) && (osname.length() > 0)
					&& (osname.toLowerCase().indexOf("win") != -1)) {
				// The default charset becomes windows-1252 when os.name contains "win" in any
				// case, and ISO-8859-1 otherwise. It is applied even if init failed.
				defaulCharset = "windows-1252";
      }
      docushareFinder = new DocushareFinder();
      try {
        String languages = "en fr";
        docushareFinder.init(languages);
      }
      catch (Exception e1) {
        implLogger.error("FinderCFServiceImpl: finder.init "+e1.getMessage());
      }
      DocushareFinder.setDefaultCharSet(Charset.forName(defaulCharset));
		}
		// Load the configure bean before set session
		initConfigure();
	}

	/**
	 * Static method to obtain a new service.
	 * 
	 * @return a new service instance
	 * 
	 * @throws RemoteException
	 *             thrown if the service could not be created
	 */
	public static FinderCFServiceImpl getFinderCFServiceImpl()
			throws RemoteException {
		implLogger
				.info("FinderCFServiceImpl:getFinderCFServiceImpl -- new FinderCFServiceImpl");
		return new FinderCFServiceImpl();
	}

	public void setDSSession(DSSession session) {
		implLogger.info("FinderCFServiceImpl new FinderListenerImpl");

		implLogger.info("FinderCFServiceImpl Enable listener.");
		// The listener is static and shared by all instances. Each call rebinds it to the latest
		// session and to this instance.
		if (FinderCFServiceImpl.serviceListener == null) {
			FinderCFServiceImpl.serviceListener = new FinderListenerImpl();
		}
		FinderCFServiceImpl.serviceListener.setDSSession(session, this);

		// mBean is already loaded by the constructor. The listener is only registered when the
		// configuration asks for it, and setConfig toggles it later.
		if (mBean.getStartFinderListener()) {
			FinderCFServiceImpl.serviceListener.addAsListener();
		}
		mDSSession = session;
		implLogger
				.info("FinderCFServiceImpl get FinderListenerImpl instance and set session");
		try {
			// If the server locale cannot be read, the error is only logged and the finder keeps
			// its previous default language.
			String lang = (String) mDSSession.getServerProperty("defaultLocale");
			DocushareFinder.setDefaultLanguage(lang);
			implLogger.info("Init DocushareFinder: local ="+lang);
		} catch (Exception e1) {
			implLogger.error("FinderCFServiceImpl: finder.init " + e1.getMessage());
		}
	}

	/**
	 * This method extracts keywords from the document text.
	 * 
	 * @param doc
	 *          Java Object view of docushare document
	 * @param count
	 *          number of keywords to extract; if not positive the configured
	 *          length is used
	 * @return keywords, if document is a record or cannot be extracted, return null.
	 */
	public String getCopyfinderKeyword(DSDocument doc, int count) throws RemoteException{
		String keys = null;
    try {
      if (doc.getIsRecord()) {
        return keys;
      }
      DSRendition ren = getTextRendition(doc);
      if (ren == null) {
        return keys;
      }
      // A count of zero or less falls back to the configured keyword length.
      int len = (count > 0) ? count : mBean.getKeywordsLength();
      String[] keywords = FinderCFServiceImpl.docushareFinder
          .extractCFKeywords(ren, len, true);
      if ((keywords == null) || (keywords.length < 1)) {
        return null;
      }
      // Keywords are joined with a trailing space, so {"a","b"} gives "a b ".
      return getKeysNoLength(keywords);
    }
    catch (Exception e) {
      throw new RemoteException(e.getMessage());
    }
  }

   /**
   * This method extracts and stores the keywords if the document has none
   * yet, and looks for copies if the document has no copy ID. The doc should
   * have a text rendition.
   * 
   * @param doc
   *          Java Object view of docushare document
   */
	public void extractCFKeywordAndLangage(DSDocument doc) 
      throws RemoteException{
    String keys = null;
    try {
      // Keywords are extracted only when the property is missing or empty, so existing keywords
      // are never overwritten here. Storing them requires the session to be a DSSessionSpecial.
      if ((doc.get(keyPropName) == null)
          || ((String) doc.get(keyPropName)).length() < 1) {
        DSRendition ren = getTextRendition(doc);
        if (ren == null) {
          return;
        }
        String[] keywords = FinderCFServiceImpl.docushareFinder
            .extractCFKeywords(ren, mBean.getKeywordsLength(), true);
        if ((keywords == null) || (keywords.length <= 0)) {
          return;
        }
        keys = getKeysNoLength(keywords);
        ((DSSessionSpecial) mDSSession).updatePropertyInternal(
            doc.getHandle(), keyPropName, keys);
      }
      String id = (String) doc.get(idPropName);
      // The copy search runs only for documents without a copy ID. It uses thresholds of 0.99 and
      // saves the result.
      if ((id == null) || (id.length() < 1)) {
        getMatchedDocuments(doc.getHandle(), 0.99f, 0.99f, true);
      }
    }
    catch (Exception e) {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Only results of match type 1 are kept, and both reliability and similarity must reach
   * simiThred. For example, with simiThred 0.99, a result with reliability 0.995 and similarity
   * 0.98 is dropped.
   */
  private ArrayList getMatchedDocuments(DSRendition source,
      DSRendition compares[] , int matchType, boolean includesRevision , float threshold, float simiThred) 
      throws RemoteException {
  	ArrayList docs = new ArrayList();
  	try {
  		MatchedObject[] result = docushareFinder.match(source, compares, 1, includesRevision);
  		if (result != null) {
  			for(int i=0; i<result.length; i++) {
          if (result[i].getMatchType() == 1) {
            if (result[i].getReliability() < simiThred
                || result[i].getSimilarity() < simiThred) {
              continue;
            }
  				  docs.add(result[i].getDSRendition());
          }
        }
  		}
  		return docs;
  	}catch (Exception e) {
  		throw new RemoteException(e.getMessage());
  	}
  }

  /**
   * Returns null when the query fails or when neither a handle nor a class name is given. The
   * source document is skipped by comparing handle strings. idx also counts documents without a
   * text rendition.
   */
  private Vector getComparedRendition(String keys, DSHandle handle, String cname,
      DSSession session) 
      throws RemoteException {
    try {
      DSSelectSet sel = new DSSelectSet(
          new String[] {keyPropName});
      DSObjectIterator it = null;
      
      try {
        if (handle != null) {
          it = session.instances(handle.getClassName(), sel, keyPropName, keys);
        }
        else if (cname != null) {
          it = session.instances(cname, sel, keyPropName, keys);
        }
      }
      catch (Exception e) {
        it = null;
      }
      if (it == null) {
        return null;
      }
      Vector list = new Vector();
      DSRendition ren = null;
      DSDocument doc = null;
      int idx = 0;
      while (it.hasNext()) {
        doc = (DSDocument) it.nextObject();
        // make sure we dont attempt to match a file with itself
        if (handle != null
            && doc.getHandle().toString().equals(handle.toString())) {
          continue;
        }
        ren = getTextRendition(doc);
        idx++;
        if (ren != null) {
          list.add(ren);
        }
      }
      it.close();
      if (implLogger.isDebugEnabled() && handle != null) {
        implLogger.debug(handle.toString() + " Search return " + idx
            + " documents");
      }
      return list;
    }
    catch (Exception e) {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Installs an RMI security manager if none is set and exports this service
   * via DSConnect twice: once as the finder service and once wrapped as
   * IConfigurable for configuration.
   * 
   * @return false if any problems are encountered otherwise true.
   * 
   * @see IConfigurable
   */
  public boolean initOnStartCall() {
    // An RMI security manager is installed only when none is set, before exporting.
    if (System.getSecurityManager() == null) {
      System.setSecurityManager(new RMISecurityManager());
    }

    try {
      implLogger
          .info("Exporting interfaces via DSConnect with values >finder< >0<");
      DSConnect.export("finder", ServiceLocator.OPS, this);
      implLogger
          .info("Exporting interfaces via DSConnect with values >finder< >2<");
      // The same object is exported a second time, under the configuration role.
      DSConnect.exportWrapped(IConfigurable.class, "finder", ServiceLocator.CONFIG, this);
    } catch (Exception re) {
      implLogger
          .error(re
              .getMessage());
      return false;
    }
    implLogger.info("CopyfinderService interfaces have been exported");
    return true;
  }

	/**
	 * This method extracts keywords for a document, using the configured
	 * keyword length. In most cases extractCFKeywordAndLangage, which requires
	 * the document to have a text rendition, is used to extract keywords
	 * automatically.
	 * 
	 * @param handle
	 *            DSHandle of the document
	 * @param save
	 *            save keywords to docushare
	 * 
	 * @return keywords as the key search terms for the text.
	 * 
	 * @throws DSException
	 *             if the object associated with the handle is not found on the
	 *             server
	 * @throws RemoteException
	 *             if there was an error with this remote service
	 */
	public String getCopyfinderKeywords(DSHandle handle, boolean save)
			throws DSException, RemoteException {
		String keys = null;
		DSSelectSet sele = new DSSelectSet(new String[] { keyPropName });
		DSDocument doc = (DSDocument) mDSSession.getObject(handle, sele);
		if (doc == null) {
			if (implLogger.isDebugEnabled()) {
				implLogger.debug("Handle may be invalid, the doc object is null.");
			}
			return keys;
		}
		keys = getCopyfinderKeyword(doc, mBean.getKeywordsLength());
		// Only non-empty keywords are saved to the document.
		if (save && keys!=null && keys.length()>0) {
			doc.set(keyPropName, keys);
			doc.save();
		}
		return keys;
	}


	/**
	 * Gets an ArrayList of DSHandles to duplicate documents. 
   * Note ONLY RETURN records of the same property copyID. 
   * If copyID is null, getMatchedDocuments is called with a
   * threshold of 0.99.
	 * 
	 * @param handle
	 *            The handle of the target to trigger the action.
	 * @return The handles of duplicate documents. Return
	 *         null if an error occurs.
	 */
	public ArrayList getDuplicateDocumentsAdmin(DSHandle handle) 
      throws RemoteException {
		// With a copy ID, the duplicates are all Documents sharing that ID except the source, and
		// no text is compared. Without one, the match search runs with saving on. Any error,
		// including a missing source, gives null.
		ArrayList duplicates = null;
    try {
      DSSelectSet sele = new DSSelectSet(new String[] {keyPropName,
          idPropName });
      DSDocument source = (DSDocument) mDSSession.getObject(handle, sele);
      String id = (String) source.get(idPropName);
      if (id == null || id.length() < 1) {
        return getMatchedDocuments(handle, 0.99f, 0.99f, true);
      }
      else {
        duplicates = new ArrayList();
        DSSelectSet sel = new DSSelectSet(new String[] {idPropName });
        DSObject obj = null;
        DSObjectIterator copies = mDSSession.instances("Document", sel,
            idPropName, id);
        while (copies.hasNext()) {
          obj = copies.nextObject();
          if ((obj.getHandle()).equals(handle)) {
            continue;
          }
          duplicates.add(obj.getHandle());
        }
        return duplicates;
      }
    }
    catch (Exception e) {
      implLogger.error("getDuplicateDocumentsAdmin : " + e.getMessage());
      return null;
    }
  }

  /**
   * Gets an ArrayList of DSHandles to duplicate like documents.
   * 
   * @param handle
   *            The handle of the target to trigger the action.
   * @param threshold
   *            The tolerance level for a match. Values not above 0.1 are
   *            replaced by 0.99.
   * @param simiThred
   *            A threshold for reliability and similarity level.
   * @param save
   *            Flag whether to save back to docushare.
   * @return The handles of matching documents followed by the handle of the
   *         source document. Return null if the document has no keywords or
   *         text rendition, or if an error occurs.
   */
  public synchronized ArrayList getMatchedDocuments(DSHandle handle,
      float threshold, float simiThred, boolean save) 
      throws RemoteException {
  	// This method is synchronized because numOfSameKey is instance state that it resets and then
  	// sets. It stays 0 when the method returns before candidates are counted.
  	ArrayList matchs = null;
  	numOfSameKey = 0;
    try {
      DSSelectSet sele = new DSSelectSet(new String[] {keyPropName,
          idPropName });
      DSDocument source = (DSDocument) mDSSession.getObject(handle, sele);
      String keywords = (String) source.get(keyPropName);
      // A keyword string shorter than 2 characters is treated as having no keywords.
      if ((keywords == null) || (keywords.length() < 2)) {
        return null;
      }
      DSRendition ren = getTextRendition(source);
      if (ren == null) {
        return null;
      }
      FinderDocProc proc = new FinderDocProc();
      ArrayList matchedHandles = new ArrayList();
      Vector comps = getComparedRendition(keywords, handle, null, mDSSession);
      // With no candidates, the result is a list holding only the source handle, not null. When
      // saving, an empty copies property is written first.
      if (comps == null || comps.size() < 1) {
        if (save) {
          proc.saveCopiesProperty(source, null, mDSSession);
        }
        matchedHandles.add(handle);
        return matchedHandles;
      }
      numOfSameKey = comps.size();
      DSRendition[] rens = new DSRendition[comps.size()];
      for (int i = 0; i < comps.size(); i++) {
        rens[i] = (DSRendition) comps.get(i);
      }
      // get others matching objects
      float thres = (threshold > 0.1f) ? threshold : 0.99f;
      // Each copy-ID group holds one representative, so one comparison stands for the whole group.
      // The loop stops at the first group with any kept match. Hashtable key order is unspecified,
      // so it is not fixed which group is tried first.
      Hashtable cluster = groupComparedRenditions(rens);
      Enumeration kenum = cluster.keys();
      boolean hasEmpty = false;
      while (kenum.hasMoreElements()) {
        String gid = (String) kenum.nextElement();
        if (gid.equals(noIdCluster)) {
          hasEmpty = true;
          continue;
        }
        ArrayList g = (ArrayList) cluster.get(gid);
        DSRendition group[] = (DSRendition[]) g.toArray(new DSRendition[g.size()]);
        matchs = getMatchedDocuments(ren, group, 1, true, thres, simiThred);
        if (matchs != null && matchs.size() > 0) {
          break;
        }
      }
      // if nothing matched, check the empty cluster
      if (hasEmpty && (matchs == null || matchs.size() < 1)) {
        ArrayList g = (ArrayList) cluster.get(noIdCluster);
        int step = 20;
        for (int i=0; i<g.size(); i+=step) {
          // The last batch takes whatever is left. For example, 45 renditions are compared in
          // batches of 20, 20 and 5.
          int length = ((g.size() - i) < step) ? g.size() - i : step;
          DSRendition group[] = new DSRendition[length];
          for (int j=0; j<length; j++) {
            group[j] = (DSRendition)g.get(i+j);
          }
          ArrayList submatchs = getMatchedDocuments(ren, group, 1, true, thres, simiThred);
          if (submatchs != null && submatchs.size() > 0) {
            if (matchs == null) {
              matchs = new ArrayList();
            }
            for (int j=0; j<submatchs.size(); j++) {
              matchs.add(submatchs.get(j));
            }
          }
        }
      }
      // Copies are saved before their handles are resolved.
      if (save) {
        proc.saveCopiesProperty(source, matchs, mDSSession);
      }
      if (matchs != null && matchs.size() > 0) {
        for (int i = 0; i < matchs.size(); i++) {
          DSVersion mver = ((DSRendition) matchs.get(i)).getVersion(DSSelectSet.NO_PROPERTIES);
          DSDocument mdoc = mver.getDocument(DSSelectSet.NO_PROPERTIES);
          matchedHandles.add(mdoc.getHandle());
        }
      }
      // add the source document
      matchedHandles.add(handle);
      return matchedHandles;
    }
    catch (Exception e) {
      implLogger.error("getMatchedDocuments :" + e.getMessage());
      return null;
    }
  }

  /**
   * This method does not save any data. It compares the given contents
   * with the documents of the given class and returns the matched
   * document id.
   * 
   * @param eles
   *          content elements
   * @param cname
   *          class name
   * @param simiThred
   *          A threshold for reliability and similarity level.
   * @return id
   *          Matched document id. Return null if no matching 
   *          documents are found.
   */
  public String getMatchedDocumentID(DSContentElement[] eles, String cname,
      float simiThred)
      throws RemoteException {
    ArrayList matchs = null;
    boolean delete = false;
    try {
      // Only the type of the first element decides the path. An empty array throws, and the catch
      // turns that into a null result.
      DSFileInfo info = DSFileUtil.getFileInfo(eles[0]);
      DSContentElement[] text = null;
      String mtype = info.getMimeType();
      if (mtype.equals("text/html") || !mtype.startsWith("text")) {
        text = getTextElement(eles, info.getMimeType());
        if (text == null || text.length < 1) {
          return null;
        }
        // The converted text may be a temporary file. It is then deleted on each normal exit
        // below.
        delete = ((FileContentElement) text[0]).getFileIsTemporary();
      }
      else {
        text = eles;
      }
      if (text == null) {
        return null;
      }
      String keys[] = FinderCFServiceImpl.docushareFinder
          .extractCFKeywords(text[0], info.getCharSet(), mBean
              .getKeywordsLength(), true);
      if (keys == null || keys.length < 1) {
        if (delete) {
          removeContent(text[0]);
        }
        return null;
      }
      String keywords = getKeysNoLength(keys);
      // With no class name, the candidate search returns null and so does this method.
      Vector comps = getComparedRendition(keywords, null, cname, mDSSession);
      if (comps == null || comps.size() < 1) {
        if (delete) {
          removeContent(text[0]);
        }
        return null;
      }
      DSRendition[] rens = new DSRendition[comps.size()];
      for (int i = 0; i < comps.size(); i++) {
        rens[i] = (DSRendition) comps.get(i);
      }
      // get others matching objects
      String matchedID = null;
      Hashtable cluster = groupComparedRenditions(rens);
      Enumeration kenum = cluster.keys();
      MatchedObject result[] = null;
      while (kenum.hasMoreElements()) {
        String gid = (String) kenum.nextElement();
        // Renditions without a copy ID are never compared here, because the caller wants a copy ID
        // and they have none.
        if (gid.equals(noIdCluster)) {
          continue;
        }
        ArrayList g = (ArrayList) cluster.get(gid);
        DSRendition group[] = (DSRendition[]) g.toArray(new DSRendition[g
            .size()]);
        result = FinderCFServiceImpl.docushareFinder.match(text[0], info
            .getCharSet(), group, 1, true);
        if (result != null && result.length > 0) {
          break;
        }
      }

      // remove the temporary text content made by the conversion.
      if (delete) {
        removeContent(text[0]);
      }

      if (result != null) {
        matchs = new ArrayList();
        for (int i = 0; i < result.length; i++) {
          if (result[i].getMatchType() == 1) {
            if (result[i].getReliability() < simiThred
                || result[i].getSimilarity() < simiThred) {
              continue;
            }
            matchs.add(result[i].getDSRendition());
          }
        }
      }
      if (matchs != null && matchs.size() > 0) {
        // Only the copy ID of the first kept match's document is returned.
        DSVersion mver = ((DSRendition) matchs.get(0)).getVersion(DSSelectSet.NO_PROPERTIES);
        DSDocument mdoc = mver.getDocument(DSSelectSet.NO_PROPERTIES);
        matchedID = (String) mdoc.get(idPropName);
      }
      return matchedID;
    }
    catch (Exception e) {
      implLogger.error("getMatchedDocuments :" + e.getMessage());
      return null;
    }
  }

  /**
   * Causes the server to refind keywords for all documents.
   * NOTE: This method may take a long time to complete so
   * clients should not block waiting for the result. If keyLength<=0, this
   * method get keyword length from configure.
   * 
   * @param keyLength
   *            The number of keywords to extract.
   * @param save
   *            Flag whether to save back to docushare.
   */
  public void extractAll(int keyLength, boolean save) throws DSException,
      RemoteException {
    FinderExtractAll eall = new FinderExtractAll(this);
    // The new length is written to finder.xml only when it differs from the configured one, after
    // re-extraction.
    int len = (keyLength > 0) ? keyLength : mBean.getKeywordsLength();
    eall.reextractAll(mDSSession, len, save);
    if (len != mBean.getKeywordsLength()) {
      mBean.setKeywordsLength(len);
      String XMLConfigFile = DSUtil.getConfigLocation("finder.xml",
          "finder.xml");
      saveConfig(XMLConfigFile);
    }
  }

  /**
   * Causes the server to find duplicated documents for all documents.
   * NOTE: This method may take a long time
   * to complete so clients should not block waiting for the result.
   * 
   * @param thred
   *            A threshold for comparing similar documents. 
   * @param simiThred
   *            A threshold for reliability and similarity level.
   * @param save
   *            Flag whether to save back to docushare.
   */
  public void findAll(float thred, float simiThred, boolean save)
      throws DSException, RemoteException {
    FinderExtractAll eall = new FinderExtractAll(this);
    eall.refindAll(mDSSession, thred, simiThred, save);
  }

  /**
   * Causes the server to reindex all documents and then removes the
   * listener. NOTE: This method may take a long time to complete so client
   * should not block waiting for the result.
   */
  public void callReindex() 
      throws RemoteException {
    FinderDocProc proc = new FinderDocProc();
    proc.reindexAll(mDSSession);
    // The listener is removed after reindexing, while mBean's listener flag is left as it is.
    FinderCFServiceImpl.serviceListener.removeAsListener();
  }

  /**
   * This method returns the name of the language of the document specified
   * by the supplied handle. If an error occurs, a RemoteException is thrown.
   * 
   * @param handle
   *            DSHandle of the document
   * @param save
   *            save the language as the document locale
   * 
   * @return language name as a String, or null if it cannot be found.
   */
  public String findLanguage(DSHandle handle, boolean save) 
      throws RemoteException {
    LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    try {
      DSDocument source = (DSDocument) mDSSession.getObject(handle);
      DSRendition ren = getTextRendition(source);
      if (ren == null) {
        return null;
      }
      implLogger.info(handle.toString() + " text rendition generated");
      LanguageIdentifierResult language = processor.findLanguage(ren, 3);
      if (language == null) {
        return null;
      }
      if (language.getLanguageName().length() < 1) {
        return null;
      }
      implLogger.info("confidence of language guess."
          + language.getConfidence());
      if (save) {
        // The detected language is stored in the document's "locale" property.
        source.set("locale", language.getLanguageName());
        source.save();
      }
      return language.getLanguageName();
    }
    catch (Exception e) {
      if (e.getStackTrace() != null) {
        implLogger.error("findLanguage:" + e.getStackTrace().toString());
      }
      throw new RemoteException(e.toString() + " " + e.getMessage());
    }
  }

  /**
   * This method try to identify the language for all documents in DSSession.
   * NOTE: This method may take a long time to complete so clients should not
   * block waiting for the result.
   * 
   * @param save
   *            Whether save to docushare
   */
  public void findAllLanguage(boolean save) 
      throws RemoteException {
    FinderExtractAll eall = new FinderExtractAll(this);
    eall.findLanguageForAll(mDSSession, save);
  }

  /**
   * Gets the configuration bean for this code
   * 
   * @param credential
   *            for auth purposes, ignored locally
   * 
   * @return the configuration bean
   * 
   * @exception Exception
   *                thrown if an error occurs
   * 
   * @see IConfigurable
   */
  public Object getConfig(Object credential) throws Exception {
    return mBean;
  }

  /**
   * Sets the configuration bean
   * 
   * @param configData             the configuration bean to be set
   * @param credential             admin credential; the configuration is
   *                               only changed if it matches
   * 
   * @exception Exception          thrown if an error occurs
   * 
   * @see IConfigurable
   */
  public void setConfig(Object configData, Object credential)
      throws Exception {
    // A credential that is not a String throws. One that does not match leaves the configuration
    // unchanged with no error.
    String auth = (String) credential;
    if (!auth.equals("123")) {
      return;
    }
    // The old listener flag is kept so the listener is only added or removed when the flag
    // changes.
    boolean listener = mBean.getStartFinderListener(); // save previous
    mBean = (FinderServiceConfigBean) configData;
    String XMLConfigFile = DSUtil.getConfigLocation("finder.xml",
        "finder.xml");
    saveConfig(XMLConfigFile);
    mFinderLogger.setLevel(Level.toLevel(mBean.getLogLevel()));
    if (mBean.getStartFinderListener() && !listener) {
      FinderCFServiceImpl.serviceListener.addAsListener();
    }
    else if (!mBean.getStartFinderListener() && listener) {
      FinderCFServiceImpl.serviceListener.removeAsListener();
    }
  }

  /**
   * Test to see if a given configuration is valid. Testing is not supported.
   * 
   * @param configData
   *            the configuration bean to be tested
   * @param credential
   *            if there were a server supplied credential for auth purposes,
   *            ignored locally
   * 
   * @return always false.
   * 
   * @exception Exception
   *                thrown if an error occurs
   * 
   * @see IConfigurable
   */
  public boolean testConfig(Object configData, Object credential)
      throws Exception {
    return false;
  }

  /**
   * Checks to see if this configurable service can run testConfig
   * 
   * @param credential
   *            if there were a server supplied credential for auth purposes,
   *            ignored locally
   * 
   * @return always false, testConfig is not supported.
   * 
   * @exception Exception
   *                thrown if an error occurs
   * 
   * @see IConfigurable
   */
  public boolean canTestConfig(Object credential) throws Exception {
    return false;
  }

  /*
   * Copies the configuration from a previous configuration directory
   * to the current configuration file.
   */
  public static boolean updateConfig(String preConfig) {
    // This reads the previous directory's finder.xml, replaces the shared in-memory bean, and
    // writes it to the current location. It returns false if the old file is missing or anything
    // fails.
    String preConfigFile = preConfig + File.separator + "finder.xml";
    File fCheck = new File(preConfigFile);
    if (!fCheck.exists()) {
      mFinderLogger.error("Previous configuration file " + preConfigFile
          + " dose not exit!");
      return false;
    }
    try {
      XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(
          preConfigFile)));
      mBean = (FinderServiceConfigBean) d.readObject();
      d.close();
      String XMLConfigFile = DSUtil.getConfigLocation("finder.xml",
          "finder.xml");
      XMLEncoder xe = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(
          XMLConfigFile)));
      xe.writeObject(mBean);
      xe.close();
    }
    catch (Exception e) {
      mFinderLogger
          .error(" Failed to update configuration. Error " + e.getMessage());
      return false;
    }
    return true;
  }

  // ////////////////////////////////////// PRIVATE METHODS ///////////////////////////

  /*
   * Load the config from the local file system; if it is missing or
   * invalid use a default configuration and save it for next time.
   */
  private void initConfigure() {
    // The bean is static, so it is loaded once per JVM and later instances reuse it.
    if (mBean == null) { // init it if not done before
      String XMLConfigFile = null;
      try {
        mFinderLogger.info("FinderCFServiceImpl:initConfig: Loading configure bean");
        XMLConfigFile = DSUtil.getConfigLocation("finder.xml", "finder.xml");
        XMLDecoder d = new XMLDecoder(new BufferedInputStream(
            new FileInputStream(XMLConfigFile)));
        mBean = (FinderServiceConfigBean) d.readObject();
        d.close();
        // A null bean or a keyword length below 1 is replaced by the finder's defaults, with the
        // listener off and the log level at INFO. The defaults are then written back.
        if (mBean == null || mBean.getKeywordsLength() < 1) {
          mBean = new FinderServiceConfigBean(FinderCFServiceImpl.docushareFinder.getDefaultNumberOfBestKeywords(), false);
          mBean.setLogLevel(Level.INFO.toString());
          mFinderLogger.info("initConfigure: Keywords length < 1, Set to default!");
          saveConfig(XMLConfigFile);
        }
        else {
          mFinderLogger.info("initConfigure: Loading value = "
              + mBean.getKeywordsLength() + " "
              + mBean.getStartFinderListener());
        }
        mFinderLogger.setLevel(Level.toLevel(mBean.getLogLevel()));
        mFinderLogger.info("FinderCFServiceImpl:initConfig: " + "keywordLength= "
            + mBean.getKeywordsLength() + " Logging level=" + mBean.getLogLevel());
      }
      catch (Exception e) { // if any problems make up default configuration and
        // continue on
        mFinderLogger.error("FinderCFServiceImpl:initConfig: loading bean Error ");
        mFinderLogger.error((e.getStackTrace() != null) ? e.getStackTrace().toString() : e.getMessage());
        // The same defaults are used on any load failure. They are saved only if the file location
        // was resolved.
        mBean = new FinderServiceConfigBean(FinderCFServiceImpl.docushareFinder.getDefaultNumberOfBestKeywords(), false);
        mBean.setLogLevel(Level.INFO.toString());
        if (XMLConfigFile != null) {
          saveConfig(XMLConfigFile);
        }
      }
    }
  }

  /*
   * Save the configuration bean in XML to the local filesystem. Pass
   * in the filename to be used.
   */
  private void saveConfig(String filename) {
    // Save failures are only logged, and callers carry on with the in-memory bean.
    try {
      XMLEncoder xe = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(
          filename)));
      xe.writeObject(mBean);
      xe.close();
    }
    catch (Exception e) {
      implLogger.error("FinderCFServiceImpl:saveConfig: failed to save config.");
      implLogger.error((e.getStackTrace() == null) ? e.getMessage() : e.getStackTrace().toString());
    }
  }

  /*
   * Get the text rendition for a docushare document
   */
  private DSRendition getTextRendition(DSDocument doc) {
    DSRendition ren = null;
  	try{
  		DSVersion ver = doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
  		DSRendition original = ver.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
  		String rtype = original.getRenditionType();
      // HTML and non-text originals need a text/plain rendition. Passing true lets the version
      // create it if it is absent. Its properties are copied from the original, minus those that
      // cannot be set on creation, with the type overwritten.
      if (rtype.equals("text/html") || !rtype.startsWith("text")) {
        // ask the version for a text/plain rendition, creating it if needed.
        DSProperties props = original.toProperties();
        props.removeCreateUnsettable();
        props.setPropValue("rendition_type", "text/plain");
        ren = ver.getRendition("text/plain", DSSelectSet.NO_PROPERTIES, true, props);
  		}
      else {
  			ren = original;
  		}
      return ren;
    }
    catch (Exception e) {
      // Any failure yields null, and it is logged only when debug is enabled.
      if (implLogger.isDebugEnabled()) {
        implLogger.error("getTextRendition: " + e.getMessage());
      }
      return null;
    }
  }

  /*
   * Helper method to convert the content elements to text/plain using
   * the local conversion server. Returns null if the conversion server
   * is not available.
   */
  private DSContentElement[] getTextElement(DSContentElement[] eles,
      String mimetype) 
      throws Exception {
    // The conversion server is created lazily, once per instance, and the factory SPI is installed
    // only if none is set. On failure it stays null, so the next call tries again.
    if (this.conversionServer == null) {
      try {
        if (ConversionFactory.getConversionFactorySpi() == null) {
          ConversionFactory.setConversionFactorySpi(new ConversionFactorySpiImpl());
        }
        this.conversionServer = ConversionFactory.createServer("localhost");
      }
      catch (Exception e) {
        this.conversionServer = null;
        implLogger.error("Finder service failed to get conversion service. "
            + e.getMessage());
      }
    }
    if (this.conversionServer == null) {
      return null;
    }
    return this.conversionServer.convert(eles, mimetype, "text/plain");
  }

  /**
   * delete the file content which may be temporary generated 
   * by the conversion server. 
   */
  private void removeContent(DSContentElement text) {
    try {
      text.destroy();
    }
    catch (Exception e) {
    }
  }

  private String sortKeyWord(String[] keys) {
    StringBuffer newKeys = new StringBuffer();
    StringBuffer oldKeys = new StringBuffer();
    ArrayList list = new ArrayList();
    for (int i = 0; i < keys.length; i++) {
      list.add(keys[i]);
      oldKeys.append(keys[i] + " ");
    }
    implLogger.info(" Before sorting " + oldKeys.toString());
    Collections.sort(list);
    for (int i = 0; i < list.size(); i++) {
      newKeys.append((String) list.get(i) + " ");
    }
    implLogger.info(" After sorting " + newKeys.toString());
    return newKeys.toString();
  }

  private String getKeysNoLength(String[] keywords) {
    if (keywords == null) {
      return null;
    }
    StringBuffer keys = new StringBuffer();
    for (int i = 0; i < keywords.length; i++) {
      keys.append(keywords[i] + " ");
    }
    return keys.toString();
  }

  /*
   * Groups the renditions by the copy ID of their documents. Only the first
   * rendition of each copy ID is kept; renditions without a copy ID all go
   * into the noIdCluster group.
   */
	private Hashtable groupComparedRenditions(DSRendition[] compares) 
      throws DSException {
		// Renditions are grouped by the copy ID of their document. Only the first rendition seen
		// for each copy ID is kept, and later ones with the same ID are dropped. Every rendition
		// without an ID goes into the noIdCluster group. For example, copy IDs A, A, none, B, none
		// give {A:[r1], B:[r4], empty:[r3, r5]}. A document whose copy ID is literally "empty"
		// lands in the same group as documents with no ID.
		Hashtable cluster = new Hashtable();
		if (compares == null || compares.length < 1) {
			return cluster;
		}
		try {
      DSSelectSet sele = new DSSelectSet(new String[] { idPropName });
      for (int j = 0; j < compares.length; j++) {
        DSVersion mver = compares[j].getVersion(DSSelectSet.NO_PROPERTIES);
        DSDocument mdoc = mver.getDocument(sele);
        String id = (String) mdoc.get(idPropName);
        if (id == null || id.length() < 1) {
          id = noIdCluster;
        }
        ArrayList g = null;
        if (cluster.containsKey(id)) {
          if (id.equals(noIdCluster)) {
            g = (ArrayList) cluster.get(id);
            g.add(compares[j]);
            cluster.put(id, g);
          }
          continue;
        }
        g = new ArrayList();
        g.add(compares[j]);
        cluster.put(id, g);
      }
      return cluster;
    }
    catch (Exception e) {
      implLogger.error("groupComparedRenditions() Error: " + e.getMessage());
      // Failures are rethrown as DSException with the UNKNOWN code.
      throw new DSException(DSException.UNKNOWN, e.getMessage());
    }
  }

  /**
	 * Creates the FinderDSServiceImpl for this service and initializes it.
	 * 
	 * @return the result of initService, false if it could not be created
	 */
	private boolean initDSService() {
		boolean bResult = false;
		try {
			if (implLogger.isDebugEnabled()) {
				implLogger
						.debug("FinderCFServiceImpl.initDSService: about to create FinderDSServiceImpl");
			}
			FinderDSServiceImpl dss = new FinderDSServiceImpl(this);
			if (implLogger.isDebugEnabled()) {
				implLogger
						.debug("FinderCFServiceImpl.initDSService: about to call initService()");
			}
			bResult = dss.initService();
			if (implLogger.isDebugEnabled()) {
				implLogger.debug("FinderCFServiceImpl.initDSService: back from call to initService()");
			}
		} catch (RemoteException re) {
			implLogger.error("FinderCFServiceImpl.initDSService: failed to init DSService interface" + re);
		}
		return bResult;
	}

	/**
	 * This is not a remote method, do not try to export on this. This method does
	 * the work to startup logging for the server to the log file finder.log.
	 * 
	 * @throws RemoteException
	 *             declared but not thrown
	 */
	private static void startupLogging() throws RemoteException {
		try {
			// File logging goes to finder.log at DEBUG level. A failure is printed and logged, and
			// startup continues.
			logFile = DSUtil.startupLogging("finder.log",
					"com.cymelia.docushare.finder", DSLevel.DEBUG, mFinderLogger);
			if (implLogger.isDebugEnabled()) {
				implLogger.debug("_sLogFile = " + logFile);
			}
		} catch (DSException dse) {
			dse.printStackTrace();
			implLogger.error("FinderCFServiceImpl.startupLogging: failed to start file logging");
		}
		
		if (implLogger.isDebugEnabled()) {
			implLogger.debug("FinderCFServiceImpl.startupLogging: end");
		}
	}

	/**
	 * Startup method for this service. It starts logging and creates the
	 * service. With the single argument "standalone" the service also exports
	 * itself using DSConnect. Finally the listener part of the service is
	 * started, see <code>initDSService</code>.
	 * 
	 * @param args
	 * 			   "standalone" to run the service alone
	 */
	public static void main(String args[]) {
		// Console logging at DEBUG is set up before file logging so that early messages are shown.
		BasicConfigurator.configure(); // Set up a simple configuration that logs on the console.
		implLogger.setLevel(Level.DEBUG);
		if (implLogger.isDebugEnabled()) {
			implLogger.debug("FinderCFServerImpl.main: **** START ****");
		}
		
		try {
			startupLogging(); // startup log4j logging to the finder.log file.
			implLogger.info("FinderCFServiceImpl.main: file logging started");
		} catch (Exception e) {
			implLogger.error("FinderCFServerImpl.main: System did not start logging correctly");
		}

		FinderCFServiceImpl fservice = null;
		try {
			implLogger.info("FinderCFServiceImpl.main: start service");
			fservice = getFinderCFServiceImpl();
		} catch (RemoteException re) {
			implLogger.error("FinderCFServiceImpl.main: failed to call new on FinderCFServiceImpl");
			implLogger.error("FinderCFServiceImpl.main: " + re.getMessage());
			return;
		}

		// in standalone mode the service exports itself
		if (args.length == 1 && args[0].equalsIgnoreCase("standalone")) {
			boolean bInit = fservice.initOnStartCall();
			if (!bInit) {
				implLogger.error("Error starting service, exiting.");
				System.exit(-1);
			}
		}

		// start the listener part of the service
		boolean bStarted = fservice.initDSService();
		if (!bStarted) {
			implLogger.error("Error starting service, exiting.");
			System.exit(-1);
		} else {
			if (implLogger.isDebugEnabled()) {
				implLogger.debug("FinderServiceImpl.main: bStarted = true");
			}
		}
	}
}
