/*
 * Adds a new version to an existing document from a file uploaded in a multipart form; other
 * request types are refused. The document's title and add_as_draft flag drive the work: version
 * properties come from the request, with the document title as fallback, while the rendition gets
 * the document title. The file becomes the single content element. Depending on the flag, the
 * version is added as a draft that copies the document's ACL, or as a regular version. Unlocking
 * and marking the version as preferred happen only after it has been added, then the browser
 * returns to the document.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.MultiPartFormDataWebRequest;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Process Apply Add Version form 
 */
public class ApplyAddVersion extends ApplyAdd
{
	/**
	 * Run Apply Add Version form.
	 *
	 * @param request the http servlet request
	 * @exception DSWebException error processing command
	 * @exception DSException DocuShare error
	**/
	public void run(WebRequest request) throws DSWebException, DSException {
		
		// Only a multipart request carries the uploaded file name and its temporary copy, which
		// are read below.
		if (request instanceof MultiPartFormDataWebRequest) {
			handleMultipartFormDataRequest((MultiPartFormDataWebRequest)request);
		} else {
			throw new DSWebInfoException("bad_request"); // shouldn't get here!
		}
	}

	/**
	 * Handle Apply Add for multipart request from Add Version form.
	 *
	 * @param request the http servlet request
	 * @exception DSWebException error processing command
	 * @exception DSException DocuShare error
	**/
	private void handleMultipartFormDataRequest(MultiPartFormDataWebRequest request) throws DSWebException, DSException {
		DSSession	dssession	= request.getDSSession();
		DSHandle	handle		= request.getHandle();

		if (handle == null) {
			throw new DSWebIncompleteException("handle");
		}

		// The select set is limited to the two properties used below: title and add_as_draft.
		DSDocument dsdoc = (DSDocument)dssession.getObject(handle, new DSSelectSet(new String[] {"title", "add_as_draft"}));

		// Check for Add Version request
		request.getFileType();
		String docFileName = request.getFileName();
		
		File	docFile	= request.getTempFile();

		// Both the file name and the temporary file are needed: the name is given to the content
		// element, and the file supplies its data.
		if ((docFileName == null) || (docFile == null)) {
			throw new DSWebIncompleteException("document");
		}

		DSClass		verclass	= dssession.getDSClass("Version");
		DSClass		renclass	= dssession.getDSClass("Rendition");
		
		DSProperties	verprops	= createPrototype(request,	verclass);

		String title	= (String)request.getParameter("title");
		// 画面に何もタイトルが入力されていなかった場合
		if (title == null || title.length() == 0) {
			// A blank title field falls back to the document's title, so the new version is named
			// like its document.
			verprops.setPropValue("title", dsdoc.getTitle());
		}
		
		// 必要なプロパティを入力しているかを確認
		validateProps(verprops);

		// Rendition properties come from the bare class prototype, not from the request; only the
		// title is set.
		DSProperties	renprops	= renclass.createPrototype();
		renprops.setPropValue("title", dsdoc.getTitle());

		DSContentElement[] contents = { 
			new FileContentElement(docFile.getPath(),docFileName,true) 
		};

		DSHandle	newVersionHandle	= null;
		String[]	args				= null;
		try {
			if (dsdoc.getAddAsDraft()) {
				// ACLをそのままコピー
				DSAclEntry[] main_acls = dsdoc.getAclEntries();
				newVersionHandle = dsdoc.addDraftVersion(verprops,renprops,contents, main_acls);
				// For drafts, the redirect gets the document handle plus the DraftJustAdded
				// marker; regular versions pass the handle alone.
				args = new String[] { dsdoc.getHandle().toExternalForm(), "DraftJustAdded" };
				
			} else {
				newVersionHandle = dsdoc.addVersion(verprops,renprops,contents);
				// DSDcumentのexternalformをargsに渡すのみ
				args = new String[] { dsdoc.getHandle().toExternalForm() };
			}

		// オブジェクトがロックされていれば例外を投げる
		} catch (DSException	e) {
			// Error code 1102 is reported as a lock, with the last name of the user holding it;
			// any other DSException propagates as it is.
			if (e.errorCode == 1102) {

				DSUser	su	= (DSUser)dsdoc.getLockedBy( DSSelectSet.NO_PROPERTIES);
				throw new DSWebInfoException( "locked", su.getLastName() );

			} else {
				throw e;

			}
		}
		
		// ロックを解除したかどうかを確認 => targetのロックをはずす
		String	userUnlockRequest	= (String)request.getParameter("unlockDocument");
		if (userUnlockRequest != null && userUnlockRequest.equals("yes")) {
			// The unlock is done only for the exact value "yes" and only after a successful add,
			// so a failed add leaves the lock in place.
			dsdoc.unlock();
		}

		String setVersionPreferred = (String)request.getParameter("setVersionPreferred");
		if (setVersionPreferred != null && setVersionPreferred.equals("yes") ) {
			// The new handle is wrapped as a Version so it can be set as the document's preferred
			// version.
			dsdoc.setPreferredVersion((DSVersion)dssession.makeEmptyObject(newVersionHandle) );
		}
		
		// The redirect goes to the document's Services page, not to the new version.
		request.redirectTo("Services", args);
	}
}
