package jp.co.beltelio.docushare.amber.object;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * A proxy object that wraps another object; the VDF evaluator unwraps it (getEnclosedObject)
 * before comparing or converting the value.
 */
public interface VDFEnclosingObject
{
    /**
     * Returns the underlying object; reading it may fail.
     */
    public Object getEnclosedObject() throws DSWebException;
}
