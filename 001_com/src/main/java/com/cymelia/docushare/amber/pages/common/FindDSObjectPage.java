/*
 * Builds a DocuShare query from request parameters named after the User class's properties, runs
 * it, and returns the matching users. Each non-blank parameter becomes a wildcard match term on
 * User.<name>. When there are several terms they are ANDed together. A blank search redirects to
 * the error page before any query is sent.
 */
package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;

public abstract class FindDSObjectPage extends DSObjectPage
{
  /**
   * Performs a search for users matching the User properties given
   * as request parameters.
   */
  protected ArrayList findUsers() throws Exception
  {
    DSClass dsClass = mDSSession.getDSClass("User");
    DSPropDesc[] props = dsClass.getPropDescs();
    ArrayList queryElements = new ArrayList();

    for (int x = 0; x < props.length; x++)
    {
      String name = props[x].getName();
      // The parameter is read under the bare property name; the User. prefix is added only for the
      // query term.
      String value = mRequest.getParameter(name);

      name = "User." + name;

      if (value != null && !value.trim().equals(""))
      {
        // Values for properties other than domain get a leading and a trailing * unless they
        // already have one, so smi becomes *smi*; domain values are matched exactly as typed.
        if (!value.startsWith("*") && !props[x].getName().equals("domain"))
          value = "*" + value;
        if (!value.endsWith("*") && !props[x].getName().equals("domain"))
          value = value + "*";
        if (mLogger.isDebugEnabled())
          mLogger.debug("adding to DSQueryExp object DSQuery.in(" + name + "," + value + ")");

        
        DSQueryExp exp = DSQuery.matches(name, value);
        queryElements.add(exp);
      }
    }

    // Every parameter was missing or whitespace only, so there is nothing to search on.
    if (queryElements.size() == 0)
      throw redirect(mErrorPage, getMessage("BlankSearchCriteria"));

    DSSelectSet selectSet = new DSSelectSet(
      new String[]{"Object.title", "User.last_name", "User.first_name", "User.username", "User.domain"});
    String[] classScope = {"User"};
    DSQuery dsquery = null;

    // A single term is passed to the query directly, because the and expression is only built for
    // two or more terms.
    if (queryElements.size() > 1)
    {
      DSLogicalExp expression = DSQuery.and(
        (DSQueryExp[])queryElements.toArray(new DSQueryExp[queryElements.size()]));
      dsquery = new DSQuery((DSQueryExp)expression, selectSet, (DSLinkScope)null, classScope, (DSSortSpec[])null, 5000);
    }
    else
      dsquery = new DSQuery((DSQueryExp)queryElements.get(0), selectSet, 
        (DSLinkScope)null, classScope, (DSSortSpec[])null, 5000);

    DSSearchResultSet resultSet = mDSSession.search(dsquery);
    ArrayList results = new ArrayList();

    DSResultIterator iter = resultSet.iterator();
    while(iter.hasNext())
    {
      DSResultItem resultItem = iter.nextObject();
      // Each hit is cast to DSUser, relying on the User class scope of the query to return only
      // User objects.
      results.add((DSUser)resultItem.getObject());	
    }
    
    iter.close();
    return results;
  }
}
