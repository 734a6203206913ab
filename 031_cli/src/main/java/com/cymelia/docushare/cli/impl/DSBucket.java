package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.CommandLineUtils;
import com.cymelia.docushare.common.DSWatchedResource;
import com.cymelia.docushare.common.watcher.DiskResource;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.rmi.RMISecurityManager;
import java.text.DecimalFormat;
import java.util.Properties;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Change bucket number.
 */
public class DSBucket extends DSCommand 
{
	// ------------------------------------------------------
	static final String bucketNoOption = "-count"; 
	private String rootDir = null;
	private int BucketDigitNo=3;  // number of digits of the bucket number
	private String sh_name= "dsbucketext"; // default shell script when find exception
	// file -- shell script 
	private FileOutputStream sh_out1 = null;
	private PrintWriter out1 = null;
	// file -- bat file 
	private FileOutputStream sh_out2 = null;
	private PrintWriter out2 = null;
	// count 
	private int failMove=0;
	private int sucMove=0;
	private int nonbucket=0;
	private int nonfile=0;
	// ------------------------------------------------------

	static {
		registerCommandName ("dsbucket");
		registerOption ("-count",
			"The number of bucket to be used", 2);
	}

	// ------------------------------------------------------
	public DSBucket () 
	{
		logFile = "dsbucket.log";
		_dscLog = DSLogger.getInstance(DSBucket.class);
	}

	// ------------------------------------------------------
	/**
	 * Change bucket number. 
	 */
	public void run () throws CommandException, DSException 
	{ 
		// check if docushare is running 
		boolean ret = DsRunning();   // ret=true if docushare is running	
		Properties bean = null;

		if (ret == false) {
		    // docushare is not running 
			int numberOfBuckets = 64;
			try {
				if(bean == null) { bean = createBean("ContentStore.properties"); }
				// current value
				_dscLog.info("Current bucket number is set to "+ bean.getProperty("NumberOfDirectories"));

			} catch(Exception e) {
				throw new CommandException(
					3400,
					"Failed to read from: ContentStore.properties"
				);
			}	
			try {
				// shell script file -- *.sh
				sh_out1 = new FileOutputStream(sh_name+".sh");
				// create a character output stream
				out1 = new PrintWriter(sh_out1);
				// file -- bat file 
				sh_out2 = new FileOutputStream(sh_name+".bat");
				// create a character output stream
				out2 = new PrintWriter(sh_out2);

				int count = 
					((Integer)getOption(bucketNoOption)).intValue();
				
				// The number of DocuShare buckets must be "64" or "128" or "512" 
				if(!(count == 64 || count== 128 || count == 512)) {
					_dscLog.error("Invalid number for bucket, "+
					"only support 64 or 128 or 512");
					return;
				}
				// -q skips the confirmation prompt
				if( hasOption("-q")
					|| (!hasOption("-q") 
						&& confirm("set bucket number to "+count+" ? (yes or no): "))) {
					// change NumberOfDirectories in ContentStore.properties 
					bean.setProperty("NumberOfDirectories", ""+count);
					// backup original configuration file
					backupConfig("ContentStore.properties");
					// store new configuration file
					storeBean("ContentStore.properties", bean);
					// Check if documents has filehandle
					rootDir = bean.getProperty("ContentStoreRoot");
					DSWatchedResource [] files;
					files = makeResource(rootDir).listFiles();
		
					if( files == null) {
						return;
					}
					int bNo=-1;
					// loop through each buckets one-by-one
					for(int i=0 ;i<files.length;i++) {
						if (!files[i].isFile() && files[i].isDirectory()) {
							// need to check if this is a b### bucket.
							bNo= isBucket(files[i].getName());
							if (bNo >= 0) {
								 inspectBucket(files[i].getPath(), bNo, count);
							}
						}
					}
				}
				out1.flush();
				out1.close();
				out2.println("@echo on");
				out2.flush();
				out2.close();
			} catch (NullPointerException ne) {
				_dscLog.error("Please specify -count option.");
				return;
			} catch (FileNotFoundException fe) {
				_dscLog.error("Failed to found "+sh_name+".sh");
				return;
			}
			// summary
			_dscLog.info("Total File-handle need to move: "+(sucMove+failMove));
			_dscLog.info("Successful moved "+sucMove+" File-handle");
			if(nonbucket > 0)
				_dscLog.warn("Found "+nonbucket+" non bucket folder");
			if(nonfile > 0)
				_dscLog.warn("Found "+nonfile+" non File-handle folder");
			if(failMove > 0)
				_dscLog.error("Please run "+sh_name+".sh/"+sh_name+".bat to correct the "
					+failMove+" error occured during move File-handle.");
			_dscLog.info("DSBucket ended.");

		} else {
	   		// docushare is running
			_dscLog.error("DocuShare running .. cannot set bucket number when DocuShare is running");
			System.exit(-1);
		}
	}
	
