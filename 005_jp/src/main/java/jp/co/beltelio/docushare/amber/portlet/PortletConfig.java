package jp.co.beltelio.docushare.amber.portlet;

import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

/**
 *
 * PortletConfigクラスはVDF-Webのポートレットの設定を表すインターフェースです。
 *
 */
public interface PortletConfig {
    /**
     * 名前を返す
     *
     * @return portletName  ポートレット名
     */
    public String getPortletName();

    /**
     * ロケールを返す
     *
     * @return locale ロケール
     */
    public Locale getDefaultLocale();

    /**
     * Portlet の初期 (デフォルト) プリファレンス値を表すJDOM ドキュメント
     *
     * @return initialValues 初期値
     * @throws DSWebException VDF-Webアプリケーション例外
     */
    public Document initialValues() throws DSWebException;
}
