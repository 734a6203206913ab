package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This is used to store data about a step in a route.  It is serialized to and
 * from XML:
 *
 *   <step_no>1</step_no>                   : step number
 *   <action>Approval</action>              : action of step (base action
 *                                            + "Ordered" if serial)
 *   <shareReview />                        : present if review changes are shared
 *   <type>Approval</type>                  : base action of step
 *   <replyRate>100%</replyRate>            : from the set { 100%, >50%, 1 }
 *   <recipients>...,</recipients>          : comma separated list of recipients
 *   <recipientNames>...;</recipientNames>  : semicolon separated list of names
 *   <byDate>yyyy-MM-dd HH:mm:ss</byDate>   : end day of this step
 *   <byDays>14</byDays>                    : days to complete the step
 *   <bySeconds>3600</bySeconds>            : seconds to complete the step
 *   <escalationAction>Next</escalationAction> : from set { Remind, Next, Cancel }
 *   <notifyOverdue />                      : notify if overdue
 *   <notifyCompletion />                   : notify when completed
 *   <notifyReply />                        : notify when recipient responds
 */
@SuppressWarnings("all")
public class StepData implements Serializable
{
    /**
     * Values from ESCALATION_* and REPLY_* are written into the XML as they are and compared with
     * equals, so changing one alters what saved steps mean when read back.
     */
    private static final long serialVersionUID = -1L;
    public static final String ESCALATION_CANCEL = "Cancel";
    public static final String ESCALATION_NEXT = "Next";
    public static final String ESCALATION_REMIND = "Remind";
    
    public static final String REPLY_SINGLE = "1";
    public static final String REPLY_MAJORITY = ">50%";
    public static final String REPLY_ALL = "100%";
    /**
     * Each instance holds its own formatter, used for both toXML and parsing. SimpleDateFormat is
     * not thread-safe, so one StepData should not be formatted or parsed from several threads at
     * once.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //10:30 PM => 22:30:00
    int step = 1;
    String action = "Approval";
    boolean shareReview = false;
    String type;
    /**
     * Must stay one of REPLY_ALL, REPLY_MAJORITY or REPLY_SINGLE, because getActionOrder matches
     * on these exact strings.
     */
    String replyRate = REPLY_ALL; //= 100% 
    List<String> recipients = new ArrayList<String>();
    List<String> recipientNames = new ArrayList<String>();
    Date byDate = null;
    /**
     * Nothing shown here sets this field; only the getter reads it.
     */
    Date byDatePast= null;
    Integer byDays = null;
    Integer bySeconds = null;
    String escalationAction = null;
    boolean notifyOverdue = false;
    boolean notifyCompletion = false;
    boolean notifyReply = false;
    
    public int getStep() {
    	return step;
    }
    
    public String getAction() {
    	return action;
    }
   
    public String getReplyRate() {
    	return replyRate;
    }
    
    public Integer getBySeconds() {
    	return bySeconds;
    }
    
    public Integer getByDays() {
    	return byDays;
    }
    
    public Date getByDate() {
    	return byDate;
    }
    
    public Date getByDatePast() {
    	return byDatePast;
    }
    
    public String getEscalationAction() {
    	return escalationAction;
    }
    
    public boolean getShareReview() {
    	return shareReview;
    }
    
    public List<String> getRecipients() {
    	return recipients;
    }
    
    public List<String> getRecipientNames() {
    	return recipientNames;
    }
    
    public boolean getNotifyReply() {
    	return notifyReply;
    }
    
    public void setNotifyReply(boolean notifyReply) {
    	this.notifyReply = notifyReply;
    }
    
    public boolean getNotifyCompletion() {
    	return notifyCompletion;
    }
    
    public void setNotifyCompletion(boolean notifyCompletion) {
    	this.notifyCompletion = notifyCompletion;
    }
    
    public boolean getNotifyOverdue() {
    	return notifyOverdue;
    }
    
    public void setNotifyOverdue(boolean notifyOverdue) {
    	this.notifyOverdue = notifyOverdue;
    }
    
