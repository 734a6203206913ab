package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.crypto.Crypto;
import com.cymelia.docushare.crypto.CryptoUtils;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;
import com.cymelia.elf.kolvir.KVServiceDatabase;
import com.cymelia.elf.kolvir.KVServiceUntracked;
import com.cymelia.elf.kolvir.KVServiceUpgradable;
import com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl;
import com.cymelia.elf.kolvir.dbc.impl.DbCImpl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Starts, stops and administers the KVServices loaded using ServiceLoader.
 * Their configuration comes from files on the disk or from the database.
 * Each service is given its configuration and license information when started.
 */
@Singleton
public class KVServiceProcessor implements LicenseChanged {

  private Map<String, KVService> services = new HashMap<String, KVService>();

  private final Map<String, KVServiceState> serviceState = new HashMap<String, KVServiceState>();
  
  private final String configDir;
  
  private final TokenProvider tokenProvider;
  
  private final LicenseImpl licenseImpl;
  
  private final Provider<ShadowAccess> shadowAccessProvider;
  
  private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");

  // all XML consts
  private static final String CONFIG = "config";
  private static final String SERVICES = "services";
  private static final String SERVICE = "service";    // common root
  private static final String MODE = "mode";
  private static final String MODE_XPATH = "@mode";
  private static final String NAME = "name";
  private static final String NAME_XPATH = "@name";
  private static final String TOKEN = "token";
  private static final String COMMAND = "command";
  private static final String LICENSE = "license";
  private static final String STATUS_XPATH_FORMAT = "/service/%s/status";
  private static final String PROBLEM_XPATH_FORMAT = "/service/%s/status/problem";
  private static final String SERVICE_NAME_FORMAT = "/services/service[@name='%s']";
  private static final String REQUIRED_XPATH = "@required";
  private static final String LICENSE_NAME_XPATH = "license/@name"; // child of one service element
  private static final String LICENSE_SELECT_XPATH = "license/@select"; // child of one service element
  private static final String OLD_LICENSE = "oldLicense";
  private static final String NEW_LICENSE = "newLicense";
  private static final String LABEL_RESOURCE_XPATH = "label/@resource"; // child of one service element

  // dependency injection
  private final Injector injector;

  private KVService.ServiceMode mode;
  
  Provider<String> webUITokenProvider;
  
  private final EmitEventFactory emitEventFactory;


  @Inject
  public KVServiceProcessor(TokenProvider tokenProvider, LicenseImpl licenseImpl, 
      Provider<ShadowAccess> shadowAccessProvider, Injector injector,
      @Named("com.cymelia.docushare.amber.WebUIToken") Provider<String> webUITokenProvider,
      EmitEventFactory emitEventFactory) {

    this.tokenProvider = tokenProvider;
    this.licenseImpl = licenseImpl;
    this.injector = injector;    
    String installDir = System.getProperty(PlatformConstants.FALCON_HOME_KEY);
    configDir = (installDir==null||installDir.isEmpty())? PlatformConstants.CONFIG_DIR: installDir + File.separator + PlatformConstants.CONFIG_DIR;
    mode = KVService.ServiceMode.valueOf(ConfigUtil.getInstance().getModeFromStartOrderConfig());
    this.webUITokenProvider = webUITokenProvider;
    this.emitEventFactory = emitEventFactory;
    this.shadowAccessProvider = shadowAccessProvider;
  }
  

  /**
   * 
   * @return Name of each service known by this processor 
   */
  public Set<String> listServices() {
    return serviceState.keySet();
  }
  
  /**
   * 
   * @param serviceName
   * @return One of the KVServiceState enums
   */
  public KVServiceState getState(String serviceName) {
    return serviceState.get(serviceName);
  }
  
  /**
   * 
   * @param serviceName
   * @return The log level as set in the start order config
   */
  public Level getLogLevel(String serviceName) {
    return ConfigUtil.getInstance().getLogLevelFromStartOrderConfig(serviceName);
  }
  
  /**
   * Sets the log level in the start order config and for the running service
   * @param serviceName
   * @param newLevel The desired log level - DEBUG, INFO, etc.
   */
  public void setLogLevel(String serviceName, Level newLevel) {
    Logger.getLogger(serviceName).setLevel(newLevel);    // IMMEDIATELY affects the logging level of the running service
    ConfigUtil.getInstance().saveLogLevel(serviceName, newLevel);
  }

