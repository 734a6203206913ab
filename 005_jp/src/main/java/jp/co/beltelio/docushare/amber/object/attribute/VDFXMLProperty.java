/*
 * Wraps an XML property whose value is held as text. The three gets variants render it the same
 * way the string property does. addToJDOM parses that text into a JDOM tree and attaches it under
 * a new element named after the property, inside the given parent. A parse or read failure becomes
 * a DSWebInvalidPropertyException carrying the property name.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.property.DSXMLPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * VDFWebのXMLプロパティのラッパー
 *
 */
public class VDFXMLProperty extends VDFPropertyImpl {

    /**
     * コンストラクタ
     *
     * @param propDesc プロパティ記述子
     * @param value    プロパティの値
     * @param session  セッション
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    public VDFXMLProperty(DSXMLPropDesc propDesc, Object value, VDFSession session) throws DSWebException {
        super(propDesc, value, session);
    }

    /**
     * A null value renders as "". A multi-valued String[] is joined with ", " (["x","y"] gives "x,
     * y"). The joined or toString text is then passed through xss_safe_value.
     */
    public String gets() throws DSWebException, DSException {
        // nullの時は空のStringを返す
        if (value == null) {
            return "";
        }
        // マルチバリューのときはカンマ区切りで連結する
        if (propDesc.isMultiValued() && (value instanceof String[])) {
            int idx;
            StringBuffer buf = new StringBuffer();
            for (idx = 0; idx < ((String[]) value).length; idx++) {
                buf.append(((String[]) value)[idx]);
                if (idx + 1 < ((String[]) value).length) {
                    buf.append(", ");
                }
            }
            return xss_safe_value(buf.toString());
        }
        // シングルバリューの時はtoString()
        return xss_safe_value(value.toString());
    }

    /**
     * Joins the value exactly as gets does, but finishes with AmberUtility.escapeValue instead of
     * xss_safe_value.
     */
    public String gets_escaped() throws DSWebException, DSException {
        // nullの時は空のStringを返す
        if (value == null) {
            return "";
        }
        // マルチバリューのときはカンマ区切りで連結する
        if (propDesc.isMultiValued() && (value instanceof String[])) {
            int idx;
            StringBuffer buf = new StringBuffer();
            for (idx = 0; idx < ((String[]) value).length; idx++) {
                buf.append(((String[]) value)[idx]);
                if (idx + 1 < ((String[]) value).length) {
                    buf.append(", ");
                }
            }
            return AmberUtility.escapeValue(buf.toString());
        }
        // シングルバリューの時はtoString()
        return AmberUtility.escapeValue(value.toString());
    }

    /**
     * Returns the stored text unaltered. addToJDOM uses this so the parser sees the value with no
     * escaping applied.
     */
    public String gets_raw() {
        // nullの時は空のStringを返す
        if (value == null) {
            return "";
        }
        // マルチバリューのときはカンマ区切りで連結する
        if (propDesc.isMultiValued() && (value instanceof String[])) {
            int idx;
            StringBuffer buf = new StringBuffer();
            for (idx = 0; idx < ((String[]) value).length; idx++) {
                buf.append(((String[]) value)[idx]);
                if (idx + 1 < ((String[]) value).length) {
                    buf.append(", ");
                }
            }
            return buf.toString();
        }
        // シングルバリューの時はtoString()
        return value.toString();
    }

    /**
     * このプロパティを JDOM 要素に追加します。
     *
     * @param parent このプロパティを追加する JDOM 要素。
     * @return プロパティを追加した JDOM 要素。
     * @throws DSWebInvalidPropertyException XML 変換に失敗するとスローされます。
     */
    public Element addToJDOM(Element parent) throws DSWebInvalidPropertyException {
        // A multi-valued descriptor throws an unchecked RuntimeException here, before anything is
        // added to parent.
        if (propDesc.isMultiValued()) {
            throw new RuntimeException("VDFXMLProperty does not yet support multi-valued");
        }
        // A null or empty value leaves parent unchanged, and parent is still returned.
        if (value != null) {
            String svalue = gets_raw();
            if (svalue.length() > 0) {
                // The wrapper element is attached to parent before parsing. A parse failure
                // therefore leaves that element, holding only a newline, inside parent when the
                // exception is thrown.
                Element element = new Element(name());
                parent.addContent(element);
                element.addContent("\n");
                try {
                    Document tempDocument = JDOMUtil.jdomParse(svalue);
                    // detachRootElement takes the root out of the temporary document, because a
                    // JDOM element can belong to only one parent. The detached root then becomes
                    // the wrapper's child.
                    element.addContent(tempDocument.detachRootElement());
                } catch (JDOMException je) {
                    je.printStackTrace(System.out);
                    // Parse and I/O failures are handled alike: the stack trace is printed to
                    // standard output and the same exception type is thrown for the property name.
                    throw new DSWebInvalidPropertyException(name());
                } catch (IOException ioe) {
                    ioe.printStackTrace(System.out);
                    throw new DSWebInvalidPropertyException(name());
                }
                // These newline text nodes put the parsed tree and whatever follows the wrapper on
                // their own lines when the document is serialized.
                element.addContent("\n");
                parent.addContent("\n");
            }
        }
        return parent;
    }
}
