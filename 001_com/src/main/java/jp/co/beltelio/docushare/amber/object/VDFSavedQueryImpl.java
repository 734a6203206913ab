package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSSavedQuery;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Title:        VDFSavedQueryImpl
 * Proxy object for saved queries, returning the stored query and its
 * search results.
*/

public class VDFSavedQueryImpl extends VDFRestfulObjectImpl implements VDFSavedQuery, Restful
{
   public VDFSavedQueryImpl(DSSavedQuery obj, VDFSession sess) throws DSWebException, DSException {
       super(obj, sess);
   }
    
   /**
    * Built on the first call to query() and reused afterwards.
    */
   private VDFQuery vdfQuery = null;

   // override of VDFRestfulObjectImpl for saved queries only
   public String get_url() throws DSException {
      // A remote handle gets a remote URL; a local one falls through to the ApplySavedQueryView
      // command.
      try {
         if (handleIsRemote())
            return make_remote_url();
      }
      catch (DSException e) {
         // A failure while building the remote URL is logged and becomes an empty URL rather than
         // an exception.
         mLogger.error("VDFSavedQueryImpl.get_url got this error dealing with a remote handle: " + e.getClass().getName() + " with this message: " + e.getMessage());
         return "";
      }
      // is a local handle
      return session.getCommandBase(dsobject) + "ApplySavedQueryView/" + dsobject.getHandle().toString();
   }

   //
   // VDFSavedQuery Methods
   //

   // returns VDFQuery object of saved query
   public VDFQuery query() throws DSWebException, DSException {
       // Lazy creation; this check is not synchronized.
       if (vdfQuery == null)
           vdfQuery = createQuery();
       return vdfQuery;
   }

   /**
    * Returns the class name as it is in AMBER (appears in DSML)
    * @return the class name
    */
   public String original_classname()
   {
     // Constant name that does not depend on the wrapped object.
     return "SavedQuery";
   }

   //
   // Private Methods
   //

   private VDFQuery createQuery() throws DSException, DSWebException {
      // The stored preference becomes the query's default preference; the cast fails if it is not
      // a String.
      String preference = (String) dsobject.get("dspreference"); // default preference for saved queries
      return new VDFQueryImpl(session,((DSSavedQuery)dsobject).getQuery(),preference);
   }

   /**
    * Returns whether the object has a size
    * @return false, saved queries have no size
    */
   public boolean has_size() {return false;};

   //
   // VDFSearchable Methods
   //

   // returns search results of saved query
   public VDFSearchResult search_result() throws DSException, DSWebException {
      // A new result object is built on every call; nothing is cached.
      return new VDFSearchResultImpl(session,(DSSavedQuery) dsobject);
   }

   // always false for saved queries
   public boolean has_valid_query() throws DSWebException, DSException {return false;}
}
