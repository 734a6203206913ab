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
 * Handles a move request from the VDF.
 *
 * This will add/remove the sources and re-issue the view command.
 *
 * Returns user to the view page for the handle passed in
 * the RedirectToHandle parameter.
 */

public class MultipleMove implements WebCommand {

	public void run(WebRequest request)
		throws DSWebException, DSException {

		String[] newTargets = request.getParameterValues("move_to");
		String redirectToHandle = request.getParameter("RedirectToHandle");

		// On cancel the "Site" pseudo-handle goes back to the bookmark, because it cannot be
		// turned into a handle for View.
		if (request.getParameter("submit_cancel") != null)
		{
			if("Site".equals(redirectToHandle)){
				request.redirectToBookmarkedPage();}
			else{
				request.redirectTo("View", new String [] {redirectToHandle});
			    }
			return;
		}

		DSSession dssession = request.getDSSession();

		// Without a RedirectToHandle this constructor receives null; the object is used as the
		// source link to remove.
		DSObject currentParent = dssession.makeEmptyObject(new DSHandle(redirectToHandle));

		if (newTargets != null && newTargets.length > 0)
		{
			// Build a list of empty objects based on the newTargets[] array of handles
			DSObject[] newParents = new DSObject[newTargets.length];
			for (int i=0; i < newTargets.length; i++)
				newParents[i] = dssession.makeEmptyObject(new DSHandle (newTargets[i]));

			// Retrieve the HandleDataSet which contains the list of handles which were selected
			// for the move to destination
			HandleDataSet handleDataSet = (HandleDataSet) SessionDataManager.getInstance().get(request.getId(),HandleDataSet.createKey());
            
			List handles = handleDataSet.getHandles();

			Iterator iter = handles.iterator();
	        while (iter.hasNext())
	        {
				DSHandle nextHandle = (DSHandle) iter.next();

				// create an empty object
				DSObject nextObject = dssession.makeEmptyObject(nextHandle);

				try
				{
					// The first container link type of the class is used, or "containment" by default
					DSObject[] newParentsX = null;
					String[] sourceLinks = nextObject.getDSClass().getContainerDestinationFor();
			    	// Only the first declared container link type is moved; objects linked through
			    	// other types keep those links.
			    	String linkType = "containment";
			    	if (sourceLinks != null && sourceLinks.length != 0)
			    		linkType = sourceLinks[0];

	                //
	                // check to see if the object we are moving is one of the
	                // target locations that it is being moved to. if so,
	                // we should ignore it and not try to move it there
			    	if ( Arrays.asList(newParents).contains(nextObject) )
			    	{
			    		if ( newParents.length>1 )
			    		{
				    		// create a new array without the item
			    			newParentsX = new DSObject[newParents.length-1];
			    			int k = 0;
			    			for ( int i=0; i < newParents.length; i++ )
			    				if ( !newParents[i].equals(nextObject) )
			    					newParentsX[k++] = newParents[i];
			    		}
			    		else //nothing to move
			    			continue;
			    	}
			    	else
			    	{
			    		// Remove the current parent
			    		nextObject.removeSource(linkType, currentParent);
			    		// The current parent is unlinked only in this branch; in the self-target
			    		// branch above the object stays in its current parent as well as getting
			    		// the new ones.
			    		newParentsX = newParents;  // same thing
			    	}
					// Add the new target(s)
	                nextObject.addSources(linkType, newParentsX);
				}
				catch (DSException e) {
					// Ignore error 1519
					if(e.errorCode==1519)
						continue;
					throw new DSException(e.errorCode, e.detail);
				}
				catch (Exception e)
				{
					// Non-DS exceptions are wrapped, so callers only see DSException.
					throw new DSException(e);
				}
	        }
		}

		request.redirectTo("View", new String [] {redirectToHandle});
		return;
	}
}
