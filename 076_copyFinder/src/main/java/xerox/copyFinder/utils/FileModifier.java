package xerox.copyFinder.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileModifier {
	
	
   /**
    * Static, so the first construction on a non-Windows system sets it for every instance and it
    * never returns to false.
    */
   protected static boolean solarisLike = false;
   
   public FileModifier(){
   	// check the os name
   	if(!System.getProperty("os.name").toString().startsWith("Windows")) solarisLike = true;
   	}

	/**
	 * Read the file in input.
	 *
	 * @param confPath : the path of the configuration file
	 * @return all the file in a StringBuffer, or null if the file does not exist
	 *
	 * @throws Exception if the file reading crashes
	 */
	public StringBuffer readFile(String confPath) throws Exception {
		// open the file for reading
		StringBuffer outputFile = null;
		try{
			BufferedReader readBuffer = new BufferedReader(new FileReader(confPath));

			// read the file
			boolean carryOn = true;
			String temp = null;
			try{
				while(carryOn){
					// Lines are joined with "\n" whatever the original line ending was, and no
					// trailing newline is kept.
					if((temp = readBuffer.readLine()) == null) carryOn = false;
					else{
						// An existing but empty file leaves this null, so the caller gets null as
						// for a missing file.
						if(outputFile == null) outputFile = new StringBuffer(temp);
						else outputFile.append(new StringBuffer("\n").append(temp).toString());
						}
					}
				}
			catch(IOException io){ throw io;}
			finally {
				try{readBuffer.close();}
				catch(IOException io){ throw io;}
				}
			return outputFile;
			}
		catch(FileNotFoundException fnfe){	return null;	}
		}
	
	
   /**
    * Returns false on any write failure; with append false an existing file is deleted first, so a
    * failed write can leave no file at all.
    */
   public boolean storeFile(String filePath, String file, boolean append){
       FileWriter f; 
       PrintWriter fw = null;
   		if (!append){
     		File target = new File(filePath);
      	try {
        	if (target.exists()){
           	// The result of delete is ignored; the FileWriter below truncates anyway when append
           	// is false.
           	target.delete();
            	target = new File(filePath);
           	}
      	}
      	catch (SecurityException se) {
           return false;
     		}
    	}
       try {
         f = new FileWriter(filePath,append);
         fw = new PrintWriter(new BufferedWriter(f));
         fw.write(file);
      }
      catch(Exception e) {
          return false;
      }
      finally{if(fw != null) fw.close();}
      return true;
   }

	
	
	
	}
