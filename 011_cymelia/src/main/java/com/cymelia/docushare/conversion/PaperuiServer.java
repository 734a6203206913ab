/*
 * Produces PDF scan cover sheets for repository objects and passes content conversion requests to
 * a PaperUI service. One service reference is held in a static field and shared by every instance.
 * Each instance keeps its own temp directory where forms are rendered into files that are returned
 * as content elements. Every public path except createCoverSheet(DSFormInfo) first calls
 * testService, which may reconnect. cleanForm removes a returned element's temp file after the
 * caller is done with it.
 */
package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.service.PaperuiService;
import com.cymelia.docushare.conversion.util.DSFormData;
import com.cymelia.docushare.conversion.util.DSFormDefine;
import com.cymelia.docushare.conversion.util.DSFormInfo;
import com.cymelia.docushare.conversion.util.DSFormXML;
import com.cymelia.docushare.conversion.util.DSGuidGenerator;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.object.DSDocument;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Interface to server side of PaperUI conversion
 */
public class PaperuiServer {

    /**
     * Connected by the first constructor that finds it null; testService replaces it whenever a
     * liveness check fails.
     */
    private static PaperuiService pservice = null;
    /**
     * Set once by the constructor from getTempDir; every generated form file is created here.
     */
    private File tmpDir = null;
    private static Logger paperLogger = Logger.getLogger(PaperuiServer.class);

    /**
     * create PaperUI server
     */
    public PaperuiServer() throws DSException {
	// Any failure to connect or to prepare the directory is logged and rethrown as DSException
	// with code UNKNOWN, so construction fails.
	try {
	    if (pservice == null) {
		getPaperuiService();
	    }
	    tmpDir = getTempDir();
	} catch (Exception e) {
	    paperLogger.error("Fail to start PaperuiServer! ",e);
	    throw new DSException(DSException.UNKNOWN, e);
	}
    }

    /**
     * create cover sheet
     */
    public DSContentElement createCoverSheet(DSFormInfo formInfo) 
	throws ConversionException {
	DSFormDefine form = new DSFormDefine(formInfo);
	DSContentElement ele = null;
	try {
	    File formFile = File.createTempFile("dsForm", ".pdf", tmpDir);
	    // This overload does not check for an existing cover sheet, does not test the service and
	    // stores no hash. If outputForm returns false the method returns null.
	    if (form.outputForm(pservice, formFile.getPath())) {
		boolean isTemp = true;
		ele = new FileContentElement(formFile.getPath(), isTemp);
	    }
	} catch (Exception ex) {
	    throw new ConversionException(ex);
	}
	return ele;
    }

    /**
     * create cover sheet from its XML description
     */
    public DSContentElement createCoverSheet(DSSession session, Document formXML) 
	throws ConversionException {
	// Converts the XML to a DSFormInfo and uses the non-overwriting overload. Any exception,
	// including an existing cover sheet, is logged and turned into a null return.
	try {
	    DSFormXML formInfo = new DSFormXML();
	    DSFormInfo destInfo = formInfo.convertToDSFormInfo(session, formXML);
	    return createCoverSheet(session, destInfo);
	} catch (Exception e) {
	    paperLogger.error("printCoverSheet-org.jdom.Document ", e);
	    return null;
	}
    }

    /**
     * create cover sheet
     * @param session the DSSession
     * @param destInfo the destination information
     * @return DSContentElement (maybe null)
     * @throws DSException
     * @throws ConversionException
     */
    public DSContentElement createCoverSheet(DSSession session, DSFormInfo destInfo) 
	throws DSException, ConversionException {
                return createCoverSheet(session, destInfo, false);
    }