  /**
   * Start all the services listed in the start order config, in the listed order.
   * A required service that fails to start stops the startup with an exception.
   */
  public void startServices() {
    // load each service dynamically using java's built-in ServiceLoader
    for(KVService service:ServiceLoader.load(KVService.class)) {
      services.put(service.getClass().getName(), service);
    }
    Element config = ConfigUtil.getInstance().getStartOrderConfig().getRootElement();
    List<Element> startOrder = JDOMUtil.getElementChildren(config, SERVICE);
    String mode = getMode().name(); 
    logger.info(KVServiceProcessor.class.getSimpleName() + " starting services from config file");
    for (Element currService:startOrder) {
      String name = JDOMUtil.ref(currService, NAME_XPATH, null);
      if (name!=null) {
        startOneService(name, mode, currService);
      }
    }
    // Checked only after every listed service has started, so in install mode the schema lookup
    // runs against a database the services have just had the chance to set up. A nonzero schema ID
    // means install mode was asked for on an existing schema, and startup fails here.
    if (KVService.ServiceMode.install.name().equalsIgnoreCase(mode) && getSchemaID() != 0) {
      logger.info("Tried to start in install mode but schema is already present");
      throw new RuntimeException("Tried to start in install mode but schema is already present");
    }
    try{
      // The systemStarted event is sent with the client token of the first service in the start
      // order, so the config must list at least one service or startOrder.get(0) throws. It goes
      // out only after all services have started and the install-mode check has passed.
      emitEventFactory.create(
        tokenProvider.getClientToken(
            JDOMUtil.ref(startOrder.get(0), NAME_XPATH, null)), // Get the services token
        new Document(
            new Element(EventConstants.EVENT).
              setAttribute(EventConstants.VERSION, "1.0")),
       "com.cymelia.xcm.shadow.systemStarted").
      execute();    
    } catch (Exception e) { 
      throw new WebSystemException(e); 
    }
  }

  /**
   * Starts a single service
   * @param serviceName
   * @return the resulting KVServiceState
   */
  public KVServiceState startService(String serviceName) {
    KVServiceState state = serviceState.get(serviceName);
    if (state==null) {
      throw new RuntimeException(String.format("Unknown service %s", serviceName));
    }
    if (state==KVServiceState.running) {
      return KVServiceState.running;
    }
    startOneService(serviceName, getMode().name(), JDOMUtil.selectElement(ConfigUtil.getInstance().getStartOrderConfig(), String.format(SERVICE_NAME_FORMAT, serviceName)));
    return serviceState.get(serviceName);
  }
  
  /**
   * Stop all the services. Call the stop command for each running service
   * in the reverse of the start order.
   */
  public void stopServices() {
    Element config = ConfigUtil.getInstance().getStartOrderConfig().getRootElement();
    Document stopDocument = getEmptyCommandDocument(KVService.Commands.stop.name());
    logger.info(KVServiceProcessor.class.getSimpleName()+ " stopping services from config file");
    List<Element> startOrder = JDOMUtil.getElementChildren(config, SERVICE);
    try{
      // The systemShutdown event goes out before any service is stopped, while the services that
      // may react to it are still running. A failure here aborts the whole shutdown, so no service
      // gets its stop command.
      emitEventFactory.create(
          tokenProvider.getClientToken(JDOMUtil.ref(startOrder.get(0), NAME_XPATH, null)), // Get the services token      
          new Document(
            new Element(EventConstants.EVENT).
              setAttribute(EventConstants.VERSION, "1.0")),
         "com.cymelia.xcm.shadow.systemShutdown").
         execute();
    } catch (Exception e) { 
      throw new WebSystemException(e); 
    }
    // Services are stopped in the reverse of the start order, so a service is stopped before the
    // services it was started after.
    for(int i=startOrder.size()-1; i>=0; i--) {
      Element currService = startOrder.get(i);
      String name = JDOMUtil.ref(currService, NAME_XPATH, null);
      if (name!=null) {
        if (serviceState.get(name)==KVServiceState.running) {   // only stop services that are running
          long startTime = System.currentTimeMillis();
          logger.info(String.format(KVServiceProcessor.class.getSimpleName()+ " stopping %s", name));
          processWrapped(services.get(name), stopDocument);
          // A stopped service goes back to configured, not notLicensed, so startService can start
          // it again later.
          serviceState.put(name, KVServiceState.configured);
          if (logger.isDebugEnabled()) {
            long end = System.currentTimeMillis();
            logger.debug(String.format("%s took %dms to stop", name, end - startTime));
          }
        }
      }
    }
    logger.info(KVServiceProcessor.class.getSimpleName() + " finished stopping all processes");
  }
  

   /**
   * Gets the web UI display name from the labels resource, or the
   * name if the label is not present. 
   * @param name
   * @return
   */
  public String getServiceLabel(String name) {
    Element config = ConfigUtil.getInstance().getStartOrderConfig().getRootElement();
    String serviceXpath = "service[@name='" + name + "']";
    Element serviceElement = JDOMUtil.selectElement(config, serviceXpath);
    String resourceUri = JDOMUtil.ref(serviceElement, LABEL_RESOURCE_XPATH, null);
    if (resourceUri!=null) {
      Document labelsDoc = shadowAccessProvider.get().get(resourceUri);
      return JDOMUtil.ref(labelsDoc, "labels/*[1]", name);
    }
    return name;
  }

  /**
   * Returns the current config document for a service
   * @param serviceName
   * @return The config document for a service
   * @throws RuntimeException on an unknown service or when the config cannot be read
   */
  public Document getServiceConfig(String serviceName) {
    return getServiceConfig(getKVService(serviceName), serviceName);
  }

  /**
   * Saves and applies new config
   * @param serviceName
   * @throws RuntimeException on an unknown service, a KVException or when the config cannot be saved
   */
  public void setServiceConfig(String serviceName, Document config) {
    setServiceConfig(getKVService(serviceName), serviceName, config);
  }

  /**
   * Asks the service to check the supplied config.
   * @param serviceName Name of the service to send the config to
   * @param config The new config
   * @return The document returned by the service
   * @throws RuntimeException on an unknown service or a KVException
   */
  public Document checkServiceConfig(String serviceName, Document config) {
    return processWrapped(getKVService(serviceName),
        getCommandDocument(KVService.Commands.checkConfig.name(), config, CONFIG));
  }

