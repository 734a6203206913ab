/*
 * Contract for exporters that send repository content to a destination. Implementations supply a
 * schema document and a connection test. They export documents, versions, renditions and mail
 * messages from cached files together with key-to-list value maps, and they maintain destination
 * titles, preferred versions and return URLs. String results and their meaning are defined by each
 * implementation.
 */
package com.cymelia.docushare.exporter.ds;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.jdom.Document;

/*
 * Interface for all disk exporter to implement
 * 
 */

public interface DSExporter {

    public Document getSchema();
    
    boolean testConnection();
    
    String exportDocument(File cacheFileDirectory, String filename,
            Map<String, ArrayList<String>> valueMap,
            String path, String destination);

    public String exportVersion(File cacheFileDirectory,
            Map<String, ArrayList<String>> valueMap,
            String destination);

    public String exportRendition(File cacheFileDirectory,
            Map<String, ArrayList<String>> valueMap, String destination);

    public void updateDestinationVersionOrRenditionTitle(String destination,
            String filename);

    public String getPreferredVersion(String string);

    public String verifyFirstVersion(String string);

    public String setPreferredVersion(String metaHandle, String versionHandle);

    /**
     * The final argument gives each File its own value map, in the same key-to-list-of-strings
     * shape as valueMap.
     */
    public String exportMailMessage(String filename,
            Map<String, ArrayList<String>> valueMap,
            String path, String body,
            Map<File, Map<String, ArrayList<String>>> map);
    
    public String exportMailMessageAsAttachment(String filename,
            Map<String, ArrayList<String>> valueMap,
            String path,
            Map<File, Map<String, ArrayList<String>>> map);

    public boolean validateRootParent(String destination);

    public String generateReturnURL(String folderPath, String Path);

    public String getDynamicPathSeparator();
   
}
