package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSHandle;

/**
 * CutQueueObject.
 */
public class CutQueueObject {
    /**
     * cutHandle.
     */
    public DSHandle cutHandle;

    /**
     * parentHandle.
     */
    public DSHandle parentHandle;

    /**
     * The constructor.
     * 
     * @param cut cut handle
     * @param parent parent handle
     */
    public CutQueueObject( final DSHandle cut, final DSHandle parent ) {
        // Both handles are stored as given; null is not rejected.
        this.cutHandle = cut;
        this.parentHandle = parent;
    }
}
