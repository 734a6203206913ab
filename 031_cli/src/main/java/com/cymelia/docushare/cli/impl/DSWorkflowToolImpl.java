/*
 * Builds RemoteStudio.zip, the install archive for the remote workflow tools. createZip copies
 * files from the DocuShare home into a drala-temp directory under the working directory: the drala
 * tree, config/policy, the setup scripts and a fixed set of library jars. While copying, the setup
 * scripts and a few XML files have the absolute home path rewritten to a relative path.
 * createZipFile then walks drala-temp and writes each file as an archive entry named by its path
 * inside that directory. Both walks use findFiles, and the constructor prepares the two path
 * spellings that copyFileReplaceDSHome searches for.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.CopyFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

public class DSWorkflowToolImpl {
  private String _sDocuShareHome=null;
  /**
   * The home path with its separators flipped, so a file can be matched whichever separator style
   * it uses.
   */
  private String _sDocuShareHome2=null;
  /**
   * Relative replacement for _sDocuShareHome, in the same separator style; relativeHome2 is its
   * counterpart for _sDocuShareHome2.
   */
  private String relativeHome=null;
  private String relativeHome2=null;
  private boolean _bDebug=false;
  /** create an instance of the class */
  public DSWorkflowToolImpl(String docuShareHome, boolean debug) {
    _sDocuShareHome=docuShareHome;
    _bDebug = debug;
    // Backslashes are checked first. If the home has neither separator, the derived fields stay
    // null.
    if(_sDocuShareHome.indexOf('\\')!=-1){
      relativeHome="..\\..\\..";
      relativeHome2="../../..";
      _sDocuShareHome2 = new String( _sDocuShareHome ).replace( '\\', '/' );
    } else if(_sDocuShareHome.indexOf('/')!=-1){
      relativeHome="../../..";
      relativeHome2="..\\..\\..";
      _sDocuShareHome2 = new String( _sDocuShareHome ).replace( '/', '\\' );
    }
    if(_bDebug) System.out.println("DocuShareHome = " + _sDocuShareHome + ", relativeHome = " + relativeHome);
    if(_bDebug) System.out.println("DocuShareHome2 = " + _sDocuShareHome2 + ", relativeHome2 = " + relativeHome2);
  }
  /** gather the files for the remote workflow tools and pack them into RemoteStudio.zip */
  public boolean createZip() throws Exception {
    try {
      String sDralaSource, sDralaTarget, sInstall, sInstallTarget;
      int ii=0;
      Vector vFiles=null;
      System.out.println("    Gathering the files to support the remote workflows tools");
      System.out.println("    First gather Drala files");
      sDralaSource=_sDocuShareHome + File.separator + "drala";
      int iprefixLen=sDralaSource.length();
      Vector vol=new Vector();
      if(_bDebug) System.out.println("    look for files");
      // Finds every plain file below the home's drala directory; a missing directory yields an
      // empty list.
      vFiles = findFiles(new File(sDralaSource), vol);
      if(_bDebug) System.out.println("    found the files");
      // Relative to the current working directory, and made absolute so createZipFile can strip it
      // as a prefix.
      String sDralaTmp=new File("drala-temp").getAbsolutePath();
      sDralaSource=_sDocuShareHome + File.separator + "config" + File.separator + "policy";
      sDralaTarget=sDralaTmp + File.separator + "config" + File.separator + "policy";
      // The return values of the copies are ignored, so a missing source file is skipped and
      // packaging goes on.
      copyFile(sDralaSource,sDralaTarget);
      String sTmpBinSource=_sDocuShareHome + File.separator + "bin" + File.separator;
      String sTmpBinTarget=sDralaTmp + File.separator + "bin" + File.separator;
      // copy the env stuff
      String[] sBinFiles={
        "setup_docushare.bat",
        "setup_docushare.sh",
      };
      for(ii=0; ii<sBinFiles.length; ii++){
        sInstall=sBinFiles[ii];
        sInstallTarget=sTmpBinTarget + sInstall;
        sInstall=sTmpBinSource + sInstall;
        // A script absent from bin makes copyFileReplaceDSHome return false without writing, so
        // only the scripts present are packaged.
        copyFileReplaceDSHome(sInstall,sInstallTarget);
      }
      Enumeration ev=vFiles.elements();
      while(ev.hasMoreElements()){
        File curFile=(File)ev.nextElement();
        sInstall=curFile.getPath();
        if(_bDebug) System.out.println("would like to copy " + sInstall);
        // Paths from findFiles begin with the drala source path, because each child is built from
        // its parent. For home C:\ds the source is C:\ds\drala (11 characters), so
        // C:\ds\drala\bin\x.xml gives bin\x.xml and lands in drala-temp\drala\bin\x.xml.
        sInstallTarget=sInstall.substring(iprefixLen+1);
        sInstallTarget=sDralaTmp + File.separator + "drala" + File.separator + sInstallTarget;
        if(_bDebug) System.out.println("                to " + sInstallTarget);
        String sName=curFile.getName();
        // these files contain the DocuShare home and get it replaced by a relative path
        if("dw.xml, dw.embedded.xml, dwlogger.xml, dwlogger.xml.hld".indexOf(sName)!=-1){
          copyFileReplaceDSHome(sInstall,sInstallTarget);
        } else if(sName.startsWith("remote_install.")){
          // remote install files are not packaged
        } else {
          copyFile(sInstall,sInstallTarget);
        }
      }
      String sTmpSource=_sDocuShareHome + File.separator + "lib" + File.separator;
      String sTmpTarget=sDralaTmp + File.separator + "lib" + File.separator;
      String[] sJarFiles={
        "docushare3.jar",    "dscommon.jar",       "dsrouting.jar",
        "dsworkflow.jar",    "monitor.jar",        "mssql.jar",
        "oracle.jar",        "pgjdbc2.jar",        "xalan.jar",
        "xercesImpl.jar",    "xml-apis.jar",
      };
      for(int jj=0; jj<sJarFiles.length; jj++){
        sInstall=sTmpSource + sJarFiles[jj];
        sInstallTarget=sTmpTarget + sJarFiles[jj];
        copyFile(sInstall,sInstallTarget);
      }
      System.out.println("    Creating the install file");
      // The archive is written to the current working directory. Its false return reports
      // packaging failures, while copy failures above are not reported.
      return createZipFile(sDralaTmp,  "RemoteStudio.zip");
    } catch(Exception e) {
      System.out.println("    DSWorkflowToolImpl.createZip: caught an exception of " + e.getMessage());
      throw e;
    }
  }
  /** copy a file, creating the target directory if needed */
  private boolean copyFile(String sFromName, String sToName) {
    try {
      File fsfn=new File(sFromName);
      File ftfn=new File(sToName);
      String sTmp=ftfn.getParent();
      File ftp=new File(sTmp);
      if(!ftp.exists()){
        // Creates any missing parent directories so the copy can write the target.
        ftp.mkdirs();
      }
      CopyFile.copyFile(fsfn,ftfn);
      return true;
    } catch (Exception e){ }
    return false;
  }
  /** copy a text file, replacing the DocuShare home with a relative path */
  private boolean copyFileReplaceDSHome(String sFromName, String sToName) {
    try {
      File fsfn=null;
      fsfn=new File(sFromName);
      // Nothing is written for a missing source; the caller sees false.
      if(!fsfn.exists()){
        return false;
      }
      if(_bDebug) System.out.println("copyFileReplaceDSHome (" + sFromName + ", " + sToName + ")");
      String sTmp=null;
      File ftfn=new File(sToName);
      File ftp=ftfn.getParentFile();
      if(!ftp.exists()){
        ftp.mkdirs();
      }
      BufferedReader br = new BufferedReader(new FileReader(fsfn));
      // Autoflush makes every println push its line out to the target file.
      PrintWriter pw = new PrintWriter(new FileOutputStream(ftfn), true);
      String sLine;
      int  iHome;
      while((sLine=br.readLine())!=null){
        // At most the first occurrence per line is replaced. The spelling in _sDocuShareHome is
        // tried first, and the flipped spelling is tried only when the first is absent. For home
        // C:\ds, the line p=C:/ds/lib matches C:/ds and becomes p=../../../lib.
        iHome=sLine.indexOf(_sDocuShareHome);
        if(iHome!=-1){
          if(_bDebug) System.out.println("oldLine = " + sLine);
          sTmp=sLine.substring(0,iHome);
          sTmp+=relativeHome;
          sTmp+=sLine.substring(iHome+_sDocuShareHome.length());
          sLine=sTmp;
          if(_bDebug) System.out.println("newLine = " + sLine);
        } else {
          iHome=sLine.indexOf(_sDocuShareHome2);
          if(iHome!=-1){
            if(_bDebug) System.out.println("oldLine = " + sLine);
            sTmp=sLine.substring(0,iHome);
            sTmp+=relativeHome2;
            sTmp+=sLine.substring(iHome+_sDocuShareHome2.length());
            sLine=sTmp;
            if(_bDebug) System.out.println("newLine = " + sLine);
          }
        }
        pw.println(sLine);
      }
      pw.close();
      br.close();
      return true;
    } catch (Exception e){
      // On any error during rewriting, the file is copied unchanged instead, yet the method still
      // returns false.
      copyFile(sFromName,sToName);
    }
    return false;
  }
  // collect all plain files below the given file
  private Vector<File> findFiles(File file, Vector<File> pathList) {
    // Null is returned only for a null list, which createZipFile treats as failure.
    if(pathList==null) {
      return null;
    }
    // Recurses depth-first, adding to the same list. Entries that are neither directory nor plain
    // file are skipped, and the order follows File.list.
    if(file.isDirectory()) {
      String list[] = file.list();
      for (int i = 0; i < list.length; i++) {
        File child = new File(file, list[i]);
        pathList = findFiles(child, pathList);
      }
    } else {
      if(file.isFile()) {
        pathList.add(file);
      }
    }
    return pathList;
  }
  // pack all files below sLocation into the archive sBackupJar
  private boolean createZipFile(String sLocation, String sBackupJar){
    int sLocLen=0;
    if(_bDebug) System.out.println("    DSWorkflowToolImpl.createZipFile: sLocation = >" + sLocation + "<");
    if(_bDebug) System.out.println("    DSWorkflowToolImpl.createZipFile: sBackupJar = >" + sBackupJar + "<");
    if(_bDebug) System.out.println("    DSWorkflowToolImpl.createZipFile: first find the backup files");
    Vector vfList=null;
    vfList=new Vector();
    // find the backup files
    File fbDirectory=new File(sLocation);
    // Used to strip the directory prefix from each absolute path. This needs sLocation to be
    // absolute, as createZip supplies.
    sLocLen=sLocation.length();
    if(!fbDirectory.isDirectory()){
      System.out.println("DSWorkflowToolImpl.createZipFile: sLocation is not a directory - returning false");
      return false;
    }
    Vector vftmp=findFiles(fbDirectory, vfList);
    if(vftmp==null){
      System.out.println("DSWorkflowToolImpl.createZipFile: file vector == null - returning false");
      return false;
    } else if(vftmp.isEmpty()){
      System.out.println("DSWorkflowToolImpl.createZipFile: file list empty - returning true");
      return true;
    }
    vfList=vftmp;
    // check to see if we can do the work
    File zipFile=new File(sBackupJar);
    // Any existing archive is removed first; a failed delete aborts before anything is written.
    if(zipFile.exists()){
        if(_bDebug) System.out.println("    DSWorkflowToolImpl.createZipFile: remote install file exists - deleting");
      if( !zipFile.delete() ){
        System.out.println("DSWorkflowToolImpl.createZipFile: backup jar delete failed - returning false");
        return false;
      }
      // Waits 250 ms after deleting before the new archive is opened.
      mySleep(250);
    }
    JarOutputStream bjos=null;
    byte[] ba=null;
    int  readSize=0;
    int  totalBytes=0;
    ZipEntry tentry=null;
    FileInputStream fis=null;
    String sName=null;
    String fName=null;
    Enumeration eFiles=vfList.elements();
    File curFile=null;
    if(_bDebug) System.out.println("DSWorkflowToolImpl.createZipFile: lets make the jar");
    try {
      bjos=new JarOutputStream(new FileOutputStream(sBackupJar));
      ba = new byte[18024];
      while(eFiles.hasMoreElements()){
        curFile=(File)eFiles.nextElement();
        fName=curFile.getAbsolutePath();
        // For sLocation /w/drala-temp, the file /w/drala-temp/lib/x.jar becomes the entry
        // lib/x.jar, so the archive holds paths relative to the temp directory.
        sName=fName.substring(sLocLen+1);
        if(_bDebug) System.out.println("DSWorkflowToolImpl.createZipFile: lets add >" + fName + "<");
        if(_bDebug) System.out.println("DSWorkflowToolImpl.createZipFile:      as  >" + sName + "<");
        tentry=new ZipEntry(sName);
        bjos.putNextEntry(tentry);
        fis=new FileInputStream(curFile);
        // Empty files still get an entry, just with no data.
        if((int)curFile.length()==0){
          if(_bDebug) System.out.println("DSWorkflowToolImpl.createZipFile: >" + fName + "< zero length - closing");
        } else {
          readSize=0;
          totalBytes=0;
          // Copies through an 18024-byte buffer until read reports end of stream.
          while((readSize=fis.read(ba))>0){
            bjos.write(ba,0,readSize);
            totalBytes+=readSize;
          }
        }
        fis.close();
        // Each entry is closed before the next putNextEntry, which the jar stream needs for its
        // entries to be well formed.
        bjos.closeEntry();
      }
      if(_bDebug) System.out.println("DSWorkflowToolImpl.createZipFile: done so flush the stream");
      bjos.flush();
      bjos.flush();
      bjos.close();
      mySleep(250);
    } catch(IOException e) {
      System.out.println("    DSWorkflowToolImpl.createZipFile: caught IOException - returning false");
      System.out.println("    DSWorkflowToolImpl.createZipFile: " + e.getMessage());
      return false;
    } catch(Exception e) {
      System.out.println("    DSWorkflowToolImpl.createZipFile: caught Exception - returning false");
      System.out.println("    DSWorkflowToolImpl.createZipFile: " + e.getMessage());
      return false;
    }
    if(_bDebug) System.out.println("    DSWorkflowToolImpl.createZipFile: end of line");
    return true;
  }
  /**
   * Sleeps, ignoring interruption, so callers need no exception handling.
   */
  private static void mySleep(int ms){
    try {
      Thread.sleep(ms);
    } catch(Exception e) {
    }
  }

}
