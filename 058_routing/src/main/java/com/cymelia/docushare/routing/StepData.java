/*
 * Holds one routing step's settings: action and ordering, reply rate, due date or day count with
 * an escalation action, recipient handles with their full names, and notification flags. An
 * instance starts from defaults and is filled either through the validating setters and
 * addRecipient, or by the String constructor, which reads the flat tag string that toXML writes.
 * The two must agree on tag names, on self-closing flag tags and on the comma and semicolon list
 * separators. getActionOrder folds action, sharing and reply rate into one label, and
 * getOverdueDate picks the due date from byDate or byDays.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Implementing Serializable makes every non-static field part of the serialized form, including
 * the date formatter and both lists.
 */
public class StepData implements Serializable {
	/* Escalation action */
    public static final String ESCALATION_CANCEL = "Cancel";
    public static final String ESCALATION_NEXT = "Next";
    public static final String ESCALATION_REMIND = "Remind";

	/* Reply rate */
    public static final String REPLY_SINGLE = "1";
    public static final String REPLY_MAJORITY = ">50%";
    public static final String REPLY_ALL = "100%";

	/* Data elements */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Step number defaults to 1 and is always written by toXML, even when never set.
     */
    int step = 1;
    /**
     * Holds the action word, with "Ordered" appended when setActionOrder is called with order
     * true.
     */
    String action = "Approval";
    boolean shareReview = false;
    boolean lastReviewer = false;
    boolean lastReviewerEnabled = false;
    boolean allowRecipientMakeChanges = false;
    boolean originalRoutedDocumentsPreferred = false;
    boolean makeRoutedVersionPreferredWhenApproved = false;
    /**
     * Set by setActionOrder to the bare action, so for an ordered review type is "Review" while
     * action is "ReviewOrdered".
     */
    String type;
    String replyRate = REPLY_ALL;
    /**
     * addRecipient appends to this list and to recipientNames together, so index i of each refers
     * to the same recipient.
     */
    ArrayList recipients = new ArrayList();
    ArrayList recipientNames = new ArrayList();
    
    /* Use byDate XOR byDays. */
    Date byDate = null;
    Date byDatePast = null;
    /**
     * A relative count of days, turned into a date only when getOverdueDate is called.
     */
    Integer byDays = null;
    String escalationAction = null;
    
    boolean notifyOverdue = false;
    boolean notifyCompletion = false;
    boolean notifyReply = false;

	/* Accessor functions */
    public int getStep() { return step; }
    public String getAction() { return action; }
    public String getReplyRate() { return replyRate; }
    public Integer getByDays() { return byDays; }
    public Date getByDate() { return byDate; }
    public Date getByDatePast() { return byDatePast; }
    public String getEscalationAction() { return escalationAction; }
    public boolean getShareReview() { return shareReview; }
    public boolean getLastReviewer() { return lastReviewer; }
    public boolean getLastReviewerEnabled() { return lastReviewerEnabled; }
    public boolean getAllowRecipientMakeChanges() { return allowRecipientMakeChanges; }
    public boolean getMakeRoutedVersionPreferredWhenApproved () { return makeRoutedVersionPreferredWhenApproved; }
    public boolean getOriginalRoutedDocumentsPreferred() { return originalRoutedDocumentsPreferred; }    
    
    public boolean getNotifyReply() { return notifyReply; }
    public boolean getNotifyCompletion() { return notifyCompletion; }
    public boolean getNotifyOverdue() { return notifyOverdue; }
    public ArrayList getRecipients() { return recipients; }
    public ArrayList getRecipientNames() { return recipientNames; }
    
    /* Calc overdue date given byDate or byDays */
    public Date getOverdueDate() {
        // byDate takes precedence, so when both setOverdue variants have been called the fixed
        // date wins.
        if (byDate != null)
            return byDate;

        // With neither byDate nor byDays set the step has no due date and null is returned.
        if (byDays == null)
            return null;

        // Counts from the current moment, so the same byDays gives a later date on each later
        // call.
        return RoutingUtil.daysToDate(new Date(), byDays);
    }
    
