package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * List all objects of a certain type. Currently, this is not a generic method,
 * and only supports "User" and "Group".
 * 
 */
public class ListType implements WebCommand {
	static final String vdfName = "ListTypeResults";

	/**
	 * Depending on the argument, query and display objects.
	 */
	public void run(WebRequest request) throws DSWebException, DSException {
		// Only the first argument is read; an empty argument array fails here before the type is
		// checked.
		String[] args = request.getArguments();
		String type = args[0];

		DSSession dssession = request.getDSSession();
		DSObjectIterator iter = null;
		// Each branch fetches just the properties its comparator and the result page need, so
		// adding a column means adding it to the select set.
		if (type.equals("User")) {
			iter = dssession.instances("User", new DSSelectSet(new String[] {
					"first_name", "last_name", "username", "User.domain",
					"create_date" }));
		} else if (type.equals("Group")) {
			iter = dssession.instances("Group", new DSSelectSet(new String[] {
					"title", "Group.domain", "create_date" }));
		} else {
			// Any type other than "User" or "Group" is rejected before the session is queried.
			throw new DSWebInfoException("invalid_type");
		}

		/*
		 * Sort the items according to what is being listed.
		 */
		ArrayList list = new ArrayList();
		while (iter.hasNext())
			list.add(iter.nextObject());

		// Users sort by last name only, so users sharing a last name keep no defined order between
		// them.
		if (type.equals("User"))
			Collections.sort(list, new LastNameComparator(dssession.getLocale()));
		else
			Collections.sort(list, new TitleComparator(dssession.getLocale()));

		/*
		 * Convert listType types to a VDF-able form.
		 */
		ArrayList _list = new ArrayList();
		// The order of the sorted list is kept in the forwarded items.
		for (int i = 0; i < list.size(); ++i)
			_list.add(request.getVDFObject((DSObject) list.get(i)));

		VDFSimpleObject result = new VDFSimpleObject();
		result.put("num_items", new Integer(_list.size()));
		result.put("items", _list);
		result.put("type", type);

		/*
		 * Forward to VDF
		 */
		request.forwardTo(vdfName, result);
		return;
	}

	/**
	 * An internal class for sorting by objects by title.
	 */
	public class TitleComparator implements Comparator {
		private Collator collator = null;

		TitleComparator(Locale locale) {
			this.collator = Collator.getInstance(locale);
		}

		/**
		 * Ties on title fall back to the handle string, so two objects with the same title still
		 * get a stable, distinct order.
		 */
		public int compare(Object o1, Object o2) {
			DSObject e1 = (DSObject) o1;
			DSObject e2 = (DSObject) o2;
			try {
				int answer = collator.compare(e1.getTitle(), e2.getTitle());
				if (answer != 0)
					return (answer);
				return collator.compare(e1.getHandle().toString(), e2.getHandle()
						.toString());
			} catch (Exception ex) {
				// Any failure while reading a title counts as equal, so a bad object is left where
				// the sort puts it rather than aborting the listing.
				return 0;
			}
		} // compare

		public boolean equals(Object obj) {
			if (obj instanceof DSObject)
				return (this.equals(obj));
			else
				return false;
		} // equals

	} // TitleComparator

	/**
	 * An internal class for sorting by users by last name.
	 */
	public class LastNameComparator implements Comparator {
		private Collator collator = null;

		LastNameComparator(Locale locale) {
			this.collator = Collator.getInstance(locale);
		}

		public int compare(Object o1, Object o2) {
			DSUser e1 = (DSUser) o1;
			DSUser e2 = (DSUser) o2;
			try {
				return collator.compare(e1.getLastName(), e2.getLastName());
			} catch (Exception ex) {
				// As with titles, a failure reading a last name is treated as equal instead of
				// ending the sort.
				return 0;
			}
		} // compare

		public boolean equals(Object obj) {
			if (obj instanceof DSObject)
				return (this.equals(obj));
			else
				return false;
		} // equals

	} // LastNameComparator

} // ListType
