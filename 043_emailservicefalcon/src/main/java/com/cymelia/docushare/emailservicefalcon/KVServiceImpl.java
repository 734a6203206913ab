/*
 * Dispatches XML service-control requests to an email service and answers each with a status
 * document. process reads the element under /service as a command name, acts on the shared
 * EmailService, and mostly replies through getStatus, which builds
 * <service><command><status/><code/> plus an optional <error/>. The mode, the three license flags,
 * configDoc and the static token persist between calls, so start (or setConfig for configDoc) must
 * run before changeMode, stop and changeLicense can work. Each start also launches a
 * DiagsBlockingThread that forwards exceptions queued by the service to the disaster logger.
 */
package com.cymelia.docushare.emailservicefalcon;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.DisasterLoggingFactory;
import com.cymelia.docushare.emailservice.EmailService;
import com.cymelia.docushare.emailservice.EmailServiceException;
import com.cymelia.docushare.shadow.platform.DefaultLicense;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class KVServiceImpl implements KVService 
{
	/**
	 * Stays null until the first start command sets it. changeMode and stop call methods on it, so
	 * before any start they throw, and process only logs the error and returns null.
	 */
	private String mode = null;		
	/**
	 * License flags held as the strings "true" or "false" and compared exactly, so a value such as
	 * "TRUE" counts as not licensed. startService starts the service only if at least one of the
	 * three equals "true".
	 */
	private String emailReceive = "false";
	private String emailSend = "false";
	private String print= "false";
	/**
	 * Copy of the most recent EmailServiceConfig taken by start or setConfig. changeLicense edits
	 * its setup element in place, and changeMode to readWrite re-applies it to the service.
	 */
	private Document configDoc = null;
	private Throwable exception = null;
	/**
	 * Static, so every instance shares it, and each start overwrites it. logDisaster reads the
	 * current value when it runs, while each DiagsBlockingThread keeps the value it had when it
	 * was created.
	 */
	public static String token = null;
	
	private Logger logger = Logger.getLogger("com.cymelia.docushare.emailservicefalcon.KVServiceImpl");
	@Inject
	private DefaultLicense defaultLicense;
	@Inject
	private MailConfig config;
	@Inject
	private DisasterLoggingFactory disasterLoggingFactory;
	
	/**
	 * Reports a message as a disaster by wrapping it in a RuntimeException and sending it with the
	 * current static token. Any failure while reporting is caught and logged, so callers never see
	 * an exception from here.
	 */
	public void logDisaster(String disasterInfo){
		try {
						
			final Exception exception = new RuntimeException(disasterInfo);
			
			disasterLoggingFactory.create(token, exception).execute();
			
		}catch(Exception e){
			logger.error("Unable to log disaster:"+disasterInfo);
		}
	}
    /**
     * Selects the command element, dispatches on its name, and returns the reply document. Several
     * paths leave the result null: stop, diagnosticsReset, a license name mismatch, most
     * changeMode transitions and any exception caught at the end.
     */
    public Document process(final Document doc) throws KVException
    {
        JDOMUtil.jdomToString(doc);
        Document result = null;
        String xpath = "/service/*";
        Element elem = JDOMUtil.selectElement( doc, xpath );
        String cmdString = elem.getName();
        // valueOf sits before the try block, so a command name that is not a Commands constant
        // throws IllegalArgumentException out of process instead of producing a status document.
        Commands cmd = Commands.valueOf(cmdString);
        
        try
        {
        	
        	EmailService service = EmailService.getInstance( logger );
        	
            switch ( cmd )
            {
                case start:
                    /*
                     *  <service>
                     *    <start>
                     *       <status>true</status>
                     *       <code>200</code>
                     *       <error>
                     *         <message>...</message>
                     *       </error>
                     *    </start>
                     *  </service>
                     *
                     * */
                    {	
                    	
                        // Get the config
                    	
                        configDoc = new Document(Element.class.cast(JDOMUtil.selectElement(doc, "/service/start/config/EmailServiceConfig").clone()));
                        // Hands the same configuration to MailConfig, which getConfigInfo later
                        // queries. The document is built from a clone because a JDOM element that
                        // still has a parent cannot become the root of a new Document.
                        config.setConfig(configDoc);
                        
                        // The start element must carry a mode attribute. Without it this throws
                        // into the outer catch, and by then configDoc and MailConfig have already
                        // been replaced.
                        String newMode = elem.getAttribute( "mode" ).getValue();

                        // Each license flag is read from the named license block. A missing
                        // element resets the flag to "false", so omitting a flag turns that
                        // feature off.
                        Element emailReceiveElem = JDOMUtil.selectElement(doc, "/service/start/license[@name='falcon']/license/emailReceive");
                        this.emailReceive = (emailReceiveElem != null) ? emailReceiveElem.getText() : "false";
                        
                        Element emailSendElem = JDOMUtil.selectElement(doc, "/service/start/license[@name='falcon']/license/emailSend");
                        this.emailSend = (emailSendElem != null) ? emailSendElem.getText() : "false";
                        
                        Element printElem = JDOMUtil.selectElement(doc, "/service/start/license[@name='falcon']/license/print");
                        this.print = (printElem != null) ? printElem.getText() : "false";
                        
                        // The token defaults to the empty string when the request has none. It is
                        // stored before the thread below is created so the thread captures it.
                        token = JDOMUtil.ref( doc, "/service/start/token", "");
                        
                        // Each start command creates and starts another polling thread. Earlier
                        // threads keep running with the token they captured.
                        new DiagsBlockingThread(token, disasterLoggingFactory, service).start(); 

                        // Configuration is pushed to the service only for the two running modes.
                        // Other modes, such as install or upgrade, record the mode without
                        // touching the service.
                        if ((newMode.equals("readOnly") || newMode.equals("readWrite"))) {

                            try {
                                service.setConfig(configDoc);
                            } catch (EmailServiceException e) {
                                logger.error(e.getMessage());
                                // Leaves the switch with a null result and mode unchanged. The
                                // polling thread has already been started at this point.
                                break;
                            }
                        }
                        if (newMode.equals("readOnly")) {
                            try {
                                service.setReadOnly();
                                result = startService(service, cmdString);
                                // mode moves forward only when the start reply carries code 200. A
                                // failed or skipped start leaves the previous mode in place.
                                if (JDOMUtil.selectElement(result, "/service/start/code").getText().equals("200")) {
                                    mode = newMode;
                                }
                            } catch (EmailServiceException e) {
                                // Code 700 is returned only when the deepest cause in the chain is
                                // a MessagingException. Any other cause leaves the result null.
                                Throwable cause = getRootCause(e);
                                if (cause instanceof MessagingException) {
                                    result = getStatus(cmdString, 700, e, null);
                                }
                            }
                        } else if (newMode.equals("readWrite")) {
                            // readWrite skips setReadOnly, so the service starts with the
                            // configuration set above and its default access.
                            result = startService(service, cmdString);
                            JDOMUtil.jdomToString(result);
                            if (JDOMUtil.selectElement(result, "/service/start/code").getText().equals("200")) {
                                mode = newMode;
                            }
                        } else {
                            // Any other mode is stored as given and nothing else happens, so later
                            // changeMode transitions depend on this string.
                            mode = newMode;
                        }
                    }
                    break;
              
                case changeMode:
                    /*
                     *  <changeMode mode="upgrade"/>
                     *
                     *
                     *
                     * */
                    {
                    	// Get the current mode
                    	String previousMode = mode;
                    	
                    	// Get the new mode
                        String newMode = elem.getAttribute( "mode" ).getValue();

                        // upgrade and modifySchema follow the same rule. From a running mode the
                        // service is shut down first, and from any other mode only the mode string
                        // changes.
                        if (newMode.equalsIgnoreCase("upgrade")) {
                            if (previousMode.equalsIgnoreCase("readOnly") || previousMode.equalsIgnoreCase("readWrite")) {
                                try {
                                    // mode is set only if shutdown returns normally. A swallowed
                                    // EmailServiceException leaves both mode and result unchanged,
                                    // with result null.
                                    service.shutdown();
                                    mode = newMode;
                                } catch (EmailServiceException e) {
                                }
                            } else
                                mode = newMode;


                        } else if (newMode.equalsIgnoreCase("modifySchema")) {
                            // Same handling as upgrade: the service is shut down only when the
                            // previous mode was readOnly or readWrite.
                            if (previousMode.equalsIgnoreCase("readOnly") || previousMode.equalsIgnoreCase("readWrite")) {
                                try {
                                    service.shutdown();
                                    mode = newMode;
                                } catch (EmailServiceException e) {
                                }
                            } else
                                mode = newMode;

                        } else if (newMode.equalsIgnoreCase("readOnly")) {
                            // Switching to readOnly from these modes only calls setReadOnly. The
                            // service is not restarted, and a MessagingException root cause yields
                            // code 700.
                            if (previousMode.equalsIgnoreCase("install") ||
                                    previousMode.equalsIgnoreCase("upgrade") ||
                                    previousMode.equalsIgnoreCase("modifySchema") ||
                                    previousMode.equalsIgnoreCase("readWrite")) {
                                try {
                                    service.setReadOnly();
                                    mode = newMode;
                                } catch (EmailServiceException e) {
                                    Throwable cause = getRootCause(e);
                                    if (cause instanceof MessagingException) {
                                        result = getStatus(cmdString, 700, e, null);
                                    }
                                }
                            } else
                                mode = newMode;

                        } else if (newMode.equalsIgnoreCase("readWrite")) {
                            // Coming from install or upgrade, the service never received
                            // configuration, so configDoc is applied before starting. A setConfig
                            // failure is logged and leaves result null.
                            if (previousMode.equalsIgnoreCase("install") ||
                                    previousMode.equalsIgnoreCase("upgrade")) {
                                try {
                                    service.setConfig(configDoc);
                                    result = startService(service, cmdString);
                                    // The code is read under changeMode because getStatus names
                                    // its element after cmdString. startService returning null (no
                                    // license flag set) makes this throw into the outer catch.
                                    if (JDOMUtil.selectElement(result, "/service/changeMode/code").getText().equals("200")) {
                                        mode = newMode;
                                    }
                                } catch (EmailServiceException e) {
                                    logger.error(e.getMessage());
                                    break;
                                }
                            } else if (previousMode.equalsIgnoreCase("readOnly") ||
                                    previousMode.equalsIgnoreCase("shrinkWrap") ||
                                    previousMode.equalsIgnoreCase("modifySchema")) {
                                // From readOnly, shrinkWrap or modifySchema the service already
                                // holds its configuration, so only a start is attempted.
                                result = startService(service, cmdString);
                                if (JDOMUtil.selectElement(result, "/service/changeMode/code").getText().equals("200")) {
                                    mode = newMode;
                                }
                            } else
                                mode = newMode;
                        } else if (newMode.equalsIgnoreCase("shrinkWrap")) {
                            // shrinkWrap shuts the service down whatever the previous mode was. An
                            // unrecognised mode value matches no branch and changes nothing.
                            try {
                                service.shutdown();
                                mode = newMode;
                            } catch (EmailServiceException e) {
                            }
                        }
                    }
                    break;

                // Replaces the license flags and adjusts the receive-related setup entries in
                // configDoc when the receive flag flips.
                case changeLicense:
                    /*
                     * <changeLicense name="...">
                     *     <newLicense>
                     *         <license>
                     *             <emailReceive>true</emailReceive>
                     *             <emailSend>false</emailSend>
                     *             <print>true</print>
                     *         </license>
                     *     </newLicense>
                     * </changeLicense>
                     */
                    {
                        // Get the name and validate that we want to change it still
                        final Attribute nameAttr =  JDOMUtil.selectAttribute( doc, "/service/changeLicense/@name" );
                        final String licenseName = nameAttr.getValue();

                        final String defaultLicenseName = this.defaultLicense.getLicenseName();
                        // A request for any license other than the default one changes nothing and
                        // returns a null result.
                        if ( !licenseName.equals( defaultLicenseName ) )
                        {
                            break;
                        }

                        // Check the license for Falcon
                        final String receiveXPath = String.format( "/service/changeLicense[@name='%s']/newLicense/license/emailReceive", licenseName );
                        final String sendXPath = String.format( "/service/changeLicense[@name='%s']/newLicense/license/emailSend", licenseName );
                        final String printXPath = String.format( "/service/changeLicense[@name='%s']/newLicense/license/print", licenseName );

                        final Element newEmailReceiveElem = JDOMUtil.selectElement( doc, receiveXPath );

                        final String previousEmailReceive = this.emailReceive;
                        // The old receive flag is saved first so the transition can be detected
                        // below. Missing elements again reset each flag to "false".
                        this.emailReceive = (newEmailReceiveElem != null) ? newEmailReceiveElem.getText() : "false";

                        final Element newEmailSendElem = JDOMUtil.selectElement( doc, sendXPath );
                        this.emailSend = (newEmailSendElem != null) ? newEmailSendElem.getText() : "false";
                        
                        final Element newPrintElem = JDOMUtil.selectElement( doc, printXPath );
                        this.print = (newPrintElem != null) ? newPrintElem.getText() : "false";
                        
                       
                        boolean   bEmailReceiveChanged = false;
                        // check if Email Receive license has changed.
                        final Element setupEle = (Element)Element.class.cast( JDOMUtil.selectElement( configDoc, "/EmailServiceConfig/setup" ) );
                        
                        // Only emailReceive transitions edit configDoc; changes to send or print
                        // alone keep the service as it is. For example, "false" to "true" appends
                        // TempDir, maxNFailures=3 and sleepTimeAfterMaxFailure=5 under setup.
                        if ( previousEmailReceive.equals( "false" ) && this.emailReceive.equals( "true" ) ) {
                        	// Add <TempDir/> Element
                        	final Element tempDirEle = new Element("TempDir");
                        	// setupEle comes from configDoc, so start or setConfig must have run
                        	// earlier. Otherwise this throws into the outer catch after the flags
                        	// have already been overwritten.
                        	setupEle.addContent(tempDirEle);
                        	
                        	// Add <maxNFailures>3</maxNFailures> Element
                        	final Element maxNFailuresEle = new Element("maxNFailures");
                        	maxNFailuresEle.addContent("3");
                        	setupEle.addContent(maxNFailuresEle);
                        	
                        	// Add <sleepTimeAfterMaxFailure>5</sleepTimeAfterMaxFailure> Element
                        	final Element sleepTimeAfterMaxFailureEle = new Element("sleepTimeAfterMaxFailure");
                        	sleepTimeAfterMaxFailureEle.addContent("5");
                        	setupEle.addContent(sleepTimeAfterMaxFailureEle);
                        	
                        	bEmailReceiveChanged = true;
 
                        } else if ( previousEmailReceive.equals( "true" ) && this.emailReceive.equals( "false" ) ) {
                        	// remove <TempDir> Element
                        	final Element 	tempDirEle = setupEle.getChild("TempDir");
                        	// Each removal tolerates a missing child, so a setup element that was
                        	// edited by hand does not stop the others from being removed.
                        	if( tempDirEle != null) {
                        		tempDirEle.detach();
                        	}
                        	
                        	// remove <maxNFailures> Element
                        	final Element 	maxNFailuresEle = setupEle.getChild("maxNFailures");
                        	if( maxNFailuresEle != null) {
                        		maxNFailuresEle.detach();
                        	}
                        	
                        	// remove <sleepTimeAfterMaxFailure> Element
                        	final Element 	sleepTimeAfterMaxFailureEle = setupEle.getChild("sleepTimeAfterMaxFailure");
                        	if( sleepTimeAfterMaxFailureEle != null) {
                        		sleepTimeAfterMaxFailureEle.detach();
                        	}
                        	bEmailReceiveChanged = true;

                        }   
                        
                        // Apply new configuration if applicable.
                        if( bEmailReceiveChanged ) {
                        	// MailConfig is updated first, then the service is shut down and
                        	// reconfigured. A failure in either step is only logged, and execution
                        	// still goes on to start the service.
                        	this.config.setConfig( configDoc );
                    		// Hand the updated config to the service
                    		try {
                        		service.shutdown();
            					service.setConfig(configDoc);
                    		} catch(Exception e) {
            					logger.error(e.getMessage());
            				}
                        }
                        // The start is attempted whether or not anything changed. If no flag is
                        // "true", startService returns null and the request gets no reply
                        // document.
                        result = startService(service, cmdString);
                    }
                    break;
                    
                    case stop:
                    /*
                     *  <stop/>
                     * */
                    {
                        // Only the two running modes trigger a shutdown, and shutdown failures are
                        // swallowed. The reply is always null, and mode is not changed here.
                        if (this.mode.equals("readOnly") || this.mode.equals("readWrite")) {
                            try {
                                service.shutdown();
                            } catch (EmailServiceException e) {
                            }
                        }
                    }
                    break;

                case updateConfig:
                    /*
                     * <updateConfig>
                     *   <param>
                     * </updateConfig>
                     *
                     * Not supported by the Falcon email service: always returns 901.
                     */

                    {
                    	// getStatus puts no error element on code 901, so the reply carries only
                    	// status false and code 901.
                    	result = getStatus( cmdString,901, null, null );
                    }
                    break;
    
                case setConfig:
                    /*
                     *  <setConfig>
                     *     <config>
                     *        <EmailServiceConfig>
                     *        ...
                     *        </EmailServiceConfig>
                     *     </config>
                     *  </setConfig>
                     *
                     *  EmailServiceConfig contains the service configuration
                     * */
                    {
                        // The helper swaps the configuration and restarts the service. It leaves
                        // mode as it was.
                        result = setConfig(service, doc, cmdString);
                    }
                    break;
                    
                case checkConfig:
                	/*
                	 *  <checkConfig>
                	 *    ...
                	 *  <checkConfig>
                	 */
                {
                    
	                    // An empty string means accepted (code 200). Any other text becomes the
	                    // message of a 702 reply, one of the codes that carries an error element.
	                    String statusStr = checkConfig( doc, cmdString );
	                    if ( statusStr.isEmpty() ) {
	                    	result = getStatus(cmdString, 200, null,  null);
	                    } else {
	                    	result = getStatus(cmdString, 702, new Exception( statusStr ), null );
	                    }	                    	                    
                }
                 break;  
                
                case getConfigSchema:
                    /*
                	 * <getConfigSchema />
                	 */                	
                    {
                    /*
                     * result
                     *   <service>
                     *     <getConfigSchema>
                     *       <status>true</status>
                     *       <schema type="rnc" src="shadow:/asset/elfbase.email/rnc/KVEmailConfig.rnc"/>
                     *     </getConfigSchema>
                     *   </service>
                     */
         
                    Element eService = new Element("service");
                    // Unlike getStatus replies, this document has a status but no code element,
                    // and it is returned without being logged.
                    Element eCmd = new Element("getConfigSchema");
                    eCmd.addContent(new Element("status").addContent("true"));
                    Element eSchema = new Element("schema");
                    eSchema.setAttribute("type", "rnc");
                    eSchema.setAttribute("src", "shadow:/asset/elfbase.email/rnc/KVEmailConfig.rnc" );
                    eCmd.addContent(eSchema);
                    eService.addContent(eCmd);
                    result = new Document(eService);  
                    }    
                    break;
                    
                case diagnostics:
                    /* <diagnostics verbosity="..."> */

                    {
                    	String serviceEleName = "service", serverEleName = "server", aliasAttrName = "alias";

                        // The diagnostics reply is rooted at <status> rather than <service>, with
                        // service, incomingMailServers and outgoingMailServers sections under
                        // diagnostics.
                        final Element statusElement = new Element("status");
                        final Element diagnosticsElement = new Element("diagnostics");

                        final Document statusDocument = new Document( statusElement );

                        statusElement.addContent(diagnosticsElement);

                        final Map<String, String> serviceDiag = service.getServiceDiags();
                        final Map<String, Map<String, String>> incoming = service.getIncomingDiags();
                        final Map<String, Map<String, String>> outgoing = service.getOutgoingDiags();

                        Element serviceElement = new Element(serviceEleName);
                        diagnosticsElement.addContent(serviceElement);

                        String sMode = "readOnly";	// default

                        // Map keys become element names, so each key must be a legal XML name or
                        // the JDOM Element constructor throws. For example, {StatusCode=v,
                        // ServiceStatusDate=d, ServiceStatus=s} yields
                        // <status>v</status><date>d</date>, and the ServiceStatus entry is
                        // dropped.
                        for (String sKey : serviceDiag.keySet())
                        {
                            String sValue = serviceDiag.get(sKey);

                            switch(sKey)
                            {
                                case "StatusCode":
                                    sKey = "status";
                                    break;
                                case "ServiceStatusDate":
                                    sKey = "date";
                                    break;
                                default:
                                    break;
                            }

                            // Skip the ServiceStatus entry
                            if (!sKey.equals("ServiceStatus"))
                                serviceElement.addContent(new Element(sKey).addContent(sValue));
                        }

                        Element incomingMailServersElement = new Element("incomingMailServers");
                        diagnosticsElement.addContent(incomingMailServersElement);

                        //For each incoming mail, we will add server entry
                        for(Map.Entry<String, Map<String, String>> entry: incoming.entrySet())
                        {
                            // Each incoming alias becomes one <server alias="..."> element, and
                            // its diagnostics map is renamed and filtered the same way as the
                            // service entries.
                            String serverAlias = entry.getKey().toString();
                            Element serverAliasElement = new Element(serverEleName);
                            serverAliasElement.setAttribute(aliasAttrName,serverAlias);
                            incomingMailServersElement.addContent(serverAliasElement);

                            Map<String, String> serverDiags = entry.getValue();

                            for(Map.Entry<String, String> entry2: serverDiags.entrySet())
                            {
                                String sKey = entry2.getKey().toString();
                                String sValue = entry2.getValue().toString();

                                switch (sKey)
                                {
                                    case "StatusCode":
                                        sKey = "status";
                                        break;
                                    case "ServiceStatusDate":
                                        sKey = "date";
                                        break;
                                    default:
                                        break;
                                }

                                // Skip the ServiceStatus entry
                                if (!sKey.equals("ServiceStatus"))
                                    serverAliasElement.addContent(new Element(sKey).addContent(sValue));
                            }
                        }

                        //Add out going mail servers
                        Element outgoingMailServersElement = new Element("outgoingMailServers");
                        // The outgoing section mirrors the incoming one. Element order follows the
                        // iteration order of the maps returned by the service.
                        diagnosticsElement.addContent(outgoingMailServersElement);

                        //For each outgoing mail, we will add server entry
                        for(Map.Entry<String, Map<String, String>> entry: outgoing.entrySet())
                        {
                            String serverAlias = entry.getKey().toString();
                            Element serverAliasElement = new Element(serverEleName);
                            serverAliasElement.setAttribute(aliasAttrName,serverAlias);
                            outgoingMailServersElement.addContent(serverAliasElement);

                            Map<String, String> serverDiags = entry.getValue();

                            for(Map.Entry<String, String> entry2: serverDiags.entrySet())
                            {
                                String sKey = entry2.getKey().toString();
                                String sValue = entry2.getValue().toString();

                                switch (sKey)
                                {
                                    case "StatusCode":
                                        sKey = "status";
                                        break;
                                    case "ServiceStatusDate":
                                        sKey = "date";
                                        break;
                                    default:
                                        break;
                                }

                                // Skip the ServiceStatus entry
                                if (!sKey.equals("ServiceStatus"))
                                    serverAliasElement.addContent(new Element(sKey).addContent(sValue));
                            }
                        }

                        result = statusDocument;
                    }
                    break;
                    
                case diagnosticsReset:

                	// Clears the service's diagnostics and returns a null result.
                	service.resetDiags();
                    break;
                    
                case runCommand:
                    {
                    	// -1 marks "no outcome yet". If sending throws, it stays -1, so none of
                    	// the checks below overwrite the 800 reply.
                    	int status = -1;
                    	// Check for command, send-mail
                        final String commandXpath1 = "/service/runCommand/command/sendEmail";
                        // Subcommands are checked in a fixed order (sendEmail,
                        // testEmailReadConnection, testEmailSendConnection, restart, alive,
                        // getConfigInfo). The first one present is handled and the rest are
                        // ignored.
                        Element commandElem = JDOMUtil.selectElement( doc, commandXpath1 );
                        if ( commandElem != null )
                        {                
                        	SendEmailUtil sendEmailUtil = new SendEmailUtil(this.disasterLoggingFactory);
                        	                        	
                        	Map<String, Map<String, String>> exceptionMap = new HashMap <String, Map<String, String>> ();
                        	// send-mail
                        	try {
                        		logger.debug("Send mail request document:");
                        		logger.debug(JDOMUtil.jdomToString(doc));                        		
                        		// Returns 0 for all sent, 1 for some failed and 2 for all failed,
                        		// and fills exceptionMap with per-message details that the 801 and
                        		// 802 replies list.
                        		status = sendEmailUtil.createMailInfoToSend(doc, exceptionMap);
                        	} catch (Exception e) {
                        		// Error on mail bulk itself.                     
                        		logDisaster(e.getMessage());
                        		result = getStatus(cmdString, 800, e, null);
                        	}
                        	
                        	// A return value other than 0, 1 or 2 (and no exception) leaves result
                        	// null.
                        	if( status == 0 ) {
                        		// Success
                        		result = getStatus( cmdString, 200, null, null );
                        	} else if (status ==1) {
                        		// partial failure.
                        		result = getStatus(cmdString, 801, null, exceptionMap);
                        	} else if (status == 2) {
                        		// all failed      
                        		result = getStatus(cmdString, 802, null, exceptionMap);
                        	} 
                        	break;                             
                        }
                        
                        // Check for command, test-email-read-connection
                        String commandXpath2 = "/service/runCommand/command/testEmailReadConnection";
                        commandElem = JDOMUtil.selectElement( doc, commandXpath2 );
                        boolean bStatus = false;
                        if ( commandElem != null ) {                
                        	SendEmailUtil sendEmailUtil = new SendEmailUtil(this.disasterLoggingFactory);
                        	
                        	try {
                        		// The boolean returned is not used. Code 200 means no
                        		// EmailServiceException was thrown, and 600 is one of the codes
                        		// getStatus gives no error element, so the message only reaches
                        		// the log.
                        		bStatus = sendEmailUtil.testEmailReadConnection( doc );
                        		result = getStatus( cmdString, 200, null, null );
	                        } catch(EmailServiceException oe) {   
	                        	result = getStatus( cmdString, 600, oe, null );    
	                        }
                        	
                        	break;
                        }
                        
                        
                        // Check for command, test-email-send-connection	
                 		String  commandXpath3 = "/service/runCommand/command/testEmailSendConnection";
                        commandElem = JDOMUtil.selectElement( doc, commandXpath3 );
                        if ( commandElem != null) {
                        	
                        	SendEmailUtil sendEmailUtil = new SendEmailUtil(this.disasterLoggingFactory);

                        	try {
                        		bStatus = sendEmailUtil.testEmailSendConnection( doc );
                        		result = getStatus( cmdString, 200, null, null );
                        	} catch(EmailServiceException oe) {
                        		// 601 is one of the codes for which getStatus includes the
                        		// exception message in the reply.
                        		result = getStatus( cmdString, 601, oe, null );							
                        	}
                        	
                        	break;
                        }
                        
                        // Check for command, restart
                 		String commandXpath4 = "/service/runCommand/command/restart";
                        commandElem = JDOMUtil.selectElement( doc, commandXpath4);
                        if ( commandElem != null) {
                        
                        	// A shutdown failure skips the start and ends in the outer catch with
                        	// a null result.
                        	service.shutdown();
                        	result = startService( service, cmdString );
                        	
                        	break;
                        }
                        
                        // Check for command, alive
                 		String commandXpath5 = "/service/runCommand/command/alive";
                        commandElem = JDOMUtil.selectElement( doc, commandXpath5);
                        if ( commandElem != null) {
                        	// 701 means the service reports it is not alive. The reply has no
                        	// error element.
                        	boolean bAlive = service.isAlive();
                        	if( bAlive ) {
                        		result = getStatus( cmdString, 200, null, null );
                        	}
                        	else { 
                        		// 701: EmailService is not alive
                        		result = getStatus( cmdString, 701, null, null );
                        	}

                        	break;
                        }
                        
                        // Check for command, getConfigInfo
                 		String commandXpath6 = "/service/runCommand/command/getConfigInfo";
                        commandElem = JDOMUtil.selectElement( doc, commandXpath6);
                        if ( commandElem != null) {
                        	String xpath1 = commandXpath6 + "/param";
                    		Element paramEle =  JDOMUtil.selectElement( doc, xpath1 );    	                    	
                        	// The getConfigInfo command needs a param child. Without it this
                        	// throws into the outer catch and the result is null.
                        	String param = paramEle.getValue();
                        	Document dataDoc = getConfigInfo( param );

                        	// The helper's configInfo document is moved under <data> in a 200
                        	// reply.
                        	result = getStatusWithData( cmdString, dataDoc );
                        	
                        	break;
                        }
                        

                        // A runCommand with none of the known subcommands gets code 901.
                        result = getStatus(cmdString, 901, null, null);
                        
                        break;
                    }

                // Reached by any Commands constant that has no case above.
                default:
                    // 901: Not supported by service
                	result = getStatus(cmdString, 901, null, null);
                	break;
            }
        }
        catch ( final Exception e )
        {
        	// Every exception thrown in the dispatch ends here and is only logged. result keeps
        	// whatever was assigned before the failure, often null.
        	logger.error( String.format( "Exception processing kvservice command %s due to %s", cmdString, e.getMessage()));

        }
        return result;
    }

    /**
     * Get the root cause for an exception.
     */
    private Throwable getRootCause(Throwable t) {
        // Walks getCause to the end of the chain and returns the deepest throwable. For
        // EmailServiceException, wrapping MessagingException, wrapping IOException, it returns the
        // IOException, so callers' MessagingException checks then fail.
        Throwable cause = t;
        Throwable nonWrappingException = null;
        
        // Walk down the cause chain.
        while(cause != null) 
        {
            nonWrappingException = cause;
            cause = cause.getCause();
        } 
        
        // If there is no exception at all, simply return t.
        // Otherwise the last exception in the chain is the root cause.
        if (nonWrappingException == null)
            return t;


        // nonWrappingException is null only when t itself was null, so a non-null t always yields
        // a non-null result.
        return nonWrappingException;
    }

    /**
     * Build a success status document for a command with additional data wrapped in it.
     */
    private Document getStatusWithData(String cmd, Document dataDoc) {
        // Looks for /service/runCommand, so this only works when cmd is "runCommand", the one
        // command that calls it.
        Document statusDoc = getStatus(cmd, 200, null, null);
        final Element runCommandEle = JDOMUtil.selectElement( statusDoc, "/service/runCommand" );

        // Add the data 
        final Element dataEle = new Element("data");
        // detach moves the data root out of dataDoc, leaving dataDoc without a root element.
        dataEle.addContent(dataDoc.getRootElement().detach());
        runCommandEle.addContent(dataEle);

        return statusDoc;
    }
    /**
     * Build the status document for a command.
     */
    private Document getStatus(String cmd, int statusCode, Throwable t, Map<String, Map<String, String>> exceptionMap) {
        // Builds <service><cmd> with status "true" only for code 200, the numeric code, and an
        // error element for selected codes. For example, cmd runCommand with code 701 gives
        // <service><runCommand><status>false</status><code>701</code></runCommand></service>.
        Element svcEle = new Element("service");
        Element cmdEle = new Element(cmd);

        // Add status element
        final Element sucessStatusEle = new Element("status");
        sucessStatusEle.addContent(statusCode == 200 ? "true":"false");
        cmdEle.addContent(sucessStatusEle);

        final Element codeEle= (new Element("code")).addContent(String.format("%d", statusCode));
        cmdEle.addContent(codeEle);

        // Add error element
        Element errorEle = new Element("error");

        // Only 601, 702 and 800 carry message and friendlyMessage, and only 801 and 802 carry
        // bulkMailException entries. All other codes, including 600, 700, 703 and 902, produce no
        // error element.
        switch (statusCode){
            case 200:
                // No Error element
                break;

            case 601:
            case 702:
            case 800:
                // These codes require a non-null t; its message fills both the message and
                // friendlyMessage elements.
                final Element messageEle = (new Element("message")).addContent(t.getMessage());
                final Element friendlyMessageEle = (new Element("friendlyMessage")).addContent(t.getMessage());
                errorEle.addContent(messageEle);
                errorEle.addContent(friendlyMessageEle);
                cmdEle.addContent(errorEle);
                break;
            case 801:
            case 802:
            	
            	// These codes require a non-null exceptionMap. Each outer entry becomes one
            	// bulkMailException, and each inner key and value becomes a child element, so
            	// inner keys must be legal XML names.
            	Iterator it = exceptionMap.entrySet().iterator();
            	while(it.hasNext()) {
            		Map.Entry<String, Map<String, String>> entry = (Map.Entry<String, Map<String, String>>) it.next();
            		Map<String, String> serverDiags = entry.getValue();
            		Element bulkMailExceptionEle = new Element("bulkMailException");

            		Iterator itor2 = serverDiags.entrySet().iterator();
            		while(itor2.hasNext()) {
            			
            			Map.Entry<String, String> entry2 = (Map.Entry<String, String>) itor2.next();
            			String key = entry2.getKey();
            			String value = entry2.getValue();
            			Element ctEle = new Element(key);
            			ctEle.addContent(value);
            			bulkMailExceptionEle.addContent(ctEle);
            		} // while (itor2)
            		errorEle.addContent(bulkMailExceptionEle);
            	}// while
                cmdEle.addContent(errorEle);
            	
                break;
            default:
                break;
        }

        svcEle.addContent(cmdEle);
        Document result = new Document( svcEle );
        final String resultStr = JDOMUtil.jdomToString(result); 
        // Every reply other than 200 is written to the error log in full.
        if( statusCode != 200)
        	logger.error(resultStr);

        return result;
    }


    /**
     * Start the EmailService
     */
    private Document startService( EmailService service, String cmdString ) {
        Document result = null;
        // With no license flag equal to "true", nothing is started and null is returned. Callers
        // that read a code from the result then throw.
        if (( emailReceive.equals( "true" ) || emailSend.equals( "true" ) || print.equals("true")))
        {
            try
            {
                service.start();
                result = getStatus(cmdString, 200, null, null);

                logger.info( "Start email service successfully" );
            }
            catch ( final EmailServiceException e )
            {

                final Throwable cause = getRootCause(e);
                // Only MessagingException (902) and RejectedExecutionException (903) root causes
                // produce a reply. Any other root cause returns null.
                if ( cause instanceof MessagingException ) 
                {
                    // 902: EmailService has failed to start (credentials, connection)
                    result = getStatus(cmdString, 902, e, null);
                    
                } else if (cause instanceof RejectedExecutionException ) {
                	// 903 : EmailService has failed to start
                	   result = getStatus(cmdString, 903, e, null);	
                }
            }    
        }
        return result;
    }
    
    /*
     * Called with <setConfig>
     * 
     */
    private Document setConfig(EmailService service, Document doc, String cmd) {

    	Document result = null;
    	try {

    		// Replaces configDoc with a copy of the request's EmailServiceConfig and pushes it to
    		// MailConfig before the service is touched.
    		configDoc = new Document(Element.class.cast(JDOMUtil.selectElement(doc, "/service/setConfig/config/EmailServiceConfig").clone()));
    		config.setConfig(configDoc);

    		// Stops the service, applies the new configuration and starts it again in that order.
    		// Unlike startService, this starts the service without checking the license flags.
    		service.shutdown();
    		service.setConfig(configDoc);
    		service.start();

    		result = getStatus(cmd, 200, null, null);
    	}catch(Exception e) {
    		// 703: EmailService set config failed
    	    result = getStatus(cmd, 703, e, null);

    	}

    	// Any failure, including a request without EmailServiceConfig, yields 703, which getStatus
    	// gives no error element.
    	return result;
    }
    
    /* 
     * Configuration check; an empty string means the configuration is accepted.
     */
    private String checkConfig( Document doc, String cmd ) throws JDOMException, IOException {
    	
    	// Returns an empty string, which the checkConfig case turns into code 200.
    	return "";
    	
    }
    
    /*
     * Return the specified info for service config
     */
    private Document getConfigInfo(String param) {
    	// Answers a getConfigInfo param from the outgoing mail server section of MailConfig's
    	// configuration and wraps the answer in a <configInfo> root.
    	Element rootEle = new Element("configInfo");
    	Document doc = new Document( rootEle );
    	String xpath, serverAlias = "";
    	String allowed = "no";
    	Document mailConf = null;
    	
    	// With no configuration or no OutgoingMailServer, serverAlias gets an empty element, email
    	// or print get "no", and any other param leaves configInfo empty.
    	mailConf = config.getConfig();
    	if( mailConf != null) {
    		// Check config integrity before get parameter.
    		xpath = "/EmailServiceConfig/OutgoingMailServer";
    		Element outgoingMailServerEle = JDOMUtil.selectElement( mailConf, xpath );
    		if( outgoingMailServerEle != null) {
    			xpath = "/EmailServiceConfig/OutgoingMailServer/@serverAlias";
    			// A missing serverAlias attribute leaves the alias empty, which later forces email
    			// and print to "no".
    			Attribute paramAttr =  JDOMUtil.selectAttribute( config.getConfig(), xpath );
    			if( paramAttr != null ) {
    				serverAlias = paramAttr.getValue();    				
    			} else {
    				serverAlias = "";
    				logger.error( String.format( "Get configuration, error due to %s", "error getting server alias" ) );
    			}
    				
    			// serverAlias returns the alias, possibly empty. email and print return a yes/no
    			// verdict, and any other name returns a copy of the matching child element.
    			if( param.equals( "serverAlias" ) ) {
    				// Add serverAlias
    				doc.getRootElement().addContent( new Element("serverAlias").addContent( serverAlias ) );
    			} else if( param.equals( "email" ) || param.equals( "print" ) ) {
    				// Add email or print
    				boolean validHost =false, validBulkmailLimit = false;
    				
    				// Host and bulk-mail checks run only when an alias exists. A missing host
    				// element leaves validHost false without logging.
    				if( !serverAlias.isEmpty() ) {
    					Element hostEle; 
    					xpath = "/EmailServiceConfig/OutgoingMailServer/host";
    					hostEle =  JDOMUtil.selectElement( mailConf, xpath );
    					if( hostEle != null ) {
    						String host = hostEle.getValue();
    						if( !host.isEmpty() )
    							validHost = true;
    						else
    		    				logger.error( String.format( "Get configuration for server alias %s, error validating due to %s", serverAlias, "no host is configured" ) );
    					}
    					
    					xpath = "/EmailServiceConfig/OutgoingMailServer/bulkMailLimit";
    					Element bulkmailLimitEle = JDOMUtil.selectElement( mailConf, xpath );
    					
    					if( bulkmailLimitEle != null) {
    						String bulkMailLimit = bulkmailLimitEle.getValue();    					
    						xpath = "/EmailServiceConfig/OutgoingMailServer/defaultTo";
    						Element defaultToEle = JDOMUtil.selectElement( mailConf, xpath );
    						if( defaultToEle != null) {
    							String defaultTo = defaultToEle.getValue();
    							if( defaultTo.isEmpty() )
    								validBulkmailLimit = true;
    							else {
    								// A non-empty defaultTo needs a bulkMailLimit of at least 2.
    								// For example, limit "1" gives "no" and "2" gives "yes". A
    								// non-numeric limit throws NumberFormatException up through
    								// process, which returns null.
    								if( Integer.parseInt( bulkMailLimit  ) >= 2 )
    									validBulkmailLimit = true;
    								else
    	    		    				logger.error( String.format( "Get configuration for server alias %s, error validating due to %s", serverAlias, "invalid bulk mail limit configured" ) );
    							}
    						} else
    		    				logger.error( String.format( "Get configuration for server alias %s, error validating due to %s", serverAlias, "error getting defaultTo" ) );
    					} else
    	    				logger.error( String.format( "Get configuration for server alias %s, error validating due to %s", serverAlias, "error getting bulk mail limit" ) );
    				
    				}
    				
    				// "yes" requires a non-empty alias, a non-empty host and a valid bulk limit
    				// together; any single failure keeps "no".
    				if( !serverAlias.isEmpty() && validHost && validBulkmailLimit ) {
    		    		allowed = "yes";
    				}
    		    	doc.getRootElement().addContent( new Element( param ).addContent( allowed ) );
    			} else {
    				
    				// param is appended directly to the XPath. A missing element is logged and
    				// leaves configInfo empty.
    				xpath = "/EmailServiceConfig/OutgoingMailServer/" + param;
    				Element paramEle =  JDOMUtil.selectElement( mailConf, xpath );
    				if( paramEle != null)
    					doc.getRootElement().addContent( Element.class.cast(paramEle.clone() ));
    				else
	    				logger.error( String.format( "Get configuration, error due to %s", String.format( "error getting %s", param ) ) );
    			}
    		} else {
    			// Without an OutgoingMailServer element, only serverAlias, email and print get a
    			// default answer.
    			logger.error( String.format( "Get configuration, error due to %s", "outgoing mail server not configured" ) );
    			if( param.equals( "serverAlias" ))
    				doc.getRootElement().addContent(new Element("serverAlias").addContent( serverAlias ) );
    			else if( param.equals("email") || param.equals("print"))
    		    	doc.getRootElement().addContent( new Element( param ).addContent( allowed ) );
    		}   		
    	} else {
    		// Same defaults as above, used when MailConfig has no configuration at all.
    		logger.error( String.format( "Get configuration, error due to %s", "null configuration" ) );
    		if( param.equals( "serverAlias" ))
				doc.getRootElement().addContent(new Element("serverAlias").addContent( serverAlias ) );
			else if( param.equals("email") || param.equals("print"))
		    	doc.getRootElement().addContent( new Element( param ).addContent( allowed ) );
    	}
    	
    	JDOMUtil.jdomToString(doc); 
        
    	return doc;
    }

	/**
	 * Inner thread that relays exceptions queued inside the email service to the disaster logger,
	 * using the token captured when the thread was created.
	 */
	class DiagsBlockingThread extends Thread {

		private String token = null;
		private DisasterLoggingFactory disasterLoggingFactory = null;
		private EmailService service = null;

		DiagsBlockingThread(String token, DisasterLoggingFactory disasterLoggingFactory,
				EmailService service) {
			this.token = token;
			this.disasterLoggingFactory = disasterLoggingFactory;

			this.service = service;

			// Blocking mode is switched on in the constructor, before start, so it is already in
			// effect when run first calls getQueuedException.
			this.service.enableBlockingMode();
		}

		public void run() {
			// The loop has no exit condition and runs as long as the thread lives, handling one
			// queued exception per pass.
			while (true) {
				try {
					Exception exception = service.getQueuedException();
					if (exception != null) {
						// Only the message is forwarded, wrapped in a new RuntimeException, so the
						// original type and stack trace are not passed to the logger.
						disasterLoggingFactory.create(token, new RuntimeException(exception.getMessage())).execute();
					};
				}
				catch (Throwable t){
					// Any Throwable, including one from the logger, is printed and the loop
					// continues, so a single failure does not stop the relaying.
					t.printStackTrace();
				}
			}
		}
	};

}
