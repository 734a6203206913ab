package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * This rest service provides the capability of converting various document types to other supported document types.
 * The conversion mechanism used is the converter framework.
 *
 * The general pattern of the service is:
 * 1. Download the blob/content from DocuShare to the filesystem
 * 2. Convert the file using the converter API. The location of the downloaded blob is the input
 * 3. Upload the converted document to DocuShare. The content is posted to /elf/content
 *    to generate a temporary upload location, then the file is copied to this location
 * 4. Create a rendition of the version from the uploaded content
 */
@BaseRoute("/shadow")
@Path("/falcon/contentRule/conversion/convert")
@Documentation("documentation.xml")

public class Convert   extends ShadowResource {
     /**
      * Created once in the constructor; each request builds a fresh ConversionService from the
      * site preferences read at that moment.
      */
     private ConversionServiceFactory conversionServiceFactory = null;

	// Shadow services injected into this class
	private final ShadowAccess shadowAccess;
	private final ObjectOperations objectOperations;

	// APIs
	private final String URI_PROPERTIES = "/elf/search?query=/object/%s/elf/content/query";
	private final String URI_ELF_CONTENT = "/elf/content";
	private final String URI_CREATE_RENDITION = "/object/%s/falcon/rendition";
	private final String URI_CONVERSION_PREFERENCE ="/elf/preferences/falcon.contentRules.conversion/ConversionProperties/site/public";
	private final String URI_OBJECT_CONTENT = "/object/%s/elf/content";
	private final String XPATH_CLASS = "/found/objects/object/@class";
	private final String XPATH_MIMETYPE = "/found/objects/object/ContentBearing/mimetype";
	private final String XPATH_URI = "/found/objects/object/ContentBearing/uri";
	private final String XPATH_FILENAME = "/found/objects/object/ContentBearing/filename";
	private final String XPATH_CONTENT_REF = "/content/data/@ref";
	private final String CONVERSION = "Conversion";
	private final String XML_CREATE_CONTENT = "<content><create/></content>";
	private static final String MESSAGE_FILE = "messages.xml";
	private static final String MESSAGE_PATH = "falcon/contentRules/conversion";
	private final MessageFileUtil messageFileUtil;
	private final Schema schema;
	

	// Logger
	private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.falcon.contentRule.conversion.shadow.Convert");

    // ----------------- Constructor
    /**
     * Shadow will Guice-inject the shadowAccess, objectOperations, including messageFileUtil instances
     *
     * @param shadowAccess  - Results from GET/POST calls to DocuShare return String xml and a JDOM document
     */

