package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Part;

// *****************************************************************************
// Holds the content, disposition and content type of a mail part.
// An AttachmentObject can also be associated with a local file.
// *****************************************************************************
public class AttachmentObject {

  private File file = null;
  private String filename = "";
	private Object content = null;
  private String disp = "";
  private String ctype ="";

  /**
   * Method AttachmentObject
   * Obtain the AttachmentObject in part.
   *
   *
   * @param part
   *
   */
//------------------------------------------------------------
  public AttachmentObject(Part part) {
    // A null part leaves content null and the disposition and content type as empty strings.
    if (part == null) {
      return;
    }

    // The three reads run in order, so a failure keeps whatever was read before it. If
    // getContent() throws, disp and ctype stay "". If a later call throws, content is already set.
    try {
      content = part.getContent();
      // JavaMail returns null here when the part has no Content-Disposition header, so callers can
      // get null as well as "".
      disp = part.getDisposition();
      ctype = part.getContentType();
    } catch(IOException iexp) {
      _dscLog.error(_pfix + "constructor: getContent() failed on " + iexp.toString());

    } catch(MessagingException mexp) {
      _dscLog.error(_pfix + "constructor: failed on " + mexp.toString());
    }


  }

	/**
	* getFile
	* 
	* @return File
	*/
//------------------------------------------------------------
  public File getFile() {
    return file;
  }

	/**
	* setFile
	* 
	* @param fn
	*/ 
//------------------------------------------------------------
  public void setFile(String fn) {
    // The filename string is kept next to the File built from it. No check is made that the file
    // exists.
    filename = fn;
    file = new File(fn);
  }
	
	/**
	* getContent
	* 
	* @return Object
	*/
//------------------------------------------------------------	
  public Object getContent() {
		return content;
  }

	/**
	* getDisposition
	* 
	* @return String
	*/
//------------------------------------------------------------	
  public String getDisposition() {
		return disp;
  }

	/**
	* getContentType
	* 
	* @return String
	*/
//------------------------------------------------------------	
  public String getContentType() {
		return ctype;
  }

	/**
	* clear
	*/
//------------------------------------------------------------	
  public void clear() {

  }

	/**
	* main
	* 
	* @param args
	*/ 
//------------------------------------------------------------	
  public void main(String[] args) {

		new AttachmentObject(null);
	}

  // logging ***************************************************
  private static String  classname = "AttachObj";
	private static String _pfix      = classname + "-";  //log prefix
  /**
   * This shares MailagentSVC's logger and is read when the class loads.
   */
  public  static DSLogger _dscLog = MailagentSVC._dscLog;
}
