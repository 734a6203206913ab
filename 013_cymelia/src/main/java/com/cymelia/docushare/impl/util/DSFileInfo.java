/*
 * Holds the attributes one format detection reported for a file (name, format name, character set,
 * document class, a scaled version and a bit set of encoding flags) and turns them into display
 * values. The constructor stores them as given. getMimeType looks the format name up as a numeric
 * id on first use, maps that id through a fixed switch to a MIME type, and keeps both in the
 * object. getVersion scales the stored version down by 1000, and getOtherAttributes spells out the
 * flag bits as a comma-separated list.
 */
package com.cymelia.docushare.impl.util;

import java.io.Serializable;

/**
*This class contains file type attributes.
*/

public class DSFileInfo implements Serializable
{

private String filename   = null;
private String format     = null;  
private String charset    = null;
private String docClass   = null;
/**
 * Zero means the id has not been looked up yet; the constructor leaves it at zero and getMimeType
 * fills it from the format name on its first call.
 */
private int    formatId   = 0;  //return by DSFileFormat.getFormatId(format)
/**
 * Stored exactly as passed in, so it holds 1000 times the number that getVersion reports.
 */
private long   version    = 0;    // String returned by getVersion() show be Long/1000
/**
 * Bit set of encoding flags; getOtherAttributes reads only the bits 1, 2, 4, 8 and 0x10 of it.
 */
private long   other      = 0;   
/**
 * Holds the last non-null result of getMimeType; it stays null while the format maps to no MIME
 * type, so those calls run the switch again.
 */
private String mimetype   = null;

//create a DSFileInfo object that has detail information about the file
public DSFileInfo(String filename, String fileformat, String charset, 
           String docclass, long version, long other)
{
 // Values are stored without any checks, so any of the strings may be null here.
 this.filename = filename;
 this.format   = fileformat;
 this.charset  = charset;
 this.docClass = docclass;
 this.version  = version;
 this.other    = other;
}

/**
 *Identify the correct MIME type based on file format
 * @return String MIME type, or null if the format is not known
 */
public String getMimeType()
{
  // A cached result is returned at once; a null cache falls through and the mapping is worked out
  // again.
  if (mimetype != null)   return mimetype;

  // The id lookup runs only while formatId is still 0, so a nonzero id found once is reused by
  // every later call.
  if (formatId == 0) formatId = DSFileFormat.getFormatId(format);

  // map the format id to a MIME type
  switch ( formatId )
  {
    // Several ids share one MIME type by falling through to the same assignment; for example an id
    // of 2, 3 or 209 each gives text/plain.
    case 2 :
    case 3 :
    case 209 :
     mimetype="text/plain";
     break;
    case 4 :
    case 281 :
    case 282 :
     mimetype= "application/vnd.applix-words";
     break;
    case 5 :
     mimetype="image/bmp";
     break;
    case 7 :
     mimetype = "application/vnd.corel-draw";
     break;
    case 8 :
    case 9 :
    case 10 :
     mimetype="image/cgm";
     break;
    case 22 :
    case 23 :
     mimetype="application/eps";
     break;
    case 24 :
    case 184 :
    case 185 :
    case 186 :
    case 187 :
    case 188 :
    case 189 :
    case 190 :
    case 191 :
    case 192 :
    case 193 :
    case 194 :
    case 195 :
    case 231 :
    case 278 :
     // Every id in the group above maps to the generic binary type rather than to a specific one.
     mimetype="application/octet-stream";
     break;
    case 26 :
    case 27 :
     mimetype="image/gif";
     break;
    case 36 :
    case 37 :
    case 78 :
     mimetype = "application/vnd.lotus-amipro";
     break;
    case 42 :
    case 44 :
    case 54 :
    case 55 :
    case 56 :
    case 57 :
    case 58 :
    case 87 :
    case 304 :
    case 305 :
    case 321 :
     mimetype="application/msword";
     break;
    case 53 :
     mimetype="application/rtf";
     break;
    case 71 :
     mimetype="image/x-pict";
     break;
    case 73 :
     mimetype="application/postscript";
     break;
    case 81 :
     mimetype = "application/vnd.symphony";
     break;
    case 82 :
     mimetype="image/targa";
     break;
    case 83 :
     mimetype="image/tiff";
     break;
    case 91 :
    case 92 :
    case 93 :
    case 94 :
    case 95 :
    case 96 :
    case 97 :
    case 98 :
    case 99 :
    case 100 :
    case 101 :
    case 162 :
     mimetype = "application/vnd.wordperfect";
     break;
    case 103 :
    case 104 :
     mimetype="image/vnd.windows-metafile";
     break;
    case 107 :
     mimetype="application/vnd.wordstar";
     break;
    case 117 :
    case 118 :
    case 119 :
    case 120 :
    case 323 :
     mimetype = "application/vnd.ms-powerpoint";
     break;
    case 121 :
    case 122 :
     mimetype="application/vnd.pagemaker";
     break;
    case 123 :
    case 124 :
    case 125 :
    case 126 :
    case 127 :
    case 128 :
    case 129 :
    case 130 :
    case 131 :
    case 132 :
     mimetype = "application/vnd.ms-works";
     break;
    case 139 :
    case 140 :
     mimetype="application/vnd.framemaker";
     break;
    case 143 :
     mimetype="image/jpeg";
     break;
    case 148 :
     mimetype="application/vnd.ms-write";
     break;
    case 149 :
    case 150 :
     mimetype="application/vnd.quattro-pro";
     break;
    case 154 :
    case 155 :
    case 156 :
    case 325 :
    case 326 :
    case 327 :
     mimetype="application/vnd.ms-project";
     break;
    case 157 :
     mimetype="application/x-zip";
     break;
    case 160 :
     mimetype="application/vnd.ms-publisher";
     break;
    case 163 :
     mimetype="audio/x-wav";
     break;
    case 164 :
     mimetype="audio/x-midi";
     break;
    case 165 :
    case 166 :
     mimetype = "image/vnd.dxf";
     break;
    case 196 :
     mimetype="audio/basic";
     break;
    case 210 :
     mimetype="application/x-stuffit";
     break;
    case 220 :
     mimetype="application/x-shar";
     break;
    case 223 :
     mimetype="application/x-compressed";
     break;
    case 224 :
     mimetype="application/x-gzip";
     break;
    case 225 :
     mimetype="application/x-tar";
     break;
    case 230 :
     mimetype="application/pdf";
     break;
    case 234 :
     mimetype="message/news";
     break;
    case 235 :
     mimetype="text/sgml";
     break;
    case 236 :
    case 355 :
     mimetype="text/html";
     break;
    case 238 :
     mimetype = "image/png";
     break;
    case 239 :
     mimetype="video/avi";
     break;
    case 246 :
     mimetype="video/mpeg";
     break;
    case 247 :
     mimetype="video/quicktime";
     break;
    case 248 :
     mimetype="audio/x-aiff";
     break;
    case 257 :
    case 258 :
    case 264 :
     mimetype="application/pgp-keys";
     break;
    case 259 :
    case 261 :
    case 263 :
    case 265 :
     mimetype="application/pgp-encrypted";
     break;
    case 260 :
    case 262 :
    case 266 :
     mimetype="application/pgp-signature";
     break;
    case 270 :
     mimetype="audio/x-mpeg";
     break;
    case 274 :
     mimetype="image/vnd.dwg";
     break;
    case 277 :
     mimetype = "audio/realaudio";
     break;
    case 280 :
     mimetype = "image/vnd.svf";
     break;
    case 283 :
    case 284 :
    case 285 :
    case 324 :
     mimetype="application/vnd.ms-access";
     break;
    case 291 :
     mimetype="text/xml";
     break;
    case 294 :
    case 295 :
    case 296 :
    case 317 :
     mimetype ="application/vnd.lotus-123";
     break;
    case 297 :
    case 298 :
     mimetype = "application/vnd.lotus-wordpro";
     break;
    case 299 :
    case 300 :
    case 301 :
    case 302 :
    case 303 :
     mimetype="application/vnd.lotus-freelance";
     break;
    case 306 :
    case 307 :
    case 308 :
    case 309 :
    case 310 :
    case 322 :
     mimetype="application/vnd.ms-excel";
     break;
    case 311 :
     mimetype = "application/vnd.corel-presentations";
     break;
    case 312 :
    case 313 :
    case 314 :
    case 315 :
    case 316 :
     mimetype = "image/vnd.harvard-graphics";
     break;
    // Any id not listed, including 0 when the lookup found nothing, gives null; that null is
    // returned and leaves the cache empty.
    default :
     mimetype = null;
     break;
    }

  return mimetype;
}
     