    /* add a recipient */
    public void addRecipient(DSSession session, DSHandle recipient) throws Exception {
        try {
            // The handle is stored as its string form before the name lookup, so if the lookup
            // throws, recipients keeps the handle without a matching name; the exception is then
            // logged and rethrown.
            recipients.add(recipient.toString());
            String fullName = RoutingUtil.getAmberUtilAPI().getFullName(recipient, session.getCredential());
            recipientNames.add(fullName);
        }
        catch (Exception e) {
            System.out.println("StepData.addRecipient(" + recipient + "): " + e);
            throw e;
        }
    }
    
    /* Mutator functions */
    public void setActionOrder(String action, boolean order) throws Exception {
      // Delegates with multipleSteps set to false.
      setActionOrder(action, order, false);
    }
    
    public void setActionOrder(String action, boolean order, boolean multipleSteps) throws Exception {
        // Only these four exact words pass; a null action throws NullPointerException from equals
        // before any field changes.
        if ( (!action.equals("Approval")) && (!action.equals("Review")) && (!action.equals("Acknowledge")) && (!action.equals("Information")) )
        {
            throw new Exception("Action should be Approval, Review, Acknowledge, or Information!");
        }
        type = action;
        this.action = action;
        // For example setActionOrder("Review", true) leaves type "Review" and action
        // "ReviewOrdered".
        if (order == true) this.action += "Ordered";
    }

    public void setReplyRate(String rate) throws Exception {
        // Null or any other text throws, and replyRate keeps its previous value.
        if ((rate == null) ||
            ((!rate.equals(REPLY_ALL)) &&
             (!rate.equals("1")) &&
             (!rate.equals(">50%")))) {
            throw new Exception ("replyRate should be \"" + REPLY_ALL + "\", \"" + REPLY_SINGLE + "\", or \"" + REPLY_MAJORITY + "\"!");
        }
        else {
            replyRate = rate;
        }
    }
    
    public void setOverdue(Date byDate, String escalationAction) throws Exception {
        // The escalation action is checked first, so an invalid one throws even when byDate is
        // null; a null action is accepted.
        if ( (escalationAction != null) &&
             (!escalationAction.equals("Cancel")) &&
             (!escalationAction.equals("Next")) &&                            
             (!escalationAction.equals("Remind")) )
        {
            throw new Exception("overdueAction should be Cancel, Next, or Remind!");
        }

        // A null date returns without storing anything, so the escalation action is also left
        // unchanged.
        if (byDate == null) return;

        this.escalationAction = escalationAction;
        // byDays is not cleared here, so both may be set and getOverdueDate will use this date.
        this.byDate = byDate;
        
    }
    
    /**
     * Any int is accepted, including zero or negatives; byDate is not cleared and, if set, still
     * wins in getOverdueDate.
     */
    public void setOverdue(int byDays, String escalationAction) throws Exception {

        if ( (escalationAction != null) &&
             (!escalationAction.equals("Cancel")) &&
             (!escalationAction.equals("Next")) &&                            
             (!escalationAction.equals("Remind")) )
        {
            throw new Exception("overdueAction should be Cancel, Next, or Remind!");
        }
        this.escalationAction = escalationAction;        
        this.byDays = new Integer(byDays);
    }
    