    /**
     * Returns days, hours and minutes. byDays takes priority over bySeconds, and null means
     * neither is set. Leftover seconds under a minute are dropped.
     */
    public int[] getOverdueTime()
    {
        int one[] = new int[3]; //[0]=days, [1]=hours, [2]=minutes
        if (byDays != null)
        {
            one[0] = byDays.intValue();
            one[1] = 0;
            one[2] = 0;
            return one;
        }
        if (bySeconds != null)
        {
            // Worked example: bySeconds 90060 gives n = 1501 minutes, so days 1, hours 1 (25 - 24)
            // and minutes 1 (1501 - 1440 - 60).
            int n = bySeconds.intValue() / 60;
            one[0] = n/60/24;
            one[1] = (n/60 - one[0] * 24);
            one[2] = (n - one[0]*24*60 - one[1]*60);
            return one;
        }
        return null;
    }

    /**
     * A fixed byDate wins, then byDays, then bySeconds. The relative forms are counted from the
     * moment of the call, so repeated calls return later dates.
     */
    public Date getOverdueDate()
    {
        if (byDate != null) return byDate;
        if (byDays != null)
              return RoutingUtil.daysToDate(new Date(), byDays.intValue());
        if (bySeconds != null)
              return new Date(System.currentTimeMillis() + bySeconds.longValue() * 1000L);
        return null;
    }
    
    /**
     * StringTokenizer skips empty tokens, so a trailing separator such as the one toXML writes
     * adds no blank entry. The two lists are filled separately and can end up with different
     * lengths.
     */
    public void addRecipients(String assignTo, String assignNames)
    {
        StringTokenizer st = new StringTokenizer(assignTo, ","); //url list
        while (st.hasMoreTokens()) recipients.add(st.nextToken().trim());
        st = new StringTokenizer(assignNames, ";"); //name list
        while (st.hasMoreTokens()) recipientNames.add(st.nextToken().trim());
    }
    
	/**
	 * The handle is added before the name lookup. If the lookup throws, recipients keeps the new
	 * entry without a matching name, and the exception is passed on to the caller.
	 */
	public void addRecipient(DSSession session, DSHandle user)
		throws Exception
	{
        try
        {
            recipients.add(user.toString());
            String name = RoutingUtil.getAmberUtilAPI().getFullName(user, session.getCredential());
            recipientNames.add(name);
        }
        catch (Exception e)
        {
            System.out.println("StepData.addRecipient("+user+"): "+e);
            throw e;
        }
    }

	/**
	* Set the action to be performed by the addressees, from the
	* available set { Approval, Review, Acknowledge, Information },
	* with "Ordered" appended if the step is serial
	*/
	public void setActionOrder(String action, boolean isSerial)
	throws Exception
    { setActionOrder(action, isSerial, shareReview); }

	/**
	 * type keeps the base action. action gets "Ordered" added for a serial step, for example
	 * "ApprovalOrdered". The shareReview argument is stored as given.
	 */
	public void setActionOrder(String action, boolean isSerial, boolean shareReview)
	throws Exception
	{
        if (!action.equals("Approval") && !action.equals("Review")
			&& !action.equals("Acknowledge") && !action.equals("Information"))
			throw new Exception("Action should be Approval, Review, Acknowledge, or Information!");
		this.type = action; //Approval, Review, ...
        this.action = action; //Approval, Review, ...
        if (isSerial) this.action = this.action + "Ordered"; //Approval ordered
        this.shareReview = shareReview;
	}

	/**
	* Determine how many step-users must respond, from the available set { 100%, >50%, 1 }
	*/
	public void setReplyRate(String replyRate)
	throws Exception
	{
		// Null is rejected along with any value outside the three constants.
		if (replyRate == null || (!replyRate.equals(REPLY_ALL)
			&& !replyRate.equals(REPLY_SINGLE) && !replyRate.equals(REPLY_MAJORITY)))
			throw new Exception("replyRate should be \"100%\", \"1\", or \">50%\"!");
		this.replyRate = replyRate;
	}

