/*
 * Wraps a string property descriptor and its value, exposing the descriptor's size limit and three
 * text renderings of the value. Each rendering turns a null value into "" and joins a multi-valued
 * String[] with ", ". They differ only in the final step: gets applies xss_safe_value,
 * gets_escaped applies AmberUtility.escapeValue, and gets_raw applies nothing.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.property.DSStringPropDesc;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * VDFWebのStringプロパティ(attribute)のラッパー
 */
public class VDFStringProperty extends VDFPropertyImpl {

    /**
     * コンストラクタ
     *
     * @param propDesc プロパティ記述子
     * @param value    プロパティの値
     * @param session  セッション
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    public VDFStringProperty(DSStringPropDesc propDesc, Object value, VDFSession session) throws DSWebException {
        super(propDesc, value, session);
    }

    /**
     * 属性値の最大文字数が定められているかを返します。
     *
     * @return 定められていれば true、定められていなければ false
     * @see DSStringPropDesc#has_size()
     */
    public boolean has_max_length() {
        // The cast relies on propDesc being the DSStringPropDesc passed to the constructor, so
        // calling this on any other descriptor type fails.
        return ((DSStringPropDesc) propDesc).has_size();
    }

    /**
     * 属性値の最大文字数を返します。
     *
     * @return 属性値の最大文字数
     */
    public int max_length() {
        // With no declared size the result is Integer.MAX_VALUE. Callers can then compare a length
        // against it without calling has_max_length first.
        if (has_max_length()) {
            return ((DSStringPropDesc) propDesc).size();
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * A multi-valued ["a","b","c"] becomes "a, b, c" before it goes through xss_safe_value. A
     * single value goes through its toString instead.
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
                // The separator is added only between elements, so a one-element array gives just
                // that element and an empty array gives "".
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
     * Returns the joined or toString text unchanged and throws no checked exceptions.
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
}
