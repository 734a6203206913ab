package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.Calendar;
import java.util.Date;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * Search for things updated since a given date.
 *
 * <dl><dt>Query Parameters</dt>
 * <dd>
 *  <dl><dt>days=0</dt><dd>the last hour</dd>
 *    <dt>days=1</dt><dd>today</dd>
 *    <dt>days=100</dt><dd>since you last visited What's New</dd>
 *    <dt>no or non-numeric days</dt><dd>since you last visited What's New, or the last day</dd>
 *  </dl>
 * </dd></dl>
 *
 */
public class ApplyListNew extends ApplySearch
{

  private static String DAYS = "days";
  private static String SORT = "sort_key1";

  /*
   * Try to get the query parameters for the query,
   * create the query and run it, and forward to
   * the vdf_results screen.
   */
  public void run( WebRequest request) throws DSWebException, DSException {
    this.request = request;
    this.httpSession = request.getHttpSession();
    this.session = request.getVDFSession();

    String appl = request.getParameter( "application" );
    if ( (appl != null) && !appl.isEmpty() ) {
      this.application = appl;
    }

    DSLoginPrincipal dsuser = request.getLoginPrincipal();
    Date date = null;
    // If no 'days' parameter, or if 'days' is not a legal int, use the last What's New visit.
    boolean legalNumber = true; // Assume good unless shown otherwise below.
    String sortOrder = null;
    sortOrder = request.getParameter( SORT );
    if (sortOrder == null) {sortOrder = "no_sort";}

    // A non-integer days value only switches to the no-days branch below; it is not rejected.
    if (request.getParameter(DAYS) != null) {
      try {  // Test validity of 'days' parameter.
        @SuppressWarnings("unused")
        Integer i = new Integer(request.getParameter( DAYS ));
      } catch(Exception e) { legalNumber = false; }
    }

    // Test for DAYS parameter and legal int...
    if ((request.getParameter(DAYS) != null) && legalNumber) {
      Integer days = request.getIntegerParameter( DAYS );
      if (days == null) {
        throw new DSWebIncompleteException(DAYS);
      }
      int day = days.intValue();
      // 100 means since the last What's New visit; guests, or users with no recorded visit, fall
      // through to the day arithmetic, where 100 means midnight 99 days ago.
      if (day == 100) { // Since the last What's New visit, if known...
        if (!dsuser.isGuestUser()) {
          date = ((DSUser)dsuser).getLastWhatsNew();
        }
      }
      if (date == null) {
        Calendar cal = Calendar.getInstance();
        if (day == 0) { // Only back 60 minutes...
          cal.add(Calendar.HOUR, -1);
        } else { // For other dates, set to midnight...
          cal.set(Calendar.HOUR_OF_DAY, 0);
          cal.set(Calendar.MINUTE, 0);
          cal.set(Calendar.SECOND, 0);
          if (day > 0) {
            // days=1 is today's midnight; days=3 is midnight two days ago.
            cal.add(Calendar.DATE, -(day-1));
          } else {
            // Negative values go back to midnight four days ago.
            cal.add(Calendar.DATE, -4); // 4-days back for negative days
          }
        }
        date = cal.getTime();
      }
    } else { // Didn't have either 'days' parm or legal integer for it, use "nothing"...
      if (dsuser.isGuestUser()) { // no history - go back one day
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        date = cal.getTime();
      } else {
        Date lastAsked = ((DSUser)dsuser).getLastWhatsNew();
        Calendar cal = Calendar.getInstance();
        if (lastAsked != null) {
          cal.setTime(lastAsked);
        } else {
          // Users with no recorded visit fall back to exactly 24 hours ago, not midnight.
          cal.add(Calendar.DATE, -1); // -1-day back as default.
        }
        date = cal.getTime();
      }
    }

    String[] classScope = null;
    if (request.getParameter("object_type") != null) {
      // Commas with surrounding spaces split, e.g. "Document , Collection" gives two class names.
      classScope = request.getParameter("object_type").split("\\s*,\\s*");
    }

    String[] args = request.getArguments();
    DSCollectionScope collectionScope = null;
    // First path argument selects the collection and is required; "Site" means no collection
    // limit, so a request without arguments fails here.
    if (!args[0].equals("Site")) {
      collectionScope = new DSCollectionScope( new DSHandle[]{new DSHandle(args[0])},
                                               true );
    }
    DSSortSpec[] sortSpecs = request.getSortSpec(sortOrder);
    CompoundQuery query = null;
    if (classScope == null) {
      query = new CompoundQuery( request, date, collectionScope, sortSpecs );
    } else {
      query = new CompoundQuery( request, date, collectionScope, sortSpecs, classScope );
    }
    //run query
    applySearch(query, request);

    // Update the 'whats new' light here, unless the system mode is 2...
    if (!dsuser.isGuestUser() &&
        ( request.getDSSession().getSystemMode() != 2 )) {
      try {
        ((DSUser)dsuser).updateLastWhatsNew(new Date());
        dsuser.save();
      } catch(Exception any) {
        // This is a non fatal error - no big deal.
      }
    }
    request.setLastQuery(query.getQueryString(request.getDSSession()));

    String vdf = request.getParameter( "vdf_results" );
    if ( vdf == null ) {
      vdf = "SearchResults";
    }
    VDFSimpleObject obj = new VDFSimpleObject();
    if ( container != null )
      { obj.put( "handle", container ); }

    String mediatype = request.getParameter("mediatype");
    // XML responses leave the session bookmark unchanged.
    if ((mediatype == null) || !mediatype.contains("xml")) {
      request.getHttpSession().setAttribute( "bookmark", vdf+"/"+container );
    }

    request.forwardTo( vdf, obj );

  }

}
