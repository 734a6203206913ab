/*
 * Holds one mime type's settings: a type name, five flags, two icon paths and a list of file
 * extensions. The values come either from a mime-type XML element, read through JDOMUtil, or from
 * constructor arguments, and every field is final. toElement writes the same child names that the
 * element constructor reads. toMap exposes part of the data under keys that begin with an
 * underscore, and the schema getters point at one bundled schema.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.config.XMLConfigBean;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class MimeType
        implements
            Serializable,
            XMLConfigBean {
    private static final long serialVersionUID = -1L;

    private final String mType;
    private final boolean mIndex;
    private final boolean mAbstract;
    private final boolean mHtml;
    private final boolean mCanHtml;
    private final boolean mSystem;
    /**
     * mBigImage equals mImage whenever the eight-argument constructor is used or a null big image
     * is passed to the nine-argument one.
     */
    private final String mImage;
    private final String mBigImage;
    private final String[] mExtensions;

    public MimeType(Element element) {
        // The type name is stored in lower case, so TEXT/HTML is kept as text/html.
        mType = JDOMUtil.ref(element, "type", null).toLowerCase();
        // Only the exact text true sets this flag and the ones below; TRUE, yes or a missing
        // child, which defaults to false, leaves the flag false.
        mIndex = JDOMUtil.ref(element, "index", "false").equals("true");
        mAbstract = JDOMUtil.ref(element, "abstract", "false").equals("true");
        mHtml = JDOMUtil.ref(element, "html", "false").equals("true");
        mCanHtml = JDOMUtil.ref(element, "canHtml", "false").equals("true");
        mSystem = JDOMUtil.ref(element, "system","false").equals("true");
        mImage = JDOMUtil.ref(element, "icon", null);
        mBigImage = JDOMUtil.ref(element, "bigicon", null);
        mExtensions = parseExtensions(JDOMUtil.selectElements(element, "extension"));
    }

    /**
     * Collects the trimmed text of each extension child in document order; with no such children
     * the array is empty.
     */
    private String[] parseExtensions(List<Element> fileExtensions) {
        List<String> result = new ArrayList<String>();
        for (Element element: fileExtensions) {
            result.add(element.getTextTrim());
        }
        return result.toArray(new String[result.size()]);
    }

    public MimeType(String type,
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
        // Only one icon is given here, so the big icon reuses it.
        mBigImage = image;
        mExtensions = extensions;
    }

    public MimeType(String type,
                    boolean index,
                    boolean abst,
                    boolean html,
                    boolean canHtml,
                    boolean system,
                    String image,
                    String bigimage,
                    String[] extensions) {
        this.mType = type;
        this.mIndex = index;
        this.mAbstract = abst;
        this.mHtml = html;
        this.mCanHtml = canHtml;
        this.mSystem = system;
        this.mImage = image;
        // Without a big image, fall back to the small one.
        this.mBigImage = (bigimage == null ? image : bigimage);
        this.mExtensions = extensions;
    }

    public String getType() { return mType; }
    public boolean isIndex() { return mIndex; }
    public boolean isAbstract() { return mAbstract; }
    public boolean isHtmlEnabled() { return mHtml; }
    public boolean isHtmlConvertable() { return mCanHtml; }
    public boolean isSystem() { return mSystem; }
    public String getImage() { return mImage; }
    public String getBigImage() { return mBigImage; }
    public String[] getExtensions() { return mExtensions; }

    public Element toElement() {
        // Writes the same child names that the element constructor reads, with a newline text node
        // after each child so that every child sits on its own line.
        Element result = new Element("mime-type")
            .addContent("\n")
            .addContent(new Element("type").addContent(getType()))
            .addContent("\n")
            .addContent(new Element("index").addContent(isIndex() ? "true" : "false"))
            .addContent("\n")
            .addContent(new Element("abstract").addContent(isAbstract() ? "true" : "false"))
            .addContent("\n")
            .addContent(new Element("html").addContent(isHtmlEnabled() ? "true" : "false"))
            .addContent("\n")
            .addContent(new Element("canHtml").addContent(isHtmlConvertable() ? "true" : "false"))
            .addContent("\n")
            .addContent(new Element("system").addContent(isSystem() ? "true" : "false"))
            .addContent("\n")
            .addContent(new Element("icon").addContent(getImage()))
            .addContent("\n")
            .addContent(new Element("bigicon").addContent(getBigImage()))
            .addContent("\n");


        // Extensions are written only when the array is non-null, and each one becomes its own
        // extension child.
        if (mExtensions != null)
            for (String extension: getExtensions()) {
                result.addContent(new Element("extension").addContent(extension))
                    .addContent("\n");
            }
        return result;
    }

    public void fromElement(Element element) {
        // All fields are final, so reloading from an element is refused rather than silently
        // ignored.
        throw new UnsupportedOperationException("MimeType is immutable");
    }

    private final String schemaResource = "MimeType.rnc";

    public URL getGetResponseSchema() {
        // Resolved relative to this class's package, so MimeType.rnc must sit beside the class;
        // all three schema getters return the same URL, or null when the resource is not found.
        return getClass().getResource(schemaResource);
    }
    public URL getPostRequestSchema() {
        return getClass().getResource(schemaResource);
    }
    public URL getPostResponseSchema() {
        return getClass().getResource(schemaResource);
    }

    public Map<String, ?> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        // Null extensions become a one-element array whose single entry is null, so this key is
        // never mapped to null.
        map.put ("_exts", mExtensions == null ? new String[1] : mExtensions);
        // The abstract flag goes out as _summarized, and the small and big icons as _iconpath1 and
        // _iconpath2.
        map.put ("_system", new Boolean(mSystem));
        map.put ("_indexed", new Boolean(mIndex));
        map.put ("_summarized", new Boolean(mAbstract));
        map.put ("_iconpath1", mImage);
        map.put ("_iconpath2", mBigImage);
        return map;
    }
    public Date getModificationDate() {
        return null; // A single mime type carries no modification date.
    }
}
