/*
 * Writes an XML export file and builds the XML fragments that go into it. makeExpFile picks the
 * first non-null argument as the export name, creates a folder of that name under the directory
 * option (or the working directory), adds a documents subfolder unless only metadata is exported,
 * and opens name.xml in the given encoding. The writer lives in a static field, so expOutput needs
 * no instance and writes to whichever file was opened last; makeExpFile must run before it, and
 * close ends the file. The lpr methods only return strings for callers to pass to expOutput.
 */
package com.cymelia.docushare.cli;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class XMLUtils {
  private File ofile = null;
  private File outdir = null;
  private File contentdir = null;
  /**
   * Shared by every instance and the static expOutput; null until makeExpFile has run.
   */
  private static PrintWriter expOut = null;

  public File getXMLFile() {
    return ofile;
  }

  // Export File
  public void makeExpFile(String dirOpt, String[] args, boolean hasMetaOption, String encoding) throws CommandException {
    String ofn = ""; //output file name
    String odn = ""; //output file path
    String xfname = ""; //xml file name
    // Only the first non-null argument is used; if all are null the name stays empty, so the file
    // is named ".xml".
    for ( int i=0; i<args.length; i++ ) {
      if ( args[i] != null ) {
        xfname = args[i];
        break;
      }
    }
    try {
      odn = getDirPath(dirOpt, xfname);
      outdir = Utils.createDirectory(odn);
      // The content folder is created only when the metadata-only option is off; otherwise
      // contentdir keeps its previous value, which is null on a new instance.
      if ( hasMetaOption == false ) {
        contentdir = Utils.createDirectory(odn + File.separator + "documents");
      }
      ofn = xfname + ".xml";
      ofile = Utils.createFile(outdir.getAbsolutePath() + File.separator + ofn);
      // An encoding name the platform does not support makes OutputStreamWriter throw
      // UnsupportedEncodingException, an IOException, so it is reported with the second error
      // code.
      expOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(ofile), encoding));
    } catch ( DSException de ) {
        throw new CommandException(26, "makeExpFile(): " + de.getMessage());
    } catch ( IOException ie ) {
        throw new CommandException(2717, "makeExpFile(): " + ie.getMessage());
    }
  }

  // Write to Export File
  public static synchronized void expOutput(String text) {
    expOut.println(text);
  }

  // Close Export File
  public void close() {
    if ( expOut != null ) {
      expOut.flush();
      expOut.close();
    }
  }

  public String getContentPath() {
    return contentdir.getAbsolutePath();
  }

  public String getExportPath() {
    return outdir.getAbsolutePath();
  }

  // Get Path From dirpath and filename(args[0])
  private String getDirPath(String dirpath, String args0) {
    // For example, a null option and "exp" give "./exp"; "/tmp" or "/tmp/" with "exp" both give
    // "/tmp/exp" where the separator is "/".
    if ( dirpath == null ) {
      return "." + File.separator + args0;
    } else {
      return dirpath + (dirpath.endsWith(File.separator) ? "" : File.separator) + args0;
    }
  }

  // XML statement of Object
  public static String lprBegObject(DSObject obj) throws DSException {
    return "<dsobject handle=\"" + obj.getHandle() 
      + "\" classname=\"" + obj.getDSClass().getName()
      + "\" baseClassname=\"" + obj.getDSClass().getOriginalClassName() + "\">";
  }

  // XML Header statement
  public static String lprExpHeader() {
    return "<?xml version='1.0' encoding='utf-8'?>";
  }

  // XML Header statement
  public static String lprExpHeader(String encoding) {
    return "<?xml version='1.0' encoding='" + encoding + "'?>";
  }

  // XML Begin Tag
  public static String lprBegTag(String tag) {
      return "<" + tag + ">";
  }

  // Wraps text holding XML special characters in a CDATA section
  public static String toXMLString(String text) {
    // Null comes back as null, and text without any of & < > ' " comes back unchanged.
    if ( text != null && _xmlChar(text) ) {
      String s1 = text;
      if ( text.indexOf("]]>") >= 0 ) {
        // An embedded "]]>" would end the CDATA section early. For example, "a]]>b" becomes
        // <![CDATA[a]]&gt;b]]>.
        s1 = text.replaceAll("]]>", "]]&gt;");
      }
      return "<![CDATA[" + s1 + "]]>";
    }
    return text;
  }

  private static boolean _xmlChar(String text) {
    if ( text.indexOf('&') > -1 ) return true;
    if ( text.indexOf('<') > -1 ) return true;
    if ( text.indexOf('>') > -1 ) return true;
    if ( text.indexOf('\'') > -1 ) return true;
    if ( text.indexOf('\"') > -1 ) return true;
    return false;
  }

  // XML End Tag
  public static String lprEndTag(String tag) {
    return "</" + tag + ">";
  }

  // XML statement of empty value
  public static String lprNullVal(String text) {
      return "<" + text + "/>";
  }

  // XML Print comment statement
  public static String lprComment(String text) {
    // A string that is already a full comment is passed through; anything else is wrapped, with
    // CDATA inside when it holds special characters.
    if ( text != null && text.startsWith("<!--") && text.endsWith("-->") ) {
      return text;
    }
    return "<!--" + XMLUtils.toXMLString(text) + "-->";
  }

  // XML Print Property statement
  public static String lprProperty(DSObject obj, String pname, int type) throws CommandException {
      Object val = null;
      try {
          val = obj.get(pname);
          // A missing value is written as an empty element, such as <title/> for pname "title".
          if ( val == null ) {
              return lprNullVal(pname);
          }
      } catch ( DSAuthorizationException ae ) {
          throw new CommandException(26, ae.getMessage() + " - " + pname);
      } catch ( DSException e ) {
          throw new CommandException(26, e.getMessage() + " - " + pname);
      }
      // The type argument tells Utils.toString how to format the value before it is escaped.
      return lprBegTag(pname) + toXMLString(Utils.toString(val, type)) + lprEndTag(pname);
  }

  // XML link reference
  public static String lprLinkRef(DSHandle handle, String linktype) {
    return lprBegTag(linktype) + handle.toExternalForm() + lprEndTag(linktype);
  }

  // XML content element
  public static String lprContent(String fname) {
    return lprBegTag("contentelement") + toXMLString(fname) + lprEndTag("contentelement");
  }

  public static String lprContent(String fname, String originName) {
    return lprBegTag("contentelement filename=\"" + fname + "\"") + toXMLString(originName) + lprEndTag("contentelement");
  }

  // XML Attribute
  public static String lprAttribute(String attr, String val) {
    if ( val == null ) {
      return lprNullVal(attr);
    }
    return lprBegTag(attr) + toXMLString(val) + lprEndTag(attr);
  }

  // XML ACE
  public static String lprACLEntry(DSAclEntry ace) {
    String perm = ace.toString();
    // Keeps the lowercased text after the first ':' of the entry's string form, so "x:Read" gives
    // "read"; without a ':' indexOf is -1 and the whole string is kept.
    return "<ace principal=\"" + ace.principal + "\" permissions=\"" + perm.substring(perm.indexOf(':')+1).toLowerCase() + "\"/>";
  }

  public static String perm2Str(DSAclEntry ace) {
    // Names are added in a fixed order, separated by ", "; an entry with no permissions yields
    // permissions="".
    String perm = ace.hasManagePermission() ? "manage" : "";
    if ( ace.hasReadHistoryPermission() ) {
      perm += (perm.length() > 0 ? ", " : "") + "readhistory";
    }
    if ( ace.hasReadLinkedPermission() ) {
      perm += (perm.length() > 0 ? ", " : "") + "readlinked";
    }
    if ( ace.hasReadObjectPermission() ) {
      perm += (perm.length() > 0 ? ", " : "") + "readobject";
    }
    if ( ace.hasWriteLinkedPermission() ) {
      perm += (perm.length() > 0 ? ", " : "") + "writelinked";
    }
    if ( ace.hasWriteObjectPermission() ) {
      perm += (perm.length() > 0 ? ", " : "") + "writeobject";
    }
    if ( ace.hasSearchPermission() ) {
      perm += (perm.length() > 0 ? ", " : "") + "search";
    }
    return "<ace principal=\"" + ace.principal + "\" permissions=\"" + perm + "\"/>";
  }
}
