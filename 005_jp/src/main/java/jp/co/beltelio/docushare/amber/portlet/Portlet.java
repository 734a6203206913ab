package jp.co.beltelio.docushare.amber.portlet;

import com.cymelia.docushare.DSHandle;

import jp.co.beltelio.docushare.amber.VDFSession;

/**
 *
 * PortletクラスはVDF-Webのポートレットのインターフェースです。ポートレットオブジェクトを管理します。
 *
 */
public interface Portlet {
    /**
     * <b>init</b> メソッドは、ポートレットの環境を設定します。 これは、プロパティ値の確定やユーザインターフェース生成に必要
     * な情報の受け取りを含むことがあります。
     *
     * @param session VDFSessionオブジェクト
     * @param handle  ハンドル
     * @param config  ポートレットコンフィグ
     */
    public void init(VDFSession session, DSHandle handle, PortletConfig config);
}
