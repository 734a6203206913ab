/*
 * Lists, counts and pages through the content rules: Subscription objects whose workflow_name is
 * "_DSPropertyDefinedWorkflow". Paging state lives in the session under scope "Site" and
 * application "contentRuleMgrPaging". getAllContentRules writes "total", pageRangeSelector writes
 * "page_size" when it picks a default, and validateOffset writes "offset" when it resets it.
 * getPossibleDuplicateDestinations reads the objects a rule is attached to. It then calls
 * filterObjects to find other objects of the same class, matched by title, that the user can
 * manage.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSSpaceScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFContentRuleMgrImpl extends VDFBaseProxyObject implements VDFContentRuleMgr{

	private VDFRequest request = null;
	/**
	 * Used with SCOPE as the key prefix for every paging value stored in the session, and returned
	 * by getApplicationName.
	 */
	public static final String CRMGR_APPLICATION = "contentRuleMgrPaging";
	public static final String SCOPE = "Site";

	protected VDFContentRuleMgrImpl(VDFSession session,VDFRequestImpl request) {
		super(session);
		this.request = request;
		
	}

	@Override
	public String toExternalForm() throws DSWebException {
		return null;
	}

	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFContentRuleMgr#getAllContentRuleCount()
	 */
	@Override
	public int getAllContentRuleCount() {
		try {
			// Counts with the same class, property and value that getAllContentRules iterates
			// over. A DSException falls through to return 0, so pageRangeSelector and
			// validateOffset then see an empty total.
			return session.getDSSession().getInstanceCount("Subscription", "workflow_name", new String[] {
					"_DSPropertyDefinedWorkflow" });
		} catch (DSException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFContentRuleMgr#getAllContentRules(java.util.Map)
	 */
	@Override
	public VDFArrayList getAllContentRules(Map args){
		// A missing offset means the first page and a missing page size falls back to the login
		// user's page size; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException, which is not caught here.
		String strOffset = (String) args.get("offset");
		String strPageSize = (String) args.get("page_size");
		VDFArrayList list = new VDFArrayList();

		try {
			int offset = (strOffset == null || strOffset.length() == 0) ? 0 : Integer.valueOf(strOffset).intValue();
			int pageSize;
			if (strPageSize == null || strPageSize.length() == 0) {
				try {
					// If the login user's page size cannot be read for any reason, the page size
					// becomes 10.
					pageSize = session.loginUser().pageSize();
				} catch (Exception e) {
					pageSize = 10;
				}
			} else {
				pageSize = Integer.valueOf(strPageSize).intValue();
			}

			DSObjectIterator iterator = session.getDSSession().instances("Subscription", null, "workflow_name",
					new String[] { "_DSPropertyDefinedWorkflow" });
			// The total is stored before any object is read, so it reflects every content rule and
			// not just the current page.
			session.setPagingValue_int(SCOPE, CRMGR_APPLICATION, "total", iterator.size());
			
			int index = 0;
			// With offset 20 and pageSize 10, the loop reads indexes 0 to 29, skips the first 20
			// and adds 10. If fewer rules exist, it stops when the iterator runs out.
			while (iterator.hasNext() && index < (offset + pageSize)) {
				DSSubscription sub = (DSSubscription) iterator.nextObject();
				// The post-increment compares the old index to offset, so the object at index ==
				// offset is the first one kept.
				if (index++ < offset)
					continue;
				list.add(session.getVDFObject(sub));
			}
		} catch (DSException e) {
			e.printStackTrace();
		} catch (DSWebException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@Override
	public String pageRangeSelector( Map args ) throws DSWebException, DSException {

		String offsetStr 	= (String) args.get("offset");
		String countStr  	= (String) args.get("page_size");
		String field		= (String) args.get("field");

		int offset = -1;
		int count  = -1;

		if( offsetStr == null || offsetStr.length() == 0 ) {
			offset = 0;
		} else {
			// A non-numeric offset or page_size throws NumberFormatException out of this method.
			offset = Integer.parseInt(offsetStr);
		}

		if( countStr != null && countStr.length() > 0 ) {
			count = Integer.parseInt(countStr); 
		}

		if( field == null)  field = ""; 

		if( count <= 0 ) { // count<=0 の場合、現在ユーザのページあたりのアイテム数を設定
		    try {
		        count = session.loginUser().pageSize();
		    } catch (Exception e) {
		        count = 10;
		    }

		    // count をセッションに保存しておく
		    session.setPagingValue_int( SCOPE, CRMGR_APPLICATION, "page_size", count );
		}

		VDFPagingUtility pgUtil = new VDFPagingUtility(this.session);
		// The total comes from a fresh count query, not from the "total" value that
		// getAllContentRules saved.
		String rangeSelector = pgUtil.rangeSelectionWithShowAll( offset, count, this.getAllContentRuleCount(), field );
		return rangeSelector;
	}



	@Override
	public boolean lastPage( Map args ) throws DSWebException, DSException {

		VDFPagingUtility pgUtil = new VDFPagingUtility(this.session);
		// Passes the raw request args straight to VDFPagingUtility; no paging value is read or
		// written here.
		boolean LastPage = pgUtil.isLastPage( args );
		return LastPage;
	}


	/**
	 * num_instance を超えるpage に飛んでいる場合 0 に戻す？
	 * @return
	 * @throws DSException 
	 * @throws DSWebException 
	 */
	@Override
	public int validateOffset( Map args ) throws DSWebException, DSException {

		String offsetStr 	= (String) args.get("offset");
		int offset = -1;

		if( offsetStr == null || offsetStr.length() == 0 ) {
			offset = 0;
		} else {
			// A missing or empty offset returns 0 without counting rules or touching the session.
			offset = Integer.parseInt(offsetStr);

			// 全体の行数以上のページを表示することができないようにする
			int total = this.getAllContentRuleCount();
			// With 25 rules, offset 30 is reset to 0 and saved, while offset 20 is returned
			// unchanged. If the count failed and returned 0, every offset is reset.
			if( offset >= total ) {
				offset = 0;

				// offsetをセッションに保存しておく
				session.setPagingValue_int( SCOPE, CRMGR_APPLICATION, "offset", offset );
			}
		}


		return offset;
	}

	@Override
	public String getApplicationName() {
	    return CRMGR_APPLICATION;
	}
	
	@Override
	public String getScope() {
	    return SCOPE;
	}
	
	@Override
	public VDFArrayList getPossibleDuplicateDestinations(Map argmap) {
		VDFArrayList list = new VDFArrayList();
		DSSession dssession = null;
		try {
			// The handle must name a Subscription; any other object makes the cast below throw
			// ClassCastException, which is not caught.
			String srcBean = (String)argmap.get("handle");
			String queryString = (String)argmap.get("queryString");
			String sortBy = (String)argmap.get("sortBy");
	
			dssession = this.session.getDSSession();
			DSHandle dshandle = new DSHandle(srcBean);
			DSObject dsObj = dssession.getObject(dshandle);
			DSSubscription dsSub = (DSSubscription) dsObj;
			// Collects every object the rule is attached to through its "subscription" link, both
			// to pick the search class and to exclude those objects later.
			DSObjectIterator dsObjectsCRAplliedOnIterator = dsSub.getSources("subscription", true, null);
			
			
			ArrayList<DSObject> dsObjectsCRAplliedOn = new ArrayList<DSObject>();
			while(dsObjectsCRAplliedOnIterator.hasNext()){
				DSObject dsObjectCRAplliedOn = dsObjectsCRAplliedOnIterator.nextObject();
				dsObjectsCRAplliedOn.add(dsObjectCRAplliedOn);
			}
			
			// Returns an empty list if the rule is attached to nothing; the first
			// target's class decides which class is searched.
			if (dsObjectsCRAplliedOn.isEmpty()) {
				return list;
			}
			DSClass searchClassScope = dsObjectsCRAplliedOn.get(0).getDSClass();
			
			// With no query string, nothing is searched and the list stays empty.
			if ((queryString != null) && (!queryString.isEmpty())) {
				ArrayList<DSObject> filteredObjects = new ArrayList<DSObject>();
				filterObjects(dssession, searchClassScope, filteredObjects, queryString, sortBy, true);
				System.out.println("VDFContentRuleMgrImpl:getPossibleDuplicateDestinations: Possible destinations for duplicating CR "+filteredObjects);
				VDFObject vdfobj;
				for (DSObject object : filteredObjects) {
					//Skip objects the content rule is already applied to.
					if(dsObjectsCRAplliedOn.contains(object)){
						continue;
					}
					vdfobj = this.session.getVDFObject(object);
					list.add(vdfobj);
				}
			}
		} catch (DSException e) {
			e.printStackTrace();
		} catch (DSWebException e) {
			e.printStackTrace();
		}
		return list;
	}
	@Override
	public void filterObjects(DSSession dssession, DSClass searchClassScope, ArrayList<DSObject> objs, String queryString, String sortBy,
			boolean searchAllSpaces) throws DSWebException, DSException {

		System.out.println("VDFContentRuleMgrImpl:filterObjects: Filter objects called for class scope " + searchClassScope
				+ ". Query String --> " + queryString + ". Sort By --> " + sortBy);

		StringBuffer filter = new StringBuffer();
		// Wraps the query in wildcards unless they are already there: "report" and "*report" both
		// become "*report*".
		if (!(queryString.startsWith("*"))) {
			filter.append("*");
		}
		filter.append(queryString);
		if (!(queryString.endsWith("*"))) {
			filter.append("*");
		}
		DSSelectSet selectSet = new DSSelectSet(new String[] { "title", "isRecord", "space" });

		String[] legalSrcClasses = new String[] { searchClassScope.getName() };
		DSCollectionScope collectionScope = null;

		DSQueryExp nextExp = DSQuery.matches("Object.title", filter.toString());
		DSSortSpec[] sortSpec = new DSSortSpec[] { new DSSortSpec("Object.title") };
		// Matches on title across the single class of the first attached object, sorted by title,
		// with at most 100000 results.
		DSQuery dsquery = new DSQuery(nextExp, selectSet, collectionScope, legalSrcClasses, sortSpec, 100000);

		// When searchAllSpaces is false, the search is limited to the session's current space. A
		// null space is replaced by a single blank.
		if (!(searchAllSpaces)) {
			String thisSpace = dssession.getSpace();
			if (thisSpace == null) {
				thisSpace = " ";
			}
			dsquery.setSpaceScope(new DSSpaceScope(new String[] { thisSpace }));
		}

		DSResultIterator resultIter = dssession.search(dsquery, 0, 100000);

		// accept DSObjects the current user can manage
		while (resultIter.hasNext()) {
			DSObject obj = resultIter.nextObject().getObject();
			obj.getHandle();
			// Only objects the current user can manage are added; others are dropped silently.
			if (obj.canManage()) {
				objs.add(obj);
			}
		}

		// sortBy must not be null. "Handle" in any case re-sorts by handle text; any other value
		// keeps the title order from the query.
		if (sortBy.equalsIgnoreCase("Handle")) {
			System.out.println("VDFContentRuleMgrImpl:filterObjects Sorting by handle.");
			if (objs.size() > 0) {
				Collections.sort(objs, new Comparator<DSObject>() {
					@Override
					public int compare(DSObject o1, DSObject o2) {
						// Compares handle strings as text, so "Collection-10" sorts before
						// "Collection-9".
						return o1.getHandle().toString().compareTo(o2.getHandle().toString());
					}
				});
			}
		}

		resultIter.close();

	}

}
