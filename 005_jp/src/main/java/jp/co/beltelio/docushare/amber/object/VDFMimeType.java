package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.object.attribute.VDFBooleanSimpleAttribute;
import jp.co.beltelio.docushare.amber.object.attribute.VDFSimpleAttribute;

/**
 * 拡張子とMIME型の対応を扱う。
 */
public interface VDFMimeType
	extends VDFProxyObject {

	/**
	 * MessageDB key prefix
	 */		 
	public static final String LABEL_KEY_PREFIX = "config.mimetype.label.";
	
	/**
	 * タイプ名を取得する
	 * @return	タイプ名
	 */
	public String name();
	
	/**
	 * ラベルを取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	ラベル
	 */
	public VDFSimpleAttribute label()
			throws DSWebException, DSException;
			
	/**
	 * ラベルを取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	ラベル
	 */
	public String labelString()
		throws DSWebException, DSException;	
	
	/**
	 * アイコンその1の取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	アイコンその1文字列属性
	 */
	public VDFSimpleAttribute icon1()
		throws DSWebException, DSException;

	/**
	 * アイコンその2の取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	アイコンその2文字列属性
	 */
	public VDFSimpleAttribute icon2()
		throws DSWebException, DSException;

	/**
	 * MIME型を取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	MIME型
	 */
	public VDFSimpleAttribute mime_type()
		throws DSWebException, DSException;

	/**
	 * 拡張子を取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	拡張子
	 */
	public VDFSimpleAttribute extensions()
		throws DSWebException, DSException;

	/**
	 * Summaryを取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	Summary属性
	 */
	public VDFBooleanSimpleAttribute summarized()
		throws DSWebException, DSException;

	/**
	 * Indexを取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	Index属性
	 */
	public VDFBooleanSimpleAttribute indexed()
		throws DSWebException, DSException;

	/**
	 * Systemを取得する
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	System属性
	 */
	public VDFBooleanSimpleAttribute system()
		throws DSWebException, DSException;

}
