/*
 * Writes an XML export in four steps: makeExpFile sets up an output directory, an optional
 * documents subdirectory and an XML file, and opens a writer on that file; the static lpr* methods
 * build element strings; expOutput writes them line by line; close flushes and ends the writer.
 * The writer is a static field shared by every instance, so expOutput writes to the file opened by
 * the most recent makeExpFile, and makeExpFile must run before any expOutput call. Text containing
 * XML-special characters is wrapped in CDATA by toXMLString, while the filename attribute is
 * entity-escaped instead.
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
	/**
	 * Set by makeExpFile; contentdir stays null when content is skipped, so getContentPath only
	 * works after an export with content.
	 */
	private File contentdir = null;
	private static PrintWriter expOut = null;

	public File getXMLFile () {
		return ofile;
	}
	
	//----------------------------------------------------------------------
	public void makeExpFile(String targetdir, String[] checked_handles, boolean nocontent, String encoding)
	    throws CommandException {
	    
        String  defaultdir = "";
        
        // The first non-null handle string names both the export directory and the XML file. On a
        // Unix-like system, targetdir "/tmp/exp" with first handle "Document-12" gives
        // /tmp/exp/Document-12, its documents subdirectory, and
        // /tmp/exp/Document-12/Document-12.xml.
        for(int i=0;i<checked_handles.length;i++) {
            if(checked_handles[i] != null) {
                defaultdir=checked_handles[i];
                break;
            }
        }
	    
		try{
		    String dirPath = getDirPath( targetdir, defaultdir );
		    outdir = Utils.createDirectory( dirPath );
		    if(!nocontent){
			    contentdir = Utils.createDirectory( dirPath + File.separator + "documents" );
			}
			
			String fn = defaultdir + ".xml";
			ofile = Utils.createFile( outdir.getAbsolutePath() + File.separator + fn );
			// The writer encodes with the given charset; an unknown encoding name raises an
			// IOException here, which is reported as code 2717.
			expOut = new PrintWriter( new OutputStreamWriter( new FileOutputStream(ofile), encoding ) );			
		} 
		catch(DSException e){
			throw new CommandException( 26, "makeExpFile(): " + e.getMessage() );
		}
		catch(IOException e ){
			throw new CommandException( 2717, "makeExpFile(): " + e.getMessage() );
		}		
	}

	//----------------------------------------------------------------------
	public static synchronized void expOutput(String msg) {		
		// Synchronized on the class, so lines from several threads are each written whole, one
		// after another.
		expOut.println(msg);        
	}
    
    //----------------------------------------------------------------------
    public void close() {
        // Does nothing if no file was ever opened.
        if (expOut != null) {
            expOut.flush();
            expOut.close();
        }
    }
    
    //----------------------------------------------------------------------
    public String getContentPath() {
        return contentdir.getAbsolutePath();
    }

    //----------------------------------------------------------------------
    public String getExportPath() {
        return outdir.getAbsolutePath();
    }

	//----------------------------------------------------------------------
	private String getDirPath ( String targetdir, String defaultdir) {
		// A null target means the current directory, and a separator is added only when the target
		// lacks one. On a Unix-like system, "out" and "out/" both give "out/Doc-1" for "Doc-1".
		if(targetdir == null ) {
			return "." + File.separator + defaultdir;
		}
		else {
			return targetdir + ( targetdir.endsWith (File.separator) ? "" : File.separator) + defaultdir;
		}
	}
	
	
	//----------------------------------------------------------------------
	public static String lprBegObject( DSObject ds) throws DSException {
	    // Puts the handle's class name and the DS class's original class name side by side in the
	    // opening tag.
	    return "<dsobject handle=\"" + ds.getHandle() + "\" "
	        + "classname=\"" + ds.getHandle().getClassName()+ "\" "
	        + "baseClassname=\"" + ds.getDSClass().getOriginalClassName() + "\">";	        
	}
    
	//----------------------------------------------------------------------
	public static String lprExpHeader() {
		return "<?xml version='1.0' encoding='utf-8'?>";
	}	

	//----------------------------------------------------------------------
	public static String lprExpHeader(String encoding) {
		// Only the declaration text changes here; the bytes themselves are encoded by the writer
		// set up in makeExpFile.
		return "<?xml version='1.0' encoding='" + encoding + "'?>";
	}
	
	//----------------------------------------------------------------------
	public static String lprBegTag( String element ) {
		return "<" + element + ">";
	}

	//----------------------------------------------------------------------
	public static String toXMLString(String str) {
		// Wraps the string in CDATA only when it contains one of & < > ' ", so "a<b" becomes
		// <![CDATA[a<b]]>, while plain text and null come back unchanged. Any "]]>" contains '>',
		// so such a string always takes this branch and gets rewritten.
		if(str != null  && _xmlChar(str)){
		    String value = str;
		    String endString = "]]>";
		    String escape = "]]&gt;";
		    if (str.indexOf(endString) >= 0) {
		        value = value.replaceAll(endString, escape);            
		    }
		    
			return "<![CDATA[" + value + "]]>";
		}
		else {
			return str;
		}
	}

	//----------------------------------------------------------------------
	private static boolean _xmlChar(String str) {		
		if(str.indexOf('&') > -1) return true;
		if(str.indexOf('<') > -1) return true;
		if(str.indexOf('>') > -1) return true;
		if(str.indexOf('\'') > -1) return true;
		if(str.indexOf('"') > -1) return true;

		return false;
	}
	
	//----------------------------------------------------------------------
	public static String lprEndTag( String element ) {
		return "</" + element + ">";
	}
	

	//----------------------------------------------------------------------
	public static String lprNullVal( String element ){
		return "<" + element + "/>";
	}


	//----------------------------------------------------------------------
	public static String lprComment( String c ){
		// A string already framed as a comment passes through unchanged; otherwise the text is
		// wrapped, with special characters put into CDATA by toXMLString.
		if(c != null && c.startsWith("<!--") && c.endsWith("-->") ){
			return c;
		}
		return "<!--" + toXMLString(c) + "-->";
	}


	//----------------------------------------------------------------------
	public static String lprProperty( DSObject ds, String element, int type ) throws CommandException {
		
		Object value = null;

		try {
			// A missing value becomes an empty element such as <size/> and skips the type
			// conversion. Read errors of either kind map to code 26, with the element name added.
			value = ds.get( element );
			if( value == null ) {
				return lprNullVal(element);
			}
		} catch ( DSAuthorizationException e ) {
			throw new CommandException( 26, e.getMessage() + " - " + element );
		} catch ( DSException e ) {
			throw new CommandException( 26, e.getMessage() + " - " + element );
		}
		// Converts through Utils.toString using the property's type code, so an INTEGER 5 for
		// "size" gives <size>5</size>.
		return lprBegTag( element ) + toXMLString(Utils.toString( value, type)) + lprEndTag( element );
	}
    
	//----------------------------------------------------------------------
	public static String lprLinkRef( DSHandle handle, String refname ) {
		return lprBegTag( refname ) + handle.toExternalForm() + lprEndTag( refname );
	}

	//----------------------------------------------------------------------    
	public static String lprContent( String content ) {
		return lprBegTag( "contentelement" ) + toXMLString(content) + lprEndTag( "contentelement" );
	}

	//----------------------------------------------------------------------
	public static String lprContent( String filename, String contentFilePath ) {
		// The filename goes into an attribute, so it is entity-escaped, while the path is element
		// text handled by toXMLString.
		return lprBegTag( "contentelement filename=\"" + _xmlAttr(filename) + "\"" ) + toXMLString(contentFilePath) + lprEndTag( "contentelement" );
	}

	//----------------------------------------------------------------------
	private static String _xmlAttr(String str) {
		if (str == null) return str;
		// The & is replaced first, so the entities made by the later replaces aren't escaped
		// again; for example, a&"b becomes a&amp;&quot;b.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	//----------------------------------------------------------------------
	public static String lprAttribute( String element, String property ){
		if( property == null )
			return lprNullVal( element );
		else
			return lprBegTag( element ) + toXMLString(property) + lprEndTag( element );
	}


	//----------------------------------------------------------------------
	public static String lprACLEntry( DSAclEntry ace ){
		String perm = ace.toString();
		// Keeps the text after the first ':' of the entry's string form, in lower case; with no
		// ':', indexOf gives -1, so the whole string is kept.
		return "<ace principal=\"" + ace.principal + "\" permissions=\"" + perm.substring( perm.indexOf(':') + 1 ).toLowerCase() + "\"/>";
	}


	//----------------------------------------------------------------------
	public static String perm2Str( DSAclEntry ace ) {
		
		// Lists granted permissions in a fixed order, joined by ", ", so manage plus search gives
		// "manage, search" and no permission at all gives an empty attribute.
		String ret = ace.hasManagePermission() ? "manage" : "";
		ret += ( ace.hasReadHistoryPermission() ? (ret.length() > 0 ? ", " : "" ) + "readhistory" : "" ); 
		ret += ( ace.hasReadLinkedPermission() ? (ret.length() > 0 ? ", " : "" ) + "readlinked" : "" ); 
		ret += ( ace.hasReadObjectPermission() ? (ret.length() > 0 ? ", " : "" ) + "readobject" : "" ); 
		ret += ( ace.hasWriteLinkedPermission() ? (ret.length() > 0 ? ", " : "" ) + "writelinked" : "" ); 
		ret += ( ace.hasWriteObjectPermission() ? (ret.length() > 0 ? ", " : "" ) + "writeobject" : "" ); 
		ret += ( ace.hasSearchPermission() ? (ret.length() > 0 ? ", " : "" ) + "search" : "" ); 

		return "<ace principal=\"" + ace.principal + "\" permissions=\"" + ret + "\"/>";
	}
}
