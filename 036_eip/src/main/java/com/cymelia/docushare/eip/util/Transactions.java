package com.cymelia.docushare.eip.util;

import com.cymelia.docushare.eip.servlets.EIPConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class contains two scan log files: scanLog and scanLogBackup
 * - Files explanation:
 *      scanLog: File containing scan log. 
 *      scanLogBackup: Back up of Scan Log   
 */
public class Transactions {
    
    //total transacation numbers
    private static int totalLines = 0;
    private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
    
    /**
     * Add a transaction to end of files
     * @param t the transaction to add
     * 
     */
    public synchronized static void add( final Transaction t ) {
        writeToFile(t);
    }
    
    /**
     * Set the new capacity for scan log files
     * @param nlines the new capacity
     */
    public static void setCapacity(int nlines) {
        if(Transactions.totalLines > nlines) {
            Transactions.totalLines = nlines;
        }
        return;
    }
    
    
    /**
     * this method reads the current scan log file and counts its number of lines.
     * 
     */
    public static void init(){
        try{
            
            File f = new File(EIPConfig.getScanLogFilePath());
            if(!f.exists()) {
                return;
            }
      
            BufferedReader reader = new BufferedReader( new InputStreamReader(new FileInputStream(new File(EIPConfig.getScanLogFilePath()) ), "UTF8") );
      
            totalLines = 0;
            String sCurrentLine;
            while ( (sCurrentLine = reader.readLine()) != null ) {
                totalLines++;
            }
            
            reader.close();
            
        } catch(Exception e) {
            logger.error(e.getMessage());
            throw new EIPException(e);
        }
        
        return;
    }

    
    /**
     * returns the last transactions from the logs.  
     * Number of transactions cannot be greater than the defined capacity.
     */
    public static ArrayList<Transaction> get() {
        ArrayList<Transaction> transactions =  new ArrayList<Transaction>();   
        String sCurrentLine;
        try{
                    
            BufferedReader reader = null;
     
            int nlines =   totalLines - Integer.parseInt(EIPConfigParser.getScanLogDisplayLines());
            
            /*
             * if number of lines in the current log is not enough (nline<0) 
             * -> take the last (-nlines) lines in the backup.
             * Start by going to line: the number of lines - (-nlines) => thus  totalBackupLines += nlines;
             */
            if(nlines < 0) {
                // check if we have backup
                File f = new File(EIPConfig.getScanLogBackupFilePath());
                if(f.exists()) {
                    reader = new BufferedReader( new InputStreamReader(new FileInputStream(new File(EIPConfig.getScanLogBackupFilePath() ) ), "UTF8") );
                    int totalBackupLines = 0;
                    while ( reader.readLine() != null ) {
                        totalBackupLines++;
                    }
                    reader.close();
                    
                    reader = new BufferedReader( new InputStreamReader(new FileInputStream(new File(EIPConfig.getScanLogBackupFilePath() ) ), "UTF8") );
               
                    /* negative sign of nlines. 
                     * we consider that there are some missing lines (so adding them updates the total) */
                    totalBackupLines += nlines;
                   
                    for( int i = totalBackupLines; i > 0 && (sCurrentLine = reader.readLine())!=null; i--);
                    while ( (sCurrentLine = reader.readLine()) != null ) {
                        Transaction t = new Transaction(sCurrentLine);
                        transactions.add(t);
                    }
                    reader.close();
                }
                
            }
            
            // now let's read only what we need from the current log.
            reader = new BufferedReader( new InputStreamReader(new FileInputStream(new File(EIPConfig.getScanLogFilePath()) ), "UTF8") );
            
            for( int i = nlines; i > 0 && (sCurrentLine = reader.readLine())!=null ; i--); 
            while ( (sCurrentLine = reader.readLine()) != null ) // continue on the same file
                    {
                        Transaction t = new Transaction(sCurrentLine);
                        transactions.add(t);
            }
            reader.close();		
            
            
        } catch(Exception e) {
            logger.error(e.getMessage());
            throw new EIPException(e);
        }
        return transactions;
    }
    
 
 
    /**
     * Write a single transaction to the scan log
     * @param t
     * @return always false
     */ 
    public static boolean writeToFile( final Transaction t ) {
        
        boolean result = false;
        String s = "\""+t.date+"\""+",,,"+t.collection+",,,"+t.device+",,,"+t.button+",,,"+t.username+",,,"+t.status;
        
        // save on the disk
        try{
            ++totalLines;
            if (totalLines > Integer.parseInt( EIPConfigParser.getScanLogCapacity())) { 
                // write the log backup
                Transactions.backupScanLogWriter();
                totalLines = 1;
            } 
            
            EIPConfig.getScanlogWriter().write( s +"\r\n" );
            EIPConfig.getScanlogWriter().flush();
        }
        catch (IOException e) { logger.error(e.getMessage()); }
        
    
        return result;
    }
    
    

    /**
     * this method backup the content of the current log.
     * Then , it purge the content of the current log.
     * @throws IOException
     */
    private synchronized static void backupScanLogWriter() throws IOException {
        
        BufferedWriter scanlogWriter = EIPConfig.getScanlogWriter();
        if(scanlogWriter != null) {
            scanlogWriter.close();
        }
          
        // start by purging backup File
        File f = new File(EIPConfig.getScanLogBackupFilePath());
        if(f.exists() && !f.delete()) {
            logger.error("Could not delete the ScanLog backup file");
        }
        // rename
        f = new File(EIPConfig.getScanLogFilePath());
        if( !f.renameTo(new File(EIPConfig.getScanLogBackupFilePath()))) {
            logger.error("Could not rename");
        }
        
        scanlogWriter = new BufferedWriter(new OutputStreamWriter (new FileOutputStream ( new File(EIPConfig.getScanLogFilePath()), true) , "UTF8") );

        // update config
        EIPConfig.setScanlogWriter(scanlogWriter);
        
    }
    
}
