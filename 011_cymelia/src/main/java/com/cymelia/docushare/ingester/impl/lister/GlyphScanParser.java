package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeDetail;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.PaperuiServer;
import com.cymelia.docushare.conversion.util.DSFormData;
import com.cymelia.docushare.conversion.util.DSGuidGenerator;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoParser;
import com.cymelia.docushare.monitor.DSService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/*
 * This class knows how to get the DSIngesterProtos from a Glyphscan xml document
 * This is for regular GlyphScan forms. This does not know anything about Glyphselect forms.
 */
public class GlyphScanParser implements DSIngesterProtoParser {
    public static String	DEF_TITLE = "default title";
    static DSHandle defUser;
    static DSHandle defContainer;
    
    private DSMimeDetail mimeDetail=null;
    private boolean replaceall = false;

    boolean debugaccepthack = false;
    
    // Utility method for copying files
    public void copyFile(File in, File out) throws IOException {
        InputStream fis  = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            if (fis != null) fis.close();
            if (fos != null) fos.close();
        }
    }

    /**
     * Turns one GlyphScan load element into ingest protos. It reads the image file names, resolves
     * the default container and owner, converts the images through the PaperUI server and builds
     * at most one proto per converted result. Every result still held in the array is closed in
     * the finally block, whichever way the method exits.
     */
    public DSIngesterProto[] parseToProtos(Object parseable, String tempDirectory) throws DSException {
	
	Element loadElement = (Element)parseable;

	String[] filenames = GlyphScanUtil.getImageFileNames(loadElement);
        
        // MT Server enhancement for email ingestion
        String sMT = System.getProperty("MT.EmailAgent.Glyphscan.Process");
        // MT email mode is on only when the system property equals "true", ignoring case. If the
        // property is absent or holds any other value, the mode is off.
        Boolean is_MT_email_service = (sMT == null) ? false : sMT.equalsIgnoreCase("true") ;
	
	//
        // For now, there will be just one content element for the forward rendition
        // This is in order to integrate with the way it happens in docuform, where you forward 
        // the original image.  Also, we only support tiffs for now.
	//
	DSContentElement[] contentElements = new DSContentElement[filenames.length];
	// One content element per image name, in the same order as filenames, so index i of the
	// conversion input matches image i.
	int fcnt = 0;
	for (String filename : filenames) {
	    FileContentElement imageContent = new FileContentElement(filename,false);
	    contentElements[fcnt++]=imageContent;
	}

	//For the last thing, we need to the default container in which to put the forms.
	//Some of the info is in the subimage element(the image attribute), and most is in the gs_data element.
	//We will use the per form hidden container data if it is available.
	//Otherwise, use a default.
	DSHandle defaultContainer = defContainer;
	// These start from the static values that initStuff sets, which are null until it has run. The
	// load element's defaultlocation/handle and defaultlocation/owner replace them when present.
	DSHandle defaultUser = defUser;
	try {
	    Element dcElement = (Element)XPath.selectSingleNode(loadElement, "defaultlocation/handle");
	    if (dcElement != null) {
		defaultContainer = new DSHandle(dcElement.getTextTrim());
	    }
	    Element duelem = (Element)XPath.selectSingleNode(loadElement, "defaultlocation/owner");
	    if (duelem != null) {
		defaultUser = new DSHandle(duelem.getTextTrim());
	    }
	} catch (JDOMException jde) {
	    jde.printStackTrace();
	    throw new DSException(DSException.CAUGHT_EXCEPTION,"xpath selecting nodes",jde);
	}

	//
	// Prepare the specification for the call to the paperUI servlet
	//
	ConversionRequest request = new ConversionRequest();
	// Decide image type based upon file extension
	int dotPos = filenames[0].lastIndexOf(".");
	// Only the first file's extension picks the target rendition for the whole batch. For example,
	// "scan.TIF" gives "image/TIF" and "scan.jpg" gives "application/pdf". A name without a dot
	// yields the whole name as the extension, so it falls to PDF.
	String extension = filenames[0].substring(dotPos + 1);
	if (extension.equalsIgnoreCase("tif") || extension.equalsIgnoreCase("tiff")) {
	    request.setTargetRenditionType("image/"+extension);
	} else {
	    request.setTargetRenditionType("application/pdf");
	}

	ArrayList<DSIngesterProto> protos = new ArrayList<DSIngesterProto>();
        DSFormData[] results = null;
	try {
	    PaperuiServer paperUIServer = new PaperuiServer();
                  
            // MT Server enhancement for email ingestion
            File orgFile = null;
            // Both stay null unless MT mode made a backup. The restore paths test orgFile, so they
            // do nothing when no backup exists.
            File fBackup = null;
	    // Up to now, we have everything we need. USE IT!
            // Let's try and do it.
            try {
                //* For MT Server, we back up each attachment to a temp file, in case it fails to ingest
                // based on form properties.
                if (is_MT_email_service == true) {
                    System.out.println("**MT Server**:is_MT_email_service is true");
                    try {
                        String sFilePath = System.getProperty("com.cymelia.docushare.install") + File.separator + "glyphscan";
                        File f = new File(sFilePath + File.separator + "tmp");
                        // mkdir creates only the last directory, so <install>/glyphscan must
                        // already exist.
                        if (!f.exists()) {
                            System.out.println("**MT Server**:make DIR for backing up flies: " + f.getPath());
                            f.mkdir();
                        }
                        
                        //* work-around: we only get one file per call to process an attachment.
                        if (filenames.length > 0) {
                            // Only the first attachment is backed up, under its own file name in
                            // <install>/glyphscan/tmp. Attachments with equal names therefore
                            // share one backup path.
                            orgFile = new File(filenames[0]);
                            fBackup = new File(f, orgFile.getName());
                            copyFile(orgFile, fBackup);
                        }
                        System.out.println("**MT Server**:backed up flies: " + orgFile.getName());
                    } catch ( IOException ioe) {
                        System.err.println("**MT Server**:GlyphScanParser.parseToProtos met IOException when backup the attachment for MT Email Service: " + ioe.getMessage() );
                        // Clearing orgFile keeps the restore steps from copying back a backup that
                        // was never written.
                        orgFile = null;
                    }
                }

                results = paperUIServer.convert(contentElements, request);

            } catch (RemoteException e) {
                // In MT mode, a conversion failure whose message contains "Page processing errors
                // " becomes one fallback proto that carries the original images. The original file
                // is first replaced by the backup copy. Any other RemoteException is rethrown and
                // wrapped below.
                if (is_MT_email_service == true && e.getMessage().contains("Page processing errors ")) //* Duplex: throw error. Last page is blank !
                {
                    try {
                        if (orgFile != null) {
                            System.out.println("**MT Server**:*delete: " + orgFile.getName());
                            orgFile.delete();
                            copyFile(fBackup, orgFile);
                            System.out.println("**MT Server**:copied back: " + orgFile.getName());
                        }

                        // Ingest the attachment anyway.
                        String protoID = GlyphScanUtil.getUniqueID(loadElement)+"_"+0;
                        DSIngesterProto proto = new DSIngesterProto(protoID);
                        //put the object in the container
                        proto.setContainerHandle(defaultContainer);

                        //i would like to put the owner in a Properties list because i want the property values parsed
                        //but i don't want the proto used as the form -  however, this is impl details
                        //keeping this out of setClientData so that the api user need not care about this or worry about
                        //this "validation" key that is expected
                        proto.setOwner(defaultUser);

                        //set createInstanceProperties to true otherwise the properties will not be set!
                        proto.setCreateInstanceProperties(true);

                        //the user decides the title by specifying it in the GSD
                        //if the title property wasn't required, we should use some default like the file name
                        addProperties(loadElement, proto);

                        //it's best for the api user to specify both owner AND creator as the owner, rather than
                        //have one default.


                        //set the content elements of the proto which are the scanned images
                        proto.setContentElements(contentElements);

                        //set the client data which contains "validation" - true or false, and the uid
                        setClientData(proto, loadElement, GlyphXMLIngesterProtoLister.NOFormFound);

                        //add the proto to the protos list to be ingested
                        protos.add(proto);
                    } catch ( IOException ioe) {
                        System.err.println("**MT Server**:GlyphScanParser.parseToProtos met IOException when trying to restore the attachment for MT Email Service: " + ioe.getMessage() );
                        // Rethrows the conversion failure rather than the IOException, so the
                        // caller sees the remote error.
                        throw e;
                    }
                } else {
                    throw e; //* does not handle other exceptions.
                }
            }
            

	    // null is returned if it is not a Quick Link form
	    if (results != null) {
		DSGuidGenerator generator = new DSGuidGenerator();
		for (int i = 0; i < results.length; i++) {
		    // Proto IDs are the load element's unique ID, "_" and the result index; index 2 gives
		    // "<uniqueID>_2".
		    String protoID = GlyphScanUtil.getUniqueID(loadElement)+"_"+i;
		    DSIngesterProto proto = new DSIngesterProto(protoID);

		    results[i].getURL();
		    byte[] guid1 = results[i].getGUID1();
		    byte[] guid2 = results[i].getGUID2();
		    DSContentElement[] resultContent = results[i].getContent();

		    //put the object in the container
		    proto.setContainerHandle(defaultContainer);

		    //i would like to put the owner in a Properties list because i want the property values parsed
		    //but i don't want the proto used as the form -  however, this is impl details
		    //keeping this out of setClientData so that the api user need not care about this or worry about
		    //this "validation" key that is expected
		    proto.setOwner(defaultUser);

		    //set createInstanceProperties to true otherwise the properties will not be set!
		    proto.setCreateInstanceProperties(true);

		    //the user decides the title by specifying it in the GSD
		    //if the title property wasn't required, we should use some default like the file name
		    addProperties(loadElement, proto);

		    //it's best for the api user to specify both owner AND creator as the owner, rather than
		    //have one default.


		    // Did GPE ask to have the object included in the ProtoList for error handling.
		    if (results[i].getIsBadForm()) {
			// A bad form is routed to errorlocation/handle with its converted content. With no
			// error location, no proto is made and the result is only closed in the finally block.
			Object obj = XPath.selectSingleNode(loadElement, "errorlocation/handle");
			String errorhandle = null;
			if (obj != null) {
			    errorhandle = ((Element)obj).getTextTrim();
			}
			
			if (errorhandle != null) {
			    proto.setContainerHandle(new DSHandle(errorhandle));
			    proto.setOwner(defaultUser);
			    proto.setContentElements(resultContent);
			    // We have to do it again! This time for real.
			    results[i].setContent(null);
			    results[i].close();
			    results[i]=null;
			
			    setClientData(proto, loadElement, GlyphXMLIngesterProtoLister.NOFormFound);
			    addProperties(loadElement, proto);
			    protos.add(proto);
			}
		    } else {
			// Is this a new Document form
			if (results[i].getURL() == null) {
                            // A result without a form URL is a new document. In MT mode the
                            // original images are ingested after the file is restored. If the
                            // restore throws, processing falls through to the normal new-document
                            // path with the converted content.
                            if (is_MT_email_service == true) //* Duplex: throw error. Last page is blank !
                            {
                                try {
                                    System.out.println("**MT Server**:URL is NUll");
                                    if (orgFile != null) {
                                        System.out.println("**MT Server**:delete: " + orgFile.getName());
                                        orgFile.delete();
                                        copyFile(fBackup, orgFile);
                                        System.out.println("**MT Server**:copied back: " + orgFile.getName());
                                    }

                                    // Ingest the attachment anyway.
                                    proto.setContentElements(contentElements);

                                    //set the client data which contains "validation" - true or false, and the uid
                                    setClientData(proto, loadElement, GlyphXMLIngesterProtoLister.NOFormFound);

                                    //add the proto to the protos list to be ingested
                                    protos.add(proto);

                                    // We have to do it again! This time for real.
                                    results[i].setContent(null);
                                    results[i].close();
                                    results[i] = null;
                                    continue;
                                } catch ( IOException ioe) {
                                    System.err.println("**MT Server**:GlyphScanParser.parseToProtos met IOException when trying to restore the attachment for MT Email Service: " + ioe.getMessage() );
                                }
                            }

			    // GlyphXMLIngesterProtoLister does this, but it has a better default for the user.
			    // because GlyphSelectXMLIngesterProtoLister can call ProtoParsers directly.
			    if (defUser == null) initStuff();
			    // Since GlyphScan supports rendtions now we have to use these renditions from the admin console
			    // instead of the document properties for the current URI.
			    proto.setContainerHandle(defaultContainer);

			    // New-document protos are never drafts. A rendition detail is added only after
			    // setMimeDetail has supplied one.
			    proto.setIsDraft(false);
			    proto.setOwner(defaultUser);
			    if (mimeDetail != null) {
				proto.addRenditionDetail(mimeDetail,resultContent);
				proto.setIsPreferredRendition(true);
				if (replaceall) {
				    proto.setReplaceAllRendition(true);
				}
			    }
		    
			    addProperties(loadElement, proto);
			    proto.setContentElements(resultContent);
			    // We have to do it again! This time for real.
			    results[i].setContent(null);
			    results[i].close();
			    results[i]=null;
			    
			    //set the client data which contains "validation" - true or false, and the uid
			    setClientData(proto, loadElement, GlyphXMLIngesterProtoLister.NOFormFound);
									    
			    //add the proto to the protos list to be ingested
			    protos.add(proto);
			// Did the bug disease spread to Forms that allow you to scan into a version?
			// We have to check if this is possible. and if so allow it.
			} else if (!checkForForwarding(results[i],loadElement,contentElements, i, results) && resultContent != null) {
			    // Parse guid1 to a DSHand string and owner string
			    String handle = generator.decodeHandle(guid1);
			    // guid1 must decode to the target object's handle and guid2 to its owner. If
			    // either fails to decode, the result is only logged.
			    String ownerstr = generator.decodeUser(guid2);
			    if (handle != null && ownerstr != null) {
				DSHandle objectHandle = new DSHandle(handle);
				DSHandle ownerHandle = new DSHandle(ownerstr);
				//the object does exist
				// Enable this to allow scanning into a version.
				proto.setContainerHandle(objectHandle);
				proto.setOwner(ownerHandle);
				// Since GlyphScan supports rendtions now we have to use these renditions from the admin console
				// instead of the rendition from the forms details.
				if (mimeDetail != null) {
				    proto.addRenditionDetail(mimeDetail,null);
				    proto.setIsPreferredRendition(true);
				    if (replaceall) {
					proto.setReplaceAllRendition(true);
				    }
				}
				if (resultContent == null) {
				    System.out.println("result content == null");
				}else {
				    // Add the content to the proto, where it belongs.
				    proto.setContentElements(resultContent);
	
				    //Save the Is document info
				    setClientData(proto, loadElement,generator.decodeStringHashcode(guid1));
				
				    generator.decodeCreateVersion(results[i].getGUID1());
				    // Whether a version is added and whether the proto is a draft both come from
				    // guid1.
				    proto.setDoingAddVersion(generator.decodeCreateVersion(results[i].getGUID1()));
				    proto.setIsDraft(generator.decodeIsDraft(results[i].getGUID1()));
					  
				    // and let the content element go.
				    results[i].setContent(null);
				    results[i].close();
				    results[i]=null;
				    proto.setCreateInstanceProperties(true);

				    addProperties(loadElement, proto);
		            
				    //add the proto to the protos list to be ingested
				    protos.add(proto);
				}
			    } else {
				System.out.println(" invalid owner or object id returned from form handle = "+(handle==null ? "null":handle)+" and owner id = "+(ownerstr==null?"null":ownerstr));
			    }
			} else if (resultContent == null) {
			    //these just go through dsform and dsloadform for new documents
			    //the document form case is handled above, but i've taken out the version
			    String handle = generator.decodeHandle(guid1);
			    DSHandle objectHandle = null;
			    DSHandle ownerHandle = null;
			    
			    if (handle != null) {
				objectHandle = new DSHandle(handle);
			    }
			    if (generator.decodeUser(guid2) != null) {
				ownerHandle = new DSHandle(generator.decodeUser(guid2));
			    }
			    // A form with a URL but no content gets no proto and is only logged.
			    System.out.println("Form found, with no document form URL = "+results[i].getURL()+" objectHandle =  " + (objectHandle == null ? "null" : objectHandle) + " owner = "+(ownerHandle==null?"ownerHandle":(Object)ownerHandle));
			}	
		    }

		}
	    }    

            // Special note: does NOT handle exception when restoring the attachment.
            if ((is_MT_email_service == true) && (fBackup != null)) {
                // Reached only on normal completion. When a conversion exception is rethrown, the
                // backup stays in the tmp directory.
                try {
                    fBackup.delete();
                } catch (Exception e) {
                    System.err.println("**MT Server**:GlyphScanParser.parseToProtos met Exception when trying to delete the back-up attachment for MT Email Service: " + e.getMessage() );
                }
            }
        } catch (JDOMException jde) {
            throw new DSException(DSException.CAUGHT_EXCEPTION,"Unexpected JDOM exception ",jde);
        } catch (RemoteException re) {
            throw new DSException(DSException.CAUGHT_EXCEPTION,"remote exception",re);
        } finally {
            // Slots that were nulled after their content was handed to a proto are skipped here.
            if (results != null) {
                for (DSFormData result : results) {
                    if (result != null) {
                        result.close();
                    }
                }
            }
        }
	DSIngesterProto[] protosAsArray = protos.toArray(new DSIngesterProto[protos.size()]);
	return protosAsArray;    
    }
    
    /**
     * replaceall has effect only together with a non-null detail.
     */
    void setMimeDetail(DSMimeDetail detail, boolean replaceall) {
	mimeDetail = detail;
	this.replaceall = replaceall;
    }

    private static void setClientData(DSIngesterProto proto, Element control, String val) throws DSException {
        Map<String,String> defaults = GlyphScanUtil.getDefaults(control);
        // The defaults from the control element are sent with DS_GS_VALIDATION set to val, which
        // overrides any default of that name.
        defaults.put("DS_GS_VALIDATION", val);
        proto.setClientData(defaults);
    }
    
    /**
     * Property names are cut to the part after their last dot, so "document.title" becomes
     * "title". Keys that share a last segment are all added. The default title is added only when
     * at least one property exists and none is named title. A null or empty map adds nothing at
     * all.
     */
    private void addProperties(Element control, DSIngesterProto proto) {
        Map<String,String> properties = GlyphScanUtil.getProperties(control);
        if (properties != null && !properties.isEmpty()) {
            Iterator<String> propIter = properties.keySet().iterator();
            boolean foundTitle = false;
            while (propIter.hasNext()) {
                String currProp = propIter.next();
                //in the form properties stored in the feed, they are fully qualified i.e "document.title"
                //prefer to strip out the initial part "document"   
                String value = properties.get(currProp);
                int lastDotIndex  = currProp.lastIndexOf(".");
                if (lastDotIndex != -1) {
                    currProp = currProp.substring(lastDotIndex+1);
                }
                if ( currProp.equals("title") ) {
                    foundTitle = true;
                }
                proto.addPropertyValue(currProp, value);
            }
            if (!foundTitle) {
                proto.addPropertyValue("title", DEF_TITLE);
            }
        }
    }

    /**
     * Sets the static defaults shared by all instances. The DocuShare admin account becomes the
     * default owner, and the scan collection becomes the default container when ScanUtil reports
     * one. If no collection is reported, the container is left as it was. Any failure, including a
     * missing class or method for the reflective call, becomes a DSException.
     */
    void initStuff () throws DSException {
        // Temporary hack
	try {
	    //get the machine of docushare using NamingService
	    String rmiName = DSConnect.lookup("DSServer",ServiceLocator.OPS);
	    DSFactorySpiImpl factory = new DSFactorySpiImpl();
	    DSServer server = factory.createServer(rmiName);
	    defUser = server.account_admin_handle();

            Class cl = Class.forName("com.cymelia.docushare.scan.ScanUtil");
            Method m = cl.getMethod("getCollectionHandle",(Class[])null);
            String scanCollectionHandle = (String)m.invoke(null, (Object[])null);
            if (scanCollectionHandle != null) {
                defContainer = new DSHandle(scanCollectionHandle);
            }
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new DSException(DSException.CAUGHT_EXCEPTION,"hurling exception",e);
	}
    }
    //
    // Determine if the image needs forwarding.
    // Return true if it does, so that we do not
    // perform further processing, otherwise false
    //
    private boolean checkForForwarding(DSFormData result, Element controlElement, DSContentElement[] stack, int imageToForwardIndex, DSFormData[] results) {
	try {
	    // Hack that forces renditions when debugging
	    if(debugaccepthack) {
		return false;
	    }
	    String formURLString = result.getURL();
	    DSURLInfo urlInfo = (DSURLInfo)DSConnect.connect("DSWebServlet",ServiceLocator.OPS);
	    URL formURL = new URL(formURLString);
	    String servletPath = urlInfo.getServletPath()+"glyphscan";
	    if (formURL.getHost().equalsIgnoreCase(urlInfo.getServerName()) 
		&& formURL.getPort() == urlInfo.getPort()
		&& (servletPath != null && 
		    servletPath.equalsIgnoreCase(formURL.getPath()))) {
		return false;
	    } 
	    forwardJob(result, formURLString, stack, imageToForwardIndex, controlElement, results);
	    return true;
	} catch (NotBoundException nbe) {
	    nbe.printStackTrace();
	    return true;
	} catch (MalformedURLException me) {
	    me.printStackTrace();
	    return true;
	} catch (RemoteException re) {
	    re.printStackTrace();
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return true;
	}
    }
    
    private URL composeFlowPortURL(URL glyphURL) throws MalformedURLException {
        URL flowportURL = new URL(glyphURL.getProtocol(),glyphURL.getHost(),glyphURL.getPort(),"/NSAServlet");
        System.out.println("The FlowPort URL is " + flowportURL.toExternalForm());
        return flowportURL;   
    }

    private void forwardJob(DSFormData result, String urlString, DSContentElement[] stack, int imageToForward, Element controlElement, DSFormData[] results) throws DSException, Exception 
    {
	// The parts go in a fixed order: gateway parts, then the properties XML, then the image.
	MimeMultipart mpart = new MimeMultipart();
	packageGatewaySpecificParts(mpart,controlElement);
	packageProperties(mpart, controlElement);
	packageImage(result,mpart,stack,imageToForward,results);
	URL url = new URL(urlString);
	// On failure the job is sent once more to the FlowPort URL, and the outcome of that second
	// send is ignored.
	if(!sendJob(url,mpart)) {
	    // we may have received NotFound, or OK from INxight
	    sendJob(composeFlowPortURL(url),mpart);
	}
    }

    private DSContentElement getForwardingImage(DSContentElement[] stack, int imageToForward, DSFormData[] oresults) throws DSException {
	try {
        // Reconverts the whole stack to TIFF with forwarding content. That content is copied into
        // each original result whose slot is still non-null. The method relies on the new results
        // lining up by index with oresults, and it returns null when conversion yields nothing.
        ConversionRequest request = new ConversionRequest();
        request.setTargetRenditionType("image/tiff");
        PaperuiServer paperUIServer = new PaperuiServer();
        DSFormData[] results = paperUIServer.convert(stack,request,true);
        if (results == null || results.length == 0) return null;
        for (int i = 0; i < results.length; i++) {
            if (oresults[i] == null) {
                results[i].close();
            } else {
		oresults[i].setForwardContent(results[i].getForwardContent());
                results[i].setForwardContent(null);
                results[i].close();
            }
        }
	return oresults[imageToForward].getForwardContent();
	} catch (RemoteException re) {
	    throw new DSException(DSException.CAUGHT_EXCEPTION,re);
	}
    }

    private void packageGatewaySpecificParts(MimeMultipart mpart, Element controlElement) throws DSException, Exception {
	try {
	    Map properties = GlyphScanUtil.getProperties(controlElement);
	    MimeBodyPart part = new MimeBodyPart();
	    String xstContents = (String) properties.get("xst_content");
	    // When xst_content exists, a single XSTFile part is sent and the SMTP parts are skipped.
	    // getBytes() uses the platform default charset.
	    if (xstContents != null) {
		part.setDescription("XSTFile");
		GlyphXSTDataSource source = new GlyphXSTDataSource("XSTFile", "application/xstdata", new ByteArrayInputStream(xstContents.getBytes()));
		DataHandler data = new DataHandler(source);
		part.setDataHandler(data);
		mpart.addBodyPart(part);
		return;
	    }
	    String toField = (String) properties.get("to");
	    String fromField = (String) properties.get("from");
	    String headers = (String) properties.get("headers");
	    if (fromField == null) {
		String rmiName = DSConnect.lookup("DSServer",ServiceLocator.OPS);
		DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
		DSServer dsServer = factorySPI.createServer(rmiName);
		DSService dssvc = (DSService) DSConnect.connect("DSServer",ServiceLocator.OPS);
		DSCredential cred = dssvc.getCredential("123");
		DSSession dsSession = dsServer.createSession(cred);
		String adminEmail = (String) dsSession.getServerProperty("adminEmail");
	    }
	    // Built from to and from when no headers property is given. With neither present, headers
	    // is an empty string, so an SMTPHeaders part is still added.
	    if (headers == null) {
		StringBuffer sb = new StringBuffer();
		if (toField != null) {
		    sb.append("to");
		    sb.append(": ");
		    sb.append(toField);
		}
		if (fromField != null) {
		    sb.append("from");
		    sb.append(": ");
		    sb.append(fromField);
		}
		headers = sb.toString();
	    }
	    // The first SMTP part reuses the body part created above; each later part gets a new one.
	    if (fromField != null) {
		part.setDescription("SMTPSender");
		part.setContent(fromField,"text/plain");
		mpart.addBodyPart(part);
	    }
	    if (toField != null) {
		part = new MimeBodyPart();
		part.setDescription("SMTPRecipient");
		part.setContent(toField,"text/plain"); 
		mpart.addBodyPart(part);
	    }
	    if (headers != null) {
		part = new MimeBodyPart();
		part.setDescription("SMTPHeaders");
		part.setContent(headers,"text/plain");
		mpart.addBodyPart(part);
	    }
	} catch (MessagingException me) {
	    throw new DSException(DSException.CAUGHT_EXCEPTION,me);
	}
    }

    private void packageImage(DSFormData result, MimeMultipart mpart,DSContentElement[] stack, int imageToForward, DSFormData[] results) throws DSException {
	try {
	    MimeBodyPart part = new MimeBodyPart();
	    part.setDescription("TiffPage");
	    // Uses forward content already attached to the result; otherwise the stack is reconverted
	    // to obtain it.
	    DSContentElement imageWithCS = result.getForwardContent();
	    if (result.getForwardContent() == null) {
		imageWithCS = getForwardingImage(stack,imageToForward, results);
	    }
	    part.setDataHandler(new DataHandler(
	    new ContentElementDataSource(imageWithCS)));
	    mpart.addBodyPart(part);
	} catch (MessagingException me) {
	    throw new DSException(DSException.CAUGHT_EXCEPTION,me);
	}
    }
    
    private void packageProperties(MimeMultipart mpart, Element controlElement) throws DSException {
	Element properties = GlyphScanUtil.getPropertiesElement(controlElement);
	// The raw format with "\n" writes the XML without added indentation and with LF line endings
	// on every platform.
	Format format = Format.getRawFormat();
	format.setLineSeparator("\n");
	XMLOutputter outputter = new XMLOutputter(format);
	String propString = outputter.outputString(properties);
	try {
	    MimeBodyPart part = new MimeBodyPart();
	    part.setDescription("Properties");
	    part.setContent(propString,"text/xml"); 
	    mpart.addBodyPart(part);
	} catch (MessagingException me) {
	    throw new DSException(DSException.CAUGHT_EXCEPTION,me);
	}
    }

    /* xxx - We only send a MIME message */
    private boolean sendJob(URL url, MimeMultipart mpart) throws DSException {
	// PUTs the MIME message to the URL. It returns true for non-HTTP connections, or for HTTP 200
	// when the body is empty or the first read is exactly "Job Received" or "JobReceived". An
	// IOException returns false, while a MessagingException becomes a DSException. The body is
	// read once, up to 256 bytes, so a reply that arrives split or is longer does not match.
	OutputStream urlStream = null;
        boolean successfulCompletion = true;
	URLConnection urlc = null;
	try {
		urlc = url.openConnection();
		// Required for WebServer. Is there a better way to retrieve 
		// this information?
		urlc.setRequestProperty("Referer","DocuShare");
	    	urlc.setDoOutput(true);
	    	urlc.setDoInput(true);
	    	urlc.setAllowUserInteraction(false);
	    	urlc.setUseCaches(false);
		if (urlc instanceof HttpURLConnection) {
		    ((HttpURLConnection)urlc).setRequestMethod("PUT");	
	    	}
		urlStream = urlc.getOutputStream();
		// A copy of the system properties keeps these mail settings out of the JVM-wide ones. The
		// transport protocol is the URL's protocol, for example "http".
		Properties p = (Properties)System.getProperties().clone();
		p.put("mail.transport.protocol",url.getProtocol());
		p.put("mail.host",url.getHost());
		Session session = Session.getInstance(p,null);
		MimeMessage message = new MimeMessage(session);
		message.setContent(mpart);
		// saveChanges fills in the MIME headers before the message is written.
		message.saveChanges();
		message.writeTo(urlStream);
		urlStream.flush();
		urlStream.close();
		// Closed and nulled before the response is read, so the finally block does not close it
		// again.
		urlStream = null;
	    	
	    	// Look at the response code if there is one
		if (urlc instanceof HttpURLConnection) {
		    int code = ((HttpURLConnection)urlc).getResponseCode();
		    System.out.println("The response code is " + code);
		    if (code != HttpURLConnection.HTTP_OK) {
			successfulCompletion = false;
		    } else {
			BufferedInputStream is = new BufferedInputStream(urlc.getInputStream());
			try {
			    int bufLength=256;
			    byte buf[] = new byte[bufLength];
			    int bytesRead = is.read(buf,0,bufLength);
			    if (bytesRead != -1) {
				// Ideally we should really math on the content 
				// type, and pass any descriptive text to the
				// client.
				String response = new String(buf,0,bytesRead);
				if (!("Job Received".equals(response)) 
				    && !("JobReceived".equals(response))) {
				    // We did not get the expected response
				    successfulCompletion = false;
				}
			    } else {
				System.out.println("HTTP Response was OK but did not receive any bytes");
			    }
			} finally {
			    try {
				is.close();
			    } catch (IOException ioe) {
			    }
			}
		    }
		}
	} catch (IOException ioe) {
	     ioe.printStackTrace();
	    System.out.println("Caught IOException " + ioe.getMessage());
            successfulCompletion = false;
         } catch (MessagingException me) {
	     me.printStackTrace();
	    System.out.println("Caught MessagingException " + me.getMessage());
	    throw new DSException(DSException.CAUGHT_EXCEPTION,me);
	} finally {
	    if (urlStream != null) {
		try {
		    urlStream.close();
		} catch (IOException ioe) {
		}
	    }
	    if (urlc != null) {
		if (urlc instanceof HttpURLConnection) {
		    ((HttpURLConnection)urlc).disconnect();
		}
	    }
	}
	return successfulCompletion;
    }
}
