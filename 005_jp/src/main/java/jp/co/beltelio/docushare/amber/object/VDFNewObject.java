package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * 新規作成ページにおけるテンプレートか独自属性を扱う。
 */
public interface VDFNewObject extends VDFProxyObject {
	
	/**
	 * オブジェクトクラス名を返す。
	 * @return オブジェクトクラス名
	 */
	public String classname();
	
	/**
	 * オブジェクトのハンドルを返す。
	 * @return オブジェクトのハンドル
	 */
	public String handle();
	
	/**
	 * オリジナルのクラス名を返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	オリジナルのクラス名
	 */
	public String original_classname() throws DSException;
	
	/**
	 * 表示クラス名を返す
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	表示クラス名
	 */
	public String view_classname() throws DSException;
	
	/**
	 * オブジェクトのプロパティをVDF形式で返す
	 * @exception DSWebException WebVDF例外
	 * @exception com.cymelia.docushare.DSException DSAPI例外
	 * @return	オブジェクトのプロパティのVDFオブジェクトリスト
	 */
	public VDFArrayList props() throws DSWebException, DSException ;
	
	/**
	 * @exception DSWebException
	 * @exception DSException
	 * @param args Map
	 * @return VDFArrayList
 	 */
	public VDFArrayList props(Map args) throws DSWebException, DSException;
	
	/**
	 * @param args Map
	 * @return VDFArrayList
	 * @exception DSException
	 */
	public VDFArrayList workflowNames(Map args) throws DSException;
	
	/**
	 * @param args Map
	 * @return VDFArrayList
	 * @exception DSException
	 */
	public VDFArrayList workflowData(Map args) throws DSException;
	
	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList years() throws DSException;
	
	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList months() throws DSException;
	
	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList days() throws DSException;
	
	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList start_hour() throws DSException;
	
	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList start_minute() throws DSException;

	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList start_am_pm() throws DSException;
	
	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList end_hour() throws DSException;

	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList end_minute() throws DSException;

	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList end_am_pm() throws DSException;
	
	/**
	 * @return VDFArrayList
	 */
	public VDFArrayList repeats() throws DSException;
	
	/**
	 * Return User levels.
	 * @return VDFArrayList
	 */
	public VDFArrayList getUserLevels() throws DSException;
	
	/**
	 * @return boolean
	 */
	public boolean display_sequence_enabled() throws DSException;

	/**
	 * @return VDFArrayList of Display Sequence
	 */
	public VDFArrayList display_sequence() throws DSWebException, DSException;

	/**
	 * @param args Map
	 * @return VDFArrayList of Display Sequence
	 */
	public VDFArrayList display_sequence(Map args) throws DSWebException, DSException;
}
