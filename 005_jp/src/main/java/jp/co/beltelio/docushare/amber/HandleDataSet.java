package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of <code>SessionData</code> to hold a list of 
 * object handles.  
 *
 */
 public class HandleDataSet implements SessionData
{
    //  the key used to store this object in the session data
    private static final String HANDLE_DATA_SET_KEY = "handle_data";

    /**
     * The list becomes null after cleanup.
     */
    private List handles = null;

    //-------------------------------------------------------
    // Constructor
    //-------------------------------------------------------
    /**
     * Constructor.
     *
     * @param handles the list of object handles.
     */
    public HandleDataSet( List handles ) throws DSWebException,
                                                DSException                                                    
    {
        // The list is copied, so later changes to the caller's list do not show here. A null
        // argument throws NullPointerException.
        this.handles    = new ArrayList(handles);
    }

    //-------------------------------------------------------
    // Methods
    //-------------------------------------------------------

    public static String createKey()
    {
        // The key is fixed, so a session holds at most one HandleDataSet under it.
        return HANDLE_DATA_SET_KEY;
        
    }
    public List getHandles()
    {
        // This returns the internal list itself, so callers can modify it; after cleanup it
        // returns null.
        return handles;
    }
    
    /**
     * Inherited from SessionData
     */
    @Override
    public void cleanup()
    {
        // A second call to cleanup would fail with NullPointerException, because handles is null
        // by then.
        handles.clear();
        handles = null;
    }
}
