/*
 * Builds a web archive named docushare.war in the working directory from an installed web
 * application. createWar copies every file under tomcat/webapps/<root> of the home directory into
 * a fresh war-temp staging directory, adds each lib file whose name contains .jar under
 * WEB-INF/lib, has TomcatWebXML update the staged web.xml, and then zips the staging tree through
 * the private createWar overload. All source paths come from the home directory and root name
 * given to the constructor, and the debug flag read there only adds console tracing. Both the copy
 * and the zip steps rely on findFiles and on cutting a fixed prefix length off each path to get
 * the relative name.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.CopyFile;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.common.impl.TomcatWebXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

public class DSWarToolImpl {
    // data members
    //
    private String _sDocuShareHome = null;
    /**
     * Install root and web application folder name; every source path in createWar is built from
     * these two.
     */
    private String _sTomcatRoot    = null;
    private boolean _bDebug        = false;
   
	// **************************************************************
	//	begin public methods
	// **************************************************************
	public DSWarToolImpl(String sDocuShareHome, String sTomcatRoot) {		
		_sDocuShareHome = sDocuShareHome;
		_sTomcatRoot    = sTomcatRoot;
		
		// Boolean's string constructor yields true only for "true" ignoring case, so any other
		// value leaves tracing off.
		String sDebugProp = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebugProp != null) {
		   _bDebug = new Boolean(sDebugProp).booleanValue();		
		}
	}
	// **************************************************************
	
	// **************************************************************
	public boolean createWar() throws Exception {
	   try {
	      
	      // update the config pieces for TomcatWebXML
	      //
	      TomcatConfig oTomcatConfig = new TomcatConfig();	   
	      	      
	      // set the security policy file parameter
	      //
	      String sTmpFile = _sDocuShareHome + File.separator + "config" + File.separator + "policy";
	      // The policy and trust store paths sit under the install directory and reach
	      // TomcatWebXML through this config object, which its constructor receives.
	      oTomcatConfig.setSecurityPolicyFile(sTmpFile);   
	      
	      // set the trust store file parameter
	      //
	      String sJreHome = _sDocuShareHome + File.separator + "jdk1.6.0" + File.separator + "jre";	      
	      String sJavaDir = sJreHome + File.separator + "lib" + File.separator + "security";
	            
	      sTmpFile = sJavaDir + File.separator + "dstruststore";
	      oTomcatConfig.setTrustStoreFile(sTmpFile);
	      
	      // set the Tomcat max memory size
	      //
	      oTomcatConfig.setTomcatMaxMemory("128m");
	      
	      // set the Tomcat memory percent
	      //
	      oTomcatConfig.setTomcatMemPercent("10");
	      
	      //create the TomcatWebXML object to update the war file contents for the correct parameters
	      //
	      TomcatWebXML oTomcatWebXML = new TomcatWebXML(_sDocuShareHome, oTomcatConfig);
	      
	      // the war file contents are gathered in a new temporary directory
	      //
	      String  sDocuShareWarTool = "war tool";
	      // A relative path, so the staging directory is created in the current working directory.
	      // If it already exists or cannot be created, the whole process exits with status -1
	      // instead of throwing. Nothing in this class removes it afterwards, so a later run stops
	      // here until it is deleted.
	      java.io.File fDocuShareWarToolDir = new java.io.File("war-temp");
	      String sLocation  = fDocuShareWarToolDir.getAbsolutePath();
	      System.out.println("    Checking on "+sDocuShareWarTool+
	          " temporary location of "+sLocation);
	      
	      if (fDocuShareWarToolDir.exists()) {
	         System.out.println("\n    "+sDocuShareWarTool+" temporary directory exists - exiting");
	         System.exit(-1);
	      }
	      //    create it
	      if (!fDocuShareWarToolDir.mkdir()) {
	         System.out.println("failed to create "+sDocuShareWarTool+" temporary directory - exiting");
	         System.exit(-1);
	      }
	      
	      // Also relative, so the finished archive lands in the working directory next to
	      // war-temp.
	      String           sDocuShareWarToolBackupWarFile = "docushare.war";

	      System.out.println("    Gathering the files to support the DocuShare servlets");
	      String sDocuShareWebDir = _sDocuShareHome + File.separator + 
	      			"tomcat"+ File.separator + "webapps" + File.separator + _sTomcatRoot;
	      // Length of the web directory prefix; adding one skips the separator. For example, with
	      // /ds/tomcat/webapps/root (23 characters) the file
	      // /ds/tomcat/webapps/root/WEB-INF/web.xml yields WEB-INF/web.xml.
	      int iWarToolLen         = sDocuShareWebDir.length();
	      if (_bDebug) System.out.println("    sDocuSahreWebDir is "+sDocuShareWebDir);
	      java.util.Vector vDocuShareServletWarFiles = new java.util.Vector();
	      if (_bDebug) System.out.println("    look for files");
	      // findFiles builds each child path from the directory it was given, which keeps that
	      // prefix intact for the substring below.
	      vDocuShareServletWarFiles     = findFiles(new java.io.File(sDocuShareWebDir), vDocuShareServletWarFiles);
	      if (_bDebug) System.out.println("    found the files");
	      
	      java.util.Enumeration e1          = vDocuShareServletWarFiles.elements();
	      java.io.File          fTmpJarFile = null;

	      while (e1.hasMoreElements()) {
	         fTmpJarFile     = (java.io.File) e1.nextElement();
	         sLocation       = fTmpJarFile.getPath();
	         sLocation       = sLocation.substring(iWarToolLen+1);
	         // A failed copy becomes an IOException, which the catch below prints and rethrows, so
	         // staging stops at the first failure.
	         if (!copyFile(
	        	fTmpJarFile.getPath(),
	        	fDocuShareWarToolDir.getAbsolutePath() + File.separator + sLocation)) {
	            throw new IOException("failed to copy " + fTmpJarFile.getPath());
	         }
	      }

	      // get the jars for the war file
	      //
	      String sDocuShareWarToolJars       = _sDocuShareHome + File.separator + "lib";

	      java.io.File fSupportJars          =  new java.io.File(sDocuShareWarToolJars);

	      // have the files from this directory
	      //
	      String[] sSupportFiles = fSupportJars.list();

	      // copy the jars into WEB-INF/lib of the temporary directory
	      //
	      boolean bGotJar = false;
	      for (int i = 0 ; i < sSupportFiles.length ; i++) {
	         bGotJar = false;
	         // The test matches .jar anywhere in the name, so a file such as a.jar.bak is copied
	         // too.
	         if (sSupportFiles[i].indexOf(".jar") != -1) {
	         	bGotJar = true;
	         }

			 if (bGotJar) {
				if (!copyFile(
					sDocuShareWarToolJars + File.separator + sSupportFiles[i],
					fDocuShareWarToolDir.getAbsolutePath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + sSupportFiles[i])) {
					throw new IOException("failed to copy " + sDocuShareWarToolJars + File.separator + sSupportFiles[i]);
				}
			 }
	      }
	      String sDSFileToBeUpdated = null;
	      sDSFileToBeUpdated = fDocuShareWarToolDir.getAbsolutePath() + File.separator + "WEB-INF" + File.separator + "web.xml";
	      System.out.println("    Updating the DocuShare servlet web.xml file");
	      // Runs after both copy steps, on the path of the staged web.xml rather than the source
	      // tree.
	      oTomcatWebXML.update(sDSFileToBeUpdated);
	      
	      //    create the jar file
	      System.out.println("    Creating the docushare.war file");
	      // The overload reports failure by returning false rather than throwing, so callers must
	      // check the result.
	      return createWar(fDocuShareWarToolDir.getAbsolutePath(),
	      			sDocuShareWarToolBackupWarFile);
	      
	   }
	   catch (Exception e) {
	      // The exception is rethrown unchanged after the message, so the caller still sees the
	      // original failure.
	      System.out.println("    DSWarToolImpl.createWar: caught an exception of " + e.getMessage());
	      throw e;
	   }  
	} // end of createWar method
	// *************************************************************

	// **************************************************************
	//	begin private methods
	// **************************************************************
	// *************************************************************
	// * copy a file, creating the parent directories of the destination
	// *************************************************************
	private boolean copyFile(String sInputFile, String sDestFile)
	{
		try {
			File fIn     = new File(sInputFile);
			File fOut    = new File(sDestFile);
			
			// Parents are created so nested paths can be copied into a fresh tree. Copy errors are
			// caught and reported only through the return value, which the callers check.
			String sTmpDir0 = fOut.getParent();
			// A destination without a parent makes getParent return null and the File constructor
			// throw, which also ends in false.
			File fTemp = new File(sTmpDir0);
			
			if (!fTemp.exists())
			{
				fTemp.mkdirs();
			}
			
			CopyFile.copyFile(fIn, fOut);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	// *************************************************************
	// function to recursively collect the files in a directory
	// **************************************************************
	private java.util.Vector findFiles(
	   java.io.File fFileOrDir,
	   java.util.Vector vJars
	) {
	   // A null vector short-circuits to null at every level; the private createWar treats that as
	   // failure.
	   if (vJars == null) {
		   return null;
	   }
	   
	   // Directories add nothing themselves, only the regular files below them, so an empty
	   // directory never becomes an archive entry; order follows File.list, which is not sorted.
	   if (fFileOrDir.isDirectory()) {
	      String[] files = fFileOrDir.list();
	      for (int i = 0; i < files.length; i++) {
	         vJars = findFiles(new java.io.File(fFileOrDir, files[i]), vJars);
	      }
	   }
	   else if (fFileOrDir.isFile()) {	      
		   vJars.add(fFileOrDir);
	   }
	   return vJars;
	}
	// *************************************************************

	// **************************************************************   
	// **************************************************************
	//  Create the docushare.war file for use by the DocuShare servlet server.
	private boolean createWar(
			String sLocation,
			String sBackupJar
	)
	{
		if (_bDebug) System.out.println("    DSWarToolImpl.createWar: sLocation = >"+sLocation+"<");
		if (_bDebug) System.out.println("    DSWarToolImpl.createWar: sBackupJar = >"+sBackupJar+"<");
		
		if (_bDebug) System.out.println("    DSWarToolImpl.createWar: first find the backup files");
		java.util.Vector vFiles = new java.util.Vector();
		// sLocation is an absolute path and the entries below use getAbsolutePath, so cutting
		// iLen+1 characters leaves the relative name.
		int  iLen               = sLocation.length();
		java.io.File fLocation  = new java.io.File(sLocation);
		
		if (!fLocation.isDirectory()) {
			System.out.println("DSWarToolImpl.createWar: sLocation is not a directory - returning false");
			return false;
		}
		vFiles = findFiles(fLocation,vFiles);
		
		if (vFiles == null) {
			System.out.println("DSWarToolImpl.createWar: file vector == null - returning false");
			return false;
		}
		// An empty tree counts as success without writing any archive.
		if (vFiles.isEmpty()) {
			System.out.println("DSWarToolImpl.createWar: file list empty - returning true");
			return true;
		}
		
		java.io.File fJar       = new java.io.File(sBackupJar);
		
		// An existing archive is replaced; a failed delete aborts, and the short pause follows a
		// successful delete before the new file is opened.
		if (fJar.exists()) {
			if (_bDebug) System.out.println("    DSWarToolImpl.createWar: war file exists - deleting");
			if (!fJar.delete()) {
				System.out.println("DSWarToolImpl.createWar: backup jar delete failed - returning false");
				return false;
			}
			mySleep(250);
		}

		JarOutputStream fJaros     = null;
		FileInputStream fin        = null;		
		String          sJarEntry  = null;
		File            fJarEntry  = null;
		byte []         buf        = null;
		int             len        = 0;

		Enumeration     e          = vFiles.elements();
		
		try {

			// This JarOutputStream constructor writes no manifest, so the archive holds only the
			// staged files.
			fJaros = new JarOutputStream(new FileOutputStream(sBackupJar));
			buf    = new byte[18024];

			while (e.hasMoreElements()) {
				fJarEntry = (File) e.nextElement();
				sJarEntry = fJarEntry.getAbsolutePath();
				// Entry names use forward slashes; for example, with /work/war-temp (14
				// characters) the file /work/war-temp/WEB-INF/lib/a.jar becomes WEB-INF/lib/a.jar.
				sJarEntry = sJarEntry.substring(iLen+1).replace(File.separatorChar, '/');

				fJaros.putNextEntry(new ZipEntry(sJarEntry));
				fin     = new FileInputStream(fJarEntry);

				// Empty files still get an entry, just with no data; one buffer is reused for
				// every file.
				if ( (int) fJarEntry.length() != 0) {
					int z = 0;
					while ((len = fin.read(buf)) > 0) {
						fJaros.write(buf, z, len);
					}
				}
				fin.close();				
				fJaros.closeEntry(); 
		    }		
			fJaros.flush();

			fJaros.flush();
			fJaros.close();
			mySleep(250);
		}
		catch (IOException eIOx) {
			// Any failure while writing is reported on the console and returned as false.
			System.out.println("    DSWarToolImpl.createWar: caught IOException - returning false");
			System.out.println("    DSWarToolImpl.createWar: "+eIOx.getMessage());			
			return false;
		}
		catch (Exception eGeneralx) {
			System.out.println("    DSWarToolImpl.createWar: caught Exception - returning false");
			System.out.println("    DSWarToolImpl.createWar: "+eGeneralx.getMessage());			
			return false;
		}

		if (_bDebug) System.out.println("    DSWarToolImpl.createWar: end of line");
		return true;
	} // end of createWar method
	// *************************************************************
	private static void mySleep(int time) {
		try {
		// Interruption and any other exception from the sleep are ignored, so the pause may be cut
		// short.
		Thread.sleep(time);
		} catch (Exception pe) {
			// do nothing
		}
	}
	
	// end of private methods
}
