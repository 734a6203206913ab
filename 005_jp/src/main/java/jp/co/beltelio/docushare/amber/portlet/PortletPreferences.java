package jp.co.beltelio.docushare.amber.portlet;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

/**
 *
 * PortletPreferencesクラスはVDF-Webのポートレットの設定情報を扱うインターフェースです。
 *
 */
public interface PortletPreferences {
    /**
     * 指定したフィールド(ノード)のコンテンツ部分を返します。
     *
     * @param name 対象フィールド名(xmlファイルのタグの文字列を示す)
     * @return pref 指定したフィールド(ノード)の値(xmlファイルのコンテンツ部分)
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    public String getPref(String name) throws DSWebException;

    /**
     * 指定したフィールド(ノード)のコンテンツ部分を返します。
     *
     * @param name 対象フィールド名(xmlファイルのタグの文字列を示す)
     * @return pref 指定したフィールド(ノード)のコンテンツをIntegerクラス形式で取得する。
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    public Integer getIntegerPref(String name) throws DSWebException;

    /**
     * ポートレットのフィールド(ノード)内容をセットするメソッド
     *
     * @param field 変更対象フィールド名
     * @param value フィールド値
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    public void setContent(String field, String value) throws DSWebException;

    /**
     * 設定情報変更用メソッド
     *
     * @param prefs 設定/カスタマイズ情報
     * @return prefs 設定/カスタマイズ情報
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    public Document setPrefs(Document prefs) throws DSWebException;

    /**
     * 現在の設定情報を(External)文字列にして返す。
     *
     * @return _preferences 外部形式の文字列表現に変換される
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    public String toExternalForm() throws DSWebException;
}