    @Inject
    public Convert(ConversionServiceFactory conversionServiceFactory, ShadowAccess shadowAccess,
            ObjectOperations objectOperations, MessageFileUtil messageFileUtil, Schema schema) {
        this.conversionServiceFactory = conversionServiceFactory;
		this.shadowAccess = shadowAccess;
        this.objectOperations = objectOperations;
        this.messageFileUtil = messageFileUtil;
        this.schema = schema;

    }

/**
 * GET to list all the supported conversion types.
 */
	@Get("xml")
    public Representation represent() throws ResourceException {
	// The service is rebuilt from current preferences on every GET, so changes to the conversion
	// preference show up without a restart.
	ArrayList<String> alDstRendition = conversionServiceFactory.create(getProperties()).getDstRenditionTypes();
		Element eResponse 		= new Element ("response");
		Element eRenditionTypes = new Element ("RenditionTypes");

		for (String s : alDstRendition) {
			eRenditionTypes.addContent (new Element ("RenditionType").addContent(s));
		}
		eResponse.addContent(eRenditionTypes);
		return createJDOMRepresentation(MediaType.APPLICATION_XML,new Document (eResponse));
	}
/**
 * Post the request to convert a version to a different rendition.
 */
@Post("xml")
public Representation acceptRepresentation(Representation entity) throws ResourceException {
	// Validation happens before doPost, which still assumes handle, dstType and preferred are all
	// present and reads their text directly.
	Document document = getValidatedEntityAsDocument(entity);

	return createJDOMRepresentation(MediaType.APPLICATION_XML,doPost (document));
}

/**
	* Convert a version to a rendition of the destination type
*
	* <request>
	*	 <convert>
	*		<handle>12345</handle>
	*		<dstType>text/html</dstType>
	*		<preferred>true</preferred>
	**/
private Document doPost(Document document)  {

	// Declared outside the try so the finally block can remove whatever temporary folder was
	// created, even when a later step fails.
	String tmpDirectory = null;

	try {
		// Object handle of the item (must be a version)
		String handle = JDOMUtil.selectElement(document, "/request/convert/handle").getText();
		// Destination mime type
		String dstType= JDOMUtil.selectElement(document, "/request/convert/dstType").getText();
		// Preferred rendition
		String preferred= JDOMUtil.selectElement(document, "/request/convert/preferred").getText();


		// Get the properties for this object and check to see if it is a version and retrieve the mime type
		Document versionProp = shadowAccess.get(String.format(URI_PROPERTIES, handle));//check to see if it is a version
        // A search result with no object makes selectAttribute yield nothing to read; that
        // surfaces as a 500 through the generic catch below.
        String versionClass = JDOMUtil.selectAttribute (versionProp, XPATH_CLASS).getValue();
        if (!versionClass.equalsIgnoreCase("com.cymelia.xcm.falcon.Version")) {
        	logger.error ("Convert.doPost: " + handle + " is not a version");
    	    throw new ResourceException(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY,handle + " is not a version");
	    }
        String mimeType = JDOMUtil.selectElement(versionProp, XPATH_MIMETYPE).getText();
        String oldFileName = JDOMUtil.selectElement(versionProp, XPATH_FILENAME).getText();
    	logger.info("Convert.doPost: mimetype " + mimeType + " for " +  oldFileName);
        // OneNote files stored as octet-stream are treated as OneNote
        String extension = oldFileName.substring(oldFileName.lastIndexOf('.')+1);
        // Only the octet-stream plus ".one" pair is remapped; a name without a dot yields the
        // whole name as the extension and never matches.
        if (mimeType.equalsIgnoreCase("application/octet-stream") &&
        	extension.equalsIgnoreCase("one")) {
        	mimeType = "application/onenote";
        }
        logger.info("Convert.doPost: mimetype " + mimeType + " for " +  oldFileName);



//      Set up property list for the conversion process
        ConversionService conversionService = conversionServiceFactory.create(getProperties());

        // Resolved before any content is created or downloaded, so an unsupported pair fails with
        // 415 without touching the filesystem.
        String converterName = getConverterName (mimeType, dstType, conversionService);

        // The temporary upload location must exist first, because the working folder is created
        // beside the file it points to.
        String contentUri = getContent();
        // From here on tmpDirectory is non-null, so every exit path deletes it in the finally
        // block.
        tmpDirectory = getTmpDirectory(contentUri);

        String src = getCopiedSrcFile (String.format(URI_OBJECT_CONTENT,handle), tmpDirectory, oldFileName);
        logger.info("Convert.doPost: mimetype " + mimeType + " for " +  src);

        Long fileLength = 0L;
        String newFileName = null;
//		Perform the conversion.
        try {
		logger.info ("Convert.doPost: start convertion ");
				newFileName = conversionService.convert (src, tmpDirectory, mimeType, dstType, null, converterName);
			logger.info ("Convert.doPost: convertion completed");
		} catch (Exception e) {
			logger.error ("Convert.doPost: " + e.getMessage());
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL,e);// return a 500 from the rest API call.
		}

		// The converter returns a path; a missing file also has length 0 and is rejected the same
		// way as an empty one.
		File f = new File (newFileName);
		fileLength = f.length();
		if (fileLength == 0L) {
			logger.error ("Convert.doPost: File length is 0 ");
		throw new ResourceException(Status.SERVER_ERROR_INTERNAL,"Converted File is empty ");
		}
        // The converted bytes are copied over the upload location, and the URI string posted to
        // the rendition call stays the same.
        contentUri = copyFile (f, contentUri).toString();

        String fileName = getFileName (oldFileName, newFileName);
                
//		Post rendition to DocuShare and return the XML response to the caller, delete the temp area
        logger.info ("Convert.doPost: going to create rendition");
		return uploadRendition (handle, contentUri, fileName, fileLength, preferred);
	}  catch (ResourceException re) {
	    throw re;
	} catch (Exception e) {
		throw new ResourceException(Status.SERVER_ERROR_INTERNAL,e);
	}
	finally {
		if (tmpDirectory  != null) {
				File f = new File(tmpDirectory);
				deleteTmpFolder (f);
		}
	}
}

