package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * This synchronous DocuShare Workflow task describes an email notification.
 * Here is the example of creation of Notification task:
 * <code>
 *  DSWorkflowManager manager = repos.getWorkflowManager();<br>
 *  DSTask newTask = manager.addChildTask(parentTask,<br>
 *                        name, DSWorkflowConstants.NOTIFICATION_TASK, date, predecessors);<br>
 *  ((DSNotificationTask) newTask).setSubject(".......");<br>
 * </code>
 * Example of the task setup:
 * <code>
 * <br>        task.setToEmail(....);
 * <br>        task.setFromEmail(....);
 * <br>        task.setSubject(....);
 * <br>        task.setMessage(.........);
 * <br> and optionally:
 * <br>       task.setContentType(DSNotificationTask.PLAIN_TEXT);
 * </code>
 * @see DSSynchronousTask
 */
public interface DSNotificationTask extends com.cymelia.docushare.workflow.DSSynchronousTask {

	/**
	 * These are plain String keys whose values equal their names. Changing a value changes the key
	 * stored for the task.
	 */
	public static final String TO_EMAIL = "TO_EMAIL";	
	public static final String FROM_EMAIL = "FROM_EMAIL";	
	public static final String MESSAGE = "MESSAGE";	
	public static final String SUBJECT = "SUBJECT";
	/**
	 * The content-type constants below both fix the charset to UTF-8, whether the body is HTML or
	 * plain text.
	 */
	public static final String CONTENT = "CONTENT";
	/** The constant defines the type of the task's content as an HTML code
	 */ 
	public static final String HTML = "text/html;charset=UTF-8";
	/** The constant defines the type of the task's content as a plain text.
	 */ 
	public static final String PLAIN_TEXT = "text/plain;charset=UTF-8";
	/**Sets the comma-separated list of destination email addresses 
	 *@param toEmail The list.
	 * @exception com.cymelia.docushare.DSException
	 */
	public void setToEmail(String toEmail) throws com.cymelia.docushare.DSException;
	/**Sets the sender's e-mail
	 *@param fromEmail The sender's e-mail.
	 * @exception com.cymelia.docushare.DSException
	 */
	public void setFromEmail(String fromEmail) throws com.cymelia.docushare.DSException;
	/**Sets message's subject
	 * @param subject The subject.
	 * @exception com.cymelia.docushare.DSException
	 */
	public void setSubject(String subject) throws com.cymelia.docushare.DSException;
	/**Sets message's body
	 * @param message The body of the message.
	 * @exception com.cymelia.docushare.DSException
	 */	
	public void setMessage(String message) throws com.cymelia.docushare.DSException;
	/**Sets type of message's body to be a HTML code or plain text
	 * @param contentType One of constants {@link #HTML HTML} or 
	 * {@link #PLAIN_TEXT PLAIN_TEXT}.
	 * @exception com.cymelia.docushare.DSException
	 */ 
	public void setContentType(String contentType) throws com.cymelia.docushare.DSException;	

}
