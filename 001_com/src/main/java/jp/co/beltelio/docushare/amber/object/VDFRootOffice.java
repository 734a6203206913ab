package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.util.Collections;
import java.util.Iterator;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebPropComparator;

/*
 * Used for returning the Associated Collection and Root Collection informations
 */
public class VDFRootOffice {

	/**
	 * Holds only the root objects that are Collection types; filled once in the constructor and
	 * sorted in place later.
	 */
	private VDFArrayList collectionArray = new VDFArrayList();
	/**
	 * Used after construction for sorting locale and associated-collection lookup.
	 */
	private VDFSession session = null;

	public VDFRootOffice(VDFRequest req, VDFSession session)
			throws DSWebException, DSException {
		this.session = session;
		// The root list is read once here, so later changes to the roots do not appear in this
		// object.
		VDFArrayList rootArray = req.root_objects();
		Iterator rootObjectsIterator = rootArray.iterator();
		while (rootObjectsIterator.hasNext()) {
			VDFIteratorObject curVDFIteratorObject = (VDFIteratorObject) rootObjectsIterator
					.next();
			// Each entry wraps the real object; the cast throws ClassCastException on any other
			// type.
			VDFObject curVDFObject = (VDFObject) curVDFIteratorObject.getEnclosedObject();
			String curClassName = curVDFObject.classname();
			// Obtained per item although the session does not change inside the loop.
			DSSession dssession = session.getDSSession();
			// isTypeOf filters to Collection types, so other root objects are left out.
			if (dssession.isTypeOf(curClassName, "Collection")) {
				collectionArray.add(curVDFObject);
			}
		}
	}

	/*
	 * Get VDFObject of Associated Collection for the personal folder of the
	 * current user.
	 * 
	 * If the user doesn't have its associated collection, a new collection for
	 * personal folder is created and returned. Otherwise, the existing
	 * associated collection of the user will be returned.
	 */
	public VDFObject getAssociatedCollectionforOffice()
			throws DSWebOfficeException {
		// Stays null when the lookup fails or finds nothing, which sends control to the create
		// branch.
		DSCollection collection = null;
		try {
			// try to get associated collection
			collection = session
					.getDSSession()
					.getAssociatedCollection(
							new DSSelectSet(new String[] { "title",
									"modified_date", "create_date", "space" }));
		} catch (Exception e) {
		}

		// if it doesn't exists, create associated collection user
		if (collection == null) {
			// With no login principal, no collection is created and collection stays null.
			try {
				// A principal that is not a DSUser makes this cast fail and is rethrown as
				// DSWebOfficeException.
				DSUser user = (DSUser) session.getLoginPrincipal();
				if (user != null) {
					AssociatedCollectionBean bean = new AssociatedCollectionBean();
					collection = (DSCollection) bean
							.createAssociatedCollection(session.getDSSession());
				}
			} catch (Exception e) {
				// A creation failure is wrapped; the earlier lookup failure is swallowed.
				throw new DSWebOfficeException(e);
			}
		}

		VDFObject vdfobject = null;
		try {
			// collection may still be null here when there was no logged-in user.
			vdfobject = session.getVDFObject(collection);
		} catch (Exception e) {
			throw new DSWebOfficeException(e);
		}
		return vdfobject;

		
	}

	/*
	 * Return the array of the collection which is in the root level of the
	 * current user.
	 */
	public VDFArrayList getRootCollectionArray(String sort)
			throws DSWebException {
		// Sorts the shared list in place, so every caller sees the last order requested.
		try {
			// The collator uses the session locale, so titles are compared in the user's locale.
			Collections.sort(collectionArray, new WebPropComparator(sort,
					Collator.getInstance(session.getDSSession().getLocale())));
		} catch (Exception e) {
			// The failure is wrapped in DSWebOfficeException, which satisfies the declared
			// DSWebException.
			throw new DSWebOfficeException(e);
		}
		// The live internal list is returned, not a copy.
		return collectionArray;
	}

}