    /**
     * Builds a readable label, then reduces it to a key; for action "ReviewOrdered" with
     * shareReview false the label is "ReviewOrdered (do not share changes)" and the result
     * "ReviewOrderedNotShare", and for "Approval" with ">50%" the label is "Approval, >50%
     * respond" and the result "Approval, MajorityReply".
     */
    public String getActionOrder() {
        // Concatenation turns a null action into the text "null" instead of throwing.
        String actionOrder=action+"";
        
        // Trim off the "For" if this is a multiple-step workflow
        if (actionOrder.startsWith("For")) {
            // Drops the first three characters, so "ForApproval" becomes "Approval".
            actionOrder = actionOrder.substring(3);                
        }

        // Append sharing status for reviews...
        if (actionOrder.startsWith("Review")) {
            actionOrder = actionOrder + ((shareReview == true) ? " (" : " (do not ") + "share changes)";
        }

        // ...reply rate for non-ordered actions that have recipients
        if ((actionOrder.indexOf("Ordered") == -1) && (actionOrder.indexOf("Information") == -1)) {
            actionOrder = actionOrder + ", " + replyRate + " respond";
        }
        
        // Map the workflow action to the appropriate verb type        
        String mimeType = actionOrder;
        int openParIdx = actionOrder.indexOf(" (");
        int commaIdx = actionOrder.indexOf(',');
        if (commaIdx != -1)
            mimeType = actionOrder.substring(0, commaIdx);

        // Applied after the comma cut, so when both are present the earlier parenthesis decides;
        // "Review (share changes), 100% respond" reduces to "Review".
        if (openParIdx != -1)
            mimeType = actionOrder.substring(0, openParIdx);
            
        // Append sharing status for reviews...
        if (actionOrder.indexOf(" (do not share") != -1) {
            // The sharing suffix is joined with no separator, giving keys like "ReviewShare".
            mimeType = mimeType + "NotShare";
        }
        else if (actionOrder.indexOf(" (share") != -1) {
            mimeType = mimeType + "Share";
        }
        
        // ...reply rate for non-ordered actions that have recipients
        if (actionOrder.endsWith(StepData.REPLY_ALL + " respond")) {
            mimeType = mimeType + ", AllReply";
        }
        else if (actionOrder.endsWith(StepData.REPLY_MAJORITY + " respond")) {
            mimeType = mimeType + ", MajorityReply";
        }
        else if (actionOrder.endsWith(StepData.REPLY_SINGLE + " respond")) {
            mimeType = mimeType + ", SingleReply";
        }
        
        return mimeType;
    }

    // Constructor
    public StepData() {
    }
    
    /**
     * Each tag is found by its first occurrence, and its value runs from the hard-coded tag length
     * to the next "</"; tags that are absent leave the field defaults in place.
     */
    public StepData(String xml) {
        try {
            int idx = xml.indexOf("<step_no>");
            // 9 is the length of "<step_no>"; a non-numeric value throws and ends parsing.
            if (idx > -1) step = Integer.parseInt(xml.substring(idx+9, xml.indexOf("</", idx)));
            
			idx = xml.indexOf("<action>");
			if (idx > -1) action = xml.substring(idx+8, xml.indexOf("</", idx));
            
			// Flags are matched only in the exact form "<name />", as toXML writes them.
			idx = xml.indexOf("<shareReview />");
			if (idx > -1) shareReview = true;
            
			idx = xml.indexOf("<lastReviewer />");
			if (idx > -1) lastReviewer = true;
            
			idx = xml.indexOf("<lastReviewerEnabled />");
			if (idx > -1) lastReviewerEnabled = true;
            
			idx = xml.indexOf("<allowRecipientMakeChanges />");
			if (idx > -1) allowRecipientMakeChanges = true;

			idx = xml.indexOf("<makeRoutedVersionPreferredWhenApproved />");
			if (idx > -1) makeRoutedVersionPreferredWhenApproved = true;
            
			idx = xml.indexOf("<originalRoutedDocumentsPreferred />");
			if (idx > -1) originalRoutedDocumentsPreferred = true;
            
			idx = xml.indexOf("<type>");
			if (idx > -1) type = xml.substring(idx+6, xml.indexOf("</", idx));

			idx = xml.indexOf("<replyRate>");
			// The reply rate is taken as is, without the checks in setReplyRate.
			if (idx > -1) replyRate = xml.substring(idx+11, xml.indexOf("</", idx));

            // Parse the commad-seperated String of recipients into tokens
			idx = xml.indexOf("<recipients>");
			if (idx > -1) {
				// StringTokenizer returns no empty tokens, so the trailing comma toXML writes
				// after the last handle adds no empty entry.
				String list = xml.substring(idx+12, xml.indexOf("</", idx));
				StringTokenizer st = new StringTokenizer(list, ",");
				while (st.hasMoreTokens()) recipients.add(st.nextToken().trim());
            }
            
            // Parse the ;-separated String of recipient names into tokens            
			idx = xml.indexOf("<recipientNames>");
			if (idx > -1) {
				String list = xml.substring(idx+16, xml.indexOf("</", idx));
				StringTokenizer st = new StringTokenizer(list, ";");
				while (st.hasMoreTokens()) recipientNames.add(st.nextToken().trim());
            }
            
			idx = xml.indexOf("<byDate>");
			// Parsed with yyyy-MM-dd, so a date read back has no time of day; a malformed date
			// throws ParseException and ends parsing.
			if (idx > -1) {
                // Get the date and convert to a Date object
				byDate = sdf.parse(xml.substring(idx+8, xml.indexOf("</", idx)));
            }
            
			idx = xml.indexOf("<byDays>");
			if (idx > -1) {
                // A non-numeric count throws NumberFormatException, which ends parsing.
                byDays = new Integer(xml.substring(idx+8, xml.indexOf("</", idx)));
            }
            
            idx = xml.indexOf("<escalationAction>");
            // 18 is the length of "<escalationAction>".
            if (idx > -1) escalationAction = xml.substring(idx+18, xml.indexOf("</", idx));
			
			idx = xml.indexOf("<notifyOverdue />");
			if (idx > -1) notifyOverdue = true;
            
			idx = xml.indexOf("<notifyCompletion />");
			if (idx > -1) notifyCompletion = true;

			idx = xml.indexOf("<notifyReply />");
			if (idx > -1) notifyReply = true;


        }
        catch (Exception e) {
			// A failure at any tag leaves the fields read so far set and the rest at defaults;
			// nothing reaches the caller, and a null string is handled the same way.
			System.out.println("StepData(xml): " + e);
        }
    }
    
