package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.ingester.impl.lister.remoteworkflow.ActivityStatus;
import com.cymelia.docushare.ingester.impl.lister.remoteworkflow.FileType;
import com.cymelia.docushare.ingester.impl.lister.remoteworkflow.NodeType;
import com.cymelia.docushare.ingester.impl.lister.remoteworkflow.RemoteWorkflowCallback;
import com.cymelia.docushare.ingester.impl.lister.remoteworkflow.RemoteWorkflowCallbackLocator;
import com.cymelia.docushare.ingester.impl.lister.remoteworkflow.RemoteWorkflowCallbackSoap;
import com.cymelia.docushare.ingester.impl.lister.remoteworkflow.RemoteWorkflowCallbackSoapStub;
import com.cymelia.docushare.ingester.impl.lister.remoteworkflow.RemoteWorkflowResponseType;

import java.net.URL;
import java.util.Properties;

import org.apache.axis.message.MessageElement;
import org.apache.axis.types.Id;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reports ingestion status to the RemoteWorkflowCallback web service.
 */

public class ZipXMLLoopbackImpl
    implements ZipXMLLoopback 
{

  /**
   * Reports the status described by the given XML document back to the requester's callback service.
   * 
   * @param sURL the address of the requester's callback service
   * @param urlUsername the user name for authentication at the requester's callback service
   * @param urlPassword the password for authentication at the requester's callback service
   * @param externalLoopbackProxy the HTTP proxy host
   * @param proxyPort the HTTP proxy port
   * @param proxyUsername the HTTP proxy user name
   * @param proxyPassword the HTTP proxy password
   * @param xmlDocument the XML document to put into the body of the status report
   * @throws Exception if any problem happens during the call back.
   */
  public void acknowledge(String sURL, 
                          String urlUsername,
                          String urlPassword,
                          String externalLoopbackProxy,
                          String proxyPort,
                          String proxyUsername,
                          String proxyPassword,
                          Document xmlDocument) throws Exception {
    System.out.println("ZipXMLLoopbackImpl.acknowledge(sURL, "+urlUsername+", urlPassword, "+
                       externalLoopbackProxy+", "+proxyPort+proxyUsername+", proxyPassword, xmlDocument):");
    System.out.println("sURL = "+sURL);
    System.out.println("xmlDocument is as below:");
    Format format = org.jdom.output.Format.getPrettyFormat();
    format.setLineSeparator("\n");
    XMLOutputter outp = new XMLOutputter(format);
    String xmlString = outp.outputString(xmlDocument);
    System.out.println(xmlString);
    
    // The proxy is set only when both host and port are non-empty. It is written to JVM-wide
    // system properties, so it stays in force for every later HTTP connection in the process.
    if (externalLoopbackProxy!=null && externalLoopbackProxy.length()>0 &&
        proxyPort!=null && proxyPort.length()>0)
    {
      Properties systemProperties = System.getProperties();
      systemProperties.put("http.proxyHost",externalLoopbackProxy);
      systemProperties.put("http.proxyPort",proxyPort);
      if (proxyUsername!=null && proxyUsername.length()>0) {
        systemProperties.put("http.proxyUser",proxyUsername);
        // The password is set with the user even if it is null. Properties.put throws on a null
        // value.
        systemProperties.put("http.proxyPassword",proxyPassword);
      }
    }

    
    System.out.println("ZipXMLLoopbackImpl: prepare RemoteWorkflowResponseType for RemoteWorkFlowCallBack web service ...");
    // prepare responseType to be passed to the callback wfCallbackSoap service
    MessageElement[] _any = new MessageElement[0];
    String jobName = "";
    long jobId = 0;
    long itemCount = 0;
    long itemsCompleted = 0;
    // Fallback used when the document has no activityID element.
    String activityId = "1B0A76AC-A9A6-4904-AEC5-01BE6B0FF0F9";
    int idx0 = xmlString.indexOf("<activityID>");
    int idx1 = xmlString.indexOf("</activityID>");
    if (idx0>-1 && idx1>-1) {
      // 12 is the length of "<activityID>", so this takes the text between the tags. It assumes
      // the first closing tag comes after the first opening tag.
      activityId = xmlString.substring(idx0+12, idx1);
    } else {
      System.out.println("Missing activityID in xml document. Use a hardcoded one for testing:");
    }
    System.out.println("Setting activity id = "+activityId);
    ActivityStatus status = ActivityStatus.Completed;
    String statusMessage = "";
    // Any <ERROR> element anywhere in the document marks the whole activity Failed.
    if (xmlString.indexOf("<ERROR>")>-1) {
      status = ActivityStatus.Failed;
      statusMessage = "Failed to upload documents.  See log file for more detail.";
    }
    System.out.println("Setting status = "+status+", statusMessage = "+statusMessage);
    
    // The whole XML document is sent as a single status file
    //
    FileType[] fileTypes = new FileType[1];
    fileTypes[0] = new FileType();
    fileTypes[0].setId(new Id("DocuShareStatus"));
    // Uses the platform default charset, so non-ASCII content can change across hosts.
    fileTypes[0].setContent(xmlString.getBytes());
      
    NodeType[] nodeTypes = new NodeType[0];

    RemoteWorkflowResponseType respType = 
        new RemoteWorkflowResponseType(nodeTypes, fileTypes, _any, jobName, jobId, 
                                       activityId, itemCount, itemsCompleted, status, statusMessage);

    // pass the response back to the requestor service callback
    System.out.println("ZipXMLLoopbackImpl: invoke RemoteWorkFlowCallBack web service ...");
    
    try {
      URL serviceURL = new URL(sURL);
      RemoteWorkflowCallback wfCallback = new RemoteWorkflowCallbackLocator();
      RemoteWorkflowCallbackSoap wfCallbackSoap = wfCallback.getRemoteWorkflowCallbackSoap(serviceURL);
        
      // Set credentials and session handling on the stub before calling the service
      //
      RemoteWorkflowCallbackSoapStub wfCallbackSoapStub = (RemoteWorkflowCallbackSoapStub)wfCallbackSoap;
      wfCallbackSoapStub.setURLUsernamePassword(urlUsername, urlPassword);
      wfCallbackSoapStub.setMaintainSession(true);
            
      boolean result = wfCallbackSoap.reportStatus(respType);
      System.out.println("wfCallbackSoap.reportStatus (respType) result = " + result);

    } catch(Exception e) {
      System.out.println("ZipXMLLoopbackImpl invoke RemoteWorkFlowCallBack web service: " + e);
      // Logs the failure, then rethrows it so callers still see it.
      throw e;
    } 
  }
}
