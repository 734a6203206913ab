/*
 * Accumulates the header and target objects of one posted email, then records it as an access
 * entry on each object. Callers feed it through addRecipient, once per recipient, and addObject,
 * once per handle. emailTracking then builds one property set from the collected sender, subject,
 * post time and recipient list, and attaches it to every collected handle. Only the first
 * addRecipient call sets sender and subject, while every call replaces the post time, so the last
 * call wins.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropSet;

import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EmailInfo {
  private String _from = "";
  private Vector _to = new Vector();
  private String _subject = "";
  private HashSet _objs = new HashSet();
  private Date _postTime = new Date(System.currentTimeMillis()); // init to now
  private Logger _dscLog = SubscriptionSVC._dscLog;
  private boolean b_initheader = false;
  private boolean b_posted = false;

  EmailInfo() {}

  DSHandle[] getObjects() {
    return (DSHandle[]) _objs.toArray(new DSHandle[0]);
  }

  String getSubject() {
    return _subject;
  }

  String getSender() {
    return _from;
  }

  String[] getRecipients() {
    return (String[]) _to.toArray(new String[0]);
  }

  Date getpostedDate() {
    return _postTime;
  }

  /**
   * The b_initheader flag keeps the first sender and subject; later calls with different values
   * only add their recipient. Recipients are kept in a Vector, so an address added twice appears
   * twice.
   */
  void addRecipient(String from, String subj, Date postTime, String rcpt) {
    if (!b_initheader) {
      _from = from;
      _subject = subj;
    }
    _dscLog.trace("+AR14151+ addRecipient() "
          + (b_initheader ? "" : "init header and ")
          + "add recipient - " + rcpt + " on " + postTime.toString());
    _postTime = postTime;
    _to.add(rcpt);
    b_initheader = true;
    b_posted = true; // have recipient (and other header info) - has posted
  }

  /**
   * Handles go into a HashSet, so a repeated handle is not stored again and is logged as failed.
   */
  void addObject(DSHandle h) {
    if (_objs.add(h)) {
      _dscLog.trace("+AR14151+ addObject() - " + h);
    }
    else {
      _dscLog.trace("+AR14151+ addObject() failed - " + h);
    }
  }

  void emailTracking(DSSession session) {
    if (!b_posted) return; // no to: so it has not posted
    _dscLog.trace("+AR14151+ emailTracking() ");
    String[] to = new String[_to.size()];
    _to.toArray(to);
    DSHandle[] ohs = getObjects();
    DSPropSet data = new DSPropSet();
    data.addPropVal(SubscriptionSVC.pd_from,      _from);
    data.addPropVal(SubscriptionSVC.pd_subj,      _subject);
    data.addPropVal(SubscriptionSVC.pd_postedDate,_postTime);
    data.addPropVal(SubscriptionSVC.pd_to,        to);
    _dscLog.trace("+AR14151+ **** emailTracking is " + toString());
    // loop through obj
    for (int i = 0; i < ohs.length; i++) {
      // A failure on one handle is logged and the loop moves on, so the remaining handles still
      // get their entry.
      try {
        session.addAccessEntry(501, ohs[i], data, null);
        _dscLog.trace("+AR14151+ set postEmail tracking on " + ohs[i]);
      }
      catch (Exception exp) {
        exp.printStackTrace();
        _dscLog.error("+AR14151+ emailTracking(" + ohs[i] + ") caught " + exp.toString());
      }
    }
  }

  // for format -----------------------------------------------------------------
  final String NL = "\n";

  public String toString() {
    String rstr = "";
    rstr = SubscriptionSVC.l_from + _from;
    rstr += NL + SubscriptionSVC.l_to +
      SubscriptionUtil.array2String((String[])_to.toArray(new String[0]));
    rstr += NL + SubscriptionSVC.l_postedDate + _postTime.toString();
    rstr += NL + SubscriptionSVC.l_subj   + _subject;
    rstr += NL + "object[0]: " + hs2String(getObjects());
    return rstr;
  }

  /**
   * Each handle is followed by a comma, so two handles give "h1,h2," and an empty array gives an
   * empty string.
   */
  String hs2String(DSHandle[] hs) {
    String r = "";
    for (int i = 0; i < hs.length; i++)
      r += (hs[i].toString() + (","));
    return r;
  }
}
