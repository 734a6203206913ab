/*
 * Applies submitted properties to a user. When anything changed, it rebuilds the user's title from
 * the stored first and last names and saves the user; it then redirects to the Services view.
 * Without a last name the title is written as null, with only a last name the title is that name,
 * and with both it follows the localized UserTitle pattern.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSUser;

import java.text.MessageFormat;
import java.util.Date;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Specify prop and set value
 */
public class ApplyPropsUser extends ApplyProps {

    /**
     * Properties update method
     */
    public void run(WebRequest request)
	throws DSWebException, DSException {

	DSHandle handle = request.getHandle();
	if (handle == null) {
	    throw new DSWebIncompleteException("handle");
	}
	
	// Only first_name and last_name are selected, which is all the title step reads back from the
	// object.
	DSObject dsobj = request.getDSSession().getObject(handle,
					new DSSelectSet(new String[] {
							"first_name", "last_name" }));

	boolean isModified = setProperties(request, dsobj);

	/*
	 * here is where we need to create a title from 
	 * a user's part of his name
	 */

	if (isModified ) {

		String    last_name = ((DSUser)dsobj).getLastName();
		String    first_name = ((DSUser)dsobj).getFirstName();
		
		String    title = null;

		if ((last_name == null) || (last_name.equals(""))) {
		}
		else if ((first_name == null) || (first_name.equals(""))) {
    		title = last_name;
		}
		else {

			String    title_format = MessageDB.get("UserTitle", request.getLocale());
			Object[]  args = new Object[] { first_name, last_name };
			// Argument 0 is the first name and argument 1 the last name for the UserTitle pattern.
			title = MessageFormat.format(title_format, args);
		}

		dsobj.set("title", title);
		// save it
		// We've already checked whether there were any changes.
		long tran_token = request.getTransactionToken();
		if (tran_token != 0) {
			dsobj.save (new Date(tran_token));
		}
		else {
		    dsobj.save();
		}
	}
    
	// The redirect happens even when nothing changed and nothing was saved.
	request.redirectTo("Services", handle.toExternalForm());
    }

}
