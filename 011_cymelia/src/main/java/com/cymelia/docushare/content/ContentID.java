/*
 * Builds the string ID of one content element by joining the document handle, the version handle,
 * a rendition name and a file part number with the separator. The constructor normalizes each
 * piece, and getID() joins them.
 */
package com.cymelia.docushare.content;

import com.cymelia.docushare.DSHandle;

import java.io.File;

public class ContentID
{
  private String document = null;
  private String version = null;
  private String rendition = null;
  private String contentid = null;

  public static final String separator = "_";

  //===========================================================
  public static String getID (DSHandle document,
                              DSHandle version,
                              String type, String brief,
                              int filePart)
  {
    return new ContentID(document, version, type, brief, filePart).getID();
  }

  //===========================================================
  public ContentID (DSHandle document,
                    DSHandle version,
                    String type, String brief,
                    int filePart)
  {
    // Both handles are required, so a null one fails here at construction.
    if (document != null)
    {
      this.document = document.toString();
    }
    else
      throw new NullPointerException("Document Handle object is null.");

    if (version != null)
    {
      this.version = version.toString();
    }
    else
      throw new NullPointerException("Version Handle object is null.");

    // A slash in the type becomes '-'; only if there is none is the platform separator replaced
    // instead. The brief is then appended, so type "text/plain" with brief "pdf" gives rendition
    // "text-plain_pdf". With a null type the brief alone is used, and with both null the literal
    // "null" is used.
    if (type != null)
    {
      if (type.indexOf("/") != -1)
        type = type.replace('/', '-');
      else if (type.indexOf(File.separatorChar) != -1)
        type = type.replace(File.separatorChar, '-');

      if (brief != null)
        type += (separator + brief);

      rendition = type;
    }
    else if (brief != null)
    {
      rendition = brief;
    }
    else
      rendition = "null";

    // Zero or negative parts map to "0", so part 2 ends the ID in "_2" and part -1 in "_0".
    if (filePart > 0)
      contentid = Integer.toString(filePart);
    else
      contentid = "0";
  }

  //===========================================================
  public String getID ()
  {
    // For handles that print as D and V, with the rendition above and part 2, this gives
    // "D_V_text-plain_pdf_2".
    String contentID = document + separator + version + separator
      + rendition + separator + contentid;
    return contentID;
  }
}
