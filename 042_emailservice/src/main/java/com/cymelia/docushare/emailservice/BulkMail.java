package com.cymelia.docushare.emailservice;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Splits to, cc and bcc recipients into batches of at most limit addresses, filling from to, then
 * cc, then bcc; call hasMore() before each batch and read it with getTo/getCc/getBcc.
 */
public class BulkMail {
	private ArrayList<String> to = new ArrayList<String>();
	private ArrayList<String> cc = new ArrayList<String>();
	private ArrayList<String> bcc = new ArrayList<String>();
	private ArrayList<String> defaultTo = new ArrayList<String>();

	private int indexTo = 0;
	private int indexCc = 0;
	private int indexBcc = 0;
	private int limit;
	private int defaultToCount = 0;

	ArrayList<String> newTo = new ArrayList<String>();
	ArrayList<String> newCc = new ArrayList<String>();
	ArrayList<String> newBcc = new ArrayList<String>();
	
	private Logger logger = LogFactory.getLogger(EmailService.class);
	
	public BulkMail(ArrayList<String> to, ArrayList<String> cc, ArrayList<String> bcc, String serverAlias) throws Exception	{
		EmailService.getInstance();  // force the singleton to be created

		EmailServiceConfig config;
		String defaultTo;
		int bulkMailLimit;
		ArrayList<String> tmpTo = new ArrayList<String>();

		// check argument is not null
		if (serverAlias == null)	{
			throw new EmailServiceException("serverAlias is null");
		}

		// check if defaultTo has been set for this serverAlias
		config = EmailServiceConfig.getInstance();
		String s = "//OutgoingMailServer[@serverAlias='" + serverAlias + "']/defaultTo";
		defaultTo = config.getValue(s);
		
		// check bulkMailLimit
		s = "//OutgoingMailServer[@serverAlias='" + serverAlias + "']/bulkMailLimit";
		// A missing or non-numeric bulkMailLimit makes parseInt throw, which fails the
		// constructor.
		bulkMailLimit = Integer.parseInt(config.getValue(s));
		
		// add defaultTo to tmpTo
		if (defaultTo != null && !defaultTo.isEmpty()) {
			tmpTo.add(defaultTo);	
			defaultToCount = 1;
		}
		
		// initialize indexes
		indexTo = 0;
		indexCc = 0;
		indexBcc = 0;

		// copy the given lists into this instance's own lists
		this.to.addAll(to);
		this.cc.addAll(cc);
		this.bcc.addAll(bcc);
		this.defaultTo.addAll(tmpTo);
		
		// a limit of 0 means everything goes in a single batch
		if (bulkMailLimit == 0) {
			// With 6 to, 3 cc and 9 bcc, a limit of 0 becomes 18 (plus one slot for defaultTo,
			// and never less than 2), so one batch holds everyone.
			bulkMailLimit = Math.max(2, to.size() + cc.size() + bcc.size() + tmpTo.size());
		}

		// if defaultTo is one and bulkMailLimit is one throw an exception 
		if (bulkMailLimit == 1 && tmpTo.size() == 1) {
			logger.error("bulkMailLimit must be at least 2 when defaultTo is enabled.");
			throw new EmailServiceException("bulkMailLimit must be at least 2 when defaultTo is enabled.");
		}
		limit = bulkMailLimit;
	}
	
	/**
	 * Clears and refills newTo, newCc and newBcc, so lists returned by the getters change on the
	 * next call.
	 */
	public boolean hasMore()	{
		boolean more = false;
		int n;
		int m;
		int i;
		int extraDefaultToCount=0;
		
		// empty the arraylists
		newTo.clear();
		newCc.clear();
		newBcc.clear();
		
		// get sublists of 'limit' items using incremental indexes to keep 
		// track of where we are in copying items

		n = Math.min(limit, to.size()-indexTo);
		if (n > 0)	{
			// n is non-zero so there are more items to process
			more = true;
			
			// set the segment of the to list of length n
			for (i = indexTo; i < (indexTo + n); i++) {
				newTo.add(to.get(i));
			}
			indexTo = indexTo + n;
		} // end of to if
		

		// if current subset has not reached the limit
		if (n < limit)	{
			more = true;
			
			// no To recipients in this batch, so reserve a slot for defaultTo
			if (newTo.size() == 0) { 
				// Only batches with no To recipients reserve the defaultTo slot; with limit 5 and
				// only cc and bcc recipients, each batch carries 4 of them.
				extraDefaultToCount = defaultToCount;
			}
			// set the segment of the cc list of length m
			m = Math.min(limit - n - extraDefaultToCount, cc.size()-indexCc);
			for (i = indexCc; i < (indexCc + m); i++) { 
				newCc.add(cc.get(i)); 
			}
			indexCc = indexCc + m;
			n += m;
		} // end of cc if
		
		// if current subset has not reached the limit
		if (n < limit)	{
			// no To recipients in this batch, so reserve a slot for defaultTo
			if (newTo.size() == 0) { 
				extraDefaultToCount = defaultToCount;
			}
			
			more = true;
			
			// set the segment of the bcc list of length m
			m = Math.min(limit - n - extraDefaultToCount, bcc.size()-indexBcc);
			for (i = indexBcc; i < (indexBcc + m); i++) { newBcc.add(bcc.get(i)); }
			indexBcc = indexBcc + m;
		} // end of bcc if

		// if there's nothing, then return false
		if (newTo.size() == 0 &&
			newCc.size() == 0 &&
			newBcc.size() == 0) {
			more = false;
		}
		
		logger.debug("BulkMail(): " + newTo.size() + " " + newCc.size() + " " + newBcc.size() + " " + more);
		return more;
	}
	
	/**
	 * Returns the live list, which the next hasMore() call clears and refills.
	 */
	public ArrayList<String> getTo() { return newTo; }
	public ArrayList<String> getCc() { return newCc; }
	public ArrayList<String> getBcc() { return newBcc; }
	
	public static void main(String[] args) throws Exception {
		ArrayList<String> to = new ArrayList<String>();
		ArrayList<String> cc = new ArrayList<String>();
		ArrayList<String> bcc = new ArrayList<String>();
		ArrayList<String> defaultTo = new ArrayList<String>();
		int nTo; 
		int nCc; 
		int nBcc;
		int limit;

		// TEST CASE
		// testing cc, bcc, cc + bcc, to + cc + bcc
		// -------------------------------------------------------------------------
		limit = 0;
		nTo = 6; nCc = 3; nBcc=9;

		System.out.println(nTo + " " + nCc + " " + nBcc);

		// add the defaultTo
		defaultTo.add("recipientDefault@mail.example");

		// add some elements to to, cc and bcc
		for (int i = 0 ; i < nTo ; i++) {to.add("recipient1@mail.example"); }
		for (int i = 0 ; i < nCc ; i++) {cc.add("recipient2@mail.example"); }
		for (int i = 0 ; i < nBcc ; i++) {bcc.add("recipient3@mail.example");}
		
		BulkMail mail = new BulkMail(to,cc,bcc,"testserver");
		while (mail.hasMore()) {
			mail.getTo();
			mail.getCc();
			mail.getBcc();
		}
	}
}