    /**
     * Writes tags in a fixed order, but the parser searches by tag name, so order does not matter
     * when reading back.
     */
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        sb.append("<stepData>");
        sb.append("<step_no>" + step + "</step_no>");
        if ((action != null) && (!action.equals(""))) sb.append("<action>" + action + "</action>");
        if (shareReview) sb.append("<shareReview />");
        if (lastReviewer) sb.append("<lastReviewer />");
        if (lastReviewerEnabled) sb.append("<lastReviewerEnabled />");
        if (allowRecipientMakeChanges) sb.append("<allowRecipientMakeChanges />");
        if (originalRoutedDocumentsPreferred) sb.append("<originalRoutedDocumentsPreferred />");
        if (makeRoutedVersionPreferredWhenApproved) sb.append("<makeRoutedVersionPreferredWhenApproved />");
        if ((type != null) && (!type.equals(""))) sb.append("<type>" + type + "</type>");
        if ((replyRate != null) && (!replyRate.equals(""))) sb.append("<replyRate>" + replyRate + "</replyRate>");
        
        if ((recipients != null) && (recipients.size() > 0)) {
            sb.append("<recipients>");
            for (int i = 0; i < recipients.size(); i++) {
                // Every handle gets a trailing comma, including the last one.
                sb.append(recipients.get(i)+",");
            }
            sb.append("</recipients>");
        }
        if ((recipientNames != null) && (recipientNames.size() > 0)) {
            sb.append("<recipientNames>");
            for (int i = 0; i < recipientNames.size(); i++) {
                // Names are closed by semicolons, matching the separator the constructor splits
                // on.
                sb.append(recipientNames.get(i)+";");
            }
            sb.append("</recipientNames>");
        }
        
        // Written through the same yyyy-MM-dd formatter the constructor parses with, so only the
        // calendar day survives a round trip.
        if (byDate != null) sb.append("<byDate>" + sdf.format(byDate) + "</byDate>");
        if (byDays != null) sb.append("<byDays>" + byDays.intValue() + "</byDays>");
        if ((escalationAction != null) && (!escalationAction.equals(""))) sb.append("<escalationAction>" + escalationAction + "</escalationAction>");
        if (notifyOverdue) sb.append("<notifyOverdue />");
        if (notifyCompletion) sb.append("<notifyCompletion />");
        if (notifyReply) sb.append("<notifyReply />");
        sb.append("</stepData>");
        return sb.toString();
    }
}