	/**
	* deadline may be a null if this parameter is ignored
	* overdueAction has to be qualified: it can be
	* Remind, Next, Cancel, or null
	*/
	public void setOverdue(Date deadline, String overdueAction)
		throws Exception
	{
		// The action is checked before the null test, so an invalid action throws even when
		// deadline is null. A null deadline leaves both escalationAction and byDate as they were.
		if (overdueAction != null && !overdueAction.equals(ESCALATION_CANCEL) && !overdueAction.equals(ESCALATION_NEXT)
			&& !overdueAction.equals(ESCALATION_REMIND))
			throw new Exception("overdueAction should be Cancel, Next, or Remind!");
		//deadline can be null, to ignore this parameter
		if (deadline == null) return;
		escalationAction = overdueAction;
		byDate = deadline;
	}

	/**
	* set the overdue date to be now + so many days
	*/
	public void setOverdue(int days, String overdueAction)
		throws Exception
	{
		// byDate and bySeconds are left as they are, and getOverdueDate still prefers byDate if
		// one is set.
		if (overdueAction != null && !overdueAction.equals(ESCALATION_CANCEL) && !overdueAction.equals(ESCALATION_NEXT)
			&& !overdueAction.equals(ESCALATION_REMIND))
			throw new Exception("overdueAction should be Cancel, Next, or Remind!");
		this.escalationAction = overdueAction;
		byDays = new Integer(days);
	}
	
	/**
	* set the overdue date to be now + so many seconds
	*/
	public void setOverdueSeconds(int seconds, String overdueAction)
		throws Exception
	{
		// The value is kept in seconds and turned into a date only when getOverdueDate or
		// getOverdueTime is called.
		if (overdueAction != null && !overdueAction.equals(ESCALATION_CANCEL) && !overdueAction.equals(ESCALATION_NEXT)
			&& !overdueAction.equals(ESCALATION_REMIND))
			throw new Exception("overdueAction should be Cancel, Next, or Remind!");
		this.escalationAction = overdueAction;
		bySeconds = new Integer(seconds);
	}
	
	/**
	* Build a compact name for the step's action, share option and reply rate,
	* e.g. "ReviewShare, AllReply"
	*/
	public String getActionOrder()
	{
		// Worked example: action "Review", shareReview false and replyRate "100%" build "Review
		// (do not share changes), 100% respond", which gives "ReviewNotShare, AllReply".
		// "ApprovalOrdered" gets no reply part and comes back as it is.
		String order = ""+action;
		//Remove the leading "For", to help detect "Information" and "Ordered"
		if (order.startsWith("For"))
			order = order.substring(3);
		if (order.startsWith("Review"))
			order = order + (shareReview? " (" : " (do not ") + "share changes)";
		if (order.indexOf("Ordered") == -1 && order.indexOf("Information") == -1)
			order = order + ", " + replyRate + " respond";
		//Compact the name: action[Share|NotShare][, (AllReply|MajorityReply|SingleReply)]
		String out = order;
		int paren = order.indexOf(" (");
		int comma = order.indexOf(',');
		if (comma != -1) out = order.substring(0, comma);
		// This runs after the comma cut, so the " (" position wins whenever both exist; the share
		// phrase always comes before the comma.
		if (paren != -1) out = order.substring(0, paren);
		if (order.indexOf(" (do not share") != -1) out = out + "NotShare";
		else if (order.indexOf(" (share") != -1) out = out + "Share";
		if (order.endsWith(REPLY_ALL + " respond")) out = out + ", AllReply";
		else if (order.endsWith(REPLY_MAJORITY + " respond")) out = out + ", MajorityReply";
		else if (order.endsWith(REPLY_SINGLE + " respond")) out = out + ", SingleReply";
		return out;
	}

	public StepData()
	{}