	/***************************************************************
	*  find the correct bucket for each file handle directly under
	*  the bucket
	****************************************************************/
	private void inspectBucket(String fname, int bNo, int count) 
	{  
		int fNo=-1;
		int newBno;

		DSWatchedResource brs= makeResource(fname);
		DSWatchedResource [] rs = brs.listFiles();
		_dscLog.info("Inspecting Bucket: "+brs.getName());
		if (rs== null) { return; }
		for(int i=0 ;i<rs.length;i++) {
			if (!rs[i].isFile()&& rs[i].isDirectory()) {
		 		fNo= isFile(rs[i].getName(), brs.getName());
			 	if (fNo >= 11 ) { // only file handle numbers from 11 up are moved
					//calculate file new bucket number
					newBno=fNo % count;
					if ( newBno != bNo){
				 		findCreateBucket(newBno, rs[i].getPath());
					}
				} else
					continue; // not a file handle
			}
		}
	}

	/***************************************************************
  	* return bucket number
  	****************************************************************/
	private int isBucket(String name)
	{
		int bnum = -1;
		if(name!=null && name.length()>1 && name.startsWith("b"))  {
			try {
				bnum = Integer.parseInt(name.substring(1));
			} catch (Exception dsee) {}
		} else { // not a bucket folder
        	    _dscLog.warn("Found non-bucket folder under documents folder: "+name);
        	    _dscLog.warn("This folder will not process by dsbucket");
        	    nonbucket++;
        	}
		return bnum;
  	}

	/*************************************************************
	* return file handle number
	*************************************************************/
	private int isFile(String name, String bname) 
	{
		int fnum=-1;
		if (name!=null && name.length()>5 && name.startsWith("File-")) {
			// this is file handle
			try {
				fnum = Integer.parseInt(name.substring(5));
			} catch (Exception dsee) {}
		} else {  // perhaps this is not a file handle 
                _dscLog.warn("Found non File-handle folder under "+bname+" with name: "+name);
                _dscLog.warn("This folder will not process by dsbucket");
                nonfile++;
       }
       return fnum;
    }

