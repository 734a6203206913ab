package com.cymelia.raptor.kite.intake;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.EnumSet;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class EmailFolderValidator extends FolderValidator {

	private Path metadataPath;
	
    @Override
    public boolean validate(Path path) {
    	return true;
    }

    Path getMetaFilePath(Path path) {
    	Path metaFilePath;
    	
    	try {
        	String metaFilePathStr = "";
	    	/* metadata file path will be <folder path>/<folder name>.xml 
	    	 * e.g. /var/data/content_intake/service_email/<uuid>/<uuid>.xml
	    	 */
	    	String fileSeparator = System.getProperty("file.separator");
	    	
	    	/*
	    	 * strip a trailing separator from the folder path, take the last path
	    	 * segment as folder name and append it with ".xml" to the folder path
	    	 */
	    	String folderPath = path.toString();
	    	String folderPathWithoutSlash = folderPath;
	    	String folderName = "";
	    	int lastIndexOfFileSeparator = folderPath.lastIndexOf(fileSeparator);
	    	int folderPathLen = folderPath.length();
	    	if (lastIndexOfFileSeparator == folderPathLen) {
	    		folderPathWithoutSlash = folderPath.substring(0, lastIndexOfFileSeparator-1);
	    	}
	    	lastIndexOfFileSeparator = folderPathWithoutSlash.lastIndexOf(fileSeparator);
	    	folderName = folderPathWithoutSlash.substring(lastIndexOfFileSeparator, folderPathWithoutSlash.length());
	    	metaFilePathStr = metaFilePathStr + folderPathWithoutSlash;
	    	metaFilePathStr = metaFilePathStr + fileSeparator;
	    	metaFilePathStr = metaFilePathStr + folderName;
	    	metaFilePathStr = metaFilePathStr + ".xml";
	    	metaFilePath = path.resolve(metaFilePathStr);
	    	return metaFilePath;
    	}
    	catch (Exception e) {
    		logger.error(String.format("CIM uploading email: exception %s", e.getMessage()));
    		return null;
    	}
    	    	
    }

    
    /**
     * Check for the existence of a file called .unlock in the given folder. Note this is a File object.  
     * @param path
     * @return
     */
    public boolean lockFileExists(Path path) {
    	String metaPath = path.toString() + File.separator + ".unlock";
    	
    	try {
    		File fs = new File (metaPath);
    		if (fs.exists()) {
        		logger.debug(String.format("EmailFolderValidator::lockFileExists(): lock file path %s exists",
        				metaPath));
    			return true;
    		}
    		else {
         		logger.debug(String.format("EmailFolderValidator::lockFileExists(): lock file path %s does not exist",
         				metaPath));
    			return false;
    		}
    		
    	}
    	catch (Exception e) {
     		logger.debug(String.format("EmailFolderValidator::lockFileExists(): lock file path %s does not exist due to exception %s",
     				metaPath,
     				e.getMessage()));
			return false;
    	}
    }    
    /* For email service, checkAccess checks that the .unlock file exists and that message.eml
     * and the files specified in <folder-name>.xml are openable
     * 
     */
    @Override
    public boolean checkAccess(Path path) {
    	
    	logger.debug(String.format("EmailFolderValidator::checkAccess() for path %s", path.toString()));
    	
    	// Check for an .unlock file. If not here, skip this folder, as in the next iteration, we will
    	// likely see it
    	if (!lockFileExists(path)) {
    		return false;
    	}
    	
    	logger.debug(String.format("EmailFolderValidator::checkAccess() for path %s, passing lockFileExists()",
    			path.toString()));
    	
    	if (isReadable(path)) {
        	logger.debug(String.format("EmailFolderValidator::checkAccess() for path %s, passing isReadable(), file is readable",
        			path.toString()));
    	
    		try {
    			// Get the metadata file name (39-409788002522155.xml)
    			metadataPath = getMetaFilePath(path);
            	logger.debug(String.format("EmailFolderValidator::checkAccess() for path %s, passing getMetaFilePath(), metadataPath is %s",
            			path.toString(),
            			metadataPath.toString()));
    			
    			// Get the metadata stream based on file name "39-409788002522155.xml"
    	    	Document metadataDoc;
    	    	try (InputStream is = Files.newInputStream(metadataPath, StandardOpenOption.READ)) {
    	    		metadataDoc = JDOMUtil.jdomParse(is);
    	    	}
                logger.debug(String.format("EmailFolderValidator::checkAccess() for path %s, passing jdomParse(), metadataDoc is %s",
                		path.toString(),
                		JDOMUtil.jdomToString(metadataDoc)));
    	    	    	    	
                // Check that we can open "message.eml"
    	    	List<Element> emlFileList = JDOMUtil.selectElements(metadataDoc, "/EmailServiceUpload/emlFile");
                String emlFile = emlFileList.get(0).getValue();
                Path emlFilePath = FileSystems.getDefault().getPath(emlFile);
                FileChannel fc = FileChannel.open(emlFilePath, EnumSet.of(StandardOpenOption.READ));
                // done with file, close the channel
                fc.close();

                logger.debug(String.format("EmailFolderValidator::checkAccess() for path %s, done checking message.eml",
                		path.toString()));
    	    	
                // Check that we can open all attachments in "attachments" element
                List<Element> attachmentList = JDOMUtil.selectElements(metadataDoc, "/EmailServiceUpload/attachments/attachment");
                for (Element e : attachmentList) {
                	String attachment = e.getText();
                    Path attachmentPath = FileSystems.getDefault().getPath(attachment);
                    fc = FileChannel.open(attachmentPath, EnumSet.of(StandardOpenOption.READ));
                    // done with file, close the channel
                    fc.close();
                }

                logger.debug(String.format("EmailFolderValidator::checkAccess() for path %s, done checking attachments",
                		path.toString()));
                
                return true;
    		}
    		catch (IOException ioe) {
    			logger.error(String.format("EmailFolderValidator::checkAccess() failed for path %s due to exception %s",
    					path.toString(),
    					ioe.getMessage()));
    			return false;
    		}
    		catch (JDOMException jde) {
    			logger.error(String.format("EmailFolderValidator::checkAccess() failed for path %s due to exception %s",
    					path.toString(),
    					jde.getMessage()));
    			return false;
    		}
    	}
    	else {
    		logger.debug(String.format("EmailFolderValidator::checkAccess() for path %s, passing isReadable(), file is not readable",
            		path.toString()));
    		return false;    		
    	}
    	
    }
}
