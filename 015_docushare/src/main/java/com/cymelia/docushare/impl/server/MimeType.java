/*
 * Holds the settings of one mime type: its type string, indexing, abstract, HTML and system flags,
 * two icon paths, a product string and its file extensions. The three constructors differ only in
 * how they fill the large icon and the product. The accessors return the stored fields unchanged.
 * toString and toMap give two read-only views of the same state: a delimited text form and a map
 * keyed by underscore-prefixed names.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.util.CharToEntityReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Mimetype object.
 */
public class MimeType implements Serializable {
 
    private static final long serialVersionUID = 2030378579677976926L;
    private String mType          = null;  // Mimetype
    private boolean mIndex        = false; // Index?
    private boolean mAbstract     = false; // Abstract?
    private boolean mHtml         = false; // Html enabled?
    private boolean mCanHtml      = false; // Html convertable?
    private boolean mSystem       = false; // System type?
    private String mImage         = null;  // Icon path
    private String mBigImage      = null;  // Icon path
    private String mProduct       = null;  // Product
    private String[] mExtensions  = null;  // Extensions array
    /**
     * Separator placed between the name=value pairs in toString; it is an instance field, so it is
     * serialized with each object.
     */
    private char DELIM            = '|';   // Delim
   

    public MimeType(
                    String type, 
                    boolean index, 
                    boolean abst, 
                    boolean html,
                    boolean canHtml,
                    boolean system,
                    String image,
                    String[] extensions) {

        mType = type;
        mIndex = index;
        mAbstract = abst;
        mHtml = html;
        mCanHtml = canHtml;
        mSystem = system;
        mImage = image;
        // With no separate large icon given, both icon paths hold the same value and the product
        // is the empty string.
        mBigImage = image;
        mProduct = "";
        // The caller's array is stored as is rather than copied, so later changes to it show
        // through getExtensions, toString and toMap.
        mExtensions = extensions;

    }

    public MimeType(
                    String type, 
                    boolean index, 
                    boolean abst, 
                    boolean html, 
                    boolean canHtml,
                    boolean system,
                    String image, 
                    String bigimage,
                    String[] extensions) {

        mType = type;
        mIndex = index;
        mAbstract = abst;
        mHtml = html;
        mCanHtml = canHtml;
        mSystem = system;
        mImage = image;
        // A null large icon falls back to the small one; for example image "a.gif" with bigimage
        // null gives getBigImage() returning "a.gif".
        mBigImage = (bigimage == null) ? image : bigimage;
        mProduct = "";
        mExtensions = extensions;

    }

    public MimeType(
                    String type, 
                    boolean index, 
                    boolean abst, 
                    boolean html, 
                    boolean canHtml,
                    boolean system,
                    String image, 
                    String bigimage, 
                    String product, 
                    String[] extensions) {

        mType = type;
        mIndex = index;
        mAbstract = abst;
        mHtml = html;
        mCanHtml = canHtml;
        mSystem = system;
        mImage = image;
        mBigImage = (bigimage == null) ? image : bigimage;
        // A null product becomes "", so in all three constructors the product ends up non-null.
        mProduct = (product == null) ? "" : product;
        mExtensions = extensions;

    }

    // Accessors
    public String getType() {
        return mType;
    }

    public boolean isIndex() {
        return mIndex;
    }

    public boolean isAbstract() {
        return mAbstract;
    }

    public boolean isHtmlEnabled() {
        return mHtml;
    }

    public boolean isHtmlConvertable() {
        return mCanHtml;
    }

    public boolean isSystem() {
        return mSystem;
    }
 
    public String getImage() {
        return mImage;
    }

    public String getBigImage() {
        return mBigImage;
    }

    public String getProduct() {
        return mProduct;
    }

    /**
     * Returns the stored array itself, so writes into it change this object.
     */
    public String[] getExtensions() {
        return mExtensions;
    }

    /**
     * Build a string describing this MimeType object.
     */
    public String toString () {
        // Builds the pairs in a fixed order separated by DELIM, such as
        // type=text/plain|index=true|...|extensions=txt,text; the HTML-convertible flag is not
        // part of this string.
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
                // A comma goes before every extension but the first, so {"txt","text"} gives
                // "txt,text"; a null array leaves "extensions=" with nothing after it.
                buf.append(x != 0 ? "," : "");
                buf.append(mExtensions[x]);
            }
        }

        // The caller receives the string returned by the parse method of the shared
        // CharToEntityReference instance, not the buffer contents directly.
        return CharToEntityReference.getInstance().parse(buf.toString());
    }

    /**
     * Exposes the fields under underscore-prefixed keys with the flags boxed as Boolean; the type,
     * HTML-enabled and HTML-convertible values are not included.
     */
    public Map toMap () { 

        Map map = new HashMap ();

        String extsArray[] = mExtensions;
        if (extsArray == null){
           // A null extension array is replaced by a one-element array whose only entry is null,
           // so "_exts" always maps to an array.
           extsArray = new String[1];
        }
        map.put ("_exts", extsArray);
        map.put ("_system", new Boolean (mSystem));
        map.put ("_indexed", new Boolean (mIndex));
        map.put ("_summarized", new Boolean (mAbstract));
        map.put ("_iconpath1", mImage); 
        map.put ("_iconpath2", mBigImage); 
        map.put ("_product", mProduct);

        return map;
    }
}
