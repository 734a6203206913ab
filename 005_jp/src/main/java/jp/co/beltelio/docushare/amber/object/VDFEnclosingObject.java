package jp.co.beltelio.docushare.amber.object;

/**
 * A proxy object that wraps another object; the VDF evaluator unwraps it (getEnclosedObject)
 * before comparing or converting the value.
 */
public interface VDFEnclosingObject
{
    /**
     * Returns the underlying object.
     */
    public Object getEnclosedObject();
}
