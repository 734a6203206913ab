/*
 * Saves the request's current search as a new SavedQuery object and redirects to that object's
 * Location view. run builds a prototype through the inherited createPrototype, turns the request's
 * compound query into a query string stored as query_string, and creates the object. If the search
 * form asked to hide the selected properties, their values are then stored on the new object as a
 * preference.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFPreferenceImpl;

public class ApplySaveCurrentSearch extends ApplyAdd implements WebCommand{

    public void run(WebRequest request) throws DSWebException, DSException{

        DSSession session = request.getDSSession();
        DSClass add_class = session.getDSClass("SavedQuery");

        DSProperties proto = createPrototype(request, add_class);

        DSQuery query = null;
        String queryStr = null;
        
        CompoundQuery compQuery = new jp.co.beltelio.docushare.amber.CompoundQuery(request);
        query = compQuery.createDSQuery(session);
        
        queryStr = query.toString();
        proto.setPropValue("query_string", queryStr);
        
        DSHandle newObjHandle = null;

        // The returned handle is used both to fetch the object for the preference save and to
        // build the redirect.
        newObjHandle = session.createObject(proto, "containment", null, null, null);
        savePreference(request, session.getObject(newObjHandle));
        request.redirectTo("Services", new String[] { newObjHandle.toExternalForm(), "Location"});
    } 

    /**
     * Preference failures are printed and swallowed, so the saved search still exists and the
     * redirect still happens.
     */
    private void savePreference(WebRequest request, DSObject dsobj){
        String preference = getPropsStr(request);
        try{
            if (preference != null){
                VDFPreferenceImpl prefUtil = new VDFPreferenceImpl(request.getVDFSession());
               prefUtil.setPreferenceProp(dsobj,preference);
                dsobj.save();
            }
        }catch (DSException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the selected property values only when search_show_selected_props equals "false" in
     * any letter case; otherwise it returns null, and no preference is saved.
     */
    private String getPropsStr(WebRequest request){
        String showProps = request.getParameter("search_show_selected_props");
        if (showProps != null && showProps.equalsIgnoreCase("false")){
            return request.getParameter("search_selected_prop_values");
        }
        return null;
            
    }

}
