/*
 * Adds DS2.2 migration options to the import command. It registers them under the command name
 * dsimport2, copies any given values into inherited fields, then hands off to the base import run.
 */
package com.cymelia.docushare.cli.trans;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.impl.DSImport;

/**
 * DSImport2 class. Contains the overriding run() method.
 * Extends the DSImport class.
 * For DS2.2 Migration.
 */
public class DSImport2 extends DSImport {
    
    static {
        registerCommandName("dsimport2");
        // The last argument is 1 for options whose value is read with getOption and 0 for -m,
        // which is only tested for presence.
        registerOption("-p","DS2.2 documents base path",1);
        registerOption("-c","Base path of documents from copied directory",1);
        registerOption("-m","Move DS2.2 documents into destination server repository",0);
        registerOption("-o","Get DS2.2 to DS3 handle mapping report",1);
        registerOption("-k","Set a fake file for testing",1);
        registerOption("-s","If DS2.2 missing the physical file, using the substitute as the physical file",1);
    }

    /*
     * Reads the DS2.2 specific options into the super class fields, then runs the import.
     */
    
    public void run() throws CommandException, DSException,
            DSInvalidLicenseException {
        
        if(hasOption("-p")) {
            // A failing getOption is ignored here and in the blocks below, leaving the field at
            // its previous value.
            try{
            	basePath22 = (String) getOption("-p");
            } catch(Exception e) {            
            } 
        }
        
        if(hasOption("-c")) {
            try{
            	copyPath22 = (String) getOption("-c");
            } catch(Exception e) {        
            } 
        }
        
        if(hasOption("-k")) {
            try{
            	fakeFile22 = (String) getOption("-k");
            } catch(Exception e) {        
            } 
        }
        
        if(hasOption("-s")) {
            try{
            	substituteFile22 = (String) getOption("-s");
            } catch(Exception e) {        
            } 
        }
        
        // The flag only turns the field on; without -m it keeps whatever value it already had.
        if(hasOption("-m")) {
        	fileMove22 = true;
        }
        
        if(hasOption("-o")) {
            try{
            	reportFilename = (String) getOption("-o");
            } catch(Exception e) {        
            } 
        }
        
        // Called last, so every option field has been assigned before the base run starts.
        super.run();
       
    }
}
