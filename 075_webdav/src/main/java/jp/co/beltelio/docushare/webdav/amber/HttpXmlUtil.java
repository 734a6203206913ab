/*
 * Builds DOM elements that identify DocuShare objects in HTTP XML replies. createDSRef makes a
 * dsref element holding the object's handle, converted by Patch.toFileHandle, plus encoded name
 * children. createDSHandleElement wraps the dsref built by the given resource, not by this static
 * helper, in a handle element.
 */
package jp.co.beltelio.docushare.webdav.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSUser;

import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlObjectResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HttpXmlUtil
{
	/** creates a handle element */
	public static Element createDSHandleElement(DSObject obj, Document domDoc, HttpXmlObjectResource objResource) throws DSException
	{
		Element handleElement = domDoc.createElement("handle");
		Element dsref = objResource.createDSRef(obj, domDoc);		
		handleElement.appendChild(dsref);

		return handleElement;
	}
  
	/** createDSRef utility function static */
	public static Element createDSRef(DSObject obj, Document doc) throws DSException
	{
		// The document is required even for a null object, because the empty dsref is made from
		// it.
		if (doc == null)
		{
			throw new NullPointerException("Document may not be null");
		}

		Element dsrefElement = doc.createElement("dsref");

		// if null return just dsref
		if (obj == null)
		{
			// A null object yields a bare dsref with no handle attribute or children.
			return dsrefElement;
		}
		
		// "Document-12" is sent as "File-12" unless the documentmodel property is "3.0".
		String handle = Patch.toFileHandle(obj.getHandle().toExternalForm());
		dsrefElement.setAttribute("handle", handle);

		// check if object is a DSUser, additional DSRef elements below
		if (obj.isTypeOf("User"))
		{
			DSUser user = (DSUser) obj;
			Element displaynameElement = doc.createElement("displayname");
			// calculate, and set displayname here
			String firstname = (user.getFirstName() == null) ? "" : user.getFirstName();
			String lastname = user.getLastName();
			String displayname;

			// First name "Ann", last name "Lee" gives "Ann Lee". With no first name the display
			// name is the last name alone.
			if (firstname.length()>0)
			{
				displayname = firstname + " " + user.getLastName();
			}
			else
			{
				displayname = user.getLastName();
			}

			displaynameElement.appendChild(WebdavUtils.createEncodedElement(doc, "displayname", displayname));
			dsrefElement.appendChild(displaynameElement);

			Element firstNameElement = doc.createElement("firstname");
			firstNameElement.appendChild(WebdavUtils.createEncodedElement(doc, "firstname", firstname));
			dsrefElement.appendChild(firstNameElement);

			Element lastNameElement = doc.createElement("lastname");
			lastNameElement.appendChild(WebdavUtils.createEncodedElement(doc, "lastname", lastname));
			dsrefElement.appendChild(lastNameElement);

			Element usernameElement = doc.createElement("username");
			usernameElement.appendChild(WebdavUtils.createEncodedElement(doc, "username", user.getUserName()));
			dsrefElement.appendChild(usernameElement);			
		}
		else
		{
			// Objects other than users carry only a displayname, taken from their title.
			Element displaynameElement = doc.createElement("displayname");		
			displaynameElement.appendChild(WebdavUtils.createEncodedElement(doc, "displayname", obj.getTitle()));
			dsrefElement.appendChild(displaynameElement);
		}
		
		return dsrefElement;
	}
}
