/*
 * Holds one route step's settings in public, mutable fields with defaults of step 1, an "Approval"
 * action and a "100%" reply rate. getActionOrder folds action, share option and reply rate into a
 * short label, and toString gives a multi-line dump for logs.
 */
package com.cymelia.docushare.routing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
* This is used to store the information about one route step.
*/
@SuppressWarnings("all")
public class StepInfo implements Serializable
{
    private static final long serialVersionUID = -1L;
    public static final String ESCALATION_CANCEL = "Cancel";
    public static final String ESCALATION_NEXT = "Next";
    public static final String ESCALATION_REMIND = "Remind";
    
    public int step = 1;
    public String action = "Approval";
    public boolean shareReview = false;
    public String type;
    public String replyRate = "100%";
    public List<String> recipients = new ArrayList<String>();
    public List<String> recipientNames = new ArrayList<String>();
    public Date byDate = null;
    public String escalationAction = null;
    public boolean notifyOverdue = false;
    public boolean notifyCompletion = false;
    public boolean notifyReply = false;
    
	/**
	* Build a compact name for the step's action, share option and reply rate,
	* e.g. "ReviewShare, AllReply"
	*/
	public String getActionOrder()
	{
		// Concatenating with "" means a null action becomes the text "null" rather than throwing.
		String order = ""+action;
		//Remove the leading "For", to help detect "Information" and "Ordered"
		if (order.startsWith("For"))
			order = order.substring(3);
		if (order.startsWith("Review"))
			order = order + (shareReview? " (" : " (do not ") + "share changes)";
		// Ordered and Information steps get no reply-rate clause, so their label never gains a
		// Reply suffix.
		if (order.indexOf("Ordered") == -1 && order.indexOf("Information") == -1)
			order = order + ", " + replyRate + " respond";
		//Compact the name: action[Share|NotShare][, (AllReply|MajorityReply|SingleReply)]
		String out = order;
		int paren = order.indexOf(" (");
		int comma = order.indexOf(',');
		if (comma != -1) out = order.substring(0, comma);
		// Applied after the comma cut so the " (" prefix wins when both exist; e.g. "Review (share
		// changes), 100% respond" gives "Review", then "ReviewShare", then "ReviewShare,
		// AllReply".
		if (paren != -1) out = order.substring(0, paren);
		if (order.indexOf(" (do not share") != -1) out = out + "NotShare";
		else if (order.indexOf(" (share") != -1) out = out + "Share";
		// A replyRate outside "100%", ">50%" and "1" adds no suffix.
		if (order.endsWith("100% respond")) out = out + ", AllReply";
		else if (order.endsWith(">50% respond")) out = out + ", MajorityReply";
		else if (order.endsWith("1 respond")) out = out + ", SingleReply";
		return out;
	}
    
    public String toString()
    {
    	String sb = "StepInfo " + step + ": " + action + ", " + replyRate + ",\n"
    		+ recipients + ",\n"
    		+ "byDate=" + byDate + ",\n"
    		+ "escalation=" + escalationAction + ", "
    		+ (notifyOverdue? "notifyOverdue, " : "") + ", "
    		+ (notifyCompletion? "notifyCompletion, " : "") + ", "
    		+ (notifyReply? "notifyReply, " : "");
    	return sb;
    }
}
