package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;

/**
 * Callbacks the wiki renderer uses to resolve page, space, attachment and DocuShare object links
 * and to get prefixes and messages.
 */
public interface WikiPageTester
{

	/**
			Does the current site contain a wiki page with given name?
			@param target Name of the page to check.
			@return true if the page exists.
	*/
	
	public boolean exists (String target);

	/**
			Is the given wiki page name actually creatable?
			@param target Name of the page to check.
			@return true if the page can be created.
	*/
	
	public boolean creatable (String target);

	/**
			Does the given wiki space contain a page with the given name?
			@param space Space of the page to check
			@param target Name of the page to check.
			@return true if page exists
	*/
	
	public boolean exists (String space, String target);

	/**
		Check if wiki pages exist (headed by prefix)
		@return DSExistence results of the check.
		*/

	public DSExistence wikiPagesExist (String targetPages[]) throws DSException;

	/**
		Check if an attachment exist on a DSWiki page.  The target list
		specifies the attachments of interest.
		@return DSExistence of page with attachments.
	*/
	
	public DSExistence wikiAttachmentsExist (String targetAttachments[]) throws DSException;

	/**
		Check for existence of a wiki space.
		@param spaceName Space to check
		@return true if space exists
	*/
	
	public boolean wikiSpaceExists (String spaceName);		

	/** 
		Get the URL prefix for viewing a wiki page in the given wiki space.
		@return URL prefix
	 */

	public String getViewPrefix(String spaceName);
	
	/** 
		Get the URL prefix for viewing a wiki page in the current wiki space.
		@return URL prefix
	 */

	public String getViewPrefix();
	
	/** 
		Get the URL prefix for a wiki attachment.
		@return URL prefix
	 */

	public String getAttachPrefix();

	/**
			Get the URL prefix for creating a wiki page in the current wiki space.
			@return URL prefix
	*/

	public String getCreatePrefix();	

	/**
		Given the name of a wiki page, get its URL (HTML) (encapsulated in a link)
		@param target Name of page.
		@return URL
	*/

	public String getWikiViewLink(String target);

	/**
		Given the name of a wiki page, get its URL (Link).
		@param target Name of page.
		@return URL
	 */
	
	public String getWikiLinkView(String target);

	/**
	 * Link for a page given separately by id and display title.
	 */
	public String getWikiLinkView(String id,String title);

	/** 
	    Get the URL prefix for getting a DocuShare object.
		@return URL prefix.
	*/  

	public String getDsObjectGetPrefix();

	/**
	 * Prefix for viewing, as distinct from getting, a DocuShare object.
	 */
	public String getDsObjectViewPrefix();

	/** 
			 Get the class name of a given DocuShare object from its handle
			 @param target Name of page
			 @return Class name
	*/
	
	public String getDSObjectClassName(String target);

	/** 
			Get the title of the given DocuShare object from its handle
			@param target Name of page
			@return Title of page		
	*/
	
	public String getDSObjectTitle (String target);

	/**
		Is the page name a special type i.e., <handle>.<title>
		@param target Name of page
		@return true if it matches a special DSWiki type.
	*/
	
	public boolean isDSObject (String target);

	/**
		Create a target anchor to mark this location in the document.
		@param target Name of the anchor.  Cannot be null or a zero length string.
		@return Anchor markup
	*/
	
	public String defineNameHere (String target);

	/**
		Check existence of InterWiki, by prefix
		@param target name of Interwiki (i.e., prefix)
		@return true if the connection exists.
	*/

	public boolean interWikiExists (String target);

	/**
		Get URL of external InterWiki object
		@param siteName Namespace of the site (InterWiki) link
		@param target Name of the page.
		@return URL of link
	*/

	public String getInterWikiViewLink (String siteName,String target);

	/**
	 * InterWiki counterpart of getWikiLinkView(id, title).
	 */
	public String getInterWikiLinkView (String id,String title);

	/**
			Get a localized message (assumes 0 arguments)
			@param key Key into message bundle
			@return Message
	*/
	
	public String getMessage(String key);


	/**
			Get a localized message (assumes a set of arguments corresponding to {0}, {1}, etc
			@param key Key into message bundle
			@param args Arguments
			@return Message
	 */
	
	public String getMessage(String key, String[] args);

}
