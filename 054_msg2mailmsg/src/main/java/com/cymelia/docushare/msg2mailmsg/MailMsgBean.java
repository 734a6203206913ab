/*
 * Carries one parsed mail message between steps: Msg2txt.processMessage returns it, and
 * Txt2MailMsg.createMailMsgObj and processAttachMsgFile in Msg2DSMailMsg read it. It holds header
 * text, sender, recipients, subject, body, sent and received dates, attachment data and nested
 * messages. Recipients arrive either as single strings or as arrays, depending on which
 * setMailMsgBean overload filled the bean. Each setter stores, and each getter returns, the given
 * reference itself, so lists and arrays stay shared with the caller.
 */
package com.cymelia.docushare.msg2mailmsg;

import com.cymelia.docushare.msg2mailmsg.attachment.FileAttachment;
import com.cymelia.docushare.msg2mailmsg.impl.Message;

import java.util.ArrayList;
import java.util.Date;

public class MailMsgBean {
	private String msgFrom;
	/**
	 * The string recipient fields are set only by the first setMailMsgBean overload or by their
	 * own setters; the array overloads leave them as they were.
	 */
	private String msgTo;
	private String msgCC;
	private String msgBCC;
	private String msgSubject;
	private String msgBody;
	
	private Date msgDateSent;
	private Date msgDateReceived;
	/**
	 * This list from the caller is stored as is, alongside attachDir; nothing in this class reads
	 * or changes its contents.
	 */
	private ArrayList<String> msgAttach;
	
	private String attachDir;
	private String headers;
	
	/**
	 * These arrays are the counterparts of msgTo, msgCC and msgBCC. Nothing here keeps the two
	 * forms in step, so a reader must know which form the producer filled.
	 */
	private String[] msgTo_Array;
	private String[] msgCC_Array;
	private String[] msgBCC_Array;
	
	/**
	 * Msg2DSMailMsg.processAttachMsgFile calls isEmpty on both lists, so a bean passed to it needs
	 * both set, empty rather than null when there are none.
	 */
	private ArrayList<Message> attachMsgList;
	private ArrayList<FileAttachment> attachMsgFileList;
	
	/**
	 * Fills every field except the recipient arrays and the two attachment lists, which keep any
	 * earlier values.
	 */
	public void setMailMsgBean(String headers,
			String msgFrom, String msgTo, String msgCC, String msgBCC,
			String msgSubject, String msgBody, Date msgDateSent, Date msgDateReceived,
			ArrayList<String> msgAttach, String attachDir) {
		this.headers = headers;
		this.msgFrom = msgFrom;
		
		this.msgTo = msgTo;
		this.msgCC = msgCC;
		this.msgBCC = msgBCC;
		this.msgSubject = msgSubject;
		this.msgBody = msgBody;
		
		this.msgDateSent = msgDateSent;
		this.msgDateReceived = msgDateReceived;
		this.msgAttach = msgAttach;
		this.attachDir = attachDir;
	}
	
	/**
	 * Same as the first overload but takes recipient arrays; the string recipient fields and both
	 * attachment lists are left untouched.
	 */
	public void setMailMsgBean(String headers, 
			String msgFrom, String[] msgTo_Array, String[] msgCC_Array, String[] msgBCC_Array,
			String msgSubject, String msgBody, Date msgDateSent, Date msgDateReceived,
			ArrayList<String> msgAttach, String attachDir) {
		this.headers = headers;
		this.msgFrom = msgFrom;
		
		this.msgTo_Array = msgTo_Array;
		this.msgCC_Array = msgCC_Array;
		this.msgBCC_Array = msgBCC_Array;
		
		this.msgSubject = msgSubject;
		this.msgBody = msgBody;
		
		this.msgDateSent = msgDateSent;
		this.msgDateReceived = msgDateReceived;
		this.msgAttach = msgAttach;
		this.attachDir = attachDir;
	}
	
	/**
	 * Also sets attachMsgList; attachMsgFileList can only be filled through setAttachMsgFileList.
	 */
	public void setMailMsgBean(String headers, 
			String msgFrom, String[] msgTo_Array, String[] msgCC_Array, String[] msgBCC_Array,
			String msgSubject, String msgBody, Date msgDateSent, Date msgDateReceived,
			ArrayList<String> msgAttach, String attachDir, ArrayList<Message> attachMsgList) {
		this.headers = headers;
		this.msgFrom = msgFrom;
		
		this.msgTo_Array = msgTo_Array;
		this.msgCC_Array = msgCC_Array;
		this.msgBCC_Array = msgBCC_Array;
		
		this.msgSubject = msgSubject;
		this.msgBody = msgBody;
		
		this.msgDateSent = msgDateSent;
		this.msgDateReceived = msgDateReceived;
		this.msgAttach = msgAttach;
		this.attachDir = attachDir;
		
		this.attachMsgList = attachMsgList;
	}
	
	public ArrayList<FileAttachment> getAttachMsgFileList() {
		return attachMsgFileList;
	}
	public void setAttachMsgFileList(ArrayList<FileAttachment> attachMsgFileList) {
		this.attachMsgFileList = attachMsgFileList;
	}
	public ArrayList<Message> getAttachMsgList() {
		return attachMsgList;
	}
	public void setAttachMsgList(ArrayList<Message> attachMsgList) {
		this.attachMsgList = attachMsgList;
	}
	public String getHeaders() {
		return headers;
	}
	public void setHeaders(String headers) {
		this.headers = headers;
	}
	public String getAttachDir() {
		return attachDir;
	}
	public void setAttachDir(String attachDir) {
		this.attachDir = attachDir;
	}
	public String getMsgFrom() {
		return msgFrom;
	}
	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}
	public String getMsgTo() {
		return msgTo;
	}
	public void setMsgTo(String msgTo) {
		this.msgTo = msgTo;
	}
	public String getMsgCC() {
		return msgCC;
	}
	public void setMsgCC(String msgCC) {
		this.msgCC = msgCC;
	}
	public String getMsgBCC() {
		return msgBCC;
	}
	public void setMsgBCC(String msgBCC) {
		this.msgBCC = msgBCC;
	}
	public String getMsgSubject() {
		return msgSubject;
	}
	public void setMsgSubject(String msgSubject) {
		this.msgSubject = msgSubject;
	}
	public String getMsgBody() {
		return msgBody;
	}
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	public Date getMsgDateSent() {
		return msgDateSent;
	}
	public void setMsgDateSent(Date msgDateSent) {
		this.msgDateSent = msgDateSent;
	}
	public Date getMsgDateReceived() {
		return msgDateReceived;
	}
	public void setMsgDateReceived(Date msgDateReceived) {
		this.msgDateReceived = msgDateReceived;
	}
	public ArrayList<String> getMsgAttach() {
		return msgAttach;
	}
	public void setMsgAttach(ArrayList<String> msgAttach) {
		this.msgAttach = msgAttach;
	}
	public String[] getMsgTo_Array() {
		return msgTo_Array;
	}
	public void setMsgTo_Array(String[] msgTo_Array) {
		this.msgTo_Array = msgTo_Array;
	}
	public String[] getMsgCC_Array() {
		return msgCC_Array;
	}
	public void setMsgCC_Array(String[] msgCC_Array) {
		this.msgCC_Array = msgCC_Array;
	}
	public String[] getMsgBCC_Array() {
		return msgBCC_Array;
	}
	public void setMsgBCC_Array(String[] msgBCC_Array) {
		this.msgBCC_Array = msgBCC_Array;
	}

}
