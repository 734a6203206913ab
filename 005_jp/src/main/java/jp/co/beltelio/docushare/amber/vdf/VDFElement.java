/*
 * Base class for tags defined by the VDF language itself. It adds child handling and a shared
 * attribute check that subclasses call with their own required and optional attribute names.
 * checkAttributes first confirms that every required name is present and then rejects any
 * attribute outside the combined required and optional set.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.amber.ProblemTracker;
import jp.co.beltelio.docushare.amber.VDFInvalidAttributeException;
import jp.co.beltelio.docushare.amber.VDFParseException;

import org.xml.sax.Attributes;

/**
 * VDF内のタグを表します。
 *
 */
abstract class VDFElement extends XMLElement implements ProblemTracker {

    /**
     * 子エレメントを設定します。
     * @param child 子エレメント
     */
    public void addChild(VDFNode child) throws VDFParseException {

        if (child instanceof ViewDefElement
            || child instanceof ElifElement
            || child instanceof ElseElement) {

            VDFElement element = (VDFElement) child;
        }
        // Every child is finally stored by the XMLElement implementation.
        super.addChild(child);
    }

    /**
     * 指定の属性名を持つか調べる。ない物や未知の物があれば例外を発行する。
     */
    protected static void checkAttributes(String elementName,
                                          String[] requiredAttrs,
                                          String[] optionalAttrs,
                                          Attributes attr)
        throws VDFInvalidAttributeException {

        // Collects every permitted name; passing null for either list means there are no names of
        // that kind.
        Set attributeSet = new HashSet();
        if (requiredAttrs != null) {
            for (int i = 0; i < requiredAttrs.length; i++) {
                String attrName = requiredAttrs[i];
                // The first missing required attribute raises "incomplete", naming that attribute.
                if (attr.getIndex(attrName) < 0) {
                    throw new VDFInvalidAttributeException(
                        "incomplete", elementName, attrName);
                } else {
                    attributeSet.add(attrName);
                }
            }
        }
        if (optionalAttrs != null) {
            for (int i = 0; i < optionalAttrs.length; i++) {
                String attrName = optionalAttrs[i];
                attributeSet.add(attrName);
            }
        }
        int length = attr.getLength();
        for (int i = 0; i < length; i++) {
            // As in UnknownElement, the qualified name stands in when the local name is empty, so
            // the names compared here match those written in the source.
            String attrName = attr.getLocalName(i);
            if (attrName.equals("")) {
                attrName = attr.getQName(i);
            }
            // Any extra attribute fails with "unknown"; for example, with required {"name"} and no
            // optional names, an attribute "id" is rejected.
            if (!attributeSet.contains(attrName)) {
                throw new VDFInvalidAttributeException(
                    "unknown", elementName, attrName);
            }
        }
    }
}
