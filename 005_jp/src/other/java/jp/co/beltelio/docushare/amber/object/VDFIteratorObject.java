package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFNoSuchMethodException;

/**
 * Wrap of object which finds out the end of iterator when invoked "iterator" method
 */
public class VDFIteratorObject extends VDFProxyObjectImpl implements
		VDFEnclosingObject {

	/**
	 * Position of this element in the iteration, reported to templates through the "_sequence"
	 * pseudo-method.
	 */
	private int sequence;			// sequence of this object
	/**
	 * True only for the final element, reported through the "_last" pseudo-method so templates can
	 * detect the end.
	 */
	private boolean isLast;         // is this object last ?
	private Object innerObj;

	public VDFIteratorObject(Object obj, int sequence, boolean isLast) {
		innerObj = obj;
		this.isLast = isLast; 
		this.sequence = sequence;
	}

	/**
	 * 任意のメソッドを呼び出す
	 *
	 * @param methodName
	 *        メソッド名
	 * @param args
	 *        引数へのマッピング
	 * @exception DSWebException
	 *            WebVDF例外
	 * @exception com.cymelia.docushare.DSException
	 *            DSAPI例外
	 * @return
	 *        VP<br>
	 *        戻り値
	 */
	public Object invoke(String methodName, Map args) throws DSWebException, DSException {
	    // Argument-taking calls are only forwarded to a wrapped VDFProxyObjectImpl; anything else,
	    // including null, has no callable methods.
	    if (innerObj == null) {
	    	throw new VDFNoSuchMethodException(methodName);
	    } 
	    if (!(innerObj instanceof VDFProxyObjectImpl)) {
	    	throw new VDFNoSuchMethodException(methodName);
	    }
	    return ((VDFProxyObjectImpl)innerObj).invoke(methodName, args);
	}

	/**
	 * 任意のメソッドを呼び出す
	 *
	 * @param methodName
	 *        メソッド名
	 * @exception DSWebException
	 *            WebVDF例外
	 * @exception com.cymelia.docushare.DSException
	 *            DSAPI例外
	 * @return
	 *        VP<br>
	 *        戻り値
	 */
	public Object invoke(String methodName) throws DSWebException, DSException {

		// These pseudo-methods are answered before the inner object is checked, so they work even
		// when the wrapped value is null or a plain object.
		if (methodName.equals("_last")) {
			return isLast ? Boolean.TRUE : Boolean.FALSE;
		}
		if (methodName.equals("_sequence")) {
			return new Integer(sequence);
		}
	    if (innerObj == null) {
	    	throw new VDFNoSuchMethodException(methodName);
	    } 
	    // The check is against the VDFProxyObject interface but the cast below is to
	    // VDFProxyObjectImpl, so a proxy that is not an Impl fails with ClassCastException here.
	    if (!(innerObj instanceof VDFProxyObject)) {
	    	throw new VDFNoSuchMethodException(methodName);
	    }
	    return ((VDFProxyObjectImpl)innerObj).invoke(methodName);
	}

	/**
	 * 外部形式を返す。
	 * VDFProxyObjectを包含している場合、
	 * 包含しているオブジェクトのtoExternalForm()が呼び出される
	 *
	 * @return
	 *        外部形式の文字列
	 */
	public String toExternalForm() throws DSWebException {
		
		if (innerObj instanceof VDFProxyObject) {
			return ((VDFProxyObject)innerObj).toExternalForm();
		} else {
			// Plain values fall back to toString(); a null inner object renders
			// as an empty string.
			return innerObj == null ? "" : innerObj.toString();
		}
	}

	/**
	 * get the VDF object which is enclosed by the VDFEnclosingObject.
	 * need for every VDFEnclosingObject.
	 * return enclosed object to first VDFEnclosingObject
	 * @return Object the enclosing object.
	 */
	public Object getEnclosedObject() {
		return innerObj;
	}
}