  /**
   * Asks the service for its config schema, because only the service knows its
   * configuration format
   * @param serviceName
   * @return The document returned by the service
   */
  public Document getServiceConfigSchema(String serviceName) {
    return processWrapped(getKVService(serviceName),
        getEmptyCommandDocument(KVService.Commands.getConfigSchema.name()));
  }
  
  /**
   * A way to send a single arbitrary command to a service
   * @param serviceName
   * @param command Document converted to JDOM
   * @return An XML document describing the results of the command.
   */
  public Document runCommand(String serviceName, Document command) {
    return processWrapped(getKVService(serviceName),
        getCommandDocument(KVService.Commands.runCommand.name(), command, COMMAND));
  }

  /**
   * Returns the initial configuration for a service, to fill a dialog box.
   * @param serviceName
   * @return The document returned by the service
   * @throws RuntimeException on an unknown service or a KVException
   */
  public Document getServiceInitialConfig(String serviceName) {
    return processWrapped(getKVService(serviceName),
        getEmptyCommandDocument(KVService.Commands.getInitialConfig.name()));
  }

  /**
   * Returns a form for the user to fill in that tells us how to install this service.
   * @param serviceName
   * @return The document returned by the service
   * @throws RuntimeException on an unknown service or a KVException
   */
  public Document getInstallForm(String serviceName) {
    return processWrapped(getKVService(serviceName),
        getEmptyCommandDocument(KVService.Commands.getInstallForm.name()));
  }
  
  /**
   * Returns the admin form.
   * @param serviceName
   * @return The document returned by the service
   * @throws RuntimeException on an unknown service or a KVException
   */
  public Document getAdminForm(String serviceName) {
    return processWrapped(getKVService(serviceName),
        getEmptyCommandDocument(KVService.Commands.getAdminForm.name()));
  }
  /**
   * 
   * @param serviceName
   * @return The diagnostic results returned by the service
   */
  public Document getDiagnostics(String serviceName) {
    return processWrapped(getKVService(serviceName),
        getEmptyCommandDocument(KVService.Commands.diagnostics.name()));
  }

  /**
   * 
   * @param serviceName
   * @return the document returned by diagnosticsReset reporting the success or failure of this operation.
   */
  public Document resetDiagnostics(String serviceName) {
    return processWrapped(getKVService(serviceName),
        getEmptyCommandDocument(KVService.Commands.diagnosticsReset.name()));
  }