    /**
     * create cover sheet
     * @param session the DSSession
     * @param destInfo the destination information
     * @param overwrite whether overwrite the old cover sheet
     * @return DSContentElement (maybe null)
     * @throws DSException
     * @throws ConversionException
     */
    public DSContentElement createCoverSheet(DSSession session, DSFormInfo destInfo, boolean overwrite) 
	throws DSException, ConversionException {
	// Unless overwrite is set, an existing scan cover sheet on the destination stops the method
	// before the class check or rendering.
	if (!overwrite && GlyphScanUtil.hasScanCoversheet(session, new DSHandle(destInfo.getHandle()))){
	    throw new ConversionException("Cover sheet already exists!");
	}
        //set original class name
	DSObject obj = session.getObject(new DSHandle(destInfo.getHandle()));
        DSClass cla = obj.getDSClass();
        destInfo.setOrignalClassName(cla.getOriginalClassName());
        // The original class name is used when present, otherwise the class name. A match on
        // either passes, so a class named "MyDoc" whose original name is "Document" is accepted
        // through its original name.
        String name = cla.getOriginalClassName()==null?cla.getName():cla.getOriginalClassName();
        if(!DSGuidGenerator.targetClassNameList.contains(name) 
           && !DSGuidGenerator.targetClassNameList.contains(cla.getName())){
            paperLogger.error("createCoverSheet : not supported destination! class name = " + name);
            throw new ConversionException("createCoverSheet : not supported destination!");
        }
	DSFormDefine form = new DSFormDefine(destInfo);
	DSContentElement ele = null;
	try {
	    File formFile = File.createTempFile("dsForm", ".pdf", tmpDir);
	    // Checked after the temp file exists. While reconnecting, this call can wait about four
	    // seconds (eight rounds of 500 ms).
	    boolean alive = testService();
	    if (!alive) {
		throw new ConversionException("PaperUI service stopped!");
	    }
	    if (form.outputForm(pservice, formFile.getPath())) {
		ele = new FileContentElement(formFile.getPath(), true);

	        // The stored private property is the form string's hash code and the creation time
	        // joined by a colon. For example, hash 12345 and time 1000 give "12345:1000". It is
	        // written only when rendering succeeded.
	        String hcode = form.getFormStringHashcode()+":"+Long.toString(form.getCreationTime()); 
	        GlyphScanUtil.setPrivateProp(session, destInfo.getHandle(), hcode);
	    }
	} catch (Exception ex) {
	    throw new ConversionException(ex);
	}

	return ele;
    }

    /**
     * Only the DSObject overload of canSupportScanCoversheet reads this list. The other checks
     * read DSGuidGenerator.targetClassNameList.
     */
    private static List<String> targetClassNameList = 
    Arrays.asList("Document", "Collection", "Workspace", "User");
    
    /**
     * determine if current object/class can support scan coversheet
     * @param obj DSObject
     * @return true or false
     */
    public static boolean canSupportScanCoversheet(DSObject obj) 
        throws ConversionException {
        try{
            DSClass cla = obj.getDSClass();
            String cname = cla.getName();
            String orignal = cla.getOriginalClassName()==null?cname:cla.getOriginalClassName();
            if(!targetClassNameList.contains(cname) && !targetClassNameList.contains(orignal)) return false;
            // A Document whose getIsInteract is true is rejected even when its class matches. The
            // cast expects such an object to be a DSDocument. Any exception, a failed cast
            // included, is logged and wrapped in ConversionException.
            if(orignal.equals("Document") && ((DSDocument)obj).getIsInteract())
                return false;
            return true;
        }catch(Exception e){
            paperLogger.error("canSupportScanCoversheet : error ", e);
            throw new ConversionException(e);
        }
    }

    /**
     * determine if the class can support scan coversheet
     * @param cla DSClass
     * @return true or false
     */
    public static boolean canSupportScanCoversheet(DSClass cla) 
        throws ConversionException {
        try{
            String cname = cla.getName();
            String orignal = cla.getOriginalClassName()==null?cname:cla.getOriginalClassName();
            // Decides by class alone, so unlike the DSObject overload it has no interact check.
            if(DSGuidGenerator.targetClassNameList.contains(cname) 
               || DSGuidGenerator.targetClassNameList.contains(orignal)){
                return true;
            }
            return false;
        }catch(Exception e){
            paperLogger.error("canSupportScanCoversheet : error ", e);
            throw new ConversionException(e);
        }
    }


    /**
     * print cover sheet
     */
    public DSContentElement printCoverSheet(DSSession session, Document formXML) 
	throws ConversionException {
	try {
	    // Uses the same XML-to-DSFormInfo step as createCoverSheet(session, formXML). Every
	    // failure is logged and returns null.
	    DSFormXML formInfo = new DSFormXML();
	    DSFormInfo destInfo = formInfo.convertToDSFormInfo(session, formXML);
	    return printCoverSheet(session, destInfo);
	} catch (Exception e) {
	    paperLogger.error("printCoverSheet-org.jdom.Document ", e);
	    return null;
	}
    }

