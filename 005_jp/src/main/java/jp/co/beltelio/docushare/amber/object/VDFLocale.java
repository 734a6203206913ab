package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

/**
 * DocuShareのロケール情報を扱う。
 */
public interface VDFLocale
	extends VDFProxyObject {

	/**
	 * ユーザの使用言語を取得する。
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	ユーザの使用言語
	 */
	public String user_lang() throws DSException;

	/**
	 * 現在の日時を取得する。
	 * @return	現在の日時
	 */
	public String current_date_time();

}
