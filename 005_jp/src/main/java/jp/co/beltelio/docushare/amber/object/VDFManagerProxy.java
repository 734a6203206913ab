package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFNotFoundException;
import jp.co.beltelio.docushare.amber.vdf.VDFClosure;

/**
 * DSAPIのManagerプロキシオブジェクトを扱う。
 */
public interface VDFManagerProxy
	extends VDFProxyObject {

	/**
	 * 指定された名前のオブジェクトを取得する
	 *
	 * @param args
	 *		引数へのマッピング
	 * @exception DSWebException
	 *		WebVDF例外
	 * @exception com.cymelia.docushare.DSException
	 *		DSAPI例外
	 * @return	VDFClosureオブジェクト
	 */
	public VDFClosure lookup(Map args)
		throws
			VDFInvalidArgumentException,
			VDFNotFoundException,
			DSWebException,
			DSException;

}