    /**
     * print cover sheet
     * @param session the DSSession
     * @param destInfo the destination information
     * @return DSContentElement (maybe null)
     * @throws ConversionException
     */
    public DSContentElement printCoverSheet(DSSession session, DSFormInfo destInfo) 
	throws ConversionException {
	try {
	    //get stored cover sheet properties
	    Map<String, String> mp = GlyphScanUtil.getScanCoversheetInfo(session, new DSHandle(destInfo.getHandle()));
	    if(mp == null){
		throw new ConversionException("Cover sheet does not exist!");
	    }

	    //get orig class name for destInfo
	    DSObject obj = session.getObject(new DSHandle(destInfo.getHandle()));
	    DSClass cla = obj.getDSClass();
	    destInfo.setOrignalClassName(cla.getOriginalClassName());

	    // build form definition from the stored properties
	    DSFormDefine form = new DSFormDefine(destInfo, mp);
	    DSContentElement ele = null;
	    File formFile = File.createTempFile("dsForm", ".pdf", tmpDir);
	    boolean alive = testService();
	    if (!alive) {
		throw new ConversionException("PaperUI service stopped!");
	    }
	    if (form.outputForm(pservice, formFile.getPath())) {
		ele = new FileContentElement(formFile.getPath(), true);
	    }
	    return ele;
	} catch (Exception ex) {
	    // Every failure, including the "does not exist" and "service stopped" ConversionExceptions
	    // thrown above, is wrapped again as the cause of a new ConversionException.
	    throw new ConversionException(ex);
	}
    }

    public DSFormData[] convert(DSContentElement[] input, ConversionRequest dest) 
	throws RemoteException {
	// Both convert overloads test liveness first and report a dead service as RemoteException. The
	// conversion itself, and the hasForward flag, are handled entirely by the service.
	boolean alive = testService();
	if (!alive) {
	    throw new  RemoteException("PaperUI service stopped!");
	}
	return pservice.convert(input, dest);
    }

    public DSFormData[] convert(DSContentElement[] input, ConversionRequest dest, boolean hasForward) 
	throws RemoteException {
	boolean alive = testService();
	if (!alive) {
	    throw new  RemoteException("PaperUI service stopped!");
	}
	return pservice.convert(input, dest, hasForward);
    }

    /**
     * clean converted forms after using: clean temporary file in disk
     */
    public void cleanForm(DSContentElement form) {
	// A local file is deleted with retries. num++ < 3 is checked only after a failed delete, so
	// num values 0, 1 and 2 allow three 60 ms sleeps, giving four attempts in all. A file that
	// still exists is deleted at JVM exit. Elements without a local file get destroy(). Errors are
	// logged and never thrown.
	try {
	    String localFile = form.getLocalFileName();    
	    if (localFile != null && localFile.length() > 0) {
		File temp = new File(localFile); 
		int num = 0;
		while(!temp.delete() && num++ < 3) {
		    Thread.currentThread().sleep(60);
		}
		if (temp.exists()) {
		    temp.deleteOnExit();
		}
	    } else {
		form.destroy();
	    }
	} catch (Exception e) {
	    paperLogger.error("Clean form error", e);
	}
    }

    /**
     * get temp file directory
     */
    private File getTempDir() throws Exception {
	File temp = null;
	// Uses the install directory's temp folder. If it is missing, unreadable or unwritable, the
	// JVM default temp directory is found by creating a probe file, taking its parent and deleting
	// the probe.
	String dsTempName = System.getProperty("com.cymelia.docushare.install") 
          + File.separator+"temp"; 
	File dsTemp = new File(dsTempName);
	if (!dsTemp.exists() || !dsTemp.canRead() || !dsTemp.canWrite()) {
	    File tempFile = File.createTempFile("dspaper", "xxx");
	    dsTempName = tempFile.getParent();
	    tempFile.delete();
	}
	// The ds_paper subdirectory is created when absent. Its parent was already confirmed or
	// discovered above, so mkdir only needs to create this last level.
	String tempPath = dsTempName + File.separator+"ds_paper";
	temp = new File(tempPath);
	if (!temp.exists() || !temp.isDirectory()) {
	    temp.mkdir();
	}
	return temp;
    }

    /**
     * lookup paperui service
     */
    private void getPaperuiService() throws Exception {
	// Looks the service up by the name "PaperUI" through ServiceLocator.OPS. The result goes into
	// the static field, replacing the reference for all instances.
	pservice = (PaperuiService)DSConnect.connect("PaperUI", ServiceLocator.OPS);
    }

    /**
     * test paperui service, if it stopped, we reconnect to it
     */
    private synchronized boolean testService() {
	// Synchronized, so concurrent callers reconnect one at a time. Each of up to eight rounds asks
	// the service whether it is alive. On false or an exception it sleeps 500 ms and reconnects,
	// ignoring reconnect errors. The method returns false only after all eight rounds fail, and
	// the connection made in the last round is not tested.
	boolean alive = false;
	for (int loop = 0; !alive && loop < 8; loop++) {
	    try {
		alive = pservice.isPaperuiServiceAlive();
	    } catch (Exception e) {
		paperLogger.error("Try paperui service error:", e);
		alive = false;
	    }
	    try {
		if (!alive) {
		    Thread.currentThread().sleep(500);
		    getPaperuiService();
		}
	    } catch (Exception e) {}
	}
	return alive;
    }
}
