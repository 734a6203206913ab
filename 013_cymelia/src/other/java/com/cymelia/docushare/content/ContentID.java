package com.cymelia.docushare.content;

import com.cymelia.docushare.DSHandle;

import java.io.File;

/**
 *  It is a identifier of content.  ContentStore uses this identifier
 *  to access a content.  This identifier consists of the four information:
 *  document, version, rendition and content id.  Document handle, version handle, 
 *  rendition name and content id number separated by '_'.  ContentStore will change
 *  this identifier properly to assign slot in bucket to the content. 
 *  <ul>
 *    <li>document -  The handle of document.  The handle of document is started Document-XXXXX.
 *    It has different numbers, but unique. </li>
 *    <li>version - The handle of document version.</li>
 *    <li>rendition - The MIME type of content.  It separates '/' with '-' to create one file
 *    in directory.  For example, for a text document with PNG image, its MIME type is
 *    "text/PNG" that would make subdirectories if rendition is used to create one file.
 *    Using ContentID will create one file with the name of "text-PNG".</li>  
 *    <li>contentid - The integer number of chunk of content.  For example, a document with
 *    1Mb with chunk size 100K has 10 chunks where it will start 0 to 9 only for a document.
 *    Then, application can make a series of Content ID.</li>
 *  </ul>
 *  
 */
public class ContentID {
  
  public static final String separator = "_";
  private String document;
  private String version;
  private String rendition;
  private String contentid;
  
  /**
   *  Creates the ID string of a ContentID.
   *  @param document handle with "Document-XXXXX" string.
   *  @param version The handle with "DocumentVersion-XXX".
   *  @param rendition The rendition string which represents the MIME type of content for this version.
   *   For Example, if it is text document with html version, it would have two MIME type:
   *  text/plain and text/html.  And, it replaces '/' with '-' since Content stroe uses 
   *  rendition string to make a file under directories.
   *  @param contentid The number of chunk of this version.
   *  @return the generated ID.
   */
  public static String getID (DSHandle document, DSHandle version, String rendition, int contentid) {
    return new ContentID (document, version, rendition, contentid).getID ();
  }// end of getID()  
  
  /**
   *  Creates a ContentID.
   *  @param document Document handle, not null.
   *  @param version Version handle, not null.
   *  @param rendition Rendition reference name.
   *  @param contentid Content ID number.
   */
  public ContentID (DSHandle document, DSHandle version, String rendition, int contentid) {
    // Both handles are required, so a missing handle fails here instead of producing a partial ID.
    if (document != null) {
      this.document = document.toString ();
    }else {
      throw new NullPointerException ("Document Handle object is null.");
    }
    if (version != null) {
      this.version = version.toString ();
    }else {
      throw new NullPointerException ("Version Handle object is null.");
    }
    if (rendition != null) {
      // Only one of the two replacements runs: if the rendition contains '/', File.separatorChar
      // is not replaced.
      if (rendition.indexOf("/") != -1) {
        rendition = rendition.replace ('/', '-');
      }
      else if (rendition.indexOf(File.separatorChar) != -1) {
        rendition = rendition.replace (File.separatorChar, '-');
      }
      this.rendition = rendition;
    }else {
      // A null rendition becomes the literal text "null" rather than failing.
      this.rendition = "null";
    }
    // Zero and negative chunk numbers both become "0", so -3 and 0 give the same ID.
    if (contentid > 0) {
      this.contentid = Integer.toString (contentid);
    }else {
      this.contentid = "0";
    }
  }// end of constructor()
  
  /**
   *  Gets ID for this version and rendition.
   *  @return the generated ID.
   */
  public String getID () {
    // Parts are joined in a fixed order. If the handles print as "Document-12" and
    // "DocumentVersion-3", with rendition "text/html" and chunk 2, the result is
    // "Document-12_DocumentVersion-3_text-html_2".
    String contentID = new StringBuffer ().append (document).append (separator).append (version).append (separator).append (rendition)
        .append (separator).append (contentid).toString ();
    return contentID;
  }// end of getID()
  
}
