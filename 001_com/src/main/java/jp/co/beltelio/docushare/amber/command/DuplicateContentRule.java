/*
 * Handles a request that either reloads the duplicate-rule listing page with a filter and sort
 * order, or copies one subscription onto each object named in a space-separated parameter, then
 * sends the user back to the content rule manager. run checks the handle, splits the selected
 * handles into a list, and passes the session, the subscription handle and that list to
 * duplicateContentRule. That method loads the subscription and its publisher once. For each target
 * it creates a new subscription under the target from the original's properties and access
 * entries, copies the instance properties across with publisher handles in string values swapped
 * for the target handle, and saves. A failure on one target is logged and the loop moves on to the
 * next.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropDesc;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * Duplicates a content rule (a subscription) onto the selected source objects.
 *
 * The Content Rule is explicitly recreated and all of its existing
 * instance properties are copied to the new one.
 */
public class DuplicateContentRule implements WebCommand{
    @Override
    public void run(WebRequest request)throws DSWebException,DSException {
        try {
            System.out.println("DuplicateContentRule:run Start of run method");

            DSHandle handle = request.getHandle();
            DSObject dsobj = null;

            // A missing handle stops the request before any parameter is read.
            if (handle == null) {
                throw new DSWebIncompleteException("handle");
            }

            // The site root is not loaded as an object. Any other handle must resolve to an
            // object, or the request fails with not_exist.
            if (handle.toString().equals("Site") == false) {
                dsobj = request.getDSSession().makeEmptyObject(handle);
                if (dsobj == null) {
                    throw new DSWebInfoException("not_exist");
                }
            }
            VDFSimpleObject vresult = new VDFSimpleObject();
            String subscriptionHandle = request.getParameter("handle");
            String allSelectedSourceHandles = request.getParameter("selected_objects_values");
            ArrayList<String> sourceHandlesList = null;
            if (allSelectedSourceHandles != null) {
                // Splitting on a single space keeps empty strings between consecutive spaces, so
                // "a  b" gives ["a", "", "b"]. duplicateContentRule skips those empty entries.
                String [] selectedSourceHandles = allSelectedSourceHandles.split(" ");
                // A value made only of spaces splits into zero elements, so the list stays null
                // and nothing is duplicated.
                if (selectedSourceHandles != null && selectedSourceHandles.length > 0) {
                    sourceHandlesList = new ArrayList<String> (Arrays.asList(selectedSourceHandles));
                }
            }

            String filterString = request.getParameter("string_filter");
            String sortBy = request.getParameter("sortBy");
            if (sortBy != null) {
                // sortBy is encoded so it can be placed in the forward query string. A null sortBy
                // stays null and is concatenated into the URL as it is.
                sortBy = URLEncoder.encode(sortBy, "UTF-8");
            }
            if (request.getParameter("go_button") != null) {
                System.out.println("DuplicateContentRule:run Go for filter button was clicked with  filter string --> " + filterString );
                if (filterString != null) {
                    // The filter is encoded only on this path and only when present.
                    filterString = URLEncoder.encode(filterString, "UTF-8");
                }
                System.out.println("DuplicateContentRule:run Forwarding to CRManagerDuplicate/" + subscriptionHandle + "?duplicate=true&sortBy=" + sortBy + "&queryString=" + filterString);
                request.forward("CRManagerDuplicate/" + subscriptionHandle + "?duplicate=true&sortBy=" + sortBy + "&queryString=" + filterString);
                return;
            }
            else if (request.getParameter("showAll") != null) {
                System.out.println("DuplicateContentRule:run Show all was clicked. Filter string will be '*'");
                // showAll replaces any typed filter with the wildcard before encoding.
                filterString = "*";
                filterString = URLEncoder.encode(filterString, "UTF-8");
                System.out.println("DuplicateContentRule:run Forwarding to CRManagerDuplicate/" + subscriptionHandle + "?duplicate=true&sortBy=" + sortBy + "&queryString=" + filterString);
                request.forward("CRManagerDuplicate/" + subscriptionHandle + "?duplicate=true&sortBy=" + sortBy + "&queryString=" + filterString);
                return;
            }

            if ((request.getParameterValues("duplicate_content_rule") != null) && (sourceHandlesList != null )) {
                duplicateContentRule(request.getDSSession(), subscriptionHandle, sourceHandlesList);
                vresult.put("success", "true");
            }

            request.redirectTo("CRManager", "");
        } catch (Exception e) {
            System.out.println("DuplicateContentRule:run Exception thrown " + e);
            if (e instanceof DSWebException) {
                throw (DSWebException) e;
            }
            if (e instanceof DSException) {
                throw (DSException) e;
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * subHandle must name a subscription, or the cast below fails. Errors while loading the
     * subscription or its publisher propagate to the caller, unlike errors for a single target,
     * which the loop catches.
     */
    public void duplicateContentRule(DSSession dsSession, String subHandle, ArrayList<String> sourceHandles) throws DSException {
        DSSubscription dsSub = (DSSubscription) (dsSession.getObject(new DSHandle(subHandle), DSSelectSet.NO_PROPERTIES));
        DSObject publisherObject = dsSub.getPublisher(DSSelectSet.NO_PROPERTIES);
        for (String dsHandle: sourceHandles) {
            if ( ! dsHandle.isEmpty()) {
                try {
                    System.out.println("DuplicateContentRule:duplicateContentRule Duplicating subscription (content rule) " + subHandle + " to " + dsHandle);
                    DSObject dsObj = dsSession.getObject(new DSHandle(dsHandle), DSSelectSet.NO_PROPERTIES);
                    // The new subscription is created as a child of the target object, using the
                    // original's properties and access entries. Instance properties are added one
                    // by one afterwards.
                    DSHandle duplicatedSubscriptionHandle = dsSession.createObject(dsSub.toProperties(), "subscription", dsObj, null, dsSub.getAclEntries());
                    DSSubscription dsNewCRObj = (DSSubscription) dsSession.getObject(duplicatedSubscriptionHandle, DSSelectSet.NO_PROPERTIES);
                    DSPropDesc [] subProps = dsSub.getPropDescs();

                    for (DSPropDesc subProp: subProps) {
                        // Only instance properties are copied, and only when the new subscription
                        // could be read back.
                        if ((dsNewCRObj != null) && (subProp.isInstanceProperty())) {
                            if (dsSub.get(subProp.getName()) instanceof String) {
                                String originalValue = (String) dsSub.get(subProp.getName());
                                // If a string value contains the publisher's handle text, every
                                // occurrence is replaced by the target handle string. Values
                                // without it are copied unchanged.
                                if (originalValue.contains(publisherObject.getHandle().toString())) {
                                    // Point references to the old publisher at the new source
                                    System.out.println("DuplicateContentRule:duplicateContentRule For instance property " + subProp.getName() + ", replacing occurences of publisher " + publisherObject + " with new source " + dsHandle);
                                    String modifiedValue = originalValue.replaceAll(publisherObject.getHandle().toString(), dsHandle);
                                    dsNewCRObj.addInstanceProperty(subProp, modifiedValue , false);
                                }
                                else {
                                    dsNewCRObj.addInstanceProperty(subProp, dsSub.get(subProp.getName()), false);
                                }
                            }
                            else {
                                // Values that are not strings are copied as they are.
                                dsNewCRObj.addInstanceProperty(subProp, dsSub.get(subProp.getName()), false);
                            }
                        }
                    }
                    // The instance properties added above are stored only by this save.
                    dsNewCRObj.save();
                    System.out.println("DuplicateContentRule:duplicateContentRule New Subscription handle created --> " + duplicatedSubscriptionHandle);
                } catch (DSAuthorizationException e) {
                    System.out.println("DuplicateContentRule:duplicateContentRule duplicateContentRule met exception: while duplicating subscription (content rule) " + subHandle + " to " + dsHandle + " exception " + e);
                } catch (DSException e) {
                    System.out.println("DuplicateContentRule:duplicateContentRule duplicateContentRule met exception: while duplicating subscription (content rule) " + subHandle + " to " + dsHandle + " exception " + e);
                }
            }
        }
    }
}
