package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.util.CharToEntityReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes one content type: indexing, abstracting and HTML flags, icon names, bound product and
 * file extensions.
 */
public class MimeType implements Serializable {

  private String mType = null;
  private boolean mIndex = false;
  private boolean mAbstract = false;
  private boolean mHtml = false;
  private boolean mCanHtml = false;
  private boolean mSystem = false;
  private String mImage = null;
  private String mBigImage = null;
  private String mProduct = null;
  private String[] mExtensions = null;
  private char DELIM = '|';

  public MimeType(String atype, boolean aindex, boolean asum, boolean ahtml, boolean acanhtml, boolean asystem,
                  String aimage, String[] aexts) {
    mType = atype;
    mIndex = aindex;
    mAbstract = asum;
    mHtml = ahtml;
    mCanHtml = acanhtml;
    mSystem = asystem;
    mImage = aimage;
    // Without a separate big image the small image serves both sizes.
    mBigImage = aimage;
    mProduct = "";
    mExtensions = aexts;
  }

  public MimeType(String atype, boolean aindex, boolean asum, boolean ahtml, boolean acanhtml, boolean asystem,
                  String aimage, String abigimage, String[] aexts) {
    mType = atype;
    mIndex = aindex;
    mAbstract = asum;
    mHtml = ahtml;
    mCanHtml = acanhtml;
    mSystem = asystem;
    mImage = aimage;
    // A null big image falls back to the small image, so getBigImage is null only when aimage is
    // also null.
    mBigImage = abigimage == null ? aimage : abigimage;
    mProduct = "";
    mExtensions = aexts;
  }

  public MimeType(String atype, boolean aindex, boolean asum, boolean ahtml, boolean acanhtml, boolean asystem,
                  String aimage, String abigimage, String aproduct, String[] aexts) {
    mType = atype;
    mIndex = aindex;
    mAbstract = asum;
    mHtml = ahtml;
    mCanHtml = acanhtml;
    mSystem = asystem;
    mImage = aimage;
    mBigImage = abigimage == null ? aimage : abigimage;
    // Null product becomes empty, so getProduct never returns null.
    mProduct = aproduct == null ? "" : aproduct;
    // The array is stored as given and may be null; toString and toMap handle the null case.
    mExtensions = aexts;
  }

  /**
   * gets the type of the MimeType
   *
   * @return  the string defining the type
   */
  public String getType() {
    return mType;
  }

  /**
   * gets the value of whether documents of this type are indexed
   *
   * @return  true if indexed
   */
  public boolean isIndex() {
    return mIndex;
  }

  /**
   * gets the value of whether documents of this type are abstracted
   *
   * @return  true if abstracted
   */
  public boolean isAbstract() {
    return mAbstract;
  }

  /**
   * gets the value of whether documents of this type can have html retrieved from them
   *
   * @return  true if html is enabled for documents of this type
   */
  public boolean isHtmlEnabled() {
    return mHtml;
  }

  /**
   * gets the value of whether documents of this type can be converted to html
   *
   * @return  true if html conversions are enabled for documents of this type
   */
  public boolean isHtmlConvertable() {
    return mCanHtml;
  }

  /**
   * gets the value of whether documents of this type are system only
   *
   * @return  true if the type is system specific only
   */
  public boolean isSystem() {
    return mSystem;
  }

  /**
   * gets the name of the small image for this type
   *
   * @return  the image name
   */
  public String getImage() {
    return mImage;
  }

  /**
   * gets the name of the big image for this type
   *
   * @return  the image name or the small image name if no big image name is set
   */
  public String getBigImage() {
    return mBigImage;
  }

  /**
   * gets the name of the bound product for this mime type
   *
   * @return  the product or empty if it's not bound
   */
  public String getProduct() {
    return mProduct;
  }

  /**
   * gets all of the extensions for this type
   *
   * @return  the array of extensions
   */
  public String[] getExtensions() {
    return mExtensions;
  }

  /**
   * returns a '|' separated description of this type, with the extensions comma separated
   */
  @Override
  public String toString() {
    // Flag toString omits mCanHtml, so two types differing only in HTML conversion print alike.
    StringBuffer buf = new StringBuffer("type=");
    buf.append(mType);
    buf.append(DELIM);
    buf.append("index=");
    buf.append(mIndex);
    buf.append(DELIM);
    buf.append("abstract=");
    buf.append(mAbstract);
    buf.append(DELIM);
    buf.append("html=");
    buf.append(mHtml);
    buf.append(DELIM);
    buf.append("system=");
    buf.append(mSystem);
    buf.append(DELIM);
    buf.append("image=");
    buf.append(mImage);
    buf.append(DELIM);
    buf.append("bigimage=");
    buf.append(mBigImage);
    buf.append(DELIM);
    buf.append("product=");
    buf.append(mProduct);
    buf.append(DELIM);
    buf.append("extensions=");
    if (mExtensions != null) {
      for (int x = 0; x < mExtensions.length; x++) {
        // Comma before every extension but the first, e.g. {"htm","html"} gives "htm,html"; null
        // extensions leave "extensions=" empty.
        buf.append(x == 0 ? "" : ",");
        buf.append(mExtensions[x]);
      }
    }
    // The whole string passes through CharToEntityReference, so the text may differ from the raw
    // field values.
    return CharToEntityReference.getInstance().parse(buf.toString());
  }

  public Map toMap() {
    Map map = new HashMap();
    // Null extensions become a one-element array holding null, so "_exts" is never null but may
    // hold a null entry.
    map.put("_exts", mExtensions == null ? new String[1] : mExtensions);
    // Flags are stored as Boolean objects because the raw Map holds only objects; mHtml and
    // mCanHtml are left out.
    map.put("_system", new Boolean(mSystem));
    map.put("_indexed", new Boolean(mIndex));
    map.put("_summarized", new Boolean(mAbstract));
    map.put("_iconpath1", mImage);
    map.put("_iconpath2", mBigImage);
    map.put("_product", mProduct);
    return map;
  }
}
