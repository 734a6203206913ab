package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * MIME形式メールオブジェクトを扱う。
 */
public interface VDFMailMessage
	extends VDFObject, Sizeable, VDFAttachmentHolder {

	/**
	 * サイズ属性をもつか調べる。
	 * @return サイズ属性をもつ場合true
	 */
	public boolean has_size();

	/**
	 * サイズ属性を返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	サイズ属性
	 */
	public long size() throws DSException;

	/**
	 * 主要ファイルを表しているか調べる
	 * @return	主要ファイルを表している場合true
	 */
	public boolean is_attachment();

	/**
	 * 主要ファイルに対応するアタッチメントオブジェクトを返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	アタッチメントオブジェクトを表す文字列
	 */
	public String get_attachment_handle() throws DSException;

	/**
	 * To受信者のアドレスを返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @exception DSWebException 
	 * @return	To受信者のアドレス
	 */
	public String get_to_addresses() throws DSException, DSWebException;

	/**
	 * 送信元アドレスを返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @exception DSWebException 
	 * @return	送信元アドレス
	 */
	public String get_from_address() throws DSException, DSWebException;

	/**
	 * 最初の親を返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @exception DSWebException 
	 * @return	最初の親のハンドル
	 */
	public String get_first_parent() throws DSException, DSWebException;

	/**
	 * オリジナルのメールが署名されていたかを返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @exception DSWebException 
	 * @return	署名されていたらtrue
	 */
	public boolean originally_signed() throws DSException, DSWebException;

	/**
	 * オリジナルのメールが暗号化されていたかを返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @exception DSWebException 
	 * @return	暗号化されていたらtrue
	 */
	public boolean originally_encrypted() throws DSException, DSWebException;
}
