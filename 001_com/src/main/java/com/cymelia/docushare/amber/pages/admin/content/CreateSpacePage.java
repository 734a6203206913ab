package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.CompoundCreateListUtil;
import com.cymelia.docushare.impl.client.DSCreateCommandDescImpl;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.property.DSProperties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * Post processing for creating a space. 
 */ 
public abstract class CreateSpacePage extends ServicePage {

	/** Error message when user left title field empty. */
	protected String titleError = null;

	/** Error message when user left space name field empty. */
	protected String spaceError = null;

	/** Form parameter: title */
	protected String titleForm = "";

	/** Form parameter: space name */
	protected String spaceNameForm = "";

	/** Form parameter: summary */
	protected String summaryForm = "";

	/** Form parameter: description */
	protected String descriptionForm = "";

	/**
	* Handles the Create and Back buttons of the create space form
	* and returns to the space list page
	* @param aRequest the http servlet request
	* @param aResponse  the http servlet response
	*/
	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{
		try {
			// Errors are reset on every request so a previous failed submission does not show
			// through.
			titleError = null;
			spaceError = null;
			
			// The Create button was clicked
			String createRequest = aRequest.getParameter("Create");
			if (createRequest != null) {
				
				// Check for required field: title
				titleForm = aRequest.getParameter("title");
				// Parameters may be null when absent; the empty checks below treat null and empty
				// alike.
				spaceNameForm = aRequest.getParameter("spaceName");
				summaryForm = aRequest.getParameter("summary");
				descriptionForm = aRequest.getParameter("description");
				if (titleForm == null || titleForm.length() == 0)
					titleError = getMessage("space.fieldEmptyError", new Object[] {getPropLabel("Object", "title")});
				
				// Check for required field: space name
				if (spaceNameForm == null || spaceNameForm.length() == 0)
					spaceError = getMessage("space.fieldEmptyError", new Object[] {getPropLabel("Space", "spaceName")});

				// If either required field empty, we're done
				if (titleError != null || spaceError != null)
					return;

				// Get the DSCompoundCreateList template from SpaceCreate.xml
				String compoundCreateFilename = DSUtil.getConfigLocation("SpaceCreate.xml");
				DSCompoundCreateList fileCCL = CompoundCreateListUtil.readFromXML(mDSSession, compoundCreateFilename);
				  
				// Using the CCL from the config file (fileCCL)
				// Fill in the properties from the form
				DSCreateCommandDesc[] commands = fileCCL.getCommands();
				for (int i=0; i<commands.length; i++) {
					// command type 9: link command
					if (commands[i].getCommandType() == 9
							   && "membership".equalsIgnoreCase(commands[i].getLinkType())) {
						
						// Add current logged in user as a member of the new space
						DSCreateCommandDescImpl command = (DSCreateCommandDescImpl)commands[i];
						DSHandleProxy[] members = command.getDestinations();
						// Overwrites the first destination in place, so the template's link
						// command must have at least one destination slot.
						members[0] = fileCCL.makeHandleProxy(mDSSession.getLoginPrincipalHandle());
						
					} else if (commands[i].getCommandType() == 1) {
						// command type 1: object creation
						DSProperties[] protos = commands[i].getPrototypes();
						// Only the first prototype of each creation command is inspected; the
						// class test decides whether it is filled as the space or as a collection.
						if (mDSSession.isTypeOf(protos[0].getDSClassName(), "Space")) {
							
							// Add props for the space
							DSProperties spaceProto = protos[0];
							
							// classnames property
							DSClass[] allClasses = mDSSession.getDSClassesAll();
							// Every class name is stored, so the new space permits all classes
							// known to the session at this moment.
							String[] classNames = new String[allClasses.length];
							for (int j = 0; j < allClasses.length; j++) {
								classNames[j] = allClasses[j].getName();
							}
							// Summary and description are set only when non-empty, leaving any
							// template values in place otherwise.
							spaceProto.setPropValue("classNames", classNames);
							
							// spaceName
							spaceProto.setPropValue("spaceName", spaceNameForm);
							
							// title
							spaceProto.setPropValue("title", titleForm);
							
							// summary
							if (summaryForm != null && summaryForm.length() > 0)
								spaceProto.setPropValue("summary", summaryForm);
							
							// description
							if (descriptionForm != null && descriptionForm.length() > 0)
								spaceProto.setPropValue("description", descriptionForm);
							
						} else if (mDSSession.isTypeOf(protos[0].getDSClassName(), "Collection")) {
							DSProperties collectionProto = protos[0];
							
							// Build the collection title from its message key and the new space title
							String messageKey = (String)collectionProto.getPropValue("title");
							collectionProto.setPropValue("title", getMessage(messageKey, new Object[]{titleForm}));
							
							// Associate collection with new space
							collectionProto.setPropValue("space", spaceNameForm);
							
						}
					} else if (commands[i].getCommandType() == 2) {
						// command type 2: group creation
						DSProperties[] groupProto = commands[i].getPrototypes();
						// Build the group title from its message key and the new space title
						String messageKey = (String)groupProto[0].getPropValue("title");
						groupProto[0].setPropValue("title", getMessage(messageKey, new Object[]{titleForm}));
						// Set domain
						groupProto[0].setPropValue("domain", mDSSession.getDomain());
					}
				}
				
				// Create the space
				mDSSession.createSpace(spaceNameForm, fileCCL);
        		
				// Return to Manage Spaces
				aResponse.sendRedirect(mDocumentBase + "jsp/admin/content/ListSpacePage.jsp");
			} // end "Create" was clicked
		
			// The Back button was clicked
			String backRequest = aRequest.getParameter("Back");
			// Checked even after a Create redirect; a request carrying both buttons would try a
			// second redirect on a committed response.
			if (backRequest != null)
				aResponse.sendRedirect(mDocumentBase + "jsp/admin/content/ListSpacePage.jsp");
			
		} catch ( Exception ex ) {
			// Every failure, including missing parameters or template errors, goes through
			// redirect.
			throw redirect(ex);
		}
	}

	/**
	 * Returns the list of Spaces.
	 * @return DSObjectIterator
	 */
	protected DSObjectIterator getSpaces()
	{
		try {
			DSObjectIterator spaces = mDSSession.instances("Space", new DSSelectSet(new String[]{"title", "spaceName"}));
			return spaces;
		} catch (DSException e) {
			throw redirect(e);
		}
	}

	/**
	* Cleanup method; also clears the form values
	*/
	@Override
	protected void cleanup()
	{
		super.cleanup();
		clearFormValues();
	}

	/**
	 * Clear all form values
	 */
	private void clearFormValues() {
		titleForm = "";
		spaceNameForm = "";
		summaryForm = "";
		descriptionForm = "";
	}
	
	
}
