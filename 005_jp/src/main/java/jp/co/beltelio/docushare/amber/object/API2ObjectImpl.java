/*
 * Extends the inherited proxy object: get routes a few resource paths to class schema, user and
 * tracking-operation documents built with JDOM. Every other path, and all post and put calls, go
 * to the superclass. parseQueryString turns query strings into argument maps, and each handler
 * reads only the keys it needs. Classes are ordered by localized label through a collator-keyed
 * map. Users found by filter are sorted through ObjectComparator, and each user's XML comes from
 * that user's own /properties resource.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class API2ObjectImpl extends VDFRestfulProxyObjectImpl implements Restful, API2Object {

	static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
	DSSession dssession;
	protected VDFConfig config = null;

	/**
	 * create a VDFObjectImpl for the given session
	 */
	public API2ObjectImpl(VDFSession s) throws DSWebException {
		// If setSession or reading its repository session throws, the repository session is read
		// from the inherited session field instead; config is built from that field as well.
		try {
			super.setSession(s);
			dssession = s.getDSSession();
		} catch ( Exception e) {
			dssession = super.session.getDSSession();
		}
		config = new VDFConfigImpl(session);
	}

	/**
	 * Routing compares exact paths and prefixes that include the "?", so
	 * "/schema/classes/properties?classname=User" skips the "/schema/classes?" branch and reaches
	 * the properties branch; "/users" without a query string and any unmatched path go to the
	 * superclass.
	 */
	public Document get(String resource) throws DSWebException, DSException {
		// users
		if (resource.startsWith("/users?")) {
			return getUsers(parseQueryString(resource));
		}
		// schema
		else if (resource.equals("/schema")) {
			return getSchema(new HashMap());
		}
		// classes
		else if (resource.equals("/schema/classes")) {
			return getClasses(new HashMap(), false);
		} else if (resource.startsWith("/schema/classes?")) {
			return getClasses(parseQueryString(resource), false);
		}
		// classes/properties
		else if (resource.equals("/schema/classes/properties")) {
			return getClasses(new HashMap(), true);
		} else if (resource.startsWith("/schema/classes/properties?")) {
			return getClasses(parseQueryString(resource), true);
		}
		// tracking operations
		else if (resource.equals("/tracking_operations")) {
			return getHistoryOperations(new HashMap());
		} else if (resource.startsWith("/tracking_operations?")) {
			return getHistoryOperations(parseQueryString(resource));
		} else {
			return super.get(resource);
		}
	}

	/**
	 * Post and put add no handling of their own and pass straight to the superclass.
	 */
	public Document post(Object content, String mediatype, String resource) throws DSWebException, DSException {
		return super.post(content, mediatype, resource);
	}

	public Document put(Object content, String mediatype, String resource) throws DSWebException, DSException {
		return super.put(content, mediatype, resource);
	}

	private Document getSchema(Map args) throws DSWebException, DSException {
		Namespace ds = Namespace.getNamespace("ds", "http://www.cymelia.com/2005/docushare");

		Element root = new Element("schema", ds);
		root.addNamespaceDeclaration(ds);
		this.addNamespaceDeclarations(root);
		Document document = new Document(root);
		// The classes element, with properties, is detached from its own document and moved under
		// the schema root.
		root.addContent(getClasses(args, true).detachRootElement());
		return document;
	}

	private Document getClasses(Map args, boolean wantProperties) throws DSWebException, DSException {
		Namespace ds = Namespace.getNamespace("ds", "http://www.cymelia.com/2005/docushare");

		Element root = new Element("classes", ds);
		root.addNamespaceDeclaration(ds);
		this.addNamespaceDeclarations(root);

		Document document = new Document(root);
		// classname wins over originalclassname; both accept names separated by spaces or
		// semicolons, so "Document;Collection" yields two entries, and with neither key every
		// session class is listed.
		String classname = (String) args.get("classname");
		String originalclassname = (String) args.get("originalclassname");

		RestfulUtil util = new RestfulUtil(dssession);
		// labelMap: <class-label, dsclass> with label sort
		TreeMap labelMap = new TreeMap(Collator.getInstance(dssession.getLocale()));

		DSClass[] classes = null;
		if (classname != null) {
			String[] classnames = classname.split("[ ;]");
			List classList = new ArrayList();
			for (int i = 0; i < classnames.length; i++) {
				classList.add(dssession.getDSClass(classnames[i]));
			}
			classes = (DSClass[]) classList.toArray(new DSClass[classList.size()]);
		} else if (originalclassname != null) {
			String[] originalclassnames = originalclassname.split("[ ;]");
			List classList = new ArrayList();
			for (int i = 0; i < originalclassnames.length; i++) {
				String originalclassnametest = originalclassnames[i];
				DSClass[] candidateClasses = dssession.getDSClasses();
				for (int j = 0; j < candidateClasses.length; j++) {
					// Each name is compared with every session class's original class name, so one
					// name can add several classes.
					if (originalclassnametest.equals(candidateClasses[j].getOriginalClassName())) {
						classList.add(candidateClasses[j]);
					}
				}

			}
			classes = (DSClass[]) classList.toArray(new DSClass[classList.size()]);
		} else {
			classes = dssession.getDSClasses();
		}
		// sort classes by label
		for (int i = 0; i < classes.length; i++) {
			String name = classes[i].getName();
			// skip the Object class
			if (!name.equals("Object")) {
				String label = null;
				// If the localized label cannot be read, the class name serves as both the sort
				// key and the label text.
				try {
					label = classes[i].getLabel(dssession.getLocale());					
				} catch (Exception e) {
					label = name;
				}
				labelMap.put(label, classes[i]);
			}
		}

		Iterator iter = labelMap.keySet().iterator();
		while (iter.hasNext()) {
			String label = (String) iter.next();
			DSClass dsClass = (DSClass) labelMap.get(label);
			Element classElement = new Element("class", ds);
			classElement.addNamespaceDeclaration(ds);

			Element labelElement = new Element("label", ds);
			labelElement.addNamespaceDeclaration(ds);
			labelElement.addContent(label);
			classElement.addContent(labelElement);
			classElement.setAttribute("name", dsClass.getName());
			root.addContent(classElement);

			if (wantProperties) {
				// RestfulUtil adds the property descriptions to the class element and receives the
				// same argument map.
				util.getDSPropProperties(args, classElement, dsClass, null);
			}
		}
		return document;
	}

	private Document getUsers(Map args) throws DSWebException, DSException {

		Element root = new Element("users");
		root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
		this.addNamespaceDeclarations(root);

		Document document = new Document(root);

		List list = null;
		String findUserString = (String) args.get("filter");
		// Listing all users with filter=* requires registry access; without it the empty users
		// element is returned.
		if ("*".equals(findUserString)) {
			VDFDirectory directory = new VDFDirectoryImpl(this.session);
			boolean regAccess = directory.has_registry_access();
			if (!regAccess) {
				return document;
			}
		}

		PropertyFileFactory factory = PropertyFileFactory.getInstance();
		// select_set names a property file; its property names form the search's select set, and
		// the same value is forwarded to each user's /properties resource.
		String selectSetFileName = (String) args.get("select_set");

		// use selectSet
		String[] selectSetPropNames = null;
		if (selectSetFileName != null) {
			selectSetPropNames = factory.getPropNames(selectSetFileName);
		}

		// filter takes priority over handle; with neither, or when findUsers returns null, the
		// users element stays empty.
		if (findUserString != null) {
			list = findUsers(findUserString, selectSetPropNames);
		} else {
			String findHandleString = (String) args.get("handle");
			if (findHandleString != null) {
				list = findUsersByHandle(findHandleString, selectSetPropNames);
			}
		}

		if (list != null) {

			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				DSUser user = (DSUser) iter.next();
				// Each result is cast to both Restful and VDFUser below, so getVDFObject must
				// return an object implementing both for a user.
				VDFObject o = session.getVDFObject(user);

				// use select_set of user properties
				Document doc = null;
				if (selectSetFileName != null) {
					doc = ((Restful) o).get("/properties?select_set=" + selectSetFileName);
				} else {
					doc = ((Restful) o).get("/properties");
				}

				Element userElement = doc.detachRootElement();
				// add the full name
				userElement.addContent(new Element("long_name").addContent(((VDFUser) o).getFullNameChoosers()));
				root.addContent(userElement);
			}
		}
		return document;
	}

	private List findUsers(String findUserString, String[] selectSetPropNames) throws DSException, DSWebException {
		List list = null;
		DSSelectSet selectSet = null;
		if (selectSetPropNames == null) {
			selectSet = DSSelectSet.ALL_PROPERTIES;
		} else {
			selectSet = new DSSelectSet(selectSetPropNames);
		}
		final int MAX_NUM = 100000;
		// GET /users?filter=*
		if (findUserString != null) {
			// filter=* lists every User instance; any other term shorter than two characters
			// returns null, so no users are listed.
			if (findUserString.equals("*")) {
				DSObjectIterator iter = dssession.instances("User", selectSet);

				list = new ArrayList();
				while (iter.hasNext()) {
					list.add(iter.nextObject());
				}
			} else {
				if (findUserString.length() < 2) {
					return null;
				}

				list = new ArrayList();
				StringBuffer buf = new StringBuffer();
				buf.append(findUserString);
				// append a trailing "*" if missing
				if (!findUserString.endsWith("*")) {
					buf.append("*");
				}

				String[] classScope = { "User" };
				String qterm = buf.toString();
				DSQueryExp[] queryExps = { DSQuery.matches("User.last_name", qterm),
						DSQuery.matches("User.first_name", qterm), DSQuery.matches("User.username", qterm) };
				DSLogicalExp exp = DSQuery.or(queryExps);
				DSLinkScope linkScope = null;
				DSSortSpec[] sortSpecs = null;
				// No link scope or sort order is given and at most MAX_NUM hits are returned; the
				// order comes from the sort below.
				DSQuery dsquery = new DSQuery((DSQueryExp) exp, selectSet, linkScope, classScope, sortSpecs, MAX_NUM);
				DSSearchResultSet resultSet = dssession.search(dsquery);
				DSResultIterator resultIter = resultSet.iterator();
				if (resultIter != null) {
					while (resultIter.hasNext()) {
						list.add(resultIter.nextObject().getObject());
					}
					resultIter.close();
				}
			}
		}
		if (list != null) {
			Collections.sort(list, new ObjectComparator(dssession.getLocale()));
		}
		return list;
	}

	private List findUsersByHandle(String findHandleString, String[] selectSetPropNames) throws DSException,
			DSWebException {
		List list = null;
		DSSelectSet selectSet = null;
		if (selectSetPropNames == null) {
			selectSet = DSSelectSet.ALL_PROPERTIES;
		} else {
			selectSet = new DSSelectSet(selectSetPropNames);
		}

		// GET /users?handle=...
		if (findHandleString != null) {
			list = new ArrayList();
			DSHandle handle = new DSHandle(findHandleString);
			// The object is added as returned, without checking its class, and getUsers later
			// casts it to DSUser.
			DSObject obj = dssession.getObject(handle, selectSet);
			list.add(obj);
		}
		return list;
	}

	private Document getHistoryOperations(Map args) throws DSWebException, DSException {
		String classname = (String) args.get("classname");

		// A classname of "all", in any case, is treated as no class name.
		if (classname != null && classname.equalsIgnoreCase("all")) {
			classname = null;
		}

		RestfulUtil util = new RestfulUtil(dssession);
		Document document = null;
		if (classname == null) {
			document = util.getHistoryOperations(null);
		} else {
			document = util.getHistoryOperations(classname);
		}

		return document;
	}

	public String toExternalForm() {
		return "API2Object";
	}

	/**
	 * Orders users by last name and other objects by title using a locale collator; when those
	 * strings are equal the handle strings decide, so two users named Sato are ordered by handle,
	 * and any exception makes the pair compare as equal.
	 */
	class ObjectComparator implements Comparator {

		private Collator collator;

		public ObjectComparator(Locale locale) {
			this.collator = Collator.getInstance(locale);
		}

		// ---------------------------------------------------------
		// Method implementation to satisfy Comparator interface.
		// ---------------------------------------------------------

		public int compare(Object o1, Object o2) {
			DSObject e1 = (DSObject) o1;
			DSObject e2 = (DSObject) o2;
			String e1_str = null;
			String e2_str = null;
			try {
				if (e1 instanceof DSUser) {
					e1_str = ((DSUser) e1).getLastName();
				} else {
					e1_str = e1.getTitle();
				}
				if (e2 instanceof DSUser) {
					e2_str = ((DSUser) e2).getLastName();
				} else {
					e2_str = e2.getTitle();
				}

				int answer = collator.compare(e1_str, e2_str);
				if (answer != 0) {
					return answer;
				}

				// if answer=0 then decide by handle.
				return collator.compare(e1.getHandle().toString(), e2.getHandle().toString());
			} catch (Exception ex) {
				return 0;
			}
		}

		public boolean equals(Object obj) {
			if (obj instanceof DSObject) {
				return super.equals(obj);
			}
			return false;
		}

	}

}