  /**
   * Changes the mode for services to readWrite and saves it to the config.
   */
  public void setReadWriteMode() {
    KVService.ServiceMode currentMode = getMode();
    if (KVService.ServiceMode.readWrite.equals(currentMode)) {
      return;
    }
    String mode = KVService.ServiceMode.readWrite.name();
    // Unlike changeMode, the mode is saved to the config first, so a restart comes back in
    // readWrite. Services then get changeMode in start order, while changeMode walks them in
    // reverse.
    ConfigUtil.getInstance().saveMode(mode);     // when restarted, will start in this mode
    this.mode = KVService.ServiceMode.readWrite; // set the current mode after saving to the config
    Document modeDocument = getModeCommandDocument(mode);
    logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" setting mode %s of services found in config file", mode));
    List<Element> startOrder = JDOMUtil.getElementChildren(ConfigUtil.getInstance().getStartOrderConfig().getRootElement(), SERVICE);
    for (Element currService:startOrder) {
      String name = JDOMUtil.ref(currService, NAME_XPATH, null);
      if (name!=null) {
        if (serviceState.get(name)==KVServiceState.running) {   // only set mode on running services
          logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" setting mode %s of %s", mode, name));
          processWrapped(services.get(name), modeDocument);
        }
      }
    }
  }

  /**
   * Changes the mode for services to readOnly.
   * 
   */
  public void setReadOnlyMode() {
    KVService.ServiceMode currentMode = getMode();
    if (KVService.ServiceMode.readOnly.equals(currentMode)) {
      return;
    }
    ConfigUtil.getInstance().saveMode(KVService.ServiceMode.readOnly.name()); 
    // readOnly is saved to the config before the running services are told, so it survives a
    // restart. The modifySchema and shrinkWrap modes are not saved.
    changeMode(KVService.ServiceMode.readOnly);
  }

  /**
   * Changes the mode for services to modifySchema.
   * 
   */
  public void setModifySchemaMode() {
    KVService.ServiceMode currentMode = getMode();
    if (KVService.ServiceMode.modifySchema.equals(currentMode)) {
      return;
    }   
    changeMode(KVService.ServiceMode.modifySchema);
  }
  
  /**
   * Changes the mode for services to upgrade and saves it to the config.
   * 
   */
  public void setUpgradeMode() {
    KVService.ServiceMode currentMode = getMode();
    if (KVService.ServiceMode.upgrade.equals(currentMode)) {
      return;
    }
    ConfigUtil.getInstance().saveMode(KVService.ServiceMode.upgrade.name()); 
    changeMode(KVService.ServiceMode.upgrade);
  }
  

  /**
   * Changes the mode for services to shrinkWrap.
   * 
   */
  public void setShrinkWrapMode() {
    KVService.ServiceMode currentMode = getMode();
    if (KVService.ServiceMode.shrinkWrap.equals(currentMode)) {
      return;
    }   
    changeMode(KVService.ServiceMode.shrinkWrap);
  }

  
  /**
   * Informs caller of current mode.
   * 
   */
  public KVService.ServiceMode getMode() {
    return mode;
  }

  /**
   * Parses the name of the service out of the token.
   * @param token the token given to the caller by TokenProvider
   * @return True only if the token is not null and belongs to a known KVService
   * that implements KVServiceUntracked
   */
  public boolean isUntrackedKVService(String token) {
  	if((token == null) || (token.isEmpty())) {
  		return false;
  	}
  	
  	// The web UI's own token is never treated as an untracked service, even if tokenProvider could
  	// map it to a name.
  	if(token.equals(webUITokenProvider.get())) {
  		return false;
  	}
  	
    String name = tokenProvider.getName(token);
    
  	if((name == null) || name.isEmpty()) {
  		return false;
  	}
    
  	KVService theService = services.get(name);
    if(theService == null) {
      return false;
    }
    
    return isKVServiceUntracked(theService);
  }
  
  /**
   * Check to see if a KVService is Untracked
   * @param name the symbolic name of the service 
   * @return True only if the service exists and implements KVServiceUntracked
   */
  public boolean isUntrackedKVServiceByName(String name) {
    
    if((name == null) || (name.isEmpty())) {
      return false;   
    }
      
    KVService theService = services.get(name);
    if(theService == null) {
      return false;
    }
    
    return isKVServiceUntracked(theService);  
  }
  
  
  @Override
  public void notify(String licenseName, Document oldLicense, Document newLicense) {
    Element config = ConfigUtil.getInstance().getStartOrderConfig().getRootElement();
    List<Element> startOrder = JDOMUtil.getElementChildren(config, SERVICE);
    // First pass, in start order: any service held back as notLicensed whose license select now
    // evaluates true under the new license is started. A required service that still fails to
    // start makes this method throw partway through.
    for(int i=0; i<startOrder.size(); i++) {
      Element currService = startOrder.get(i);
      String name = JDOMUtil.ref(currService, NAME_XPATH, null);
      if (serviceState.get(name)==KVServiceState.notLicensed) {
        if (newlyLicensed(currService, licenseName, newLicense)) {
          logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" starting %s due to license change", name));
          startOneService(name, getMode().name(), currService);
        }
      }
    }
    // Second pass, in reverse start order, the same order as stopServices. Running services that
    // lose their license under the new document are stopped and marked notLicensed, so the first
    // pass can restart them on a later change.
    for(int i=startOrder.size()-1; i>=0; i--) {
      Element currService = startOrder.get(i);
      String name = JDOMUtil.ref(currService, NAME_XPATH, null);
      if (serviceState.get(name)==KVServiceState.running) {
        if (licenseRemoved(currService, licenseName, newLicense)) {
          logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" stopping %s due to license change", name));
          processWrapped(services.get(name), getEmptyCommandDocument(KVService.Commands.stop.name()));
          serviceState.put(name, KVServiceState.notLicensed);
        }
      }
      // Every service that has been started and not stopped by the license check gets the
      // changeLicense command with both the old and the new license. That includes services in the
      // error state. A name that is not in the start order throws from getKVService.
      if (serviceState.get(name)!=KVServiceState.notLicensed&&
          serviceState.get(name)!=KVServiceState.noConfig&&
          serviceState.get(name)!=KVServiceState.configured) {
        processWrapped(getKVService(name), getLicenseChangedCommandDocument(licenseName, oldLicense, newLicense));
      }
    }
  }


  /**
   * Changes the mode to readOnly, modifySchema etc. Does not change mode in 
   * the config, so this change alone will not survive a server shutdown
   */
  private void changeMode(KVService.ServiceMode mode) {
    this.mode = mode;
    Document modeDocument = getModeCommandDocument(mode.name());
    logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" setting mode %s for services found in config file", mode));
    List<Element> startOrder = JDOMUtil.getElementChildren(ConfigUtil.getInstance().getStartOrderConfig().getRootElement(), SERVICE);
    for(int i=startOrder.size()-1; i>=0; i--) {
      Element currService = startOrder.get(i);
      String name = JDOMUtil.ref(currService, NAME_XPATH, null);
      if (name!=null) {
        if (serviceState.get(name)==KVServiceState.running) {   // only set mode on running services
          logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" setting mode %s of %s", mode, name));
          processWrapped(services.get(name), modeDocument);
        }
      }
    }
  }

  /**
   * Starts one KVService. Uses information from currService and mode to configure the
   * individual process. Throws if a required service does not end up running.
   */
  private void startOneService(String name, String mode, Element currService) {
    logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" starting %s", name));
    KVService currKVService = services.get(name);
    KVServiceState s;
    if (currKVService==null) {
      logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" unable to find %s", name));
      s = KVServiceState.error;
    }
    else {
      if (isLicensed(currService)) {
        setLogLevelFromConfig(name);
        String licenseName = getLicenseName(currService);
        // Members are injected on every start, so a service restarted after a license change or a
        // startService call is injected again.
        injector.injectMembers(currKVService);   // DI
        s = startServiceInThread(currKVService, name, mode, licenseName);
      }
      else {
        s = KVServiceState.notLicensed;
      }
    }
    // The state is recorded only when this check passes. A required service that fails throws
    // before serviceState is updated, so it keeps its previous state, or none at all on first
    // start.
    if (s!=KVServiceState.running &&
        isRequired(currService)) {
      throw new RuntimeException(String.format("Unable to start required service %s got KVServiceState %s", name, s.getDescription()));
    }
    serviceState.put(name, s);
  }
  

  /**
   * Check the license to see if this one service should be started.
   * A service without a license name or license select is always licensed.
   */
  private boolean isLicensed(Element currService) {
    String licenseName = getLicenseName(currService);
    // An empty or missing license name or select means the service needs no license. Both must be
    // present for the license document to be consulted at all.
    if (licenseName==null || licenseName.isEmpty()) {
      return true;
    }
    String licenseRef = JDOMUtil.ref(currService, LICENSE_SELECT_XPATH, null);
    if (licenseRef==null || licenseRef.isEmpty()) {
      return true;
    }
    return checkLicense(licenseImpl.getLicense(licenseName), licenseRef);
  }

  /**
   * Extracts the license name from a fragment of the Start_Order config for one service,
   * something like: <license name="@licenseimpl" select="/license[@productName='docushare']"/>
   * @param currService
   * @return
   */
  private String getLicenseName(Element currService) {
    return JDOMUtil.ref(currService, LICENSE_NAME_XPATH, null);
  }

  /**
   * Given a xpath string, find a boolean value in a license document
   * Ex: /license[@productName='docushare']/feature[@name='archive']
   */
  private boolean checkLicense(Document license, String licenseXPath) {
    try {
      Object node = XPath.selectSingleNode(license, licenseXPath);
      if (node==null) {
        return false;
      }
      if (node instanceof Element) {
        // A selected element or attribute counts as licensed only if its trimmed text is "true",
        // compared without regard to case. A node of any other type counts as not licensed.
        return Boolean.parseBoolean(Element.class.cast(node).getTextTrim());
      }
      if (node instanceof Attribute) {
        return Boolean.parseBoolean(Attribute.class.cast(node).getValue());
      }
      if (node instanceof Boolean) {
        return Boolean.class.cast(node);
      }
      return false;
    } catch (JDOMException e) {
      throw new WebSystemException(e);
    }
  }


  /**
   * Check to see if a KVService should be started because of additional licensing
   * @returns true only if at this moment the service should be switched from not licensed to running
   */
  private boolean newlyLicensed(Element currService, String newLicenseName, Document newLicense) {
    String licenseName = JDOMUtil.ref(currService, LICENSE_NAME_XPATH, null);
    // The service's license name is the receiver of equals, so a null license name on the service
    // just gives false.
    if(!newLicenseName.equals(licenseName)) return false;
    
    String licenseRef = JDOMUtil.ref(currService, LICENSE_SELECT_XPATH, null);
    if(licenseRef==null || (licenseRef.isEmpty()) ) return false;
    
    return checkLicense(newLicense, licenseRef);
  }
  
  /**
   * Check to see if a KVService was running, but now can no longer 
   * be licensed because of a pending change to the license file
   * @returns true only if at this moment the service should be switched from running to not licensed
   */
  private boolean licenseRemoved(Element currService, String newLicenseName, Document newLicense) {
    String licenseName = JDOMUtil.ref(currService, LICENSE_NAME_XPATH, null);
    if((licenseName == null) || (licenseName.isEmpty())) return false;
    if(!newLicenseName.equals(licenseName)) return false;
    
    String licenseRef = JDOMUtil.ref(currService, LICENSE_SELECT_XPATH, null);
    if((licenseRef == null) || (licenseRef.isEmpty())) return false;
    
    return !checkLicense(newLicense, licenseRef);
  }
  
  /**
   * The phrase 'required="true"' is optional in start-order, and the default is false.
   * If the service is not required, a failure to start it will not stop the system
   */
  private boolean isRequired(Element currService) {
    // The required flag defaults to "false", so only an explicit required="true", in any case,
    // makes a startup failure fatal.
    String required = JDOMUtil.ref(currService, REQUIRED_XPATH, "false");
    return Boolean.parseBoolean(required);
  }

  /**
   * Reads the desired log level from the Start_Order settings and applies it to the
   * service. It is possible for different services to have different logging levels.
   */
  protected void setLogLevelFromConfig(String serviceName) {
    Logger.getLogger(serviceName).setLevel(ConfigUtil.getInstance().getLogLevelFromStartOrderConfig(serviceName));
  }

  /**
   * Retrieve the service that this command is for
   * @param serviceName
   * @return the service
   */
  private KVService getKVService(String serviceName) {
    KVService thisService = services.get(serviceName);
    if (thisService==null) {
      throw new RuntimeException(String.format("Unknown service: %s", serviceName));
    }
    return thisService;
  }

  /**
   * Starts one KVService in its own thread and waits for that thread to finish.
   * @return A state of running, error, or noConfig if no config could be found
   */
  private KVServiceState startServiceInThread(KVService service, String name, String mode, String licenseName) {
    Document startCommandDocument = getStartCommandDocument(service, name, mode, licenseName);
    KVServiceState state = KVServiceState.running;
    if (startCommandDocument!=null) {
      // The service is started on a separate thread in its own KVThreadGroup, so an uncaught
      // throwable is logged and turns the state into error instead of escaping into the caller.
      // The caller still waits for it with join, so startup stays sequential.
      KVThread t = new KVThread(name, service, mode, startCommandDocument);
      t.start();
      try {
        t.join();
        state = t.getServiceState();
      } 
      catch (InterruptedException e) {
        logger.error(String.format("Caught an InterruptedException waiting for %s to start. Continuing startup", name), e);
        state = KVServiceState.error;
      }
    }
    else {
      state = KVServiceState.noConfig;
    }
    return state;
  }

  class KVThreadGroup extends ThreadGroup {

    public KVThreadGroup(String name) {
      super(name);
      // Building each thread group replaces System.err and System.out for the whole JVM, not just
      // for this group.
      System.setErr(LoggingUtil.getInstance().getSystemError());
      System.setOut(LoggingUtil.getInstance().getSystemOut());
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
      logger.error(String.format("Uncaught exception in KVService: %s", getName()), e);
      if (t instanceof KVThread) {
        KVThread.class.cast(t).setServiceState(KVServiceState.error);
      }
    }
    
  }

  class KVThread extends Thread {
    
    /**
     * The thread starts as running. The state becomes error only if the run throws, the service
     * reports a failed status, or an uncaught exception reaches the group.
     */
    private KVServiceState tState = KVServiceState.running;  // default case
    private final String name;
    private final Document startCommandDocument;
    private final KVService service;
    private final String siteMode;

    
    public KVThread(String name, KVService service, String siteMode, Document startCommandDocument) {
      super(new KVThreadGroup(name), "KVServiceStartingThread");
      this.name = name;
      this.startCommandDocument = startCommandDocument;
      this.service = service;
      this.siteMode = siteMode;
    }

    public void setServiceState(KVServiceState newState) {
      tState = newState;
    }

    public KVServiceState getServiceState() {
      return tState;
    }

    @Override
    public void run() {
      try {
        // An upgrade is done before start, and never in readOnly site mode. Needing an upgrade
        // there fails the start with the error state.
        if (isKVServiceUpgradable(service)&&KVServiceUpgradable.class.cast(service).needsUpgrade(startCommandDocument)) {
          if (KVService.ServiceMode.readOnly.name().equals(siteMode)) {
            throw new RuntimeException("Services need upgrade. Cannot start in readOnly mode and still do upgrade");
          }
          KVServiceUpgradable.class.cast(service).upgrade(startCommandDocument);
        }

        Document returnDoc = service.process(startCommandDocument);
        if (returnDoc!=null) {
          if (!isSuccessfulCompletion(returnDoc, KVService.Commands.start.name())) {
            logger.error(getProblem(KVService.Commands.start.name(), returnDoc));
            if (logger.isDebugEnabled()) {
              logger.debug("KVService "+ name +"failed: " +JDOMUtil.jdomToString(returnDoc));
            }
            tState = KVServiceState.error;
          }
        }
      } 
      catch (Exception e) {
        logger.error(String.format("Caught a KVException waiting for %s to start.", name), e);
        tState = KVServiceState.error;
      }
    }

    /**
     * Reads the status of the command; a missing status counts as success
     */
    private boolean isSuccessfulCompletion(Document response, String command) {
      // A response with no /service/start/status element counts as success, because the default is
      // "true"; only an explicit non-"true" value is a failure.
      return Boolean.parseBoolean(JDOMUtil.ref(response, String.format(STATUS_XPATH_FORMAT, command), "true"));
    }

  }

  private boolean isKVServiceUpgradable(KVService service) {
    Class<?>[] interfaces = service.getClass().getInterfaces();
    for (int i=0; i<interfaces.length; i++) {
      // This tests only the interfaces the concrete class declares directly. An interface
      // inherited from a superclass, or reached only through another interface, is not seen.
      if (interfaces[i].isAssignableFrom(KVServiceUpgradable.class)) {
        return true;
      }
    }
    return false;
  }  

  /**
   * Get the problem description from the result of a service command
   * @param command Which command to get the status for: for example 'start'
   */
  private String getProblem(String command, Document returnDoc) {
    return JDOMUtil.ref(returnDoc, String.format(PROBLEM_XPATH_FORMAT, command), "");
  }
  
  /**
   * Gets the current config document for the service being started.
   * @param kvService The service
   * @param serviceName Name of the service
   * @param mode The readOnly, readWrite, upgrade, or modifySchema mode
   * @param licenseName Name of the license to include, if any
   * @return Start Command Document or null if no config can be found
   */
  private Document getStartCommandDocument(KVService kvService, String serviceName, String mode, String licenseName) {
    // A null config leaves the service in noConfig; start is then never sent. The license and
    // config roots are cloned because a JDOM element can belong to only one parent.
    Document serviceConfig = getServiceConfig(kvService, serviceName);
    if (serviceConfig!=null) {
      Element service = new Element(SERVICE);
      Element startCommand= new Element(KVService.Commands.start.name());
      startCommand.setAttribute(MODE, mode);
      service.addContent(startCommand);
      Element token = new Element(TOKEN);
      token.addContent(tokenProvider.getClientToken(serviceName));
      startCommand.addContent(token);
      if (licenseName!=null&&!licenseName.isEmpty()) {
        Element license = new Element(LICENSE);
        license.setAttribute(NAME, licenseName);
        startCommand.addContent(license);
        license.addContent((Content) Element.class.cast(licenseImpl.getLicense(licenseName).getRootElement().clone()));
      }
      Element config = new Element(CONFIG);
      startCommand.addContent(config);
      config.addContent((Content) Element.class.cast(serviceConfig.getRootElement().clone()));
      return new Document(service);
    }
    logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" unable to get config for %s", serviceName));
    return null;
  }

  /**
   * @param commandName Ex: start
   * @param commandDoc The document being sent as a command
   * @param commandContainer Name of the element that will contain the command document
   */
  private Document getCommandDocument(String commandName, Document commandDoc, String commandContainer) {
    return getCommandDocument(commandName, commandDoc, commandContainer, null);
  }

  /**
   * @param commandName Ex: start
   * @param commandDoc The document being sent as a command
   * @param commandContainer Name of the element that will contain the command document
   * @param mode The readOnly or other mode attribute, or null for none
   */
  private Document getCommandDocument(String commandName, Document commandDoc, String commandContainer, String mode) {
    Element service = new Element(SERVICE);
    Element command = new Element(commandName);
    if (mode!=null) {
      command.setAttribute(MODE, mode);
    }
    service.addContent(command);
    Element docContainer = new Element(commandContainer);
    command.addContent(docContainer);
    docContainer.addContent((Content) Element.class.cast(commandDoc.getRootElement().clone()));
    return new Document(service);
  }


  /**
   * Creates a command document with no inner element. Ex: 'stop'
   * @param commandName Ex: stop
   */
  private Document getEmptyCommandDocument(String commandName) {
    Element service = new Element(SERVICE);
    Element command = new Element(commandName);
    service.addContent(command);
    return new Document(service);
  }

  /**
   * Creates a mode command document.
   * @param mode The readOnly, readWrite, upgrade, or modifySchema mode
   */
  private Document getModeCommandDocument(String mode) {
    Element service = new Element(SERVICE);
    Element command = new Element(KVService.Commands.changeMode.name());
    command.setAttribute(MODE, mode);
    service.addContent(command);
    return new Document(service);
  }


  /**
   * Creates a license changed command document.
   * @param licenseName 
   * @param oldLicense 
   * @param newLicense 
   */
  private Document getLicenseChangedCommandDocument(String licenseName, Document oldLicense, Document newLicense) {
    Element service = new Element(SERVICE);
    Element command = new Element(KVService.Commands.changeLicense.name());
    command.setAttribute(NAME, licenseName);
    service.addContent(command);
    Element oldLicenseParam = new Element(OLD_LICENSE);
    oldLicenseParam.addContent((Content) Element.class.cast(oldLicense.getRootElement().clone()));
    command.addContent(oldLicenseParam);
    Element newLicenseParam = new Element(NEW_LICENSE);
    newLicenseParam.addContent((Content) Element.class.cast(newLicense.getRootElement().clone()));
    command.addContent(newLicenseParam);
    return new Document(service);
  }

  /**
   * Reads the config document for the service from a local file path or from the database.
   * @return the document can be null, in which case the service will be in the noConfig state
   */
  private Document getServiceConfig(KVService service, String serviceName) {
    try {
      if (isKVServiceDatabase(service)) {
        String filename = KVServiceDatabase.class.cast(service).getDatabaseConfigFileName();
        logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" reading config for %s from file %s", serviceName, filename));
        File config = new File (configDir + File.separator + filename);
        return decryptConfig(JDOMUtil.jdomParse(config));  
      }
      else {
        logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" getting config for %s from database", serviceName));
        String serviceConfig = getConfig(serviceName);
        // An empty or missing database entry is noConfig, not an error. Any failure to read or
        // decrypt is rethrown unchecked.
        return (serviceConfig==null||serviceConfig.isEmpty()) ? null : decryptConfig(JDOMUtil.jdomParse(serviceConfig));
      }
    } catch (JDOMException e) {
        throw new RuntimeException(e);
    } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
    } catch (IOException e) {
        throw new RuntimeException(e);
    } catch (Exception e) {
        throw new RuntimeException(e);
    }
  }

  /**
   * Saves the new config to file or database, then applies it to a running service
   * @param service The service
   * @param serviceName
   * @param newConfig The new config
   */
  private void setServiceConfig(KVService service, String serviceName, Document newConfig) {
    Document encryptedConfig;
    try {
      // Only the stored copy is encrypted; the clone leaves the caller's document in plaintext.
      encryptedConfig = encryptConfig(newConfig);
      if (isKVServiceDatabase(service)) {
        String filename = KVServiceDatabase.class.cast(service).getDatabaseConfigFileName();
        logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" saving config for %s from file %s", serviceName, filename));
        JDOMUtil.jdomToFile(encryptedConfig, configDir + File.separator + filename, true);
      }
      else {
        logger.info(String.format(KVServiceProcessor.class.getSimpleName()+" saving config for %s into database", serviceName));
        setConfig(serviceName, JDOMUtil.jdomToString(encryptedConfig));
      }
    } catch (UnsupportedEncodingException e1) {
        throw new RuntimeException(e1);
    } catch (IOException e1) {
        throw new RuntimeException(e1);
    } catch (Exception e1) {
        throw new RuntimeException(e1);
    }
    // Saving a config for a service that had none moves it to configured. It is not started here;
    // only a service already started receives setConfig, carrying the plaintext config and the
    // current mode.
    if (serviceState.get(serviceName)==KVServiceState.noConfig) {
      serviceState.put(serviceName, KVServiceState.configured);
    }
    if (serviceState.get(serviceName)!=KVServiceState.notLicensed&&
        serviceState.get(serviceName)!=KVServiceState.noConfig&&
        serviceState.get(serviceName)!=KVServiceState.configured) {     // only services that have been started
      processWrapped(service, getCommandDocument(KVService.Commands.setConfig.name(), newConfig, CONFIG, getMode().name()));
    }
  }
  
  private boolean isKVServiceDatabase(KVService service) {
    Class<?>[] interfaces = service.getClass().getInterfaces();
    for (int i=0; i<interfaces.length; i++) {
      if (interfaces[i].isAssignableFrom(KVServiceDatabase.class)) {
        return true;
      } 
    }
    return false;
  }
  
  private boolean isKVServiceUntracked(KVService service) {
    Class<?>[] interfaces = service.getClass().getInterfaces();
    for (int i=0; i<interfaces.length; i++) {
      if (interfaces[i].isAssignableFrom(KVServiceUntracked.class)) {
        return true;
      } 
    }
    return false;
  }
  
  /**
   * KVException is unchecked, so it reaches the caller as it is, with its error code.
   */
  private Document processWrapped(KVService s, Document d) {
    return s.process(d);
  }
    
  /**
   * Given the received config document, decrypt all elements with @encrypt = true
   * @param encryptedConfig
   * @return the decrypted configuration document
   */
  private Document decryptConfig(Document encryptedConfig) 
      throws UnsupportedEncodingException, Exception {
    Document decryptedConfig = Document.class.cast(encryptedConfig.clone());
    // loop through all elements with @encrypt=true and decrypt them
    final List<Element> toBeDecrypted = JDOMUtil.selectElements(decryptedConfig, "//*[@encrypt='true']");
    for (Element e: toBeDecrypted) {
      // Each element marked encrypt="true" holds hex text that is decrypted and read as UTF-8. The
      // work is done on a clone so the parsed input stays untouched.
      e.setText(new String (new Crypto().decrypt(CryptoUtils.toByteArray(e.getText())), "UTF-8"));
    }
    return decryptedConfig;
  }

  /**
   * Given the received config document, encrypt all elements with @encrypt = true
   * @param newConfig
   * @return the encrypted configuration document
   */
  private Document encryptConfig(Document newConfig) 
      throws UnsupportedEncodingException, Exception {
    Document encryptedConfig = Document.class.cast(newConfig.clone());
    // loop through all elements with @encrypt=true and encrypt them
    final List<Element> toBeEncrypted = JDOMUtil.selectElements(encryptedConfig, "//*[@encrypt='true']");
    for (Element e: toBeEncrypted) {
      e.setText(CryptoUtils.toHexString(new Crypto().encrypt(e.getText().getBytes("UTF-8"))));
    }
    return encryptedConfig;
  }
  
  private String getConfig(String applicationName) {
    DbCImpl dbc = null;
    try {
      dbc = getConnection(false, "getConfig");
      return dbc.getConfig(applicationName);
    } catch (KVException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        // A failure releasing the connection is swallowed so it cannot hide the result or the
        // exception from the try block.
        reallyReleaseConnection(false, dbc);
      } catch (KVException e) {
        /* intentionally empty */
      }
    }
  }

  private void setConfig(String applicationName, String configDocument) {
    DbCImpl dbc = null;
    try {
      dbc = getConnection(true, "setConfig");
      dbc.setConfig(applicationName, configDocument);
    } catch (KVException e) {
     throw new RuntimeException(e);
    } finally {
      try {
        reallyReleaseConnection(true, dbc);
      } catch (KVException e) {
        /* intentionally empty */
      }
    }
  }
  
  
  private long getSchemaID() {
    DbCImpl dbc = null;
    try {
      dbc = getConnection(true, "getSchemaID");
      return dbc.getSchemaID();
    } catch (KVException e) {
     throw new RuntimeException(e);
    } finally {
      try {
        reallyReleaseConnection(true, dbc);
      } catch (KVException e) {
        /* intentionally empty */
      }
    }
  }

  private DbCImpl getConnection(boolean wantTransaction, String callerDescription) throws KVException {
    DatabaseImpl db = DatabaseImpl.getInstance();
    DbCImpl dbC = (DbCImpl) db.getConnection(callerDescription);
    if(wantTransaction) dbC.beginTransaction();
    return dbC;
  }
  
  private void reallyReleaseConnection(boolean inTransaction, DbCImpl dbC) throws KVException {
    if (dbC==null) {
      return;
    }
    // A connection opened with a transaction is committed on release, even when the call inside
    // the try failed.
    if(inTransaction) dbC.commit();
    DatabaseImpl db = DatabaseImpl.getInstance();
    db.releaseConnection(dbC);
  }
  

  
}
