/*
 * Status logger for CSV batches that writes a status CSV per batch beside a copy of the source
 * file. load copies the batch file into the receive directory, reads that copy into a map from
 * first column to the rest of the line, and creates the status file. success and error then append
 * one row per record id, echoing the source row plus the outcome. load must run first, because
 * until it sets statusUrl and fills sourceData nothing gets written.
 */
package com.cymelia.raptor.kite.intake;

import com.cymelia.raptor.kite.util.URIUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CSVStatusLogger extends Status {

    
    public static final String STATUS_EXT_CSV = ".status.csv";
    private URL copyUrl;
    private URL statusUrl;
    
    private final List<String> processedRecords;
    /**
     * Maps a record's first CSV field, with any quotes, to the rest of its line after the first
     * comma.
     */
    private final HashMap<String, String> sourceData;
    
    public CSVStatusLogger(Path path, boolean statusDelete, String queueName) {
        super(path,statusDelete,queueName);
        processedRecords = new ArrayList<String>();
        sourceData = new HashMap<String, String>();
    }
    
    @Override
    public void load(String statusFolder, String statusName) {
        try {
            // super.load runs first because rcvDir, used for both the copy and the status file, is
            // inherited from Status.
            super.load(statusFolder, statusName);
            copyUrl = new URL(URIUtil.endsWithSlash(rcvDir.toURI()).toURL(), path.getFileName().toString());
            URI copyUri = copyUrl.toURI();
            Path copyPath = Paths.get(copyUri);
            Files.copy(path, copyPath);
            
            readSourceFile();
            
            // The status name is the batch file name up to its first dot plus STATUS_EXT_CSV:
            // "orders.v2.csv" gives "orders.status.csv". A name with no dot makes substring throw,
            // and the catch below logs it, leaving statusUrl unset.
            statusUrl  = new URL(URIUtil.endsWithSlash(rcvDir.toURI()).toURL(), 
                            path.getFileName().toString().substring(0,path.getFileName().toString().indexOf(".")) 
                            + STATUS_EXT_CSV);
        
            URI statusUri = statusUrl.toURI();
            Path statusPath = Paths.get(statusUri);
            logger.debug("CSVStatusLogger.load: this is my status file: " + statusPath + ", Does it exist? "  + Files.exists(statusPath));
            // An existing status file is kept, so new rows go after the rows already in it.
            if (!Files.exists(statusPath)) {
                Files.createFile(statusPath);
            }

            // Writes the header row only if the source's first column header is FileName, plain or
            // quoted; otherwise updateStatus finds no match and writes nothing.
            updateStatus("FileName", "IngestionStatus");
            
        } catch(RuntimeException | URISyntaxException | IOException e) {
            // Failures are logged, not rethrown, so where statusUrl stayed null every later status
            // write is a no-op.
            logger.error("load: " + e);
        }
    }
    
    @Override
    public synchronized void success(String id, String handle, long size) {
        super.success(id, handle, size);
        logger.debug("CSVStatusLogger.success: updating success for id " + id + " with handle " + handle + " with size " + size);
        // Appends the record's source row with the new handle as its last field.
        updateStatus(id,handle);
    }
    
    @Override
    public synchronized void error(String id, Exception e) {
        super.error(id, e);
        // The outcome field is the exception's toString followed directly by its message, with no
        // separator.
        updateStatus(id,e.toString()+e.getMessage());
    }
    
    private synchronized void updateStatus(String find, String append) {
            
        try {
            if(sourceData != null) {
            if(sourceData.get(find) != null ) {
                writeStatus(find.concat("," + sourceData.get(find).concat("," + append)));
            } else if (sourceData.get("\"" + find + "\"") != null) {
                writeStatus(find.concat("," + sourceData.get("\"" + find + "\"").concat(",\"" + append + "\"")));
            }
            }
        } catch(Exception e) {
            logger.error("updateStatus: " + e);
        }
    }
    
    private synchronized void writeStatus(String status) {
        try {
            if(status != null && statusUrl != null) {
                // Opens the file in append mode for each row, so every call adds one line and the
                // file is not held open between records.
                try (PrintWriter printStatus = new PrintWriter(new BufferedWriter(new FileWriter(Paths.get(statusUrl.toURI()).toString(), true)))) {
                    printStatus.println(status);
                    printStatus.flush();
                    printStatus.close();
                } catch (IOException e) {
                    logger.error("writeStatus: " + e);
                    e.printStackTrace();
                }
            } 
        } catch(Exception e) {
            logger.error("writeStatus: " + e);
        }
    }
    
    private synchronized void readSourceFile() {
        String updatedRecord = null;
        BufferedReader read = null;
        try {
            if(copyUrl != null) {

                read = new BufferedReader(new FileReader(Paths.get(copyUrl.toURI()).toString()));
                while ((updatedRecord = read.readLine()) != null) {
                    String[] record = updatedRecord.split(",");
                    // The key is the text before the first comma and the value is the rest: a,b,c
                    // gives a mapped to b,c. A line with no comma maps to itself, since indexOf
                    // returns -1 and substring(0) is the whole line. A later line with the same
                    // key replaces the earlier one.
                    sourceData.put(record[0], updatedRecord.substring(updatedRecord.indexOf(",")+1));
                }
            } 
        } catch(Exception e) {
            logger.error("updateStatus: " + e);
        } finally {
            if (read != null) {
                try {
                    read.close();
                }
                catch (Exception e)
                {
                    logger.error("updateStatus: " + e);
                }
            }
        }
    }
    
    /**
     * Replaces the file's contents with the processedRecords entries written back to back, without
     * line separators.
     */
    private synchronized void writeStatusAll(URL file) {
        try {
            FileWriter writer = new FileWriter(Paths.get(file.toURI()).toString());
            for(String status : processedRecords) {
                writer.write(status);
            }
            writer.close();
        } catch(Exception e) {
            logger.error("writeStatus: " + e);
        }
    }
}
