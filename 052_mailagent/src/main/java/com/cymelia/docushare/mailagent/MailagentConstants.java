package com.cymelia.docushare.mailagent;

/**
 * description: placeholder class for mail agent constants
 */

public class MailagentConstants {


/**
 * Empty entry point; the class holds no constants.
 */
public static void main(String[] args) 
{
}



} // end of class
