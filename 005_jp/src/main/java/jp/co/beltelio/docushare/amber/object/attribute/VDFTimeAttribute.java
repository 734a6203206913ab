package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * 時刻を持った属性値のインターフェース。
 *
 *
 */
public interface VDFTimeAttribute extends VDFAttribute {

    /**
     * <b>hour</b> メソッドは、属性値の時刻の「時」を、整数値で返します。
     *
     * @return <b>hour</b> は、属性値の時刻の「時」部分を整数値で返します。
     * @throws DSWebException VDF-Webアプリケーション例外
     * @throws DSException    ドキュメスナップシステム例外
     */
    public int hour() throws DSWebException, DSException;

    /**
     * <b>minute</b> メソッドは、属性値の時刻の「分」を、整数値で返します。
     *
     * @return <b>minute</b> は、属性値の時刻の「分」部分を整数値で返します。
     * @throws DSWebException VDF-Webアプリケーション例外
     * @throws DSException    ドキュメスナップシステム例外
     */
    public int minute() throws DSWebException, DSException;

    /**
     * <b>second</b> メソッドは、属性値の時刻の「秒」を、整数値で返します。
     *
     * @return <b>second</b> は、属性値の時刻の「秒」部分を整数値で返します。
     * @throws DSWebException VDF-Webアプリケーション例外
     * @throws DSException    ドキュメスナップシステム例外
     */
    public int second() throws DSWebException, DSException;
}
