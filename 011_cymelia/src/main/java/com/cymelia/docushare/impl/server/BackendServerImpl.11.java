package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSMixinPropset;
import com.cymelia.docushare.property.DSPropDesc;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl
                               implements BackendServer, IConfigurable, DSService, DSListener {

  public static Map<String, DbClass>          classes = null;
  public static Map<String, DSMixinPropset>          mixins = null;

  public final DSServerID serverID;
  public DSHandle         admin_handle = null;
  public DSHandle         guest_handle = null;
  private HashMap<DSHandle, String> userDomainMap = new HashMap<DSHandle, String>();

  private List<ShortLivedLogin> shortLivedLogins = null;
  private static Boolean listSynchronizer = new Boolean(true);  // Could be a Lock
  public Logger logger = null;

private static Boolean getClassesSynchronizer = new Boolean(true);  // Could be a Lock
  private static Set<String> canBeRecord = null;

  /**
   * Returns all the classes that DocuShare knows about.
   *
   * This includes the names of user-defined classes and any metadata
   * describing classes.
   *
   * @return DbClass[]  An array of all classes known to DocuShare.
   * @throws DSException  the request failed for some reason.
   */
  @Override
  public DbClass[] getDSClasses(DbConnection connection) throws DSException {
    // Classes and mixins are loaded once and kept in static maps shared by every instance; later
    // calls return the cached values without touching the connection. The lock object is static
    // too, so all instances serialize on it while the cache is built.
    synchronized (getClassesSynchronizer) {
      if (classes != null)
        return classes.values().toArray(new DbClass[classes.size()]);

      try {
        DbClassLabels classLabels;

        DbClass[] classArray = connection.loadClasses();

        // The static maps are assigned before they are filled, so a failure part way leaves
        // classes non-null and holding a partial set; later calls then return that partial set
        // instead of reloading.
        classes = new HashMap<String, DbClass>();
        canBeRecord = new HashSet<String>();

        for (int i = 0; i < classArray.length; i++) {
          classes.put(classArray[i].name, classArray[i]);
          // A class goes into canBeRecord only when records management is licensed and the class
          // itself allows it. isEnabled turns any license error into false, so an unreadable
          // license leaves the set empty rather than failing the load.
          if (isEnabled(DSLicenseCodes.RECORDS_MANAGEMENT) &&
              classArray[i].canBeRecord)
            canBeRecord.add(classArray[i].name);
        }

        Map<String, DSMixinPropset> mixinMap = connection.getMixins();
        List<DSMixinPropset> mixinList = new ArrayList<DSMixinPropset>();
        // The mixins are copied into a list first and then keyed by each propset's own getName(),
        // not by the key the connection returned.
        for (String nextMixin : mixinMap.keySet()) {
          mixinList.add(mixinMap.get(nextMixin));
        }
        mixins = new HashMap<String, DSMixinPropset>();

        for (DSMixinPropset nextMixin: mixinList)
          mixins.put(nextMixin.getName(), nextMixin);


        String[] labelLanguages = connection.getLabelLanguages();

        for (int i = 0; i < labelLanguages.length; i++) {
          String language = null;
          String country = null;

         // For a label language such as "en_US" or "fr-CA" the tokenizer splits on '_' or '-',
         // giving language "en" and country "US"; "de" alone gives country "". Only the first two
         // tokens are used, so "zh_Hant_TW" becomes language "zh" and country "Hant".
         try {
          StringTokenizer token = new StringTokenizer(labelLanguages[i], "_-");

          language = token.nextToken();

          if (token.hasMoreTokens())
            country = token.nextToken();
          else
            country = "";
         }
         catch (Exception e) { }	// Ignored; the locale is built from whatever was parsed.

          // If the language string was empty, nextToken threw and both parts are still null when
          // the Locale is built here.
          Locale nextLocale = new Locale(language, country);

          // Labels are loaded from the connection once per class for each language, so the total
          // number of lookups is languages times classes.
          for (int j = 0; j < classArray.length; j++) {
            classLabels = connection.getLabels(classArray[j].name, nextLocale);

            for (int k = 0; k < classArray[j].propDescs.length; k++) {
              DSPropDesc nextPropDesc = classArray[j].propDescs[k];
              String labelKey = null;

              labelKey = nextPropDesc.getFullName();

              // Each label lookup is caught on its own, so a missing label is only logged at debug
              // level and the other labels for the same property are still set.
              try {
                nextPropDesc.setPropLabel(classLabels.getPropertyLabel(labelKey), nextLocale);
              } catch (DSException dse) {
                if (logger.isDebugEnabled()) {
                  logger.debug("BackendServerImpl.getDSClasses: failed to find property label for property "
                      +                     labelKey
                      +                 ", locale " + nextLocale.toString()
                      +                 " because of this exception: " + dse.getClass().getName()
                      +                 " with this message: " + dse.getMessage());
                }
              }

              try {
                nextPropDesc.setPropHelpText(classLabels.getPropertyHelp(labelKey), nextLocale);
              } catch (DSException dse) {
                if (logger.isDebugEnabled()) {
                  logger.debug("BackendServerImpl.getDSClasses: failed to find property help text for property "
                      +                     labelKey
                      +                 ", locale " + nextLocale.toString()
                      +                 " because of this exception: " + dse.getClass().getName()
                      +                 " with this message: " + dse.getMessage());
                }
              }

              // Set the true and false labels for boolean type (3) property descriptors.
              if (nextPropDesc.getType() == 3) {
                try {
                  ((DSBooleanPropDesc)nextPropDesc).setTrueLabel(classLabels.getPropertyLabel(labelKey + ".true"), nextLocale);
                } catch (DSException dse) {
                  if (logger.isDebugEnabled()) {
                    logger.debug("BackendServerImpl.getDSClasses: failed to find the true label for property "
                        +                       labelKey
                        +                   ", locale " + nextLocale.toString()
                        +                   " because of this exception: " + dse.getClass().getName()
                        +                   " with this message: " + dse.getMessage());
                  }
                }

                try {
                  ((DSBooleanPropDesc)nextPropDesc).setFalseLabel(classLabels.getPropertyLabel(labelKey + ".false"), nextLocale);
                } catch (DSException dse) {
                  if (logger.isDebugEnabled()) {
                    logger.debug("BackendServerImpl.getDSClasses: failed to find the false label for property "
                        +                       labelKey
                        +                   ", locale " + nextLocale.toString()
                        +                   " because of this exception: " + dse.getClass().getName()
                        +                   " with this message: " + dse.getMessage());
                  }
                }
              }
              // Set the labels for menu type (20) property descriptors.
              else if (nextPropDesc.getType() == 20) {
                DSMenuPropDesc menuDesc = (DSMenuPropDesc) nextPropDesc;
                String[] menuItems = menuDesc.getMenuItems();
                String menuLabelKey;
                // Menu labels for a mixin property are keyed by the short name; other properties
                // use the full name. For a full name "Document.status" with item "open" the key is
                // "Document.status.open".
                if (menuDesc.isMixinProp())
                  menuLabelKey =  menuDesc.getName();
                else
                  menuLabelKey =  menuDesc.getFullName();

                for (int item = 0; item < menuItems.length; item++) {
                  try {
                    menuDesc.setMenuDescLabel(menuItems[item],
                        classLabels.getPropertyLabel(menuLabelKey + "." + menuItems[item]), nextLocale);
                  } catch (DSException dse) {
                    if (logger.isDebugEnabled()) {
                      logger.debug("BackendServerImpl.getDSClasses: failed to find the menu item label for property "
                          +                         menuLabelKey
                          +                     ", locale " + nextLocale.toString()
                          +                     " because of this exception: " + dse.getClass().getName()
                          +                     " with this message: " + dse.getMessage());
                    }
                  }
                }
              }
            } // for k, each property
          } // for j, each class

          // Now look for any label entries for each mixin property,
          // and add them to each property's label map.
          for (String mixinName : mixins.keySet()) {
            classLabels = connection.getLabels(mixinName, nextLocale);
            for (int j = 0; j < classArray.length; j++) {
              DbClass nextClass = classArray[j];

              // Make sure this class uses this mixin before getting labels for it.
              if (nextClass.mixinNames.contains(mixinName)) {
                for (DSPropDesc nextPropDesc : mixins.get(mixinName).getPropDescs()) {
                  try {
                    nextPropDesc.setPropLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName()), nextLocale);
                  } catch (DSException dse) {
                    if (logger.isDebugEnabled()) {
                      logger.debug("BackendServerImpl.getDSClasses: failed to find property label for mixin property "
                          +                         nextPropDesc.getFullName()
                          +                     ", locale " + nextLocale.toString()
                          +                     " because of this exception: " + dse.getClass().getName()
                          +                     " with this message: " + dse.getMessage());
                    }
                  }

                  try {
                    nextPropDesc.setPropHelpText(classLabels.getPropertyHelp(nextPropDesc.getFullName()), nextLocale);
                  } catch (DSException dse) {
                    if (logger.isDebugEnabled()) {
                      logger.debug("BackendServerImpl.getDSClasses: failed to find property help text for mixin property "
                          +                         nextPropDesc.getFullName()
                          +                     ", locale " + nextLocale.toString()
                          +                     " because of this exception: " + dse.getClass().getName()
                          +                     " with this message: " + dse.getMessage());
                    }
                  }

                  // Set the true and false labels for boolean type (3) property descriptors.
                  if (nextPropDesc.getType() == 3) {
                    try {
                      ((DSBooleanPropDesc)nextPropDesc).setTrueLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName() + ".true"), nextLocale);
                    } catch (DSException dse) {
                      if (logger.isDebugEnabled()) {
                        logger.debug("BackendServerImpl.getDSClasses: failed to find the true label for mixin property "
                            +                           nextPropDesc.getFullName()
                            +                       ", locale " + nextLocale.toString()
                            +                       " because of this exception: " + dse.getClass().getName()
                            +                       " with this message: " + dse.getMessage());
                      }
                    }

                    try {
                      ((DSBooleanPropDesc)nextPropDesc).setFalseLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName()+ ".false"), nextLocale);
                    } catch (DSException dse) {
                      if (logger.isDebugEnabled()) {
                        logger.debug("BackendServerImpl.getDSClasses: failed to find the false label for mixin property "
                            +                           nextPropDesc.getFullName()
                            +                       ", locale " + nextLocale.toString()
                            +                       " because of this exception: " + dse.getClass().getName()
                            +                       " with this message: " + dse.getMessage());
                      }
                    }
                  }
                  // Set the labels for menu type (20) property descriptors.
                  else if (nextPropDesc.getType() == 20) {
                    DSMenuPropDesc menuDesc = (DSMenuPropDesc) nextPropDesc;
                    String[] menuItems = menuDesc.getMenuItems();
                    for (int item = 0; item < menuItems.length; item++) {
                      try {
                        // Unlike the class pass above, mixin menu items here are always keyed by
                        // the full name, even for mixin properties.
                        menuDesc.setMenuDescLabel(menuItems[item],
                            classLabels.getPropertyLabel(menuDesc.getFullName() + "." + menuItems[item]), nextLocale);
                      } catch (DSException dse) {
                        if (logger.isDebugEnabled()) {
                          logger.debug("BackendServerImpl.getDSClasses: failed to find the menu item label for mixin property "
                              +                             nextPropDesc.getFullName()
                              +                         ", locale " + nextLocale.toString()
                              +                         " because of this exception: " + dse.getClass().getName()
                              +                         " with this message: " + dse.getMessage());
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        } // for each label language

        // The first load returns the freshly loaded array, in load order. Later calls return the
        // map values, whose order is not defined.
        return classArray;
      } catch (DatabaseException e) {
        // Database failures are rethrown as DSException with the same error code. Failures to find
        // a label never reach this point because each one is caught above.
        throw new DSException(e.errorCode, e);
      }
     } // synchronized
  }

  public DbClass getDSClass(String className) throws DSException {
    if (classes == null)
      getDSClasses();  // fills the class cache

    return (DbClass)classes.get(className);
  }

  public DSPropDesc getPropDesc(String className, String propertyName)
   throws DSException
  {
    DbClass classDef = getDSClass(className);
    if (classDef == null)
      return null;

    // Returns the first property whose short name matches, or null when the class is unknown or
    // has no such property.
    for (DSPropDesc nextPropDesc : getDSClass(className).propDescs) {
     if (nextPropDesc.getName().equals(propertyName))
      return nextPropDesc;
    }

    return null;
  }

  @Override
  public Map<String, DSMixinPropset> getMixins() throws DSException {
    // Loading the classes fills mixins as a side effect. The connection is released even if
    // loading throws.
    if (mixins == null) {
      DbConnection connection = null;

      try {
        connection = getConnection("getDSClasses");
        getDSClasses(connection);  // fills mixins as a side effect
      } finally {
        if (connection != null)
          releaseConnection(connection);
      }
    }

    return mixins;
  }

  @Override
  public DbSimpleDocClassHelper getSimpleDocClassHelper() throws DSException {
    DbConnection connection = null;

    try {
      connection = getConnection("getSimpleDocClassHelper");
      return connection.getSimpleDocClassHelper();
    } catch (DatabaseException e) {
      throw new DSException(e.errorCode, e);
    } finally {
      if (connection != null)
        releaseConnection(connection);
    }
  }

  /**
   * Returns the labels for a class.
   *
   * Clients use this method to learn about the class labels of a class.
   * The labels are filled in the DbClassLabels database object.
   *
   * @param className The name of the class for which to return labels.
   * @param locale  The language for which to return the labels.
   * @return DbClassLabels  The class labels on the object with the given
   *   language code.
   * @throws DSException  the request failed for some reason.
   */
  @Override
  public DbClassLabels getLabels(String className, Locale locale) throws DSException {
    if (logger.isDebugEnabled())
      logger.debug("BackendServerImpl.getLabels: doing this class: "
          +             className + " with this locale: " + locale);

    DbConnection connection = null;

    try {
      connection = getConnection("getLabels");
      return connection.getLabels(className, locale);
    } catch (DatabaseException e) {
      throw new DSException(e.errorCode, e);
    } finally {
      if (connection != null)
        releaseConnection(connection);
    }
  }

  String getOriginalClassNameOf(String className) throws DSException {
    DbConnection connection = null;
    DbClass dbclass;
    try {
      connection = getConnection("getOriginalClassNameOf");
      dbclass = connection.getClass(className);
    } catch (DatabaseException e) {
      throw new DSException(e.errorCode, e);
    } finally {
      if (connection != null)
        releaseConnection(connection);
    }

    // Returns null when the connection finds no class of that name.
    if (dbclass == null)
      return null;
    else
      return dbclass.originalName;
  }

  // only the admin handle gets a credential here
  public BackendCredential createCredential(DSHandle loginPrincipalHandle) throws DSException {
    // Any handle other than the admin handle is rejected. The returned credential carries a copy
    // of the handle re-bound to this serverID in the system domain.
    if (loginPrincipalHandle.equals(admin_handle))
      return new BackendCredential(new DSHandle(loginPrincipalHandle.getClassName(),
                                                loginPrincipalHandle.getIndex(),
                                                serverID),
                                   getSystemDomain(),
                                   serverID,
                                   true);
    else
      throw new DSException("Internal error: an internal subsystem is trying to get a " +
                            "non-Admin credential in call to " +
                            "BackendServerImpl.createCredential( DSHandle ).  " +
                            "Handle passed: " + loginPrincipalHandle);
  } // createCredential( DSHandle )

  public BackendCredential createCredential(DSHandle loginPrincipalHandle, long sessionID)
                                                                  throws DSException {
    String domainName = null;
    BackendCredential credential = null;

    // let's check the cache.
    domainName = (String) userDomainMap.get(loginPrincipalHandle);

    DomainTable dt = new DomainTableImpl();

    // Domains that are external are always looked up again, even when cached, so a change to the
    // user's domain is picked up on the next login.
    if (domainName == null || dt.isExternal(domainName)) {
      // get the domain property off of loginPrincipalHandle
      DbConnection connection = null;
      DbResultItem resultItem = null;
      DbMembership membership = null;
      try {
        connection = getConnection("getObject");
        membership = getMembership(connection, loginPrincipalHandle);
        // The membership is fetched twice here; the first result in the local variable is not
        // used.
        resultItem =
          connection.loadProperties(loginPrincipalHandle,
                                    new DSSelectSet(new String[] {"domain"}),
                                    getMembership(connection, loginPrincipalHandle));

      } catch (DSException e) {
        logger.error("BackendServerImpl.createCredential: "
            +     "got this exception fetching user data: " + e.getClass().getName()
            +     " with this message: " + e.getMessage());
        throw e;
      } catch (Exception e2) {
        logger.error("BackendServerImpl.createCredential: "
            +     "got this exception fetching user data: " + e2.getClass().getName()
            +     " with this message: " + e2.getMessage());
        throw new DSException (e2);
      }
      finally {
        if (connection != null)
            releaseConnection(connection);
      }
      // If the loaded properties have no "domain" entry, null is stored as the domain in both the
      // credential and the cache.
      domainName = (String) resultItem.getProperties().get("domain");
      credential = new BackendCredential(loginPrincipalHandle, domainName, serverID);
      // update cache
      userDomainMap.put(loginPrincipalHandle, domainName);
    } else {
      // it's there and cached, so create a new Credential
      credential = new BackendCredential(loginPrincipalHandle, domainName, serverID);
    }

    // keep track of guest sessions
    if ((loginPrincipalHandle.equals(guest_handle)) && (sessionID > 0)) {
      synchronized (listSynchronizer) {
        removeExistingLongLivedLogin(loginPrincipalHandle, sessionID);
        shortLivedLogins.add(
            new ShortLivedLogin(loginPrincipalHandle, sessionID, credential.hashCode()));
      }
      if (logger.isDebugEnabled()) {
        logger.debug("BackendServerImpl.createCredential: promoted longLived ("
          +                 sessionID + " to shortLived guest session, total: "
          +                 shortLivedLogins.size());
      }
    }

    return credential;
  } // createCredential

  /**
   * Converts an integer error code into a natural-language message
   * describing the error, using the specified locale.
   *
   * This method is stateless because it does not need any login information.
   * Implementors should return an error message of "No_error_code_" if the
   * getString fails for any reason.
   *
   * @param errorCode the int to be converted.
   * @param locale  the <code>Locale</code> of the error message.
   * @return the natural-language message describing the error.
   * @throws RemoteException  thrown if an error receiving a remote
   *     method call.
   */
  @Override
  public String getErrorCodeString(int errorCode, Locale locale)
                              throws DSException, RemoteException {
    try {
      ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",
                                                   locale);
      // The message keys have the form "Error_" plus the code, for example "Error_42". If the
      // bundle or key is missing for the requested locale, the lookup is tried again with
      // Locale.US.
      return rb.getString("Error_" + errorCode);
    } catch (MissingResourceException mer) {
      // if we can't get it with this locale, fall back to US.
      try {
        ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",
                                                     Locale.US);
        return rb.getString("Error_" + errorCode);
      } catch (Exception e) {
        logger.error("Caught this Exception getting error code string: "
            +                             e.getClass().getName()
            +                             " with this message: " + e.getMessage()
            +                             " when using this locale: " + Locale.US
            +                             ".  We were passed locale " + locale);
      }
    }
    // Reached only when the US lookup also fails; the placeholder is "No_error_code_" plus the
    // code, for example "No_error_code_42".
    return "No_error_code_" + errorCode;
  }

  /**
   * Converts an integer error code into a natural-language message
   * describing the error, using the specified locale.
   *
   * This honors a list of ordered locale preferences instead of just one locale.
   *
   * This method is stateless because it does not need any login information.
   * Implementors should return an error message of "No_error_code_" if the
   * getString fails for any reason.
   *
   * @param errorCode the int to be converted.
   * @param orderedLocales  the ordered list of Locale preferences to attempt.
   * @return the natural-language message describing the error.
   * @throws RemoteException  thrown if an error receiving a remote
   *     method call.
   */
  @Override
  public String getErrorCodeString(int errorCode, List<Locale>orderedLocales)
                              throws RemoteException {
    try {
      // Locales are tried in list order and the first hit wins. A null list, or a failure other
      // than a missing resource, skips to the outer catch and the placeholder without trying US.
      for (Locale nextLocale : orderedLocales) {
        try {
          ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",
                                                       nextLocale);
          return rb.getString("Error_" + errorCode);
        } catch (MissingResourceException mer) {
          // The requested locale's string was not found.
          if (logger.isDebugEnabled())
            logger.debug("getErrorCodeString failed for " + errorCode + ", locale " + nextLocale.toString() + ", trying next");
        }
      }

      // none of the requested locales worked, fall back to US.
      ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",
                                                   Locale.US);
      return rb.getString("Error_" + errorCode);
    } catch (Exception e) {
       logger.error("Caught this Exception getting error code string: "
           +                           e.getClass().getName()
           +                           " with this message: " + e.getMessage()
           +                           " when using this locale: " + Locale.US);
    }

    return "No_error_code_" + errorCode;
  }

  /**
   * Any license failure is treated as not licensed, so callers can use this as a plain check
   * without handling exceptions.
   */
  private boolean isEnabled(long moduleCode) {
    try {
      return isLicensed(moduleCode);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Return true if the desired module is licensed in the system.
   *
   * Otherwise return false.
   *
   * @param moduleCode long
   * @return boolean
   * @exception com.cymelia.docushare.DSInvalidLicenseException
   *            the system encountered a problem
   *            reading the license information.
   */
  @Override
  public boolean isLicensed(long moduleCode)
           throws DSInvalidLicenseException {
    try {
      DSLicense dslLicense = DSLicense.getLicense();
      return  dslLicense.isLicensed((long) moduleCode);
    } catch (Exception e) {
      throw new DSInvalidLicenseException(e);
    }
  }

  /**
   * Return max number value corresponding to the moduleCode
   * parameter.
   *
   * @param moduleCode long
   * @return int
   * @exception com.cymelia.docushare.DSInvalidLicenseException
   *            the system encountered a problem
   *            reading the license information.
   */
  @Override
  public int getLimit(long moduleCode)
            throws DSInvalidLicenseException {
    try {
      DSLicense dslLicense = DSLicense.getLicense();
      // Quota limits are stored scaled down in the license. A stored 5 gives 500 documents for the
      // CPX and DocuShare quotas, and 5000 for the site quota. The value -1 means the matching
      // quota-use module is not licensed. The int multiply can overflow for very large stored
      // values.
      int licensedLimit = dslLicense.getLimit((long) moduleCode);
      // Scale quota values up (by 100, or by 1000 for the site quota)
      if (moduleCode == DSLicenseCodes.CPX_DOCUMENT_COUNT_QUOTA) {
            if ( isLicensed( DSLicenseCodes.USE_CPX_QUOTAS ))
               return licensedLimit * 100;
            else
               return -1;
      } else if (moduleCode == DSLicenseCodes.DOCUSHARE_DOCUMENT_COUNT_QUOTA) {
            if ( isLicensed( DSLicenseCodes.USE_DOCUSHARE_QUOTAS ))
               return licensedLimit * 100;
            else
               return -1;
      } else if (moduleCode == DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA) {
            if ( isLicensed( DSLicenseCodes.USE_SITE_QUOTA ))
               return licensedLimit * 1000;
            else
               return -1;
      } else {
            return licensedLimit;
      }
    } catch (Exception e) {
          throw new DSInvalidLicenseException(e);
    }
  }


  /**
   * Return the start and end date of effectiveness for this license.
   *
   * @return Date[]  the start and end dates.  The 0-index
   *     is for the starting date; the 1-index is for the
   *     ending date.
   *
   * @exception DSInvalidLicenseException
   *            the system encountered a problem
   *            reading the license.
   */
  @Override
  public Date[] getEffectiveDate()
                        throws DSInvalidLicenseException {
    Date[] dates = null;

    try {
      DSLicense dslLicense = DSLicense.getLicense();
      dates = dslLicense.getEffectiveDate();
    } catch (Exception e) {
      // On any license error the result is two epoch dates rather than an exception, even though
      // one is declared.
      dates = new Date[2];
      dates[0] = new Date(0);
      dates[1] = new Date(0);
    }
    return dates;
  }



  /**
   * Returns the effective version of this product for this license.
   *
   * @return  the version.
   * @exception DSInvalidLicenseException
   *            the system encountered a problem
   *            reading the license.
   */
  @Override
  public String getEffectiveVersion()
            throws DSInvalidLicenseException {
    try {
      DSLicense dslLicense = DSLicense.getLicense();
      return dslLicense.getEffectiveVersion();
    } catch (Exception e) {
      throw new DSInvalidLicenseException(e);
    }
  }


  /**
   * Check to make sure the license is valid.
   *
   * @return                A True result means the license is
   *              good.
   *
   * @exception DSInvalidLicenseException
   *              Indicates an invalid license or a
   *              problem reading the license.
   *
   * @exception DSException
   *              Indicates a Docushare problem.
   *
   * @exception RemoteException
   *              Indicate and RMI connectivity problem.
   */
  @Override
  public boolean isLicenseValid() throws
                DSException,
                RemoteException{
    try {
      DSLicense dslLicense = DSLicense.getLicense();
        return dslLicense.isValid();
    } catch (Exception e) {
      throw new DSInvalidLicenseException(e);
    }
  }


  /**
   * Returns a license bean for this server instance.
   *
   * @return                  the DSLicenseBean for this Server
   * @exception DSException
   *              the operation failed because of a
   *              problem with the client or the server
   * @exception RemoteException
   *              thrown if an error receiving an remote
   *              method call
   */
  @Override
  public DSLicenseBean getLicenseBean() throws DSException, RemoteException {
    try {
      return new DSLicenseBean(DSLicense.getLicense());
    } catch (Exception e) {
      throw new DSInvalidLicenseException(e);
    }
  }

}