	/********************************************************
	* Move the directory or file to newly created dir
	*********************************************************/
	private void findCreateBucket(int fbNo, String fname) 
	{
		//find target (bucket) 
		DecimalFormat format = new DecimalFormat();
		format.setMaximumIntegerDigits(BucketDigitNo);
		format.setMinimumIntegerDigits(BucketDigitNo);
		DSWatchedResource bdir= makeResource(rootDir + File.separator+ "b"+format.format(fbNo));
		// validate to check if bucket  exist or not, if no, create it
		if(! bdir.exists()) { // this bucket doesnot exist
			if(!bdir.mkdirs()) {
				_dscLog.error("Filed to create new bucket .... skip" );
				return;
			} else
				_dscLog.info("Created new bucket "+bdir.getPath());
		}
		// create source directory to be moved.
		File source = new File(fname);
		// create destination directory
		File destDir = new File(bdir.getPath() + File.separator +source.getName());
		// move the source directory to the destination directory
		boolean renamed=source.renameTo(destDir);
		if (!renamed) 
			// somethign wrong, log it in shell script
		 {
			_dscLog.error("Failed to move "+source.getName()+" to target bucket "+bdir.getPath());
			if( failMove == 0) {
				// this is the first failed move 
				out1.print("#!/bin/sh");
				out1.print("\n");
				out2.println("@echo off");
			}
			// write move into shell script 
			failMove++;
			out1.print("echo \"("+failMove+") Moving "+source.getName()+" to "+destDir.getParent()+"\"");
			out1.print("\n");
			out1.print("mv "+source.getPath()+" "+destDir.getParent());
			out1.print("\n");
			out2.println("echo ("+failMove+") Moving "+source.getName()+" to "+destDir.getParent());
			out2.println("mkdir "+destDir.getPath());
			out2.println("xcopy "+source.getPath()+"\\*.* "+ destDir.getPath() +"\\ /E");
			out2.println("rmdir /S /Q "+source.getPath());
		} else {
			_dscLog.info("Moved "+source.getName()+" to new bucket "+bdir.getPath());
			sucMove++;
		}
	}

	//*************************************************************
	private Properties createBean(String propsfile)
		throws CommandException 
	{
		Properties props = null;
		try { 
			String propfilePath= DSUtil.getConfigLocation(propsfile);
			FileInputStream in = new FileInputStream( new File(propfilePath) );
			props = new Properties();
			props.load(in);
			in.close();
		} catch(Exception e) {
			throw new CommandException(
				19, 
				"couldn't find config file '"+propsfile+"'",e);
		}
		return(props);
	}

	//******************************************************
	// backup original ContentStore.properties to ContentStore.properties.bak
	private void backupConfig(String configfile)
	{
		String filePath = null;
		try {
			filePath = DSUtil.getConfigLocation(configfile);
			CommandLineUtils.copyFile(filePath, filePath+".bak");
			_dscLog.info("Config file: "+filePath);
			_dscLog.info("is backuped to: " + filePath+".bak");
			return;
		} catch(Exception ex) {
			_dscLog.warn("Backuping configuration file "+filePath+" failed. Skipping it!");
			return;
		}
	}

	//*******************************************************
	private void storeBean(String propsfile, Properties props) 
		throws CommandException 
	{
		String filePath = null;
		try { 
			filePath = DSUtil.getConfigLocation(propsfile);
			File file = new File(filePath);
			_dscLog.debug("outfile ("+file.toString()+") path="+file.getPath()+", url="+file.toURL().toString());
			FileOutputStream out = new FileOutputStream(file); 
			props.store(out, "Content Store Properties - "+
				"DO NOT EDIT - "+
				"PUT A TRAILING '/' ON THE CONTENT STORE ROOT if you do!!!");
			out.close();
			_dscLog.trace("New config (" + filePath + ") was stored.");
		} catch(Exception e) {
			throw new CommandException(
				19, 
				"couldn't create config file '" + propsfile+"'", e);
		}
	}

	//********************************************************
	private static boolean DsRunning()
    {
        boolean ret = false;

        if(System.getSecurityManager()==null){
            System.setSecurityManager( new RMISecurityManager() );
        }
        try { //check to is DSNM running
            MonitorServiceControl monitor =
                (MonitorServiceControl)(DSConnect.connect("monitor",ServiceLocator.OPS));
            ret = true;
        } catch(Exception e) {
			// monitor not reachable: DocuShare is not running
        }
        return ret;
    }

	//*********************************************************
	private static DSWatchedResource makeResource(String path)
	{
		_dscLog.trace("makeResource(" +path + ")");
		DSWatchedResource ret = null;
		if(path!= null && path.trim().length()>0) {
			ret = new DiskResource(path); 
			if(!ret.exists())
				_dscLog.info("Local disk path "+path + " does not exist");
		}
		return(ret);
	}
}
