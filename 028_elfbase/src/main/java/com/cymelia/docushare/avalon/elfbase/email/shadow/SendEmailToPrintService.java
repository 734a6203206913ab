/*
 * Prints the selected objects by mailing them to a print server's email address. A GET on the
 * handles route runs three checks in order: the site print preferences must name a printer
 * address, the current user must have an email address, and at least one handle must pass both the
 * mime type and the size print checks. The first check that fails returns a status document with
 * an error and success code "2". Objects that pass are mailed from the user to the printer through
 * the /elf/email resource, each as its own attachment. That resource's status document is returned
 * after its error text is reworded for printing.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.resource.PipelineResourceAccess;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.platform.DefaultLicense;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/objects")
@Path("/{handles}/elf/print")
@Documentation("documentation.xml")
public class SendEmailToPrintService extends BaseObjectResource {

    /**
     * Used for every GET lookup: preferences, the user's address, the email config and the
     * per-object print checks.
     */
    private final ShadowAccess shadowAccess;
    /**
     * Posts the assembled send request to /elf/email.
     */
    private final PipelineResourceAccess resourceAccess;
  
    
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon"); 
    /**
     * Supplies the handle of the logged-on user, whose email address becomes the sender.
     */
    private final UserHandleProvider userHandleProvider;
    private final DefaultLicense defaultLicense;
    private final RepresentationConvert representationConvert;
    
    /**
     * All collaborators come in through Guice constructor injection.
     */
    @Inject
    public SendEmailToPrintService(
    	ShadowAccess shadowAccess, PipelineResourceAccess resourceAccess, 
    	UserHandleProvider userHandleProvider, DefaultLicense defaultLicense, RepresentationConvert representationConvert) {
        this.shadowAccess = shadowAccess;
        this.resourceAccess = resourceAccess;
        this.userHandleProvider = userHandleProvider;
        this.defaultLicense = defaultLicense;
        this.representationConvert = representationConvert;
       
    }

    @Get("xml")
    public Representation represent() throws IOException, ResourceException {

        Representation responseRep = null;
        // The early-return paths fill this empty status document; the success path replaces it
        // with the email resource's own status document.
        Document statusDoc = SendEmailService.createEmptyStatusDocument();
        
        // Comma-separated object handles from the route, for example "12,34,56".
        String handles = (String) getRequest().getAttributes().get("handles");
     
        //GET EMAIL ADDRESS OF PRINTER SERVER FROM PREFERENCE .
        Document printAdminPreferencesDoc = shadowAccess.get(String.format("/elf/preferences/elfbase.email/printPreferences/site"));
        // A missing preference yields the empty default, which is handled the same as an unset
        // address.
        String printServerEmailAddress = JDOMUtil.ref(printAdminPreferencesDoc, "/preferences/printServerEmailAddress","");
        
        
        if (printServerEmailAddress.isEmpty())
        {
            
            SendEmailService.addErrorElement(statusDoc, ElfBaseEmailConstants.PRINTERSERVERADDRESSNOTSET_ERROR);
            SendEmailService.addSuccessElement(statusDoc, "2");
            return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
            

        }
        
        
        
     
        String currentLoggedOnUserHandle = userHandleProvider.get();
        Document userEmailAddressResource = shadowAccess.get(String.format("/elf/user/emailAddress/handle/%s", currentLoggedOnUserHandle));
        // Only the first user object found is read; when there is no match, the empty default
        // triggers the error below.
        String currentLoggedOnUserEmailAddress = JDOMUtil.ref(userEmailAddressResource, "/found/objects[1]/object/User/emailAddress", "");
        
        if (currentLoggedOnUserEmailAddress.isEmpty())
        {
          
          SendEmailService.addErrorElement(statusDoc, ElfBaseEmailConstants.CURRENTUSERHASNOADDRSS_ERROR);
          SendEmailService.addSuccessElement(statusDoc, "2");
          return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);

        }
        
        //GET max attachment size
        Document configDoc = shadowAccess.get(String.format("/elf/emailService/config/value/maxAttachmentSize"));
        // Both limits are used only as text inside the all-invalid message. The per-object size
        // check is left to the size enable lookup made for each handle.
        String emailMaxAttachmentSize = JDOMUtil.ref(configDoc, "/configInfo/maxAttachmentSize", "");
        
        
        // The same site preferences resource as the printer address, fetched again to read its
        // size limit.
        Document printPrefsDoc = shadowAccess.get(String.format("/elf/preferences/elfbase.email/printPreferences/site"));
        String printMaxAttachmentSize = JDOMUtil.ref(printPrefsDoc, "/preferences/maxAttachmentSize", "");
        
       
         StringBuilder validObjectsHandlesSb = new StringBuilder();
         StringBuilder invalidObjectsHandlesSb = new StringBuilder();
         
         // Fills the two builders with comma-joined handle lists. Invalid handles are only logged,
         // and the print goes ahead with the rest.
         getValidObjectsHandles(handles, validObjectsHandlesSb, invalidObjectsHandlesSb );

      
             // An empty valid list means every handle failed a check, so nothing is sent.
             if (validObjectsHandlesSb.length() == 0)
             {
               
                 String errorMsg = String.format(ElfBaseEmailConstants.PRINT_ALLINVALIDDOCS_ERROR, emailMaxAttachmentSize, printMaxAttachmentSize );
                
                 SendEmailService.addErrorElement(statusDoc, errorMsg);
                 SendEmailService.addSuccessElement(statusDoc, "2");
                 return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
               
             }
             
             else
             {
                 String validObjectsHandles = validObjectsHandlesSb.toString();
                 
                 // Builds the send request: subject "Print", an empty body, cc and bcc, the user
                 // as sender and the printer address as recipient. It sends no copy to the user,
                 // attaches each object separately and sets printRequest to true.
                 Element rootEle = new Element("sendEmail");
                 Document emailInfoDoc = new Document(rootEle);
                 Element handlesElement = new Element("handles").addContent(validObjectsHandles);
                 Element subjectElement = new Element("subject").addContent("Print");
                 Element bodyElement = new Element("body").addContent("");
                 Element fromElement = new Element("from").addContent(currentLoggedOnUserEmailAddress);
                 Element toElement = new Element("to").addContent(printServerEmailAddress);
                 Element ccElement = new Element("cc").addContent("");
                 Element bccElement = new Element("bcc").addContent("");
                 Element sendCopyToMeElement = new Element("sendCopyToMe").addContent("false");
                 Element formatTextAsHtmlElement = new Element("formatTextAsHtml").addContent("true");
                 Element sendAttachmentOptionElement = new Element("sendAttachmentOption").addContent("sendObjsAsMultiAttachments");
                 Element printRequestElement = new Element("printRequest").addContent("true");
                 
                 rootEle.addContent(handlesElement);
                 rootEle.addContent(subjectElement);
                 rootEle.addContent(bodyElement);
                 rootEle.addContent(fromElement);
                 rootEle.addContent(toElement);
                 rootEle.addContent(ccElement);
                 rootEle.addContent(bccElement);
                 rootEle.addContent(sendCopyToMeElement);
                 rootEle.addContent(formatTextAsHtmlElement);
                 rootEle.addContent(sendAttachmentOptionElement);
                 rootEle.addContent(printRequestElement);
                 
                 String emailInfoDocStr = JDOMUtil.jdomToString(emailInfoDoc);
                 // Posts the request to the email pipeline resource; the returned representation
                 // carries that resource's status document.
                 Stuple responseStuple = resourceAccess.postStuple("/elf/email", emailInfoDoc);
                 responseRep = responseStuple.representation;
                 
                 
                 //PROCESS RESPONSE
                 Document responseDoc = representationConvert.toDocument(responseRep);
                 String responseDocStr = JDOMUtil.jdomToString(responseDoc);
                
                 // The reply document itself is edited and returned as the status.
                 statusDoc = processResponseEmailResource(responseDoc, emailInfoDoc, handles, shadowAccess, emailMaxAttachmentSize, printMaxAttachmentSize);
                 return createJDOMRepresentation(MediaType.APPLICATION_XML, statusDoc);
             }
           
    } 


    
   /**
    * Checks each handle with two per-object lookups and sorts it into the valid or the invalid
    * builder. A handle is valid only when both lookups return exactly "yes"; a missing element
    * gives the empty default and so counts as invalid. Handles are trimmed and joined with commas,
    * with no leading delimiter. For example, "12, 34,56" with 34 failing gives valid "12,56" and
    * invalid "34". Both builders should be empty on entry, because whether a delimiter is added
    * depends on their current length.
    */
   private void getValidObjectsHandles(String handles, StringBuilder validObjectsHandlesSb, StringBuilder invalidObjectsHandlesSb )
   {
       
       int iValidStatus = -1;
       List<String> handleList = Arrays.asList(handles.split(","));
       Iterator<String> iter = handleList.iterator();
       String delimiter = ",";
       while (iter.hasNext())  
       {
           String handle = iter.next().trim();
          
           //print enable mime type
           Document mimetypeEnableDoc = shadowAccess.get(String.format("/object/%s/elf/print/mimetype/enable", handle));
           String validMimeType = JDOMUtil.ref(mimetypeEnableDoc, "/allowable/printActionEnable", "");
           
           //print enable size
           Document printDocSizeValidationDoc = shadowAccess.get(String.format("/object/%s/elf/print/size/enable", handle));
           String validSize = JDOMUtil.ref(printDocSizeValidationDoc, "/allowable/printActionEnable", "");
           
           if (validMimeType.equals("yes") && validSize.equals("yes"))
           {
               if (validObjectsHandlesSb.length() > 0)
               {
                 validObjectsHandlesSb.append(delimiter);
               }
                 
                 validObjectsHandlesSb.append(handle);
               
           }
           else
           {
              if (invalidObjectsHandlesSb.length() > 0)
               {
                 invalidObjectsHandlesSb.append(delimiter);
               }
                 
                 invalidObjectsHandlesSb.append(handle);
               
           }
          
       }
       
       //log error if some failed 
       if (invalidObjectsHandlesSb.length() > 0)
           logger.error(ElfBaseEmailConstants.PRINT_PREFIX + String.format(ElfBaseEmailConstants.OBJECTS, invalidObjectsHandlesSb.toString())+ String.format(ElfBaseEmailConstants.FAILEDSTATUS, ElfBaseEmailConstants.SIZEEXCEEDINGLIMITS_ERROR));
       
   }
   
  /**
   * Reads /status/success from the email resource's reply and treats an absent value as "2". Code
   * "1" gets the partial-failure print message and "2" the total-failure one, while "0" and any
   * other value leave the document unchanged. The same document instance is modified and returned.
   */
  private static Document processResponseEmailResource(Document responseDoc, Document emailInfoDoc, String handles, 
          ShadowAccess shadowAccess, String emailMaxAttachmentSize, String printMaxAttachmentSize)
  {
      String responseDocStr = JDOMUtil.jdomToString(responseDoc);
      String success = JDOMUtil.ref(responseDoc,  "/status/success", "2");
      if (!success.equals("0")) //ERROR MSG IS SOMEWHERE IN THE DOCUMENT
      {
          if (success.equals("1"))
              addErrorElement(responseDoc, ElfBaseEmailConstants.PRINT_SOMEFAILED_MESSAGE);
          else if (success.equals("2"))
              addErrorElement(responseDoc, ElfBaseEmailConstants.PRINT_ALLFAILED_MESSAGE);
      }
                      
        responseDocStr = JDOMUtil.jdomToString(responseDoc);
        return responseDoc;
      

  }

    
   
   /**
    * Rewrites the first /status/error element so it reads as a print error. It sets the name to
    * "Print", writes the literal route template as resourceRef, and puts the same text into both
    * message and friendlyMessage. The error element and those three children must already exist in
    * the document. An XPath failure is logged and the document is left as it was.
    */
   public static void addErrorElement(Document responseDoc, String errorMsg)
   {
       JDOMUtil.jdomToString(responseDoc);
       try
       {
           Element errorElement = (Element)XPath.selectSingleNode(responseDoc.getRootElement(), "/status/error");
           errorElement.setAttribute("name", "Print");
           errorElement.getChild("resourceRef").setText("/objects/{handles}/elf/print");
           errorElement.getChild("message").setText(errorMsg);
           errorElement.getChild("friendlyMessage").setText(errorMsg);
       }
       catch (JDOMException jde)
       {
           logger.error(ElfBaseEmailConstants.PRINT_PREFIX  + String.format(ElfBaseEmailConstants.FAILEDSTATUS, jde.getMessage()));
       }
   }
   
   
   
   /**
    * Sets the text of /status/error/message to the new message and returns the same document it
    * was given.
    */
   public static Document replaceMessageFromErrorElement(Document statusDoc, String newErrorMsg)
   {
       Element errorElement = JDOMUtil.selectElement(statusDoc.getRootElement(), "/status/error");
       Element errorMsgEle = JDOMUtil.selectElement(statusDoc.getRootElement(), "/status/error/message");
       errorMsgEle.setText(newErrorMsg);
       return statusDoc;
   }
}