  //getFileName
  //@return file name
  public String getFileName() {return filename;}

  // getFileFormat
  //@return file format
  public String getFileFormat() {return format;}

  // getCharSet
  //@return file char set
  public String getCharSet() {return charset;}
 
  // getDocClass
  //@return document class
  public String getDocClass() {return docClass;}
 
  // getVersion
  //@return version
  public String getVersion() {return String.valueOf(version/1000);}

  // getOtherAttributes
  //@return other attributes, e.g.(EncodedEncrypted, Wang GDL Encoded)
  public String getOtherAttributes() 
  {
   // Each set flag adds its name followed by ", " in rising bit order, so for other = 0x11 the
   // buffer holds "Encrypted, WangGDLencoded, ".
   StringBuffer buf = new StringBuffer();
   if ((other & 1L) == 1L) 
     buf.append("Encrypted, ");
   if ((other & 2L) == 2L) 
     buf.append("MacBinaryEncoded, ");
   if ((other & 4L) == 4L) 
     buf.append("AppleSingleEncoded, ");
   if ((other & 8L) == 8L) 
     buf.append("AppleDoubleEncoded, ");
   // Bits above 0x10 have no name here and are ignored.
   if ((other & 0x10L) == 0x10L) 
     buf.append("WangGDLencoded, ");
   // The last two characters, the trailing ", ", are cut off, which gives "Encrypted,
   // WangGDLencoded" in the example; with no known bit set the result is the empty string.
   if (buf.length() > 0)
     return buf.substring(0, buf.length()-2);
   else
     return "";
   
  }

};
