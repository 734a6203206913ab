package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
* Move multiple objects to new locations.
*/
public class MultipleMove implements WebCommand {
    /**
     * Moving multiple objects to new location.
     *
     * @param request  the Web request object
     */
    @Override
    public void run(WebRequest request)
            throws DSWebException, DSException {
        // get parameters
        String[] newTargets = request.getParameterValues("move_to");
        // This handle is both the current parent the objects are removed from and the view shown
        // afterward; "Site" is treated specially only on cancel.
        String redirectToHandle = request.getParameter("RedirectToHandle");

        // If the user clicks "Cancel", then take them to the bookmarked page,
        // if one exists
        if ((request.getParameter("submit_cancel") != null)) {
            // If user chooses to delete the Site folder then redirect
            // to the page that the user bookmarked
            if ("Site".equals(redirectToHandle)) {
                request.redirectToBookmarkedPage();
            } else {
                // redirect to the parent view
                request.redirectTo("View", new String[] { redirectToHandle});
            }
            // Cancel returns before any object is touched.
            return;
        }

        // get target parents
        DSSession dssession = request.getDSSession();
        DSObject currentParent = dssession.makeEmptyObject(new DSHandle(redirectToHandle));

        // move objects
        if (newTargets != null && newTargets.length > 0) {
            // get the object to move
            DSObject[] newParents = new DSObject[newTargets.length];

            //loop through to find the new parents
            for (int i = 0; i < newTargets.length; i++) {
                //For each of the targets, find the object
                newParents[i] = dssession.makeEmptyObject(new DSHandle(newTargets[i]));
            }

            // The handles to move are read from the session data kept for this request.
            SessionDataManager sMgr = SessionDataManager.getInstance();
            HandleDataSet handleDataSet =
                    (HandleDataSet) sMgr.get(request.getId(), HandleDataSet.createKey());
            List handles = handleDataSet.getHandles();
            Iterator iter = handles.iterator();

            while (iter.hasNext()) {
                DSObject[] newParentsX;
                DSHandle nextHandle = (DSHandle) iter.next();
                DSObject nextObject = dssession.makeEmptyObject(nextHandle);
                try {
                    //Reinitialize the list of parents
                    newParentsX = null;
                    //Default is containment, which is unlikely to change.
                    String[] sourceLinks = nextObject.getDSClass().getContainerDestinationFor();
                    // Uses the first link type the class names; when it names none, the default is
                    // containment.
                    String linkType = "containment";
                    if (sourceLinks != null && sourceLinks.length != 0) {
                        linkType = sourceLinks[0];
                    }

                    //check to see if the parents contains the object itself
                    if (Arrays.asList(newParents).contains(nextObject)) {
                        //since it contains itself, you need to strip it out.
                        //prevents recursion
                        if (newParents.length > 1) {
                            //Go through the newParents and add them to newParentX, except the object itself
                            newParentsX = new DSObject[newParents.length - 1];
                            int k = 0;
                            for (int i = 0; i < newParents.length; i++) {
                                if (!newParents[i].equals(nextObject)) {
                                    newParentsX[k++] = newParents[i];
                                }
                            }
                        } else {
                            //Only the object is there, and nothing else to do, so go next
                            continue;
                        }
                    } else {
                        //You are removing it from its current parent
                        // this check is needed as the object being moved, could have multiple parents.
                        nextObject.removeSource(linkType, currentParent);
                        // Only objects that are not among the targets are detached from the
                        // current parent; an object that is its own target keeps its current
                        // parent and just gains the others.
                        newParentsX = newParents; //Just copy since all is kosher
                    }
                    nextObject.addSources(linkType, newParentsX);
                } catch (DSException e) {
                    // Error 1519 skips only this object and the rest are still moved; any other DS
                    // error stops the loop, and objects already moved are not undone here.
                    if (e.errorCode == 1519) {
                        continue;
                    }
                    throw new DSException(e.errorCode, e.detail);
                } catch (Exception e) {
                    // Other exceptions are wrapped so that only the declared exception types leave
                    // this method.
                    throw new DSException(e);
                }
            }
        }
        // redirect back to the view
        request.redirectTo("View", new String[] { redirectToHandle});
    }

}
