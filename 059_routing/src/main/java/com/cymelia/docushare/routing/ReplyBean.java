/*
 * Holds one recipient's reply to a review or approval task and converts it to and from a small XML
 * text. The constructor pulls each known tag out with plain string searches, and toString writes
 * the same tags back, so the constructor can read toString output. Only the comment is XML-escaped
 * on output and unescaped on input.
 */
package com.cymelia.docushare.routing;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Representing a Reply to review or approval task.<br>
 * <br>
 * <Reply><br>
 * <Step>1</Step> <br>
 * <TaskID>396</TaskID> <br>
 * <RecipientHandle>User-6767</RecipientHandle> <br>
 * <RecipientComment></RecipientComment> <br>
 * <RecipientStatus>APPROVE</RecipientStatus> <br>
 * <RecipientStatusTime>2003-10-06 16:07:24</RecipientStatusTime> <br>
 * </Reply> <br>
 */
public class ReplyBean {

    private SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

	private int Step = 0;
    private int TaskID = 0;
    private String RecipientHandle = "";
    private String RecipientComment = "";
    private boolean PrivateComment = false;
    private String RecipientStatus = "";
    private Date RecipientStatusTime = null;

    /** Constructor
    */
    public ReplyBean() {}

    /** Constructor
    * @param xml -- a reply document with reply tags
    */
    public ReplyBean( String xml ) {
	try {
	    // Each offset added to a is the length of its opening tag, here 17 for
	    // "<RecipientHandle>". A missing closing tag makes b -1, so substring throws and every
	    // later tag keeps its default.
	    int a = xml.indexOf( "<RecipientHandle>" );
	    if( a != -1 ) {
		int b = xml.indexOf( "</RecipientHandle>", a );
		RecipientHandle = xml.substring( a+17, b );
	    }
	    
	    a = xml.indexOf( "<RecipientComment>" );
	    if( a != -1 ) {
		int b = xml.indexOf( "</RecipientComment>", a );
		RecipientComment = unescapeXml( xml.substring( a+18, b ) );
	    }

		String test = null;
	    a = xml.indexOf( "<PrivateComment>" );
	    if( a != -1 ) {
		int b = xml.indexOf( "</PrivateComment>", a );
		test = xml.substring( a+16, b );
		// Only a case-insensitive "false" keeps PrivateComment false; an empty or any other value
		// sets it to true.
		if (test != null && !test.toLowerCase().equals("false")) // true and other values are true
			PrivateComment = true;
	    }

	    a = xml.indexOf( "<RecipientStatus>" );
	    if( a != -1 ) {
		int b = xml.indexOf( "</RecipientStatus>", a );
		RecipientStatus = xml.substring( a+17, b );
	    }

	    a = xml.indexOf( "<TaskID>" );
	    if( a != -1 ) {
		int b = xml.indexOf( "</TaskID>", a );
		String id = xml.substring( a+8, b );
		// A non-numeric TaskID throws here, so Step and RecipientStatusTime are never read.
		TaskID = Integer.parseInt(id);
	    }

	    a = xml.indexOf( "<Step>" );
	    if( a != -1 ) {
			int b = xml.indexOf( "</Step>", a );
		String id = xml.substring( a+6, b );
		Step = Integer.parseInt(id);
	    }

	    a = xml.indexOf( "<RecipientStatusTime>" );
	    if( a == -1 )
		return;
	    int b = xml.indexOf( "</RecipientStatusTime>", a );
	    String d = xml.substring( a+21, b );
	    if( d == null )
		return;
	    // A value shorter than the ten characters of the date part leaves the time null.
	    if( d.length() < 10 )
		return;
	    // This parse overload returns null instead of throwing when the text does not fit the
	    // pattern.
	    RecipientStatusTime = sdf.parse(d, new ParsePosition(0));
	} catch( Exception e ) {
	    System.out.println( "ReplyBean(" + xml + "): " + e );
	}
    }