    /**
     * Each field is read from the first place its tag appears, up to the next "</". The number
     * added is the tag's length, for example 9 for "<step_no>". Missing tags leave the defaults.
     * Any exception stops parsing, so fields after the failing one keep their defaults.
     */
    public StepData(String stepData)
    {
		try
		{
			int n;
			if ((n = stepData.indexOf("<step_no>")) > -1)
				step = Integer.parseInt(stepData.substring(n+9, stepData.indexOf("</", n)));
			if ((n = stepData.indexOf("<action>")) > -1)
				action = stepData.substring(n + 8, stepData.indexOf("</", n));
			if (stepData.indexOf("<shareReview />") > -1) shareReview = true;
			if ((n = stepData.indexOf("<type>")) > -1)
				type = stepData.substring(n + 6, stepData.indexOf("</", n));
			if ((n = stepData.indexOf("<replyRate>")) > -1)
				replyRate = stepData.substring(n + 11, stepData.indexOf("</", n));
			if ((n = stepData.indexOf("<recipients>")) > -1)
			{
				String rList = stepData.substring(n + 12, stepData.indexOf("</", n));
				StringTokenizer st = new StringTokenizer(rList, ",");
				while (st.hasMoreTokens()) recipients.add(st.nextToken().trim());
			}
			if ((n = stepData.indexOf("<recipientNames>")) > -1)
			{
				String rList = stepData.substring(n + 16, stepData.indexOf("</", n));
				StringTokenizer st = new StringTokenizer(rList, ";");
				while (st.hasMoreTokens()) recipientNames.add(st.nextToken().trim());
			}
			if ((n = stepData.indexOf("<byDate>")) > -1)
			{
				String by = stepData.substring(n + 8, stepData.indexOf("</", n));
				// A date with no time part, such as "2024-01-31", is taken as the end of that day,
				// 23:59:59.
				if (by.indexOf(':') == -1) by = by + " 23:59:59";
				byDate = sdf.parse(by);
			}
			if ((n = stepData.indexOf("<byDays>")) > -1)
			{
				String days = stepData.substring(n+8, stepData.indexOf("</", n));
				byDays = new Integer(days);
			}
			if ((n = stepData.indexOf("<bySeconds>")) > -1)
			{
				String seconds = stepData.substring(n+11, stepData.indexOf("</", n));
				bySeconds = new Integer(seconds);
			}
			if ((n = stepData.indexOf("<escalationAction>")) > -1)
				escalationAction = stepData.substring(n + 18, stepData.indexOf("</", n));
			if (stepData.indexOf("<notifyOverdue />") > -1) notifyOverdue = true;
			if (stepData.indexOf("<notifyCompletion />") > -1) notifyCompletion = true;
			if (stepData.indexOf("<notifyReply />") > -1) notifyReply = true;
		}
		catch (Exception e)
		{ System.out.println("StepData(xml): "+e); }
    }

    /**
     * Every list item is followed by its separator, which the parser's tokenizer ignores. Values
     * are written without escaping, so a value containing "</" would cut the field short when it
     * is read back.
     */
    public String toXML()
    {
    	StringBuffer sbuf = new StringBuffer();
    	sbuf.append("<stepData>");
		sbuf.append("<step_no>" + step + "</step_no>");
		if (action != null && !action.equals(""))
			sbuf.append("<action>" + action + "</action>");
		if (shareReview) sbuf.append("<shareReview />");
		if (type != null && !type.equals(""))
			sbuf.append("<type>" + type + "</type>");
		if (replyRate != null && !replyRate.equals(""))
			sbuf.append("<replyRate>" + replyRate + "</replyRate>");
		if (recipients != null && recipients.size() > 0)
		{
	    	sbuf.append("<recipients>");
			for (int i=0; i<recipients.size(); i++)
				sbuf.append(recipients.get(i) + ",");
	    	sbuf.append("</recipients>");
		}
		if (recipientNames != null && recipientNames.size() > 0)
		{
	    	sbuf.append("<recipientNames>");
			for (int i=0; i<recipientNames.size(); i++)
				sbuf.append(recipientNames.get(i) + ";");
	    	sbuf.append("</recipientNames>");
		}
		if (byDate != null)
			sbuf.append("<byDate>" + sdf.format(byDate) + "</byDate>");
		if (byDays != null)
			sbuf.append("<byDays>" + byDays.intValue() + "</byDays>");
		if (bySeconds != null)
			sbuf.append("<bySeconds>" + bySeconds.intValue() + "</bySeconds>");
		if (escalationAction != null && !escalationAction.equals(""))
			sbuf.append("<escalationAction>" + escalationAction + "</escalationAction>");
		if (notifyOverdue) sbuf.append("<notifyOverdue />");
		if (notifyCompletion) sbuf.append("<notifyCompletion />");
		if (notifyReply) sbuf.append("<notifyReply />");
    	sbuf.append("</stepData>");
    	return sbuf.toString();
    }
}
