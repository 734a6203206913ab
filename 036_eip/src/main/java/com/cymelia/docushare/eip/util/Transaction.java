package com.cymelia.docushare.eip.util;

import com.cymelia.docushare.eip.servlets.ModifyMetaData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

/**
 * A single recorded transaction
 *
 */
public class Transaction {
        public String username;
        public String device; 
        public String button;
		public String collection;
        public String date;
        public boolean status;
			
        /**
		 * Transaction object to map transactions when making
         * @param username
         * @param device
         * @param button
		 * @param collection
         * @param date
         * @param status
         */
        public Transaction(String username, String device, String button, String collection, Date date, boolean status) {
        	this.username = username;
    		this.device = device ;
    		this.button = button;
			this.collection = collection;
    	    this.date = ModifyMetaData.getStringDate(date);
    		this.status = status;
        }
        
        /**
		 * Transaction object to map transactions when getting
         * @param data line of fields separated by ",,,": date, collection, device, button, username, status
         */
        public Transaction(String data) {
        	// Needs at least six fields, or the later reads throw ArrayIndexOutOfBoundsException;
        	// a field containing ",,," shifts every field after it.
        	String[] st = data.split(",,,");
        	this.date = st[0]; //assumption is that it is an ISO 8601 date
        	//now that this has a string we need the date object
        	date = date.replaceAll("\"",""); //strip out the quotes
        	// Throws IllegalArgumentException if the quoted text is not a valid xsd:dateTime.
        	Calendar c = DatatypeConverter.parseDateTime( date);
        	//half the way back, what we really want is the strings only
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        	// Re-formats the parsed instant into "yyyy-MM-dd HH:mm:ss z" using the default time
        	// zone and locale, so a stored ISO value such as "2015-03-02T10:00:00Z" comes back in
        	// local time.
        	date = sdf.format(c.getTime());
        	this.collection = st[1];
        	this.device = st[2];
        	this.button = st[3];
        	this.username = st[4];
        	// Any text other than "true", ignoring case, gives false.
        	this.status = Boolean.parseBoolean(st[5]);
        }
}