/**
 *	Create a uniquely named temporary folder next to the file the uri points to.
*/
private String getTmpDirectory(String uri) {
	try {
		URL url = new URL (uri);
		File f;
		try {
			// toURI can fail on paths with characters that are not valid in a URI; the raw URL
			// path is the fallback.
			f = new File(url.toURI());
		} catch (URISyntaxException e) {
			f = new File(url.getPath());
		}
		if (!f.exists()) {
			throw new Exception("Convert.getTmpDirectory: file not exists " + uri);
		}
		File parent = f.getParentFile();
		if (parent == null) {
			throw new Exception("Convert.getTmpDirectory: parent not exists " + uri);
		}
		File conversion = null;
		// Loops until an unused name is found; a clash of random UUIDs is unlikely, so this almost
		// always runs once.
		do {
				UUID idOne = UUID.randomUUID();
				conversion = new File (parent.getAbsolutePath() + File.separator + CONVERSION + idOne);
		} while(conversion.exists());
		// The result of mkdir is not checked; a failure only shows up later when files are written
		// into the folder.
		conversion.mkdir();
		
		return conversion.getAbsolutePath();
	}
	catch (Exception e) {
	    logger.error ("Convert.getTmpDirectory: Cannot get tmp directory from " + uri);
		throw new ResourceException(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY,e);
	}
}
/**
 *	Recursively delete a folder and its subfolders.
 */
private void deleteTmpFolder (File file) {


	if(file.exists()){
		if(file.isDirectory()){
			// listFiles returns null if the directory cannot be listed, which would throw here,
			// outside any catch in this method.
			for(File c : file.listFiles()){
				deleteTmpFolder(c);
			}
		}
		if(!file.delete()){
			logger.error ("Convert.deleteTmpFolder: failed to delete file: " + file.getAbsolutePath());
		}
	}
}

/**
 * This is used to fetch the file pointed to by the uri and create a local source copy using the fileName
 * as the name of the file.
 */
private String getCopiedSrcFile(String docUri, String folder, String fileName) {
	try {
		// Remove path and just get the file name
		String justFileName = new File(fileName).getName();
		logger.debug("Convert.getCopiedSrcFile: started with this file name from the uri: " + fileName + " and tweaked it to " + justFileName);
		String tempDocFileName = folder + File.separator + justFileName;
		// Open input stream and copy the file locally and return its name.
		Representation sr = shadowAccess.getRepresentation(docUri);

		InputStream is = sr.getStream();
		writeTempFile(is, tempDocFileName);
		return tempDocFileName;
	}catch (Exception e) {
		logger.error ("Convert.getTempDocFile met exception: " + e.getMessage());
		throw new ResourceException(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY,e);
	}
 }

/**
 *
 *	Creates a temporary file and copies an input stream in it.  The name of the file to create is provided
 */

private void writeTempFile (InputStream is, String tempFileName) throws Exception{
	FileOutputStream fos = null;
	try{
		fos= new FileOutputStream(tempFileName);
		int bytesRead;
		byte[] buf = new byte[1024];
		// The loop stops on any non-positive read, so both end of stream (-1) and a zero-length
		// read end the copy.
		while ((bytesRead = is.read(buf))>0) {
			fos.write(buf, 0, bytesRead);
		}
	}
	catch(Exception e) {
		throw e;
	}
	finally{
		if (fos != null) {
			fos.close();
		}
		// The stream is closed here even though the caller opened it, so the caller must not reuse
		// it.
		is.close();
	}
}

private static URL copyFile (File f, String uri) throws Exception{
	URL url = new URL (uri);
	File target;
	try {
		target = new File(url.toURI());
	} catch (URISyntaxException e) {
		target = new File(url.getPath());
	}
	// REPLACE_EXISTING is needed because the upload location already exists as a file.
	Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	return url;
}
// URI is the results of a POST to the ELF API
private String getContent() throws Exception {

	// Posting an empty create request reserves a new content slot; its ref attribute is the file
	// URI that copyFile later overwrites.
	Document doc = shadowAccess.post(this.URI_ELF_CONTENT, XML_CREATE_CONTENT);
	String path = JDOMUtil.selectAttribute (doc, XPATH_CONTENT_REF).getValue();
	return path;
}
/**
 *	Given the mime types get the key to the conversion properties identified in the properties file.
 *	If the conversion mapping is not found then throw an error.
 */