	public int getStep() {
	return Step;
    }
    public void setStep(String s) {
		System.out.println("setStep(" + s + ")");
	try {
			// Reads the step from a task name such as "Review (2.1)": a points at " (", b points
			// at the following ".", and substring(a+2, b) gives 2. A name without both leaves Step
			// unchanged.
			int a = s.indexOf( " (" );
			int b = s.indexOf( ".", a );
		if( a == -1 || b == -1 )
		    return;
			Step = Integer.parseInt( s.substring( a+2, b ) );
			System.out.println("Step = " + this.Step );
	} catch( Exception e ) {
	    System.out.println( "setStep(" + s + "): " + e );
	}
    }

    public int getTaskID() {
	return TaskID;
    }
    public void setTaskID(int id) {
	TaskID = id;
    }

    public String getRecipientHandle() {
	return RecipientHandle;
    }
    public void setRecipientHandle(String s) {
	// A null handle or a string of four characters or fewer is ignored, and the previous handle is
	// kept.
	if( s == null || s.length() <= 4 )
	    return;
	RecipientHandle = s;
    }

    public String getRecipientComment() {
	return RecipientComment;
    }
    public void setRecipientComment(String s) {
	// The literal text "null" is treated like a null and ignored.
	if( s == null || s.equals( "null" ) )
	    return;
	RecipientComment = s;
    }

    public boolean getPrivateComment() {
	return PrivateComment;
    }
    public void setPrivateComment(boolean s) {
	PrivateComment = s;
    }

    public String getRecipientStatus() {
	return RecipientStatus;
    }
    public void setRecipientStatus(String s) {
		if( s == null || s.equals( "null" ) )
	    	return;
		RecipientStatus = s;
    }

    public Date getRecipientStatusTime() {
	return RecipientStatusTime;
    }
    public void setRecipientStatusTime(Date s) {
	RecipientStatusTime = s;
    }

    public String toString() {
	String result = "<Reply>\n";
		// Step is written only when it is positive, and PrivateComment only when it is true; this
		// matches the constructor's defaults when those tags are absent.
		if(Step > 0)
		result += "  <Step>" + Step + "</Step>\n";
	result +=         "  <TaskID>" + TaskID + "</TaskID>\n";
	result +=         "  <RecipientHandle>" + RecipientHandle + "</RecipientHandle>\n";
	result +=         "  <RecipientComment>" + escapeXml(RecipientComment) + "</RecipientComment>\n";
	if (PrivateComment)
		result +=    "  <PrivateComment>true</PrivateComment>\n";
	result +=         "  <RecipientStatus>" + RecipientStatus + "</RecipientStatus>\n";
	// The element is written empty while RecipientStatusTime is still null.
	result +=         "  <RecipientStatusTime>" + (RecipientStatusTime == null ? "" : sdf.format(RecipientStatusTime)) + "</RecipientStatusTime>\n";
	result += "</Reply>";
	return result;
    }

    private static String escapeXml(String s) {
	if( s == null )
	    return s;
	// Only &, < and > are replaced, so "a<b&c" becomes "a&lt;b&amp;c"; quotes pass through
	// unchanged.
	StringBuffer sb = new StringBuffer( s.length() );
	for( int i = 0; i < s.length(); i++ ) {
	    char c = s.charAt(i);
	    if( c == '&' )
		sb.append( "&amp;" );
	    else if( c == '<' )
		sb.append( "&lt;" );
	    else if( c == '>' )
		sb.append( "&gt;" );
	    else
		sb.append( c );
	}
	return sb.toString();
    }

    private static String unescapeXml(String s) {
	// A string without an ampersand is returned as it is.
	if( s == null || s.indexOf('&') == -1 )
	    return s;
	StringBuffer sb = new StringBuffer( s.length() );
	for( int i = 0; i < s.length(); i++ ) {
	    if( s.startsWith( "&lt;", i ) ) {
		sb.append( '<' );
		// Adding 3, plus the loop's own increment, skips the four characters of "&lt;". Other
		// entities such as &quot; are copied unchanged.
		i += 3;
	    } else if( s.startsWith( "&gt;", i ) ) {
		sb.append( '>' );
		i += 3;
	    } else if( s.startsWith( "&amp;", i ) ) {
		sb.append( '&' );
		i += 4;
	    } else {
		sb.append( s.charAt(i) );
	    }
	}
	return sb.toString();
    }

}
