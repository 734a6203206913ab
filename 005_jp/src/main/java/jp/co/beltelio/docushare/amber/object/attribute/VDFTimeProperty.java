package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSIntegerPropDesc;

import java.util.Calendar;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * VDFWebのTimeプロパティ(Integer値)のラッパー
 *
 */
public class VDFTimeProperty extends VDFPropertyImpl implements VDFTimeAttribute {
    // 実装クラスへの参照
    VDFTimeAttributeImpl impl;

    /**
     * コンストラクタ
     *
     * @param propDesc プロパティ記述子
     * @param value    プロパティの値
     * @param session  セッション
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    protected VDFTimeProperty(DSIntegerPropDesc propDesc, Object value, VDFSession session) throws DSWebException {
        super(propDesc, defaultTime(value), session);

        // 実装クラスの生成
        impl = new VDFTimeAttributeImpl(this, session);
    }

    private static Object defaultTime(Object value) {
        if (value == null) { // Create Time
            Calendar calendar = Calendar.getInstance();
            // Seconds are dropped.
            value = new Integer((calendar.get(Calendar.HOUR_OF_DAY) * 3600) + (calendar.get(Calendar.MINUTE) * 60));
        }
        return value;
    }

    /**
     * Timeプロパティの値をローカライズされた時刻文字列で返します。
     *
     * @return 時刻文字列
     */
    public String gets() throws DSException, DSWebException {
        // 実装クラスのgets()を呼ぶ
        return impl.gets();
    }

    /**
     * <b>gets</b> メソッドは、ローカライズされたプロパティ値を表す文字列を返します。 引数の連想配列の"format"が"short"の場合は短い形式で返します。
     *
     * @return ローカライズされた時刻文字列
     * @throws DSWebException VDF-Webアプリケーション例外
     * @throws DSException    ドキュメスナップシステム例外
     */
    public String gets(Map argsmap) throws DSWebException, DSException {
        // 実装クラスのgets(Map)を呼ぶ
        return impl.gets(argsmap);
    }

    /**
     * <b>hour</b> メソッドは、属性値の時刻の「時」を、整数値で返します。
     *
     * @return <b>hour</b> は、属性値の時刻の「時」数値で返します。
     * @throws DSWebException VDF-Webアプリケーション例外
     * @throws DSException    ドキュメスナップシステム例外
     */
    public int hour() throws DSWebException, DSException {
        // 実装クラスのhour()を呼ぶ
        return impl.hour();
    }

    /**
     * <b>minute</b> メソッドは、属性値の時刻の「分」を、整数値で返します。
     *
     * @return <b>minute</b> は、属性値の時刻の「分」を整数値で返します。
     * @throws DSWebException VDF-Webアプリケーション例外
     * @throws DSException    ドキュメスナップシステム例外
     */
    public int minute() throws DSWebException, DSException {
        // 実装クラスのminute()を呼ぶ
        return impl.minute();
    }

    /**
     * <b>second</b> メソッドは、属性値の時刻の「秒」を、整数値で返します。
     *
     * @return <b>second</b> は、属性値の時刻の「秒」を整数値で返します。
     * @throws DSWebException VDF-Webアプリケーション例外
     * @throws DSException    ドキュメスナップシステム例外
     */
    public int second() throws DSWebException, DSException {
        // 実装クラスのsecond()を呼ぶ
        return impl.second();
    }
}