private String getConverterName(String mimeType, String dstType, ConversionService conversionService) {

	String name;
	logger.info ("convert: mimeType >" + mimeType + "< dstType >" + dstType + "<");
//	If not found return the name as null.
	name = conversionService.getConverter(mimeType, dstType);
	logger.info ("convert: name >" + name + "<");

	if (name != null) {
		return name;
    }
	// Reached only when no converter exists; both mime types are turned into their localized menu
	// labels, falling back to the raw type.
	Document schemaDoc = schema.getLocalizedSchema();
    Map<String,String> params = new HashMap<String, String>();
    params.put ("originalMimeType",JDOMUtil.ref(schemaDoc,			
				String.format("/classes/mixin[@name='com.cymelia.xcm.elf.ContentBearing']/property[@name='mimetype']/type/menuItems/item[value='%s']/label", mimeType),
				mimeType));
	params.put ("newMimeType",JDOMUtil.ref(schemaDoc,			
				String.format("/classes/mixin[@name='com.cymelia.xcm.elf.ContentBearing']/property[@name='mimetype']/type/menuItems/item[value='%s']/label", dstType),
				dstType));

	throw new ResourceException(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE, 
	new WebUserException(messageFileUtil.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "notSupported", params)));

}
/**
 *	given the filename, contentUri and docHandle create the rendition. The converted document is the source file
 *	The filename is the output file name.
 */
/*<multipart>
	<contentLength>93376055</contentLength>
	<content>/content/1</content>
	<filename>plan001.pdf</filename>
	<data><preferred>true</preferred></data>
</multipart>
*/
private Document uploadRendition  (String handle, String contentURL, String fileName, Long fileLength, String preferred){

	Element eMultipart = new Element ("multipart");
	eMultipart.addContent(new Element ("contentLength").addContent(fileLength.toString()));
	eMultipart.addContent(new Element ("filename").addContent(fileName));
	eMultipart.addContent(new Element ("content").addContent(contentURL));
	Element eData = new Element("data");
	// Any value other than a case-insensitive "true", including an empty string, is sent as
	// "false".
	eData.addContent (new Element ("preferred").addContent((preferred.equalsIgnoreCase("true")? "true": "false")));

	eMultipart.addContent(eData);
	logger.info ("Convert.uploadRendition: request: " + JDOMUtil.jdomToString(eMultipart));
    Document	result = shadowAccess.post(String.format(URI_CREATE_RENDITION, handle),new Document (eMultipart));
    logger.info ("Convert.uploadRendition: result: " + JDOMUtil.jdomToString(result));
    return result;
}
/**
 *  This method is used to create a new file name that will be used to store converted rendition. If file extension
 *  returned by the converter plugin is different, then new name with extension is used. This allows conversion
 *  to extensions other than those associated with the mime type.
 */
private String getFileName (String oldFileName, String newFileName) {

	if (oldFileName.indexOf(".") != -1) {
		// The base name is kept and the converter's extension is used, e.g. "plan.doc" and
		// ".../x.pdf" give "plan.pdf". If newFileName has no dot, lastIndexOf is -1 and the whole
		// path is appended.
		String fileName = oldFileName.substring(0,oldFileName.lastIndexOf(".")) + newFileName.substring(newFileName.lastIndexOf(".")) ;
		return fileName;
	}
	return oldFileName;
}

/**
 *  Retrieve the conversion property preferences employed by the conversion services.
 */
 private Properties getProperties() {
 		Properties property = new Properties();
 	// A failure to read preferences is only logged; an empty Properties object is returned and the
 	// converter factory must cope with it.
 	try {
	 	Document doc = shadowAccess.get(URI_CONVERSION_PREFERENCE);

		logger.info ("Convert.getProperties: " + JDOMUtil.jdomToString(doc));

		 List<Element> lseProperty 	= JDOMUtil.selectElements (doc, "preferences/properties/property");

	 	for (Element e:lseProperty) {
	 		property.put(e.getAttributeValue("name"), e.getTextTrim());
			logger.info ("Convert.getProperties: " + e.getAttributeValue("name") +":" + e.getTextTrim());

	 	}
	} catch (Exception e) {
		logger.error ("Convert.getProperties: " + e.getMessage());
	}
 	return property;
 }

}
