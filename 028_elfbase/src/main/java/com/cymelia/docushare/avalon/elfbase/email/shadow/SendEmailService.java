/*
 * Handles a POST of a sendEmail XML request and replies with an XML status document whose success
 * value is 0 (all sent), 1 (partly sent) or 2 (not sent). acceptRepresentation runs a chain of
 * guard checks: licenses, configuration, email service state, maintenance mode, and sender and
 * recipient addresses. Each failed check appends an error and returns at once. The request is then
 * posted to the KVServiceImpl command either once or once per size-bounded split, and the
 * request's handles element is rewritten with per-object link or attachment details before each
 * post. Every KV response goes through processResponseFromKVService, which adds success or chunk
 * elements to the shared status document. createXmlStatusDoc must run after all chunks are added,
 * because it summarises them and then removes them.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.resource.PipelineResourceAccess;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.platform.DefaultLicense;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;
import com.cymelia.docushare.shadow.service.BaseRunCommand;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

// 				URL: /elf/email
//		        HTTP method: POST
//			    POST /elf/email
//                   request-Entity: EmailInfo
//					 response-Entity: Status


@BaseRoute("/shadow")
@Path("/elf/email")
@Documentation("documentation.xml")
public class SendEmailService extends BaseRunCommand
{
	private final Events events;
	private final ShadowAccess shadowAccess;
	private final PipelineResourceAccess resourceAccess;
	private final UserHandleProvider userHandleProvider;
	private final DefaultLicense defaultLicense;
	private final RepresentationConvert representationConvert;
	
	/**
	 * Event names for emailed and printed objects; sendEvent passes the same strings as literals
	 * rather than reading these fields.
	 */
	private final String emailEvent = "com.cymelia.dsbu.events.elf.emailed";
	private final String printEvent = "com.cymelia.dsbu.events.elf.printed";
	
	/**
	 * Injected server base; buildContentLink writes it as the first text of every content link,
	 * directly followed by the resolved command path.
	 */
	private final String serverBase;
	private final Paths paths;
	
    private Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");
    
	/**
	 * Field-injected factory used only by the handleSuccess and handleFailure hooks to wrap
	 * response documents as XML.
	 */
	@Inject
	private JDomRepresentationFactory jdomRepresentationFactory;

	/**
	 * Guice supplies every collaborator; serverBase comes from the binding named
	 * com.cymelia.docushare.serverBase.
	 */
	@Inject
	public SendEmailService(Events events,
			ShadowAccess shadowAccess,
			PipelineResourceAccess resourceAccess,
			UserHandleProvider userHandleProvider,
			DefaultLicense defaultLicense,
			RepresentationConvert representationConvert,
			@Named("com.cymelia.docushare.serverBase") String serverBase,
			Paths paths) {
		this.events = events;
		this.shadowAccess = shadowAccess;
		this.userHandleProvider = userHandleProvider;
		this.resourceAccess = resourceAccess;
		this.defaultLicense = defaultLicense;
		this.representationConvert = representationConvert;
		this.serverBase = serverBase;
		this.paths = paths;
	}
	
	/**
	 * Drops at most one trailing slash, so "a/" becomes "a" and "a//" becomes "a/".
	 */
	private String noEndSlash(String base) {
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
	
	/**
	 * A non-null argument wins. Otherwise the route attribute "handle" is used and only the text
	 * after its last hyphen is kept, so "Document-42" yields "42" and "42" stays "42". With no
	 * argument and no attribute the result is null.
	 */
	public String getHandle(String handle)
	{
		if (handle != null) {
			return handle;
		}
		
		String h = (String) getRequest().getAttributes().get("handle");
		if (h != null) {
			int index = h.lastIndexOf("-");
			handle = index == -1 ? h : h.substring(index + 1);
		}
		
		return handle;
	}
	
	/**
	 * Builds a ContentLink/link document for one object. It picks the application's view URI
	 * pattern from the site preferences, turns it into a command base, and replaces the {...}
	 * placeholder with "ClassType-handle". It returns null when the preferences, the object
	 * document or its class type cannot be read.
	 */
	private Document buildContentLink(String objectHandle, String applicationURLBase)
	{
		String pathToViewResource;
		Element viewResourceEle;
		String viewResource;
		String base;
		String handle;
		String classType;
		Document prefsResource= shadowAccess.get("/elf/preferences/elfbase.email/contentLink/site");
		
		String prefsStr = JDOMUtil.jdomToString(prefsResource);
		
		if (prefsResource != null)
		{
			// Selects the uriPattern of the application element whose name attribute equals
			// applicationURLBase; if none matches, the Spyglass default below is kept.
			pathToViewResource = String.format("/preferences/application[@name='%s']/uriPattern", applicationURLBase);
			viewResourceEle = JDOMUtil.selectElement(prefsResource, pathToViewResource);
			
			//Default is the Spyglass view command
			viewResource = "spyglass:/falcon/View/{handle}";
			if (viewResourceEle != null) {
				viewResource = viewResourceEle.getText();
			}
			
			base = paths.protocolToCommandBase(viewResource);
			
			Element root = new Element("ContentLink");

	        Element serverBase = new Element("link");
	        serverBase.addContent(this.serverBase);
			
	        handle = getHandle(objectHandle);
			Document hrefResource = shadowAccess.get(String.format("/object/%s/falcon", handle));
			if (hrefResource != null)
			{
				// The class type is taken first from the BaseClassType/classType element and, if
				// that is absent, from the object's class attribute; null only when both are
				// missing.
				classType = JDOMUtil.ref(hrefResource, "/found/objects/object/BaseClassType/classType", JDOMUtil.ref(hrefResource, "/found/objects/object/@class", null));
				if (classType != null)
				{
					// Keeps the simple name after the last dot, so "a.b.Document" becomes
					// "Document"; with no dot, lastIndexOf gives -1 and the whole string is kept.
					int lastIndexOfDot = classType.lastIndexOf(".");
					classType = classType.substring(lastIndexOfDot + 1, classType.length());
					
					// The command base is expected to hold one {...} placeholder, and everything
					// between the braces is replaced. For example, base "/v/{handle}/info" with
					// class Document and handle 42 gives "/v/Document-42/info".
					int indexOfOpenCurlyBrace = base.indexOf('{');
					int indexOfCloseCurlyBrace = base.indexOf('}');
					String baseBeforeParam = base.substring(0, indexOfOpenCurlyBrace);
					String baseAfterParam = base.substring(indexOfCloseCurlyBrace+1, base.length());
					String path = "";
					// Both branches yield the same text when nothing follows the placeholder; the
					// tail is appended only when present.
					if (baseAfterParam.length() > 0) {
						path = String.format("%s%s-%s%s",baseBeforeParam, classType, handle, baseAfterParam);
					}
					else {
						path = String.format("%s%s-%s",baseBeforeParam, classType, handle);
					}
					int i = path.length();
					// The link element already holds serverBase, so its text becomes serverBase
					// followed immediately by the path, with no separator added.
					serverBase.addContent(path);
					
					root.addContent(serverBase);
					
			        Document doc = new Document(root);
			        String docStr = JDOMUtil.jdomToString(doc);
			        
			        return doc;		
				}
				// A missing class type is logged here and falls through to the final return null.
				logger.error("SendEmailService: cannot get object class");
			}
			else
			{
				logger.error("SendEmailService: cannot get object document");
				return null;
			}
		}
		else
		{
			logger.error("SendEmailService: cannot get preferences");
			return null;	
		}
		
		return null;
	}
	
	/**
	 * Guard checks run in a fixed order, and each failure adds an error plus success "2" before
	 * returning. Bulk requests then choose one of three modes by sendAttachmentOption:
	 * multi-attachment splits, links, or plain attachments.
	 */
	@Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException, IOException
    {
		Representation responseRep = null; 
		Document statusDoc = createEmptyStatusDocument();
		Document emailInfoDoc = getValidatedEntityAsDocument(entity);
		String documentString = JDOMUtil.jdomToString(emailInfoDoc);
		Document responseDoc;
		String statusDocStr = "";
		
		// A missing printRequest element reads as "false", so requests without it are treated as
		// email.
		String printRequest = JDOMUtil.ref(emailInfoDoc, "/sendEmail/printRequest", "false");
		
		Document falconLicenseDoc = shadowAccess.get(String.format("/elf/license/%s", defaultLicense.getLicenseName()));
		// Only "" or "false" count as email. The emailSend check below runs for any value other
		// than exactly "true", so a value like "yes" must pass both the emailSend and the print
		// license checks.
		boolean emailRequest = printRequest.isEmpty() || printRequest.equals("false");
		if (!printRequest.equals("true"))
		{
			//Check if the user has the email send license
			String emailSendLicense = JDOMUtil.ref(falconLicenseDoc, "/license/emailSend", "false");
			// Absent license documents or elements default to "false", which denies the request.
			if (emailSendLicense.equals("false"))
			{
				addErrorElement(statusDoc, "No emailSend license.");
				addSuccessElement(statusDoc, "2");
				return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);  
			}
		}
		if (!emailRequest)
		{
			//Check if the user has the print license
			String printLicense = JDOMUtil.ref(falconLicenseDoc, "/license/print", "false");
			if (printLicense.equals("false"))
			{
				addErrorElement(statusDoc, "No print license.");
				addSuccessElement(statusDoc, "2");
				return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);  
			}
		}
		
		//Read email config values to see if it's allowed to process
		Document configValidDoc = shadowAccess.get(String.format("/elf/emailService/config/allowed/email"));
		// A missing configuration entry defaults to "no" and blocks processing.
		String valid = JDOMUtil.ref(configValidDoc, "/configInfo/email", "no");
		if (valid.equals("no"))
		{
			addErrorElement(statusDoc, "Configuration error.");
			addSuccessElement(statusDoc, "2");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
		}
		
		//Read email service state to see if it's in a running state
		Document kvserviceStateDoc = shadowAccess.get("/elf/services");
		// The state defaults to "error" when the service entry is missing. Known states first add
		// a specific error, and the generic "not running" error is always added after it, so the
		// reply can carry two error elements.
		String state = JDOMUtil.ref(kvserviceStateDoc, "/services/service[@name='com.cymelia.docushare.emailservicefalcon.KVServiceImpl']/@state", "error");
		if (!state.equals("running"))
		{
			if (state.equals("noEmailService"))
			{
				addErrorElement(statusDoc, "No email service.");
			}
			else
			{
				if (state.equals("noConfiguration"))
				{
					addErrorElement(statusDoc, "No configuration.");
				}
				else
				{
					if (state.equals("notEnable"))
					{
						addErrorElement(statusDoc, "Not enable.");
					}
					else if (state.equals("notLicensed"))
					{
						addErrorElement(statusDoc, "No emailSend license.");
					}
				}
			}
			
            addErrorElement(statusDoc, "Email service not running.");
            addSuccessElement(statusDoc, "2");
            return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
			
		}
		
		//Read email service mode to see if it's in maintenance mode
		Document emailServiceModeDoc = shadowAccess.get("/elf/emailService/maintenance");
		// Defaults to "yes", so an unreadable maintenance flag blocks sending.
		String emailServiceMode = JDOMUtil.ref(emailServiceModeDoc, "/maintenance", "yes");
		if (emailServiceMode.equals("yes"))
		{
			addErrorElement(statusDoc, "Email service in maintenance mode.");
			addSuccessElement(statusDoc, "2");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
		}
		
		//Validate sender's email
		String from = JDOMUtil.ref(emailInfoDoc, "/sendEmail/from", "");
		// An empty sender skips validation; the next check then requires a configured default
		// sender instead.
		if (from != null && !from.isEmpty() && !isValidEmailAddress(from))
		{
			addErrorElement(statusDoc, String.format("Invalid sender's email address: %s", from));
			addSuccessElement(statusDoc, "2");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc); 
		}
		
		//Get the default from address from the email service config if it's set
		Document defaultFromDoc = shadowAccess.get(String.format("/elf/emailService/config/value/defaultFrom"));
		String defaultFrom = JDOMUtil.ref(defaultFromDoc, "/configInfo/defaultFrom", "");
		if ((from == null || from.isEmpty()) && (defaultFrom == null || defaultFrom.isEmpty()))
		{
			addErrorElement(statusDoc, "Default from field not set while from field not set.");
			addSuccessElement(statusDoc, "2");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
		}
		
		//Validate recipients
		String toStr = JDOMUtil.ref(emailInfoDoc, "/sendEmail/to", "");
		String ccStr = JDOMUtil.ref(emailInfoDoc, "/sendEmail/cc", "");
		String bccStr = JDOMUtil.ref(emailInfoDoc, "/sendEmail/bcc", "");
		
		StringBuilder strInvalidEmailAddresses = new StringBuilder();
		// The builder starts empty, and the returned number is its character length, not a count
		// of addresses; any positive value means at least one invalid address.
		int numInvalidEmailAddresses = getInvalidEmailAddresses(toStr, ccStr, bccStr, strInvalidEmailAddresses);
		if (numInvalidEmailAddresses > 0)
		{
			addErrorElement(statusDoc, String.format("Invalid email address(es) found in recipient list: %s", strInvalidEmailAddresses.toString()));
			addSuccessElement(statusDoc, "2");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
		}
		
		//Handle bulk emails
		
		String handles = JDOMUtil.ref(emailInfoDoc, "/sendEmail/handles", "");
		
		// With no handles the request is posted unchanged. Passing "" as data makes a 200 reply
		// record success "0" directly.
		if(handles.isEmpty())
		{
			responseRep = doPost("com.cymelia.docushare.emailservicefalcon.KVServiceImpl", emailInfoDoc);
			statusDoc = processResponseFromKVService(statusDoc, emailInfoDoc, responseRep, "", printRequest);
			statusDocStr = JDOMUtil.jdomToString(statusDoc);
			
			createXmlStatusDoc(statusDoc);
			return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);

		}
		else
		{
			existNonDocumentObjects(handles);
			
			boolean bStatus = true;
			String sendAttachmentOption = JDOMUtil.ref(emailInfoDoc, "/sendEmail/sendAttachmentOption", "");
			Document configDoc = shadowAccess.get(String.format("/elf/emailService/config/value/maxAttachmentSize"));
			String emailMaxAttachmentSize = JDOMUtil.ref(configDoc, "/configInfo/maxAttachmentSize", "");
			
			try
			{
				StringBuilder strStatus = new StringBuilder("");
				String infoMsg = "";
			
				if (sendAttachmentOption.equals("sendObjsAsMultiAttachments"))
				{
					// Only the exact value "false" selects the size-bounded email split resource,
					// which carries the max attachment size in its path; any other printRequest
					// value uses the print split resource.
					Document splitDoc = printRequest.equals("false")? shadowAccess.get(String.format("/objects/%s/elf/splits/%s", handles, emailMaxAttachmentSize)) : shadowAccess.get(String.format("/objects/%s/elf/print/splits",handles));
					logger.debug("Send mail split document:");
					logger.debug(JDOMUtil.jdomToString(splitDoc));
					String invalidSizeObjects = JDOMUtil.ref(splitDoc, "/emails/invalidSizeObjects","");
					if (!invalidSizeObjects.isEmpty())
					{
						logger.error(String.format("Documents %s won't be sent due to their size exceeding max attachment limit", invalidSizeObjects));
					}
					
					String numValidObjectsCanBeSent = JDOMUtil.ref(splitDoc,"/emails/numValidObjectsCanBeSent","");
					
					// A count of "0" aborts before anything is posted, with success "1" rather
					// than "2".
					if (numValidObjectsCanBeSent.equals("0"))
					{	
						String errorMsg = String.format("All of the document objects that you selected failed to be sent. Please contact the administrator.", emailMaxAttachmentSize);
						addErrorElement(statusDoc, errorMsg);
						addSuccessElement(statusDoc, "1");
						return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
					}
					
					// Each /emails/email element holds the comma-separated handles for one
					// outgoing message.
					List<Element> splitList = JDOMUtil.selectElements(splitDoc.getRootElement(), "/emails/email");
					int splitIndex = 0;
					
					for (Element split : splitList)
					{
						String splitHandles = split.getValue();
						
						// An empty split stops the loop and returns at once. Chunks from splits
						// already posted stay in the reply, and createXmlStatusDoc is not called
						// to summarise them.
						if (splitHandles.isEmpty())
						{
							String errorMsg = String.format("All of the documents exceed the attachment size limit your administrator set. These documents, and any non-document objects that you selected, were not sent. The attachment size limit is %sMB(s).",emailMaxAttachmentSize);
							addErrorElement(statusDoc, errorMsg);
							addSuccessElement(statusDoc, "1");
							return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);  
						}
						
						// removeContent clears both the comma-separated text and any handle
						// children left by the previous split, so each post carries only this
						// split's objects. The request root must have a handles child, or getChild
						// returns null.
						emailInfoDoc.getRootElement().getChild("handles").removeContent();
						emailInfoDoc.getRootElement().getChild("handles").addContent(splitHandles);
						addDocumentsToRequest(shadowAccess, splitHandles, emailInfoDoc, strStatus);
						responseRep = doPost("com.cymelia.docushare.emailservicefalcon.KVServiceImpl", emailInfoDoc);
						responseDoc = representationConvert.toDocument(responseRep);
						infoMsg = String.format("Send mail start processing response for mail split %d: %s", splitIndex, JDOMUtil.jdomToString(responseDoc));
						
						// In multi-attachment mode each reply adds a chunk element tagged with the
						// KV error code; the success value is computed later from all chunks.
						statusDoc = processResponseFromKVService(statusDoc, emailInfoDoc, responseRep, splitHandles, printRequest);
						statusDocStr = JDOMUtil.jdomToString(statusDoc);
						
						splitIndex ++;
					}
					
					//Restore the complete list of handles in the request
					emailInfoDoc.getRootElement().getChild("handles").removeContent();
					emailInfoDoc.getRootElement().getChild("handles").addContent(handles);
					createXmlStatusDoc(statusDoc);					
					return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);  
					
				}
				else
				{
					// Links mode attaches a content link per object, while the default mode
					// attaches file details per object.
					if (sendAttachmentOption.equals("sendObjsAsLinks"))
					{
						bStatus = addObjectsToRequest(handles, emailInfoDoc, strStatus);
					}
					else
					{
						bStatus = addDocumentsToRequest(shadowAccess, handles, emailInfoDoc, strStatus);
					}
				
					// A failed step in links mode is reported as an internal error without
					// posting. In attachment mode the objects that were accepted are still sent.
					if (!bStatus)
					{
						if (sendAttachmentOption.equals("sendObjsAsLinks"))
						{
							//Error
							infoMsg = strStatus.toString();
							addErrorElement(statusDoc, "Internal error");
		            		addSuccessElement(statusDoc, "2");
						}
						else
						{
							//sendObjsAsAttachments
							
							//Check if there are any handles to be sent
							//If yes, then send
							//If no , then return error
							
							int count = JDOMUtil.selectElements(emailInfoDoc.getRootElement(), "/sendEmail/handles/handle").size();
							
							if (count > 0)
							{
								responseRep = doPost("com.cymelia.docushare.emailservicefalcon.KVServiceImpl", emailInfoDoc);
								statusDoc = processResponseFromKVService(statusDoc, emailInfoDoc, responseRep, handles,printRequest);

							}
							else
							{
								infoMsg = strStatus.toString();
								addErrorElement(statusDoc, "Non-document objects that you selected were not sent. Please contact your administrator.");
			            		addSuccessElement(statusDoc, "2");
							}
							
							
						}
					}
					else
					{
						responseRep = doPost("com.cymelia.docushare.emailservicefalcon.KVServiceImpl", emailInfoDoc);
						statusDoc = processResponseFromKVService(statusDoc, emailInfoDoc, responseRep, handles, printRequest);
					}
					
					// A success element exists only if processResponseFromKVService handled a 200
					// reply; otherwise chunk elements are summarised here.
					String success = JDOMUtil.ref(statusDoc, "/status/success","");
					if (success.isEmpty())
					{
						createXmlStatusDoc(statusDoc);
						logger.info("Send mail done processing request");
						logger.debug("Send mail status document from email resource:");
	                    logger.debug(JDOMUtil.jdomToString(statusDoc));
					}
				
					return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
				}
			}
			catch (ResourceException e)
			{
				e.printStackTrace();
				throw e;
			}
			
		}
    }
	
	/**
	 * Summarises chunk results into one success value. It then removes every chunk and error
	 * child, including errors added earlier, and adds one generic error for values other than "0".
	 * For "0" a success element is added only if none exists yet, which avoids a duplicate after a
	 * 200 reply already set one.
	 */
	private void createXmlStatusDoc(Document statusDoc)
	{
		int i;
		String statusDocStr = JDOMUtil.jdomToString(statusDoc);
		logger.debug("Send mail status document listing the result of sending each chunk of objects:");
        logger.debug(statusDocStr);
        
        String successValue = determineSuccessValue(statusDoc);

        statusDoc.getRootElement().removeChildren("chunk");
        statusDoc.getRootElement().removeChildren("error");
        statusDocStr = JDOMUtil.jdomToString(statusDoc);

		switch(successValue)
		{
			case "0":
			{
				break;
			}
			case "1":
			{
				addErrorElement(statusDoc, "The valid objects that you selected could not be sent to some of the recipients. Please contact your administrator.");
				break;
			}
			case "2":
			{
				addErrorElement(statusDoc, "The valid objects that you selected could not be sent to any recipients. Please contact your administrator.");
				break;
			}
			default:
			{
				addErrorElement(statusDoc, "Internal error");
				break;
			}

		}
		
        if (!successValue.equals("0"))
        {
        	statusDoc = addSuccessElement(statusDoc, successValue);
        }
        else
        {
        	Element successElement = JDOMUtil.selectElement(statusDoc, "/status/success");
        	if (successElement == null)
        	{
        		statusDoc = addSuccessElement(statusDoc, successValue);
        	}
        }
        
        statusDocStr = JDOMUtil.jdomToString(statusDoc);
        i = 0;
	}
	
	/**
	 * Starts at 2 and compares per-code chunk counts with the total. Examples: three 200 chunks
	 * give 0; no chunks give 0 because 0 equals 0; one 200 and one 802 give 1; one 200 and one 500
	 * stay 2. Chunks without an errorCode attribute count only toward the total.
	 */
	private String determineSuccessValue(Document statusDoc)
	{
		int status = 2;
		
		int splitCount = JDOMUtil.selectElements(statusDoc, "/status/chunk").size();
		int successfulSplitCount = JDOMUtil.selectElements(statusDoc, "/status/chunk[@errorCode='200']").size();
		int partialSplitCount = JDOMUtil.selectElements(statusDoc, "/status/chunk[@errorCode='801']").size();
		int exceptionSplitsCount = JDOMUtil.selectElements(statusDoc, "/status/chunk[@errorCode='500']").size();
		int unsuccessfulSplitCount = JDOMUtil.selectElements(statusDoc, "/status/chunk[@errorCode='802']").size();
		
		if  (successfulSplitCount == splitCount)
		{
			status = 0;
		}
		else
		{
			if ((partialSplitCount == splitCount))
			{
				status = 1;
			}
			else
			{
				if (exceptionSplitsCount == splitCount || unsuccessfulSplitCount == splitCount)
				{
					status = 2;
				}
				else
				{
					if ((partialSplitCount > 0) || ((unsuccessfulSplitCount > 0) && (successfulSplitCount > 0)))
					{
						status = 1;
					}
				}
			}
		}
		
		return String.format("%d", status);
	}
	
	/**
	 * Appends every invalid to, cc and bcc address to one comma-separated builder; for example,
	 * bad entries "ab" and "cd" produce "ab,cd" and a return value of 5.
	 */
	private int getInvalidEmailAddresses(String to_addresses, String cc_addresses, String bcc_addresses, StringBuilder invalidEmailAddresses)
	{
		int numInvalidEmailAddresses = invalidEmailAddresses.length();
		
		existInvalidEmailAddresses(to_addresses, invalidEmailAddresses);
		existInvalidEmailAddresses(cc_addresses, invalidEmailAddresses);
		existInvalidEmailAddresses(bcc_addresses, invalidEmailAddresses);
		
		numInvalidEmailAddresses = invalidEmailAddresses.length();
		
		return numInvalidEmailAddresses;
	}
	
	private boolean isValidEmailAddress(String address)
	{
		// Pattern.matches must cover the whole string: a local part of letters, digits,
		// underscore, hyphen or plus with optional dot groups, then @, domain labels, optional
		// hyphen groups, and a final dot with at least two letters.
		return Pattern.matches("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\-[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", address);
	}
	
	/**
	 * Splits on semicolons and trims each entry. Java's split drops trailing empty strings, but an
	 * inner empty entry such as in "x;;y" is tested as "" and recorded as invalid. Returns true
	 * only when at least one address fails; the caller reads the builder rather than this value.
	 */
	private boolean existInvalidEmailAddresses(String addresses, StringBuilder invalidEmailAddresses)
	{
		boolean bRet = true;
		boolean bInvalid = false;
		
		if (!addresses.isEmpty())
		{
			List<String> addressesList = Arrays.asList(addresses.split(";"));
	    	Iterator<String> iter = addressesList.iterator();
	    	
			while (iter.hasNext()) 
			{
				String address = iter.next().trim();
				if (!isValidEmailAddress(address))
				{
					if (invalidEmailAddresses.length() > 0)
					{
						invalidEmailAddresses.append(",");
					}
					invalidEmailAddresses.append(address);
					bInvalid = true;
				}
			}
			
			if (!bInvalid)
			{
				bRet = false;
			}
		}
		else
		{
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * For each trimmed handle, builds a content link and appends <handle>id<link>…</link></handle>
	 * to the request's handles element; the application defaults to "falcon". A missing link makes
	 * the result false but does not stop the other handles. JDOM XPath errors are rethrown as
	 * ResourceException.
	 */
	private boolean addObjectsToRequest(String handles, Document emailInfoDoc, StringBuilder strStatus) throws ResourceException
	{
		Element applicationEle = JDOMUtil.selectElement(emailInfoDoc, "/sendEmail/application");
		String application = applicationEle == null?"falcon":applicationEle.getText();
		
		boolean bStatus = true;
		
		strStatus.delete(0, strStatus.length());
		
		try {
			Element handlesEle = (Element)XPath.selectSingleNode(emailInfoDoc.getRootElement(), "handles");
			JDOMUtil.jdomToString(handlesEle);
			// Handles are trimmed here, as in addDocumentsToRequest.
			List<String> handleList = Arrays.asList(handles.split(","));
	    	Iterator<String> iter = handleList.iterator();
	    	  	
	    	while (iter.hasNext()) 
			{
				String handle = iter.next().trim();
				Document contentLinkDoc = buildContentLink(handle, application);
				Element linkEle = JDOMUtil.selectElement(contentLinkDoc, "/ContentLink/link");
				logger.debug("Application = " + application + ", emailInfoDoc = " + JDOMUtil.jdomToString(emailInfoDoc) + ", contentLinkDoc = " + JDOMUtil.jdomToString(contentLinkDoc) + ", linkEle = " + JDOMUtil.jdomToString(linkEle));
				if (linkEle != null)
				{
					Element handleEle = new Element("handle");
					handleEle.addContent(handle);
					String handleEleStr = JDOMUtil.jdomToString(handleEle);
					// A JDOM element can have only one parent, and linkEle still belongs to
					// contentLinkDoc, so a clone is attached.
					handleEle.addContent((Element)linkEle.clone());
					handleEleStr = JDOMUtil.jdomToString(handleEle);
					handlesEle.addContent(handleEle);
				}
				else
				{
					bStatus = false;
				}
			}
		}
		catch ( JDOMException jde )
		{
			bStatus = false;
			throw ( new ResourceException(jde));
		}
	
		return bStatus;
	}
	
	/**
	 * For each handle, queries its content and appends a handle element with mimeType,
	 * fileNamePropertyValue, uri and realFileName children. This happens only when the object is
	 * content-bearing and all four values are non-empty. Every failure appends a message to
	 * strStatus and sets false, but the loop continues with the rest.
	 */
	private boolean addDocumentsToRequest(ShadowAccess shadowAccess, String splitHandles, Document emailInfoDoc, StringBuilder strStatus)
	{
		boolean bStatus = true;
		
		strStatus.delete(0, strStatus.length());
		
		try {
			
			Element handlesEle = (Element)XPath.selectSingleNode(emailInfoDoc.getRootElement(), "handles");
			List<String> handleList = Arrays.asList(splitHandles.split(","));
			int size = handleList.size();
	    	Iterator<String> iter = handleList.iterator();
	    	  	
	    	while (iter.hasNext()) 
			{
				String handle = iter.next().trim();
				// Every "%20" sequence is deleted, so "12%20" becomes "12".
				handle = handle.contains("%20")?handle.replaceAll("%20", ""):handle;
				Document contentDoc = shadowAccess.get(String.format("/elf/search?query=/object/%s/elf/content/query", handle));
				// Only the first result set's object is inspected; a missing ContentBearing
				// element marks the object as a non-document.
				Element contentBearingEle = JDOMUtil.selectElement(contentDoc.getRootElement(), "/found/objects[1]/object/ContentBearing");
				if (contentBearingEle != null)
				{
					String mimeType = JDOMUtil.ref(contentDoc, "/found/objects[1]/object/ContentBearing/mimetype", "");
					String fileNamePropertyValue = JDOMUtil.ref(contentDoc, "/found/objects[1]/object/ContentBearing/filename", "");
					String uri = JDOMUtil.ref(contentDoc, "/found/objects[1]/object/ContentBearing/uri", "");
					Document contentPathDoc = shadowAccess.get(String.format("/object/%s/elf/content/path", handle));
					String realFileName = JDOMUtil.ref(contentPathDoc, "/content/path", "");
					
					if (!mimeType.isEmpty() && !fileNamePropertyValue.isEmpty() && !uri.isEmpty() && !realFileName.isEmpty())
					{
						Element handleEle = new Element("handle");
						handleEle.addContent(handle);
						Element mimeTypeEle = new Element("mimeType");
						mimeTypeEle.addContent(mimeType);
						handleEle.addContent(mimeTypeEle);
						Element fileNamePropertyValueEle = new Element("fileNamePropertyValue");
						fileNamePropertyValueEle.addContent(fileNamePropertyValue);
						handleEle.addContent(fileNamePropertyValueEle);
						Element uriEle = new Element("uri");
						uriEle.addContent(uri);
						handleEle.addContent(uriEle);
						Element realFileNameEle = new Element("realFileName");
						realFileNameEle.addContent(realFileName);
						handleEle.addContent(realFileNameEle);
						handlesEle.addContent(handleEle);
					}
					else
					{
						bStatus = false;
						strStatus.append(String.format("Error adding object %s for sending due to %s.", handle, "invalid content"));
					}
				}
				else
				{
					bStatus = false;
					strStatus.append(String.format("Error adding object %s for sending due to %s.", handle, "object is not document type"));
				}
				
				
			}
		}
		catch ( JDOMException jde )
		{
			// An XPath error ends the loop; handle elements added before it stay in the request.
			bStatus = false;
			strStatus.append(String.format("Error adding objects due to %s.", jde.getMessage()));
		}
		
		String emailInfoDocStr = JDOMUtil.jdomToString(emailInfoDoc);
		return bStatus;
		
	}

	/**
	 * Reads the KV reply code, and the reply must contain /service/runCommand/code. On 200 it
	 * triggers events for each handle child, then adds a success element, or a chunk in
	 * multi-attachment mode. Any other code always adds a chunk tagged with that code, and only
	 * 500, 801 and 802 add error details. data is the comma-separated handle list this post
	 * covered.
	 */
	private Document processResponseFromKVService(Document statusDoc, Document emailInfoDoc, Representation responseRep, String data, String printRequest)
	{
		Document responseDoc = representationConvert.toDocument(responseRep);
		
		String documentStr = JDOMUtil.jdomToString(responseDoc);
		
		String errorCode = JDOMUtil.selectElement(responseDoc, "/service/runCommand/code").getText();
		
		String sendAttachmentOption = JDOMUtil.ref(emailInfoDoc, "/sendEmail/sendAttachmentOption", "");
		
    	if (errorCode.equals("200"))
    	{
    		//Return success
    		sendEvent(emailInfoDoc, printRequest);
    		
    		if (!sendAttachmentOption.equals("sendObjsAsMultiAttachments"))
    		{
 
        		if (sendAttachmentOption.equals("sendObjsAsLinks"))
        		{
        			statusDoc = addSuccessElement(statusDoc, "0");
        		}
        		else
        		{
        			// Empty data means a post without handles, which counts as fully sent.
        			if (data.isEmpty())
        			{
        				statusDoc = addSuccessElement(statusDoc, "0");
        			}
        			else
        			{
	        			//Compare the number of request to send with the number that were successfully sent by KVService
	        			List<String> hdlList = Arrays.asList(data.split(","));
	        			int numRequestToSend = hdlList.size();
	        			int numSuccessfullySent = JDOMUtil.selectElements(emailInfoDoc.getRootElement(), "/sendEmail/handles/handle").size();
	        			
	        			if (numSuccessfullySent == numRequestToSend)
	        			{
	        				statusDoc = addSuccessElement(statusDoc, "0");
	        			}
	        			else
	        			{
	        				addErrorElement(statusDoc, "Some of the objects that you selected could not be sent. Please contact your administrator.");
	        				statusDoc = addSuccessElement(statusDoc, "1");
	        			}
        			}
        		}
    		}
    		else
    		{
    			Element splitEle = new Element("chunk");
    			splitEle.setAttribute(new Attribute("errorCode", errorCode));
    			splitEle.addContent(new Element("handles").addContent(data));
    			statusDoc.getRootElement().addContent(splitEle);
    		}
    		
    	}
    	else
    	{
    		//Return error
    		try
    		{
    			
    			Element kvServiceErrorEle = (Element)XPath.selectSingleNode(responseDoc.getRootElement(), "/service/runCommand/error");
    			
    			Element splitEle = new Element("chunk");
    			splitEle.setAttribute(new Attribute("errorCode", errorCode));
    			splitEle.addContent(new Element("handles").addContent(data));
    			String errorMessage = "";
    			
    			// For 500 the KV error element is cloned into the chunk as-is, so its own message
    			// and structure are kept.
    			if (errorCode.equals("500"))
    			{
    				splitEle.addContent((Element)kvServiceErrorEle.clone());
    				errorMessage = JDOMUtil.ref(kvServiceErrorEle, "message", "");
    			}
    			else if ((errorCode.equals("801")) || errorCode.equals("802"))
    			{
    				Element errorEle = new Element("error");
        			
        			// Builds one message such as "Send mail exception: Object(s) 1,2 sent to R1
        			// failed due to E1; sent to R2 failed due to E2", joined with "; " between
        			// entries.
        			errorMessage += "Send mail exception: " + String.format("Object(s) %s ", data);
    				List<Element> bulkMailExceptionList = JDOMUtil.selectElements(responseDoc, "/service/runCommand/error/bulkMailException");
	    			
	    			int bulkMailIndex = 0;
	    			for (Element bulkMailExceptionEle : bulkMailExceptionList)
	    			{
	    				if (bulkMailIndex > 0)
	        			{
	    					errorMessage += "; ";	
	        			}
	    				
	    				String recipientList = JDOMUtil.ref(bulkMailExceptionEle, "RecipientList", "");
	    				String exceptionMessage = JDOMUtil.ref(bulkMailExceptionEle, "ExceptionMessage", ""); 
	    				errorMessage += (String.format("sent to %s ", recipientList) + String.format("failed due to %s", exceptionMessage));
	    				bulkMailIndex ++;
	    			}
	    			
	    			errorEle.addContent(new Element("message").addContent(errorMessage));
	    			errorEle.addContent(new Element("friendlyMessage").addContent(errorMessage));
	    			splitEle.addContent(errorEle);
    			}
    			
    			statusDoc.getRootElement().addContent(splitEle);
    		}
    		catch (JDOMException jde)
    		{
    			// This chunk has no errorCode attribute, so determineSuccessValue counts it toward
    			// the total but matches it with no code.
    			Element splitEle = new Element("chunk");
    			Element errorEle = new Element("error");
    			errorEle.addContent(new Element("message").addContent(jde.getMessage()));
    			errorEle.addContent(new Element("friendlyMessage").addContent(jde.getMessage()));
    			splitEle.addContent(errorEle);
    			statusDoc.getRootElement().addContent(splitEle);
    			logger.error("Send mail exception: " + String.format("Object(s) %s ", data) + String.format("failed due to %s", jde.getMessage())); 
    		}
    	}
    	
    	documentStr = JDOMUtil.jdomToString(statusDoc);
    	
    	return statusDoc;
	}

    /**
     * Flattens the handles text of each chunk element into strs, trimming entries and deleting
     * "%20". Each element must have at least one handles child, because get(0) is called without a
     * size check.
     */
    private static void getSplitHandles(List<Element> elements, List<String> strs)
    {
    	if (elements.size() > 0)
    	{
    		Iterator<Element> iter = elements.iterator();
    		
			while (iter.hasNext())
			{
				Element splitEle = iter.next();
				String documentStr = JDOMUtil.jdomToString(splitEle);
				Element handlesEle = JDOMUtil.getElementChildren(splitEle, "handles").get(0);
				
				String handles = handlesEle.getText();  
				List<String> handleList = Arrays.asList(handles.split(","));
		    	Iterator<String> iter1 = handleList.iterator();
		    	  	
		    	while (iter1.hasNext()) 
				{
					String handle = iter1.next().trim();
					handle = handle.contains("%20")?handle.replaceAll("%20", ""):handle;
					strs.add(handle);
				}
			}
    	}
    }
    
	/**
	 * Returns true at the first handle whose content query has no ContentBearing element and stops
	 * searching; an empty list element from a trailing comma is still queried.
	 */
	private boolean existNonDocumentObjects(String handles)
	{
		
		boolean bExists = false;
		
		List<String> handleList = Arrays.asList(handles.split(","));
    	Iterator<String> iter = handleList.iterator();
    	  	
    	while (iter.hasNext()) 
		{
    		String handle = iter.next().trim();
			handle = handle.contains("%20")?handle.replaceAll("%20", ""):handle;
			Document contentDoc = shadowAccess.get(String.format("/elf/search?query=/object/%s/elf/content/query", handle));
			Element contentBearingEle = JDOMUtil.selectElement(contentDoc.getRootElement(), "/found/objects[1]/object/ContentBearing");
			if (contentBearingEle == null)
			{
				bExists = true;
				break;
			}
		}
		
		return bExists;
	}
	
	/**
	 * Triggers one event per handle child of the request, each carrying version 1.0 and the handle
	 * as a triggered-object attribute. Only printRequest "false" gives the emailed event, and a
	 * request without handle children triggers none.
	 */
	private void sendEvent(Document emailInfoDoc, String printRequest)
	{
		List<Element> handleEleList = JDOMUtil.selectElements(emailInfoDoc.getRootElement(), "/sendEmail/handles/handle");
		
		for (Element handleEle : handleEleList)
		{
			String handle = handleEle.getText();
			Element root = new Element(EventConstants.EVENT);
			root.setAttribute(EventConstants.VERSION, "1.0");
			Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute(
					"handle", handle);
			root.addContent(triggeredObject);
			Document eventDoc = new Document(root);
			String s = JDOMUtil.jdomToString(eventDoc);
			
			if (printRequest.equals("false"))
			{
				events.triggerEvent("com.cymelia.dsbu.events.elf.emailed", eventDoc);
			}
			else
			{
				events.triggerEvent("com.cymelia.dsbu.events.elf.printed", eventDoc);
			}
		}
	}
	
	/**
	 * Creates a bare status root; later helpers append success, error and chunk children to it.
	 */
	public static Document createEmptyStatusDocument()
    {
    	Element rootEle = new Element("status");
    	Document statusDoc = new Document(rootEle);
    	return statusDoc;
    }
    
    /**
     * "0" sets type to success and any other value sets type to error. Each call appends a new
     * success element, so repeated calls leave several; the same document is returned.
     */
    public static Document addSuccessElement(Document statusDoc, String successValue)
    {
    	switch(successValue)
    	{
    		case "0":
    		{
    			statusDoc.getRootElement().setAttribute("type", "success");
    			break;
    		}
    		case "1":
    		case "2":
    		case "3":
    		{
    			statusDoc.getRootElement().setAttribute("type", "error");
    			break;
    		}
    		default:
    		{
    			statusDoc.getRootElement().setAttribute("type", "error");
    			break;
    		}
    	}
    	
    	Element successEle = new Element("success").addContent(successValue);
    	statusDoc.getRootElement().addContent(successEle);
    	String docStr = JDOMUtil.jdomToString(statusDoc) ;
    	return statusDoc;
    }
    
    /**
     * Every error uses the fixed name Email, errorCode 500 and resourceRef /elf/email whatever the
     * cause, and the message is repeated as friendlyMessage.
     */
    public static void addErrorElement(Document statusDoc, String errorMsg)
    {
    	Element errorElement = new Element("error");
        errorElement.setAttribute("name", "Email");
        errorElement.setAttribute("errorCode", "500");
        errorElement.addContent(new Element("resourceRef").addContent("/elf/email"));
        errorElement.addContent(new Element("message").addContent(errorMsg));
        errorElement.addContent(new Element("friendlyMessage").addContent(errorMsg));
        statusDoc.getRootElement().addContent(errorElement);
    }
    
    /**
     * Both hooks wrap the document unchanged as XML, so success and failure replies differ only in
     * their content.
     */
    @Override
    protected Representation handleSuccess(Document responseDoc) {
    	return jdomRepresentationFactory.create(MediaType.APPLICATION_XML, responseDoc);
    }
    
	@Override
	protected Representation handleFailure(Document responseDoc) {
		String s = JDOMUtil.jdomToString(responseDoc);
        return jdomRepresentationFactory.create(MediaType.APPLICATION_XML, responseDoc);
	}
	
}
