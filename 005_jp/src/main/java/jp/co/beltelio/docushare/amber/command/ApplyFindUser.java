/*
 * Handles the find-user form and builds a list of users, groups or both. With showAll it lists
 * class instances directly; otherwise it runs a search query built from the typed text and the
 * chosen filters. Each branch appends to one shared list, and each branch also resets domain and
 * filterBy, whose final values are sent back with the results. The list is filled first, then a
 * reindexing warning may be attached, then the list is sorted, and last it is forwarded with the
 * filters so the page can redisplay the form.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.UserGroupComparator;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplyFindUser implements WebCommand
{
	public void run (WebRequest request) throws DSWebException, DSException
	{
		// This stays "all" unless a branch reads a domain select; each class choice reads its own
		// parameter (domain, groupDomain or bothDomain).
		String domain = "all";	//default
		String userLevel = request.getParameter("userLevel");
		if(userLevel == null || userLevel.length() == 0)
			userLevel = "all";	//default

		String status = request.getParameter("status");
		if(status == null || status.length() == 0)
			status = "all";

		String filterBy = request.getParameter("filterBy");
		if(filterBy == null || filterBy.length() == 0)
			filterBy = "userLevel"; 

		String findUserString = "";
		//まずは選択されたタイプを取得
		String displayClass = request.getParameter("displayClass");
		if(displayClass == null || displayClass.length() == 0)
			displayClass = "Users";	//デフォルトはユーザ
	
		//クラスの選択を変えた時の処理、アクションはなし
		if(request.getParameter("showClass") != null)
		{
			// A class switch only stores the choice in the VDF session and redisplays FindUser;
			// the early return keeps any listing or query from running.
			request.getVDFSession().set_value("FindUser.showClass", displayClass);
			request.forwardTo("FindUser", null);
			return;
		}
	
		String vdfResult = request.getParameter("vdf_results");
		if(vdfResult == null)
		{
			vdfResult = "ListFindResults";
		}
		ArrayList list = new ArrayList();

		DSObjectIterator iter = null;
		//showAll?
		if(request.getParameter("showAll") != null)
		{
			// Group instances are fetched with title, domain and modified date, filtered by domain
			// unless it is "all".
			if(displayClass.equals("Groups"))
			{
				domain = getDomain(request, "groupDomain");
				if("all".equalsIgnoreCase(domain))
				{
					iter = request.getDSSession().instances("Group",
						new DSSelectSet(new String[]{"title", "Group.domain", "modified_date"}));
				}
				else
				{
					iter = request.getDSSession().instances("Group",
						new DSSelectSet(new String[]{"title", "Group.domain", "modified_date"}),
							"domain", domain);
				}
				while(iter.hasNext())
				{
					list.add(request.getVDFObject(iter.nextObject()));
				}
			}
			else if(displayClass.equals("Users"))
			{
				domain = getDomain(request, "domain");
				addUsersToList(request, request.getDSSession(), userLevel, status, domain, filterBy, list); 
			}
			else
			{
				// For both classes, groups are added first and then users. filterBy is forced to
				// "domain" so users get the same domain filter as the groups, and that value is
				// echoed back.
				domain = getDomain(request, "bothDomain");
				if("all".equalsIgnoreCase(domain))
				{
					iter = request.getDSSession().instances("Group",
						new DSSelectSet(new String[]{"title", "Group.domain", "modified_date"}));
				}
				else
				{
					iter = request.getDSSession().instances("Group",
						new DSSelectSet(new String[]{"title", "Group.domain", "modified_date"}),
							"domain", domain);
				}
				while(iter.hasNext())
				{
					list.add(request.getVDFObject(iter.nextObject()));
				}
				filterBy = "domain";
				addUsersToList(request, request.getDSSession(), userLevel, status, domain, filterBy, list);
			}
		}
		else //searchの場合
		{
			DSQueryExp exp = null;
			DSSelectSet selectSet = new DSSelectSet(new String[]{"Object.title", "User.last_name", "User.first_name",
				"User.username", "User.userLevel", "isActive", "User.domain",  "Group.domain", "Object.modified_date"});
			String[] classScope = null;

			//テキスト入力で検索語句を取得
			findUserString = request.getParameter("string_value1");
			// When string_value1 is absent and showAll is not set, no query runs, so the list
			// stays empty.
			if(findUserString != null)
			{
				//テキストボックスが空の時
				if(findUserString.length() == 0)
				{
						// An empty text box gives a filter-only query; for Groups, or for both
						// classes, with domain "all", exp stays null.
						if(displayClass.equals("Users"))
						{
							domain = getDomain(request, "domain");
							classScope = new String[]{"User"};
							exp = getUserFilter(userLevel, status, domain, filterBy, request.getDSSession(), request.getLocale());
						}
						else if(displayClass.equals("Groups"))
						{
							domain = getDomain(request, "groupDomain");
							classScope = new String[]{"Group"};
							if(!domain.equalsIgnoreCase("all"))
							{
								exp = DSQuery.matches("domain", domain);
							}
						}
						else
						{
							domain = getDomain(request, "bothDomain");
							if(!domain.equalsIgnoreCase("all"))
							{
								exp = DSQuery.matches("domain", domain);
							}
							classScope = new String[]{"User", "Group" };
						}
				}
				else 
				{
					// 部分一致検索のため、検索語句に*と"を付ける
					StringBuffer buf = new StringBuffer();
					// Wraps the term in wildcards for partial matching. For example, abc becomes
					// *abc*, abc* becomes *abc*, *abc becomes *abc*, and "ab cd" with quotes
					// becomes "*ab cd*". A quoted term that already has a wildcard next to a quote
					// is kept as is.
					if(findUserString.length() > 1 && findUserString.startsWith("\"") && findUserString.endsWith("\""))
	           		{
						if(!(findUserString.startsWith("\"*") || findUserString.endsWith("*\"")))
						{
							buf.append("\"*");
							buf.append(findUserString.substring(1,findUserString.length()-1));
							buf.append("*\"");
						}
						else
						{
							buf.append(findUserString);
						}
					}
					else
					{
						if(!findUserString.startsWith("*"))
						{
							buf.append("*");
							buf.append(findUserString);
							if(!findUserString.endsWith("*"))
							{
								buf.append("*");
							}
						}
						else if(!findUserString.endsWith("*"))
						{
							buf.append(findUserString);
							buf.append("*");
						}
						else
						{
							buf.append(findUserString);
						}
					}
					String qterm = buf.toString();

					if(displayClass.equals("Groups"))
					{
						domain = getDomain(request, "groupDomain");
						exp = getTypeinGroupQuery(qterm);
						classScope = new String[] { "Group" };
						if(!"all".equalsIgnoreCase(domain))
						{
							DSQueryExp domainFilter = DSQuery.matches("domain", domain);
							exp = DSQuery.and(exp, domainFilter);
						}
					}
					else if (displayClass.equals("Users"))
					{
						domain = getDomain(request, "domain");
						exp = getTypeinQuery(qterm);
						classScope = new String[] { "User" };
						DSQueryExp userFilter = getUserFilter(userLevel, status, domain, filterBy, request.getDSSession(), request.getLocale());
						if(userFilter != null)
						{
							exp = DSQuery.and(exp, userFilter);
						}
					}
					else
					{
						filterBy = "domain";
						domain = getDomain(request, "bothDomain");
						classScope = new String[] { "User", "Group" };
						// For both classes, the term is matched against the user name fields and
						// the group title in one OR expression.
						DSQueryExp[] queryExps = { DSQuery.matches("last_name", qterm),
												DSQuery.matches("first_name", qterm),
												DSQuery.matches("username", qterm),
												DSQuery.matches("title", qterm)};
						exp = DSQuery.or(queryExps);
						if(!domain.equalsIgnoreCase("all"))
						{
							exp = DSQuery.and(exp, DSQuery.matches("domain", domain));
						}
					}
				}
				// At most 1000 hits are requested, with no sort spec, because the merged list is
				// sorted later.
				DSQuery dsquery = new DSQuery(exp, selectSet, (DSLinkScope)null, classScope, (DSSortSpec[])null, 1000);
   		    	addSearchResults(request, dsquery, list);	
			}
		}
		
		//再インデックス中の警告表示のため
		DSSession dsSession = request.getAdminSession();
		// dsindexing is true only when a status object exists and its state equals 2. The warning
		// below is set only when there are results to show.
		DSReindexAllStatus stat = dsSession.getAdminSession().rebuildSearchIndexStatus();
		boolean dsindexing = (stat == null) ? false : (stat.getstate() == 2);
		if(dsindexing && list != null && !list.isEmpty())
		{
			DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
			HashMap user_msg = new HashMap();
			user_msg.put("type", "warning");
			user_msg.put("message", dsConfig.getMessage("dsindex.search.warning", request.getLocale()));
			request.getVDFSession().set_user_msg(user_msg);
		}

		// Sorting happens here, after every branch has appended, so groups and users from separate
		// fetches end up in a single order using the session locale.
		Collections.sort(list, new UserGroupComparator(request.getDSSession().getLocale()));

		VDFSimpleObject result = new VDFSimpleObject();
   		// Besides the items, the chosen class, filters and search text are echoed so the result
   		// page can refill the form.
   		result.put("num_items", new Integer(list.size()));
		result.put("items", list);
		result.put("forward_page", "FindUser");	//リダイレクト用
		result.put("type", displayClass);		//表示させるクラス
		result.put("userLevel", userLevel);
		result.put("status", status);
		result.put("domain", domain);
		result.put("filterBy", filterBy);
		result.put("find_str", findUserString);
		request.forwardTo(vdfResult, result);
	}

	//for search
	private void addSearchResults(WebRequest request, DSQuery dsquery, ArrayList list)
		throws DSException, DSWebException
	{
		// Each hit's object is converted with getVDFObject and appended to the caller's list in
		// result order. The iterator is closed after it is drained, and a null iterator adds
		// nothing.
		DSSearchResultSet resultSet = request.getDSSession().search(dsquery);
	    DSResultIterator resultIter = resultSet.iterator();
		if(resultIter != null)
		{
			while(resultIter.hasNext())
			{
				list.add( request.getVDFObject(
						resultIter.nextObject().getObject()) );
			}
			resultIter.close();
		}
	}

	//for showAll
	private void addUsersToList(WebRequest request, DSSession dsSession,
								String userLevel, String status, String domain, String filterBy, ArrayList list)
		throws DSException, DSWebException
	{
		// Only one criterion narrows the users, chosen by filterBy; any value other than userLevel
		// or status falls through to the domain filter.
		DSSelectSet selectSet = new DSSelectSet(new String[]{"first_name", "last_name", "username", "userLevel",
			"isActive", "User.domain", "modified_date"});

		DSObjectIterator iter = null;
		if("userLevel".equalsIgnoreCase(filterBy))
		{
			if("all".equalsIgnoreCase(userLevel))
			{
				iter = dsSession.instances("User", selectSet);
			}
			else
			{
				iter = dsSession.instances("User", selectSet,
					"userLevel", userLevel);
			}
		}
		else if("status".equalsIgnoreCase(filterBy))
		{
			if("all".equalsIgnoreCase(status))
			{
				iter = dsSession.instances("User", selectSet);
			}
			else
			{
				iter = dsSession.instances("User", selectSet,
					"isActive", Boolean.valueOf("active".equalsIgnoreCase(status)));
			}
		}
		else	//domain
		{
			if("all".equalsIgnoreCase(domain))
			{
				iter = dsSession.instances("User", selectSet);
			}
			else
			{
				iter = dsSession.instances("User", selectSet,
					"domain", domain);
			}
		}
		while(iter.hasNext())
			list.add(request.getVDFObject(iter.nextObject()));
	}
	
	/**
	 * A missing or empty select value becomes "all", which the callers read as no domain filter.
	 */
	private String getDomain(WebRequest request, String domainSelectName)
	{
		String domain = request.getParameter(domainSelectName);
		if(domain == null || domain.length() == 0)
			domain = "all";

		return domain;
	}

	//名前の横のテキストボックスに入力で検索した時の独自クエリ
	private DSLogicalExp getTypeinQuery(String qterm)
	{
		// A user matches if the wildcarded term matches any one of last name, first name or
		// username.
		DSQueryExp queryExps[] = {
			 DSQuery.matches("last_name", qterm) ,
			 DSQuery.matches("first_name", qterm) ,
			 DSQuery.matches("username", qterm) 
		};
		DSLogicalExp exp = DSQuery.or(queryExps);

		return exp;
	}
	private DSQueryExp getTypeinGroupQuery(String qterm)
	{
		// Groups are matched on title only.
		return DSQuery.matches("title", qterm);
	}
	
	//絞り込み条件に応じたユーザのフィルタ、「すべて」の場合はnull
	private DSQueryExp getUserFilter(String userLevel, String status, String domain, String filterBy, DSSession dsSession, Locale locale)
		throws DSException
	{
		if(("userLevel".equalsIgnoreCase(filterBy) && "all".equalsIgnoreCase(userLevel)) 
			|| ("status".equalsIgnoreCase(filterBy) && "all".equalsIgnoreCase(status))
			|| ("domain".equalsIgnoreCase(filterBy) && "all".equalsIgnoreCase(domain)) )
				return null;

		if("userLevel".equalsIgnoreCase(filterBy))
		{
			return DSQuery.matches("userLevel", userLevel);
		}
		else if("status".equalsIgnoreCase(filterBy))
		{
			// Here isActive is compared with the string "true" or "false", whereas the listing
			// path passes a Boolean.
			return DSQuery.matches("isActive", String.valueOf("active".equalsIgnoreCase(status)));
		}
		else if("domain".equalsIgnoreCase(filterBy))
		{
			return DSQuery.matches("domain", domain);
		}
		// An unrecognised filterBy applies no filter.
		return null;
	}

	private String getUserLevelLabel(String userLevel,  DSSession dsSession, Locale locale)
		throws DSException
	{
		// Reads the userLevel property descriptor of the User class as a menu descriptor and
		// returns the localized label for the given level value.
		DSMenuPropDesc levelPropDesc = (DSMenuPropDesc)dsSession.getDSClass("User").getPropDesc("userLevel");
		return levelPropDesc.getMenuDescLabel(userLevel, locale);
	}
}
